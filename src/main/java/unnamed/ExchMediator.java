/*
 * Runs each trade request as an encrypted HTTP exchange and routes the replies back to screens.
 * Before the first packet of a session, startHandshake derives a 128-byte session key, encrypts it
 * with the key-exchange cipher and posts it; onKeyResponse checks the reply's digest of that key,
 * and resume then sends the caller's saved packet. Outgoing packets get a 16-byte digest appended,
 * and everything after a plain header is encrypted with the session key. handleResponse accepts
 * replies only from the latest worker and dispatches on its retry state: 2 sign-in, 3 action
 * record, 4 fee data, 5 quote, anything else a packet reply.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;
import javax.microedition.lcdui.Canvas;

/**
 * 数据交互对象
 */

public final class ExchMediator implements ResponseHandler {
    /**
     * Only the latest worker counts. handleResponse discards any reply whose worker is not this
     * reference, so starting a new request makes a reply from an earlier worker be ignored.
     */
    private HttpWorker httpRequest;
    /**
     * Replaced in initSession. The same object makes the digest appended to outgoing packets,
     * checks decrypted replies and hashes the session key in verifyKey, each time through an
     * update call followed by finish.
     */
    private Digest digest;
    /**
     * Used with two keys: the session key for packet bodies and a fixed 128-byte key for the
     * hex-encoded URL parameters. Every use calls init right before process, so no step may rely
     * on the key an earlier call left in place.
     */
    private CipherEngine cipher;
    /**
     * Holds the modulus and exponent pair set in initSession, and startHandshake passes the
     * session key through it. When initSession returns early for an empty token, this field keeps
     * its previous value.
     */
    private RsaCipher keyExchange;
    /**
     * 128 bytes that startHandshake builds from eight 16-byte digests. It encrypts and decrypts
     * packet bodies, and verifyKey hashes it to compare against the server's reply.
     */
    private byte[] sessionKey;
    /**
     * The KeyExchangePacket that is waiting for its reply; verifyKey parses the first reply of a
     * session into it.
     */
    private Packet pendingChannel;
    /**
     * Receives the parsed packet in onKeyResponse. startHandshake clears it while the key exchange
     * is in flight, so the exchange reply is never delivered to a screen, and resume restores it.
     */
    public DataCallback listener;
    /**
     * Set by open and reopen but not by openWithFlag. Outside login mode it is called with null
     * when the key reply cannot be parsed or when releaseWait runs.
     */
    private DataCallback fallbackListener;
    /**
     * The packet in flight. During a key exchange it points to the KeyExchangePacket for a while,
     * and resume puts the caller's packet back from savedChannel.
     */
    public Packet channel;

    /**
     * Gates the error dialogs in onKeyResponse; every open variant sets it to true.
     */
    private boolean ready = true;
    /**
     * Passed to build and parse. It advances when the exchange packet is built, when its reply is
     * checked, and after each verified packet reply is parsed, and it wraps so that it stays
     * within 0 to 9998.
     */
    private int sequence = 0;
    /**
     * Filled from the first 32 characters of each 33-byte packet-reply header and sent as the id
     * parameter of trade URLs. initSession and reset empty it.
     */
    private String userId = "";

    /**
     * Decides where the modulus comes from, whether URLs carry the stored email or mid=0, whether
     * reportState writes, and whether failures are reported to fallbackListener (only when false).
     */
    private boolean loginMode = true;
    /**
     * These hold the caller's packet and listener while channel and listener are borrowed by the
     * key exchange.
     */
    private Packet savedChannel = null;
    private DataCallback savedListener = null;
    /**
     * True once the server has sent back the digest of the session key. While it is true, open
     * sends packets straight away instead of exchanging a key first.
     */
    private boolean keyVerified;
    /**
     * Set true by every open variant; onKeyResponse and releaseWait hide the overlay only when it
     * is set.
     */
    private boolean showProgress = false;
    /**
     * The overlay most recently created by showWaitDialog. handleResponse drops a reply outright
     * when its done flag is set.
     */
    private LoadingOverlay progressView = null;
    /**
     * When false (openWithFlag called with false), a successful reply hides the overlay and at
     * once shows a new wait dialog before the listener runs, so the screen stays covered.
     */
    private boolean retryOnFail = true;

    /**
     * Copies AppConfig.messageText into the database's selected code unless login mode is on and
     * minLot is neither 1 nor 2. For example, loginMode true with minLot 3 skips the write, while
     * loginMode false always writes.
     */
    private void reportState() {
        if (!loginMode || StockDatabase.getInstance().minLot == 1 || StockDatabase.getInstance().minLot == 2) {
            StockDatabase.getInstance().setSelectedCode(AppConfig.messageText);
        }
    }

    /**
     * Starts a session over: the counter, user id and key state are cleared and a fresh digest is
     * made, so the next open performs a new key exchange. The mode decides where the modulus comes
     * from; exponent 3 is used in both cases.
     */
    public final void initSession(boolean mode) {
        sequence = 0;
        userId = "";
        retryOnFail = true;
        keyVerified = false;
        digest = new Md5Digest();
        loginMode = mode;
        BigIntValue mod;
        if (mode) {
            // In login mode the modulus is the hex token stored in StockDatabase. With an empty
            // token the method stops here, leaving keyExchange and cipher as they were.
            if (!"".equals(StockDatabase.getInstance().token)) {
                mod = new BigIntValue(StockDatabase.getInstance().token, 16);
            } else {
                return;
            }
        } else {
            // Outside login mode a fixed hex modulus is used.
            mod = new BigIntValue(
                    "A4AC06F6FB5C384616AD5F1CF7017861F91CA8AD99E8C4C05513826E073478B7F605B8647DDF80E42B7F079291DC36D150AC0220BFFC2ECC101EA996F8B7C1D4B8EA59E1F9B084F53F08A9F90691493A58CAA82B6218BAE20CBA33BF2E0C91ADB0EC6F9CB0CE328B936A957E377736F7BAC863585C9EA5BCEF1EF08B6DA4A34D",
                    16);
        }
        // Runs only once a modulus is known, so the empty-token early return skips it as well.
        reportState();
        BigIntValue exp = new BigIntValue("03", 16);
        keyExchange = new RsaCipher();
        ItemPair key = new ItemPair(mod, exp);
        keyExchange.setKey(key);
        // A new CipherEngine is made for each session, and it carries no key until a later init
        // call.
        cipher = new CipherEngine();
    }

    /**
     * Sets up the request and starts it. startHandshake returns at once when the key is already
     * verified, and sendHandshake then posts the packet here. Otherwise startHandshake posts a key
     * exchange, keyVerified is still false on return, and the packet is sent later from resume
     * once the exchange reply is verified. Clearing the overlay's done flag keeps the coming reply
     * from being dropped.
     */
    public final void open(Packet packet, DataCallback targetListener) throws IOException {
        showProgress = true;
        ready = true;
        retryOnFail = true;
        channel = packet;
        listener = targetListener;
        fallbackListener = targetListener;
        if (progressView != null) {
            progressView.done = false;
        }

        if (channel != null) {
            startHandshake();
            if (keyVerified) {
                sendHandshake();
            }
        }
    }

    /**
     * Same steps and field values as open, fallbackListener included.
     */
    public final void reopen(Packet packet, DataCallback targetListener) throws IOException {
        showProgress = true;
        ready = true;
        retryOnFail = true;
        showProgress = true;
        channel = packet;
        listener = targetListener;
        fallbackListener = targetListener;
        if (progressView != null) {
            progressView.done = false;
        }

        if (channel != null) {
            startHandshake();
            if (keyVerified) {
                sendHandshake();
            }
        }
    }

    /**
     * Like open, but the caller chooses retryOnFail, and fallbackListener keeps whatever an
     * earlier open or reopen set.
     */
    public final void openWithFlag(Packet packet, DataCallback target, boolean flag) throws IOException {
        ready = true;
        showProgress = true;
        retryOnFail = flag;
        channel = packet;
        listener = target;
        if (progressView != null) {
            progressView.done = false;
        }

        if (channel != null) {
            startHandshake();
            if (keyVerified) {
                sendHandshake();
            }
        }
    }

    /**
     * Sends channel under the verified session key. The packet built for the current sequence gets
     * its 16-byte digest appended, and the part after the plain header is encrypted. The frame is
     * header, a 10-character length, the plain part and the encrypted part. The request goes out
     * with retry state 0, so handleResponse treats its reply as a packet reply and passes it to
     * onKeyResponse.
     */
    private void sendHandshake() throws IOException {
        if (channel != null) {
            showWaitDialog("正在连接...");

            byte[] hashed = new byte[16];

            // build uses the current sequence, which by now has been advanced by the key exchange
            // packet and by the check of its reply.
            byte[] packetData = channel.build(sequence);

            digest.update(packetData, 0, packetData.length);
            digest.finish(hashed);

            // 摘要附在报文数据之后
            byte[] combined = new byte[hashed.length + packetData.length];
            System.arraycopy(packetData, 0, combined, 0, packetData.length);
            System.arraycopy(hashed, 0, combined, packetData.length, hashed.length);

            // 明文头的长度，其后的部分用会话密钥加密
            int len = 47 + 11 + StockDatabase.getInstance().sessionId.length();

            // The encrypted length is everything after the plain header, digest included. Example:
            // a sessionId of 20 characters gives len 78; a 200-byte packet plus 16 digest bytes
            // makes combined 216, so posLen is 138 and encryption starts at offset 78.
            int posLen = combined.length - len;

            int finalLen = posLen;

            // Sized exactly to the encrypted range, so keyBuf.length + len equals combined.length.
            byte[] keyBuf = new byte[finalLen];

            byte[] keyBuffer = sessionKey;
            ByteArraySource keyBuff = new ByteArraySource(keyBuffer);
            // Switches the cipher to the session key before encrypting. The URL parameter block
            // below switches it again to the fixed key, so these two steps cannot swap order.
            cipher.init(keyBuff);
            cipher.process(combined, len, posLen, keyBuf);

            ByteArrayOutputStream packetWrite = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(packetWrite);

            // The 10-character length field counts plain plus encrypted bytes, e.g. 78 + 138 = 216
            // padded to width 10. writeHeader is given that total plus 110.
            String lenM = "" + TextUtil.padLeft(10, keyBuf.length + len);
            Packet.writeHeader(stream, len + 110 + finalLen);

            StreamUtils.writeFixedString(stream, lenM, 10);
            // The plain part is taken from packetData, not combined; the two agree over the first
            // len bytes as long as the packet is at least len bytes long.
            stream.write(packetData, 0, len);
            stream.write(keyBuf, 0, keyBuf.length);
            byte[] buffer2 = packetWrite.toByteArray();
            stream.close();

            // A new worker replaces the old one, so a reply from any earlier request no longer
            // matches httpRequest in handleResponse. Length prefixing is on, and retry state 0
            // selects the packet-reply branch.
            httpRequest = new HttpWorker();
            if (httpRequest != null) {
                httpRequest.resetState();
                httpRequest.close2();
                httpRequest.clearPending();
                httpRequest.setLengthPrefixed(true);
                httpRequest.setRetryState(0);
                // The device fields from AppConfig are encrypted with the fixed key, which is
                // copied into the start of a 128-byte buffer. They are then hex-encoded into the
                // param URL argument so that they stay printable.
                String sendStr = "pid=5101|ver=DEMO_SF.CPS_JAVA_V1.2.5.120809|imei=" + AppConfig.pendingText + "|imsi="
                        + AppConfig.statusText + "|mdn=" + AppConfig.messageText + "|";

                byte[] sendBuf = new byte[sendStr.getBytes().length];
                byte[] pszKey = new byte[128];
                System.arraycopy("KEY_PLACEHOLDER".getBytes(), 0, pszKey, 0, "KEY_PLACEHOLDER".getBytes().length);
                ByteArraySource keyBuff2 = new ByteArraySource(pszKey);
                cipher.init(keyBuff2);
                cipher.process(sendStr.getBytes(), 0, sendBuf.length, sendBuf);
                String paramStr = new String(HexUtil.encode(sendBuf));

                // The URL changes only by packet type and mode. MerchantInfoPacket uses actionid
                // 0201 with regstate 1, EntryListPacket uses 0202 with regstate -1, and any other
                // packet uses 0000 with regstate -1. Login mode sends the stored email as mid,
                // otherwise mid=0. len is the size of the whole framed body.
                if (channel instanceof MerchantInfoPacket) {
                    if (loginMode) {
                        httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?"
                                + "id=" + userId
                                + "&len=" + buffer2.length
                                + "&apptype=30"
                                + "&mid=" + StockDatabase.getInstance().email
                                + "&param=" + paramStr
                                + "&fid=rec_action"
                                + "&actionid=0201"
                                + "&regstate=1"
                        );
                        String urlString = "http://trade.example/oltrade.aspx?" +
                                "id=" + userId +
                                "&len=" + buffer2.length +
                                "&apptype=30" +
                                "&mid=" + StockDatabase.getInstance().email +
                                "&param=" + paramStr +
                                "&fid=rec_action" +
                                "&actionid=0201" +
                                "&regstate=1";

                    } else {
                        httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?" +
                                "id=" + userId +
                                "&mid=0" +
                                "&len=" + buffer2.length +
                                "&apptype=30" +
                                "&param=" + paramStr +
                                "&fid=rec_action" +
                                "&actionid=0201" +
                                "&regstate=1"
                        );
                        String urlString = "http://trade.example/oltrade.aspx?" +
                                "id=" + userId +
                                "&mid=0" +
                                "&len=" + buffer2.length +
                                "&apptype=30" +
                                "&param=" + paramStr +
                                "&fid=rec_action" +
                                "&actionid=0201" +
                                "&regstate=1";
                    }
                } else if (channel instanceof EntryListPacket) {
                    if (loginMode) {
                        httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?"
                                + "id=" + userId
                                + "&len=" + buffer2.length
                                + "&apptype=30"
                                + "&mid=" + StockDatabase.getInstance().email
                                + "&param=" + paramStr
                                + "&fid=rec_action"
                                + "&actionid=0202"
                                + "&regstate=-1"
                        );
                        String urlString = "http://trade.example/oltrade.aspx?" +
                                "id=" + userId +
                                "&len=" + buffer2.length +
                                "&apptype=30" +
                                "&mid=" + StockDatabase.getInstance().email +
                                "&param=" + paramStr +
                                "&fid=rec_action" +
                                "&actionid=0202" +
                                "&regstate=-1";

                    } else {
                        httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?" +
                                "id=" + userId +
                                "&mid=0" +
                                "&len=" + buffer2.length +
                                "&apptype=30" +
                                "&param=" + paramStr +
                                "&fid=rec_action" +
                                "&actionid=0202" +
                                "&regstate=-1"
                        );
                        String urlString = "http://trade.example/oltrade.aspx?" +
                                "id=" + userId +
                                "&mid=0" +
                                "&len=" + buffer2.length +
                                "&apptype=30" +
                                "&param=" + paramStr +
                                "&fid=rec_action" +
                                "&actionid=0202" +
                                "&regstate=-1";
                    }

                } else {
                    if (loginMode) {
                        httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?" +
                                "id=" + userId +
                                "&len=" + buffer2.length +
                                "&apptype=30" +
                                "&mid=" + StockDatabase.getInstance().email +
                                "&param=" + paramStr +
                                "&fid=rec_action" +
                                "&actionid=0000" +
                                "&regstate=-1"
                        );
                        String urlString = "http://trade.example/oltrade.aspx?" +
                                "id=" + userId +
                                "&len=" + buffer2.length +
                                "&apptype=30" +
                                "&mid=" + StockDatabase.getInstance().email +
                                "&param=" + paramStr +
                                "&fid=rec_action" +
                                "&actionid=0000" +
                                "&regstate=-1";
                    } else {
                        httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?" +
                                "id=" + userId +
                                "&mid=0" +
                                "&len=" + buffer2.length +
                                "&apptype=30" +
                                "&param=" + paramStr +
                                "&fid=rec_action" +
                                "&actionid=0000" +
                                "&regstate=-1"
                        );
                        String urlString = "http://trade.example/oltrade.aspx?" +
                                "id=" + userId +
                                "&mid=0" +
                                "&len=" + buffer2.length +
                                "&apptype=30" +
                                "&param=" + paramStr +
                                "&fid=rec_action" +
                                "&actionid=0000" +
                                "&regstate=-1";
                    }
                }
                // start2 hands over the framed body and registers this object for handleResponse;
                // startWorker then launches the request.
                httpRequest.start2(buffer2, this);
                httpRequest.startWorker();
            }
        }
    }

    /**
     * Handles every framed packet reply. While keyVerified is false, the reply answers the key
     * exchange; after that it is a normal packet reply that is decrypted and checked before it
     * reaches the listener. It is synchronized together with releaseWait so that notify can wake a
     * thread waiting on this object.
     */
    private synchronized void onKeyResponse(byte[] packetData, int p3) throws UnsupportedEncodingException {
        if (!keyVerified) {
            // The counter advances whether or not the key checks out; on failure, initSession then
            // sets it back to 0.
            keyVerified = verifyKey(packetData, 0, p3);
            incrementCounter();
            if (keyVerified) {
                // On success, resume sends the caller's saved packet.
                resume(channel);
            } else {
                // On failure, a new session starts in the same mode so the next open repeats the
                // exchange; waiting threads are then woken and a failure dialog is shown.
                initSession(loginMode);
                if (showProgress && progressView != null) {
                    progressView.hide();
                }
                notify();
                TextUtil.showDialog(2, "提示", new String[]{"密钥交换失败", "请重新请求。"}, (ResultListener) TradeController.getCanvas().getCurrentPage());
                keyVerified = false;
            }

        } else {
            // The whole reply is decrypted with the session key. Its last 16 bytes are the digest
            // of everything before them, the same layout sendHandshake builds.
            byte[] buf = new byte[p3];

            byte[] keyBuffer = sessionKey;
            ByteArraySource keyBuff = new ByteArraySource(keyBuffer);
            cipher.init(keyBuff);
            cipher.process(packetData, 0, p3, buf);

            int digest2Size = 16;
            byte[] digest2 = new byte[digest2Size];
            // The digest covers only the data part, so the reply must be at least 16 bytes long
            // for dataSize to be non-negative.
            int dataSize = buf.length - digest2Size;

            digest.update(buf, 0, dataSize);
            digest.finish(digest2);

            boolean verified = true;

            for (int i = 0; i < digest2Size; i++) {
                if (digest2[i] != buf[dataSize + i]) {
                    verified = false;
                    break;
                }
            }
            new StringBuffer("ExchMediator ------").append(verified).toString();

            // After a verified reply, outcomes are checked in order. A server error (hasError)
            // shows errorText, a failure with a non-zero resultCode shows the joined errorLines,
            // and only otherwise is the listener called. LoginRequest replies skip both error
            // dialogs.
            if (verified) {
                if (channel != null) {
                    // parse gets the full reply length p3, digest bytes included, with the
                    // sequence as it stood before this reply advances it.
                    channel.parse(buf, 0, p3, sequence);
                    incrementCounter();
                }
                // a refused login goes to the login form, which sends a 权限/渠道 refusal on to the e-contract pages
                if (channel.hasError && !(channel instanceof LoginRequest)) {
                    if (progressView != null) {
                        progressView.hide();
                    }
                    if (ready) {
                        TextUtil.showDialog(0, "提示", channel.errorText, (ResultListener) TradeController.getCanvas().getCurrentPage());
                    }
                } else {
                    // A failure with resultCode 0 is not treated as an error and falls through to
                    // the listener.
                    if ((channel.failed && !(channel instanceof LoginRequest)) && channel.resultCode != 0) {
                        if (progressView != null) {
                            progressView.hide();
                        }
                        if (ready) {
                            // errorLines are joined without separators into one dialog message; a
                            // null array shows a fixed network-error text instead.
                            if (channel.errorLines != null) {
                                StringBuffer stringbuffer = new StringBuffer();
                                for (int index = 0; index < channel.errorLines.length; index++) {
                                    stringbuffer.append(channel.errorLines[index]);
                                }
                                TextUtil.showDialog(0, "提示", stringbuffer.toString(), (ResultListener) TradeController.getCanvas().getCurrentPage());
                            } else {
                                TextUtil.showDialog(0, "提示", "网络错误 m_strErrMsg= null", (ResultListener) TradeController.getCanvas().getCurrentPage());
                            }
                        }
                    } else {
                        if (listener != null) {
                            if (showProgress && progressView != null) {
                                // Both paths hide the overlay; with retryOnFail false, a fresh
                                // wait dialog is put up before the listener runs.
                                if (retryOnFail) {
                                    progressView.hide();
                                } else {
                                    progressView.hide();
                                    showWaitDialog("正在连接...");
                                }
                            }
                            listener.onResponse(channel);
                        }

                        // A successful login (resultCode 0) also posts fee data once the listener
                        // has run.
                        if (channel instanceof LoginRequest) {
                            if (showProgress && progressView != null) {
                                progressView.hide();
                            }

                            LoginRequest queryresponse = (LoginRequest) channel;
                            if (queryresponse.resultCode == 0) {
                                sendFeeData();
                            }
                        }
                    }
                }
            } else {
                // On a digest mismatch keyVerified is cleared, so the next open performs a new key
                // exchange, but the counter and user id stay as they are.
                if (showProgress && progressView != null) {
                    progressView.hide();
                }
                TextUtil.showDialog(2, "提示", new String[]{"密钥交换失败(摘要)", "请重新请求。"}, (ResultListener) TradeController.getCanvas().getCurrentPage());
                keyVerified = false;
            }
        }
    }

    /**
     * Sign-in request. The device string is encrypted with the fixed key and hex-encoded, and the
     * same hex bytes go both into the param URL argument and into the request body. Retry state 2
     * routes the reply to the sign-in branch of handleResponse, and length prefixing is off.
     */
    public final void requestAuth(DataCallback listener2) throws UnsupportedEncodingException {
        listener = listener2;
        String callString = "mid=0|ver=DEMO_SF.CPS_JAVA_V1.2.5.120809|imei=" + AppConfig.pendingText + "|imsi=" + AppConfig.statusText + "|mdn=" + AppConfig.messageText + "|";
        byte[] keyBuf = new byte[callString.getBytes().length];
        byte[] pszKey = new byte[128];
        System.arraycopy("KEY_PLACEHOLDER".getBytes(), 0, pszKey, 0, "KEY_PLACEHOLDER".getBytes().length);
        ByteArraySource keyBuff2 = new ByteArraySource(pszKey);
        cipher.init(keyBuff2);
        cipher.process(callString.getBytes(), 0, keyBuf.length, keyBuf);
        byte[] buffer3 = HexUtil.encode(keyBuf);
        String s7 = new String(buffer3, "utf-8");
        httpRequest = new HttpWorker();

        if (httpRequest != null) {
            httpRequest.resetState();
            httpRequest.close2();
            httpRequest.setRetryState(2);
            httpRequest.clearPending();
            httpRequest.setLengthPrefixed(false);
            httpRequest.setBaseUrl("http://signin.example/Lthj_bs_Handler.ashx?" +
                    "pid=cps" +
                    "&cid=5101" +
                    "&ver=DEMO_SF.CPS_JAVA_V1.2.5.120809" +
                    "&fid=ini" +
                    "&param=" + s7);

            String urlString = "鉴权URL：http://signin.example/Lthj_bs_Handler.ashx?" +
                    "pid=cps" +
                    "&cid=5101" +
                    "&ver=DEMO_SF.CPS_JAVA_V1.2.5.120809" +
                    "&fid=ini" +
                    "&param=" + s7;
            httpRequest.start2(buffer3, this);
            httpRequest.startWorker();
        }
    }

    /**
     * Posts an action record with actionid 0001. Retry state 3 makes handleResponse return without
     * reading the reply, so the request itself is the only effect.
     */
    public final void sendActionRecord() throws UnsupportedEncodingException {
        String callString = "cid=5101|ver=DEMO_SF.CPS_JAVA_V1.2.5.120809|imei=" + AppConfig.pendingText + "|imsi=" + AppConfig.statusText + "|mdn=" + AppConfig.messageText + "|";
        byte[] keyBuf = new byte[callString.getBytes().length];
        byte[] pszKey = new byte[128];
        System.arraycopy("KEY_PLACEHOLDER".getBytes(), 0, pszKey, 0, "KEY_PLACEHOLDER".getBytes().length);
        ByteArraySource keyBuff2 = new ByteArraySource(pszKey);
        cipher.init(keyBuff2);
        cipher.process(callString.getBytes(), 0, keyBuf.length, keyBuf);
        byte[] byteArray = HexUtil.encode(keyBuf);
        String s7 = new String(byteArray, "utf-8");
        httpRequest = new HttpWorker();

        if (httpRequest != null) {
            httpRequest.resetState();
            httpRequest.close2();
            httpRequest.setRetryState(3);
            httpRequest.clearPending();
            httpRequest.setLengthPrefixed(false);
            httpRequest.setBaseUrl(
                    "http://trade.example/useractionrecord.aspx?" +
                            "pid=cps" +
                            "&id=" + userId +
                            "&fid=rec_action" +
                            "&len=" + byteArray.length +
                            "&apptype=30" +
                            "&mid=" + StockDatabase.getInstance().email +
                            "&param=" + s7 +
                            "&actionid=" + "0001" +
                            "&regstate=-1");
            httpRequest.start2(byteArray, this);
            httpRequest.startWorker();
        }
    }

    /**
     * Sends the pipe-separated mdn, mid, imei, imsi and phonetype fields, encrypted with the fixed
     * key and hex-encoded. Retry state 4 makes handleResponse read and decode the reply without
     * acting on it. onKeyResponse calls this after a successful login.
     */
    public final void sendFeeData() throws UnsupportedEncodingException {
        String callString = "mdn=" +
                AppConfig.messageText +
                "|" +
                "mid=" + StockDatabase.getInstance().email +
                "|" +
                "imei=" + AppConfig.pendingText +
                "|" +
                "imsi=" + AppConfig.statusText +
                "|" +
                "phonetype=" + AppConfig.lastInput +
                "|";

        new StringBuffer("---ExchMediator  sendJFDATA---").append(AppConfig.lastInput).toString();

        byte[] keyBuf = new byte[callString.getBytes().length];
        byte[] pszKey = new byte[128];
        System.arraycopy("KEY_PLACEHOLDER".getBytes(), 0, pszKey, 0, "KEY_PLACEHOLDER".getBytes().length);
        ByteArraySource keyBuff2 = new ByteArraySource(pszKey);
        cipher.init(keyBuff2);
        cipher.process(callString.getBytes(), 0, keyBuf.length, keyBuf);
        byte[] shouXuFeiData = HexUtil.encode(keyBuf);
        String s7 = new String(shouXuFeiData, "utf-8");
        httpRequest = new HttpWorker();

        if (httpRequest != null) {
            httpRequest.resetState();
            httpRequest.close2();
            httpRequest.clearPending();
            httpRequest.setRetryState(4);
            httpRequest.setBaseUrl(
                    "http://signin.example/Lthj_bs_Handler.ashx?" +
                            "pid=cps" +
                            "&cid=5101" +
                            "&ver=DEMO_SF.CPS_JAVA_V1.2.5.120809" +
                            "&fid=account" +
                            "&param=" + s7);
            String urlString = "计费url:http://signin.example/Lthj_bs_Handler.ashx?" +
                    "pid=cps" +
                    "&5101" +
                    "&ver=DEMO_SF.CPS_JAVA_V1.2.5.120809" +
                    "&account=" + s7;
            httpRequest.start2(shouXuFeiData, this);
            httpRequest.startWorker();
        }
    }

    /**
     * Starts a key exchange only when one is needed. It returns at once when the key is verified
     * or when channel is already a KeyExchangePacket, so a second open during an exchange does not
     * start another, and it always returns true. Otherwise it saves the caller's packet and
     * listener, makes a fresh session key and posts the encrypted key.
     */
    private synchronized boolean startHandshake() throws IOException {
        if (keyVerified) {
            return true;
        }
        if (channel instanceof KeyExchangePacket) {
            return true;
        }
        this.reportState();
        savedChannel = channel;
        savedListener = listener;

        KeyExchangePacket bounds = new KeyExchangePacket(loginMode);

        // 由当前时间的摘要生成会话密钥
        byte[] digest2 = new byte[16];
        String str = "";
        // Each round hashes the current time in milliseconds, written as decimal digits, and
        // appends the 32 hex characters of the digest. Eight rounds give 256 hex characters.
        for (int i = 0; i < 8; ++i) {
            byte[] timeData = toBytes(new Long(System.currentTimeMillis()).toString());
            digest.update(timeData, 0, timeData.length);
            digest.finish(digest2);
            str = str + new String(HexUtil.encode(digest2));
        }

        // Decoding 256 hex characters gives 128 bytes. The first byte is then set to 97 before the
        // key is stored and encrypted.
        byte[] keyBytes = HexUtil.decode(str);
        keyBytes[0] = 97;
        sessionKey = keyBytes;

        // The encrypted key goes into the packet, while the plain key stays in sessionKey for
        // verifyKey and for packet encryption.
        byte[] keyData = keyExchange.process(keyBytes, keyBytes.length);
        bounds.encryptedKey = keyData;
        pendingChannel = bounds;
        // With listener null, the exchange reply is never delivered to a screen, and channel now
        // names the exchange packet.
        listener = null;
        channel = bounds;
        // Advances the counter before building, so the exchange packet carries sequence + 1, which
        // is 1 on a fresh session.
        incrementCounter();

        byte[] packetBytes = bounds.build(sequence);
        ByteArrayOutputStream packetWrite = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(packetWrite);

        // Nothing here is encrypted: header, 10-character length, then the packet bytes. For
        // example, a 140-byte packet gives a header length of 250 and a length field of 140.
        Packet.writeHeader(stream, packetBytes.length + 100 + 10);

        StreamUtils.writeFixedString(stream, TextUtil.padLeft(10, packetBytes.length), 10);
        stream.write(packetBytes, 0, packetBytes.length);

        byte[] buffer2 = packetWrite.toByteArray();
        stream.close();

        // Same worker setup as sendHandshake without close2. Retry state 0 sends the reply to
        // onKeyResponse, where keyVerified being false makes it the exchange reply.
        httpRequest = new HttpWorker();
        if (httpRequest != null) {
            httpRequest.resetState();
            httpRequest.setLengthPrefixed(true);
            httpRequest.clearPending();
            httpRequest.setRetryState(0);
            String sendStr = "?pid=cps&cid=5101|ver=DEMO_SF.CPS_JAVA_V1.2.5.120809|imei=" + AppConfig.pendingText + "|imsi="
                    + AppConfig.statusText + "|mdn=" + AppConfig.messageText + "|";

            byte[] sendBuf = new byte[sendStr.getBytes().length];
            byte[] pszKey = new byte[128];
            System.arraycopy("KEY_PLACEHOLDER".getBytes(), 0, pszKey, 0, "KEY_PLACEHOLDER".getBytes().length);
            ByteArraySource keyBuff2 = new ByteArraySource(pszKey);
            cipher.init(keyBuff2);
            cipher.process(sendStr.getBytes(), 0, sendBuf.length, sendBuf);
            String paramStr = new String(HexUtil.encode(sendBuf));

            // channel is the KeyExchangePacket at this point, so which branch runs depends on that
            // type. These URLs carry no fid argument.
            if (channel instanceof MerchantInfoPacket) {
                if (loginMode) {
                    httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&mid=" + StockDatabase.getInstance().email +
                            "&param=" + paramStr +
                            "&actionid=0201" +
                            "&regstate=1"
                    );
                    String urlString = "http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&mid=" + StockDatabase.getInstance().email +
                            "&param=" + paramStr +
                            "&actionid=0201" +
                            "&regstate=1";

                } else {
                    httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&mid=" + 0 +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&param=" + paramStr +
                            "&actionid=0201" +
                            "&regstate=1"
                    );
                    String urlString = "http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&mid=" + 0 +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&param=" + paramStr +
                            "&actionid=0201" +
                            "&regstate=1";
                }

            } else if (channel instanceof EntryListPacket) {
                if (loginMode) {
                    httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&mid=" + StockDatabase.getInstance().email +
                            "&param=" + paramStr +
                            "&actionid=0202" +
                            "&regstate=-1"
                    );
                    String urlString = "http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&mid=" + StockDatabase.getInstance().email +
                            "&param=" + paramStr +
                            "&actionid=0202" +
                            "&regstate=-1";

                } else {
                    httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&mid=" + 0 +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&param=" + paramStr +
                            "&actionid=0202" +
                            "&regstate=-1"
                    );
                    String urlString = "http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&mid=" + 0 +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&param=" + paramStr +
                            "&actionid=0202" +
                            "&regstate=-1";
                }
            } else {
                if (loginMode) {
                    httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&mid=" + StockDatabase.getInstance().email +
                            "&param=" + paramStr +
                            "&actionid=0000" +
                            "&regstate=-1"
                    );
                    String urlString = "http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&mid=" + StockDatabase.getInstance().email +
                            "&param=" + paramStr +
                            "&actionid=0000" +
                            "&regstate=-1";
                } else {
                    httpRequest.setBaseUrl("http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&mid=" + 0 +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&param=" + paramStr +
                            "&actionid=0000" +
                            "&regstate=-1"
                    );
                    String urlString = "http://trade.example/oltrade.aspx?" +
                            "id=" + userId +
                            "&mid=" + 0 +
                            "&len=" + buffer2.length +
                            "&apptype=30" +
                            "&param=" + paramStr +
                            "&actionid=0000" +
                            "&regstate=-1";
                }
            }
            httpRequest.start2(buffer2, this);
            httpRequest.startWorker();
        }
        return true;
    }

    /**
     * Keeps the low eight bits of each char, which is exact for the decimal digits of a timestamp.
     */
    private static byte[] toBytes(String str) {
        byte[] buf = new byte[str.length()];
        for (int i = 0; i != buf.length; ++i) {
            buf[i] = (byte) str.charAt(i);
        }
        return buf;
    }

    /**
     * Parses the exchange reply and compares its expectedDigest with a digest of the session key
     * made here; it returns true only when all 16 bytes match. If parsing fails it returns false,
     * and outside login mode it first resets the session and notifies fallbackListener with null.
     */
    private boolean verifyKey(byte[] data, int p3, int p4) {
        try {
            pendingChannel.parse(data, 0, p4, sequence);
        } catch (Exception e) {
            if (!loginMode) {
                if (fallbackListener != null) {
                    reset();
                    fallbackListener.onResponse(null);
                }
            }
            return false;
        }

        KeyExchangePacket bounds = (KeyExchangePacket) pendingChannel;
        byte[] byteArray1 = sessionKey;

        byte[] digest2 = new byte[16];
        digest.update(byteArray1, 0, byteArray1.length);
        digest.finish(digest2);

        boolean same = true;
        byte[] byteArray2 = bounds.expectedDigest;

        // Stops at the first byte that differs; only the first 16 bytes of expectedDigest are
        // read.
        for (int index = 0; index < 16; index++) {
            if (digest2[index] != byteArray2[index]) {
                same = false;
                break;
            }
        }

        if (same) {
            return true;
        }

        return false;
    }

    /**
     * Wraps with modulo 9999, so 9998 + 1 gives 0 and sequences run from 0 to 9998.
     */
    public final void incrementCounter() {
        sequence += 1;
        sequence %= 9999;
    }

    /**
     * After a verified exchange, it either shows errorLines from the exchange packet or restores
     * the saved packet and listener and sends it. packet.getClass() throws if packet is null.
     * Exceptions from sending are printed, not rethrown.
     */
    private synchronized void resume(Packet packet) {
        packet.getClass();
        if (packet.errorLines != null) {
            TextUtil.showDialog(2, "提示", packet.errorLines, (ResultListener) TradeController.getCanvas().getCurrentPage());
        } else {
            channel = savedChannel;
            listener = savedListener;
            try {
                sendHandshake();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the overlay, resets the session and reports to fallbackListener with null outside
     * login mode, then wakes threads waiting on this object.
     */
    private synchronized void releaseWait() {
        if (showProgress) {
            if (progressView != null) {
                progressView.hide();
            }
        }
        if (!loginMode) {
            if (fallbackListener != null) {
                reset();
                fallbackListener.onResponse(null);
            }
        }
        notify();
    }

    /**
     * Entry point for every worker reply. A reply is dropped when it comes from any worker other
     * than httpRequest, or when the overlay is already marked done. Otherwise the worker's retry
     * state picks the parser: 3 is ignored, 5 is a quote, 2 is sign-in, 4 is fee data, and
     * anything else is a framed packet reply passed to onKeyResponse. Any throwable is rethrown
     * unchecked.
     */
    public final synchronized void handleResponse(DataInputStream stream, HttpWorker worker) {
        try {
            if (httpRequest != worker) {
                return;
            }
            if (progressView != null) {
                // A done overlay means the wait was given up, so the reply is discarded after
                // hiding.
                if (progressView.done) {
                    progressView.hide();
                    return;
                } else {
                    progressView.hide();
                }
            }

            if (worker.getRetryState() == 3) {
                return;
            }

            // Quote reply. ResponseParser fills static fields, which are copied into the
            // QuoteResult that requestQuote placed in channel; a channel of any other type makes
            // the cast throw.
            if (worker.getRetryState() == 5) {
                if (progressView != null) {
                    progressView.hide();
                    showWaitDialog("正在连接...");
                }

                new ResponseParser().parse(stream);
                // Each value of a selects a fixed source field. a=1 copies field 0 to code, a=2
                // copies field 1 to name, and a=3 to 5 copy fields 3 to 5 into items[0] to
                // items[2]. From a=6 the sources jump ahead (a=6 takes field 13 into items[3]), so
                // the parsed list must be complete. a=0 and values above 29 copy nothing.
                for (int a = 0; a < ResponseParser.fields.size(); a++) {
                    switch (a) {
                        case 0:
                            break;
                        case 1:
                            ((QuoteResult) channel).code = (String) ResponseParser.fields.elementAt(a - 1);
                            break;
                        case 2:
                            ((QuoteResult) channel).name = (String) ResponseParser.fields.elementAt(a - 1);
                            break;
                        case 3:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(3);
                            break;
                        case 4:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(4);
                            break;
                        case 5:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(5);
                            break;
                        case 6:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(13);
                            break;
                        case 7:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(14);
                            break;
                        case 8:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(11);
                            break;
                        case 9:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(12);
                            break;
                        case 10:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(9);
                            break;
                        case 11:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(10);
                            break;
                        case 12:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(23);
                            break;
                        case 13:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(24);
                            break;
                        case 14:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(21);
                            break;
                        case 15:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(22);
                            break;
                        case 16:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(19);
                            break;
                        case 17:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(20);
                            break;
                        // items[15] gets field 6 with its last two characters cut, e.g. "12.3400"
                        // becomes "12.34"; the field must be at least two characters long.
                        case 18:
                            String temp2 = (String) ResponseParser.fields.elementAt(6);
                            ((QuoteResult) channel).items[a - 3] = temp2.substring(0, temp2.length() - 2);
                            break;
                        case 19:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(7);
                            break;
                        case 20:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(8);
                            break;
                        case 21:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(15);
                            break;
                        case 22:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(16);
                            break;
                        case 23:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(17);
                            break;
                        case 24:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(18);
                            break;
                        case 25:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(25);
                            break;
                        case 26:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(26);
                            break;
                        case 27:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(27);
                            break;
                        case 28:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(28);
                            break;
                        case 29:
                            ((QuoteResult) channel).items[a - 3] = (String) ResponseParser.fields.elementAt(2);
                            break;
                    }
                }
                // Request type 20 needs response code "0" and business type "77". A non-zero code
                // shows errorDesc when a listener is set and stops there.
                if ("20".equals(ResponseParser.reqType)) {
                    if (!"0".equals(ResponseParser.responseCode)) {
                        progressView.hide();
                        if (listener != null) {
                            TextUtil.showDialog(0, "提示", ResponseParser.errorDesc, (ResultListener) TradeController.getCanvas().getCurrentPage());
                        }
                        return;
                    } else if (!"77".equals(ResponseParser.arrayBusinessType)) {
                        System.out.println("---ExchMediator---ArrayBusinessType is not 77");
                        return;
                    }
                }
                // The announced record count must equal the number of parsed fields, compared as
                // decimal text.
                if (!ResponseParser.arrayRecordCount.equals("" + ResponseParser.fields.size())) {
                    System.out.println("---ExchMediator---ArrayRecordCount is not equal");
                    return;
                }
                // The listener runs with a fresh wait dialog up, as it does for packet replies.
                if (listener != null) {
                    if (showProgress && progressView != null) {
                        progressView.hide();
                        showWaitDialog("正在连接...");
                    }
                    listener.onResponse(channel);
                }

                return;
            }
            // Sign-in reply: '#'-separated tokens for a marker, the server version and the format,
            // then, for the "str" format, a status token, a '|'-ended length and a '|'-ended
            // message. Each loop appends c and reads on; on a delimiter it reads once more, so c
            // already holds the first character of the next token. For input "AB#CD#" the first
            // loop yields "AB" with c at 'C'.
            if (worker.getRetryState() == 2) {
                // Puts a parsing message on the canvas while the stream is read.
                AppConfig.accountNo = "正在解析数据";
                ((Canvas) TradeController.getCanvas()).repaint();
                StringBuffer stringBuffer = new StringBuffer();
                int c = stream.read();
                new StringBuffer("c:").append(c).toString();
                while (c != -1) {
                    stringBuffer.append((char) c);
                    c = stream.read();
                    if ((char) c == '#') {
                        c = stream.read();
                        break;
                    }
                }
                new StringBuffer("头标识:").append(stringBuffer.toString()).toString();

                StringBuffer stringBuffer2 = new StringBuffer();
                while (c != -1) {
                    stringBuffer2.append((char) c);
                    c = stream.read();
                    if ((char) c == '#') {
                        c = stream.read();
                        break;
                    }
                }
                new StringBuffer("服务器版本号:").append(stringBuffer2.toString()).toString();

                StringBuffer stringBuffer3 = new StringBuffer();
                while (c != -1) {
                    stringBuffer3.append((char) c);
                    c = stream.read();
                    if ((char) c == '#') {
                        c = stream.read();
                        break;
                    }
                }
                new StringBuffer("报文格式:").append(stringBuffer3.toString()).toString();

                if (stringBuffer3.toString().indexOf("str") == 0) {
                    StringBuffer stringBuffer4 = new StringBuffer();
                    while (c != -1) {
                        stringBuffer4.append((char) c);
                        c = stream.read();
                        if ((char) c == '#') {
                            c = stream.read();
                            break;
                        }
                    }
                    new StringBuffer("鉴权正确与错误:").append(stringBuffer4.toString()).toString();

                    // Anything that does not start with "success" counts as failure, including
                    // unknown text.
                    boolean flag = true;
                    if (stringBuffer4.toString().indexOf("success") == 0) {
                        flag = false;
                    } else {
                        if (stringBuffer4.toString().indexOf("failed") == 0) {
                            flag = true;
                        }
                    }
                    StringBuffer stringBuffer5 = new StringBuffer();
                    while (c != -1) {
                        stringBuffer5.append((char) c);
                        c = stream.read();
                        if ((char) c == '|') {
                            c = stream.read();
                            break;
                        }
                    }
                    // The length token must be decimal; anything else throws
                    // NumberFormatException, which leaves through rethrow.
                    int j = Integer.parseInt(stringBuffer5.toString());
                    new StringBuffer("长度:").append(j).toString();
                    StringBuffer stringBuffer6 = new StringBuffer();
                    // On failure, a server-busy popup is shown and the method stops before the
                    // message is read.
                    if (flag) {
                        String msgStr = "服务器正忙，请稍后重新尝试，如果仍无法连接，请咨询示例公司客服：400-000-0000";
                        AppConfig.busy = true;
                        TradeCanvas.popupTitle = "温馨提示";
                        TradeCanvas.popupMessage = msgStr;
                        TradeCanvas.popup = new PageDialog(TradeController.getCanvas());
                        return;
                    }
                    while (c != -1) {
                        stringBuffer6.append((char) c);
                        c = stream.read();
                        if ((char) c == '|') {
                            c = stream.read();
                            break;
                        }
                    }
                    new StringBuffer("s.length():").append(stringBuffer6.length()).toString();
                    // read returns single bytes, so each char holds one byte; packing them back
                    // into bytes and decoding as UTF-8 recovers multi-byte text.
                    byte[] abyte0 = new byte[stringBuffer6.length()];
                    for (int b = 0; b < abyte0.length; b++) {
                        abyte0[b] = (byte) stringBuffer6.charAt(b);

                    }
                    String ss = new String(abyte0, "UTF-8");

                    // A "close#" message is split with '#' as separator. Two parts with "true"
                    // show an empty warning, and three parts with "true" show the third part.
                    // Without "true", the notices are parsed and the listener gets null. Any other
                    // number of parts shows a protocol-error warning.
                    if (ss.indexOf("close#") == 0) {
                        String as[] = TextUtil.splitByWidth(ss, AppConfig.smallFont, '#');
                        if (as != null) {
                            switch (as.length) {
                                case 2:
                                    if (as[1].indexOf("true") == 0) {
                                        String msgstr = "";
                                        showWarning(msgstr);
                                    } else {
                                        parseNotices(stream, c);
                                        listener.onResponse(null);
                                    }
                                    break;

                                case 3:
                                    if (as[1].indexOf("true") == 0) {
                                        showWarning(as[2]);
                                    } else {
                                        parseNotices(stream, c);
                                        listener.onResponse(null);
                                    }
                                    break;
                                default:
                                    showWarning("鉴权返回数据协议错误");
                                    break;
                            }
                        }
                    }
                    new StringBuffer("其他信息").append(ss).toString();
                }
                return;
            }

            // Fee reply: all bytes available at this point are read and decoded, and nothing
            // further is done with the text.
            if (worker.getRetryState() == 4) {
                byte[] abyte1 = new byte[stream.available()];
                int i1 = 0;
                while (i1 < abyte1.length) {
                    abyte1[i1] = stream.readByte();
                    i1++;
                    new StringBuffer("inStream length: ").append(stream.available()).toString();

                }

                String s9 = new String(abyte1, "UTF-8");
                new StringBuffer("计费返回：").append(s9).toString();
                return;
            }
            // Packet reply: a 4-byte length, then a 33-byte header whose first 32 characters
            // become userId and whose last character is a status. Status "0" means a framed,
            // encrypted body follows; any other status means the rest of the stream is a UTF-8
            // message.
            byte[] abyte2 = new byte[4];
            int j1 = 0;
            do {
                if (j1 >= 4) {
                    break;
                }
                abyte2[j1] = stream.readByte();
                j1++;
            } while (true);

            int j2 = TextUtil.readInt(abyte2);
            new StringBuffer("lent:").append(j2).toString();
            byte[] abyte3 = new byte[33];
            int k2 = 0;
            do {
                if (k2 >= abyte3.length) {
                    break;
                }
                abyte3[k2] = stream.readByte();
                k2++;
            } while (true);
            String s10 = new String(abyte3, "UTF-8");
            userId = s10.substring(0, s10.length() - 1);
            new StringBuffer("headInfo:").append(s10).toString();
            // Statuses 2 and 3 show the message with dialog types 12 and 10. Statuses 4 and 5 also
            // reset the session, so the next open repeats the key exchange, and use types 9 and 6.
            // Other non-zero statuses only hide the overlays.
            if (!s10.substring(s10.length() - 1).equals("0")) {
                int j3 = stream.available();
                new StringBuffer("---服务器返剩余长度:").append(j3).toString();
                byte abyte4[] = new byte[j3];
                stream.readFully(abyte4);
                String s37;
                String s38;
                // Both the top screen's overlay and this object's overlay are hidden before any
                // dialog.
                if (ScreenStack.getInstance().peek().overlay != null) {
                    ScreenStack.getInstance().peek().overlay.hide();
                }
                if (progressView != null) {
                    progressView.hide();
                }
                s37 = s10.substring(s10.length() - 1);
                if ("2".equals(s37)) {
                    TextUtil.showDialog(12, "提示", new String(abyte4, "UTF-8"), (ResultListener) TradeController.getCanvas().getCurrentPage());
                }
                s38 = s10.substring(s10.length() - 1);
                if ("3".equals(s38)) {
                    TextUtil.showDialog(10, "提示", new String(abyte4, "UTF-8"), (ResultListener) TradeController.getCanvas().getCurrentPage());
                }
                String s39 = s10.substring(s10.length() - 1);
                if ("4".equals(s39)) {
                    reset();
                    TextUtil.showDialog(9, "提示", new String(abyte4, "UTF-8"), (ResultListener) TradeController.getCanvas().getCurrentPage());
                }

                String s40 = s10.substring(s10.length() - 1);
                if ("5".equals(s40)) {
                    reset();
                    TextUtil.showDialog(6, "提示", new String(abyte4, "UTF-8"), (ResultListener) TradeController.getCanvas().getCurrentPage());
                }

            } else {
                int a1 = stream.available();
                new StringBuffer("---------ain-=").append(a1).toString();
                // Skips a 100-byte header (10 bytes, a 4-byte int and 86 bytes) to reach the
                // 10-character decimal body length. A failed int read ends handling without a
                // dialog.
                stream.skipBytes(10);
                try {
                    stream.readInt();
                } catch (Exception e) {
                    new StringBuffer("读取数据错误:").append(e).toString();
                    return;
                }
                stream.skipBytes(86);

                byte[] lengthBuf = new byte[10];
                // A single read fills the 10-byte buffer. The text is decoded with the platform
                // charset and must parse as decimal; for example, "0000000216" gives 216.
                stream.read(lengthBuf, 0, 10);
                String lengthStr = new String(lengthBuf);
                int length = Integer.parseInt(lengthStr);
                new StringBuffer("---ExchMediator---length -parseInt --").append(length).toString();

                // read may return fewer bytes than asked, so the loop runs until the buffer is
                // full or the stream ends. On an early end, the rest of buf stays zero but length
                // is still passed on.
                byte[] buf = new byte[length];
                int l5 = 0;
                do {
                    if (l5 >= buf.length) {
                        break;
                    }
                    int j6 = buf.length - l5;
                    int byteCount = stream.read(buf, l5, j6);
                    if (byteCount < 0) {
                        break;
                    }
                    l5 += byteCount;
                } while (true);
                // onKeyResponse uses keyVerified to decide whether this is the exchange reply or a
                // normal reply.
                onKeyResponse(buf, length);
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions such as IOException leave this method without a
            // throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Reads three '|'-ended segments, starting with character p1. "ann#" puts announcements into
     * stockSlots, "price#" puts entries into pendingList (requestQuote takes its host from the
     * first), and "stock#" puts the broker list version into brokerId. A segment with any other
     * prefix leaves its field unchanged.
     */
    private static void parseNotices(DataInputStream stream, int p1) throws IOException {
        int c = p1;
        StringBuffer stringBuffer = new StringBuffer();
        while (c != -1) {
            stringBuffer.append((char) c);
            c = stream.read();
            if ((char) c == '|') {
                c = stream.read();
                break;
            }
        }
        new StringBuffer("s.length():").append(stringBuffer.length()).toString();
        byte[] bytes = new byte[stringBuffer.length()];
        for (int b = 0; b < bytes.length; b++) {
            bytes[b] = (byte) stringBuffer.charAt(b);
        }
        String ss = new String(bytes, "UTF-8");
        new StringBuffer("ss： ").append(ss).toString();
        // The list after '#' is split on '<'; blank pieces are skipped and each kept piece loses
        // its last character, so "ann#A1><B2>" stores "A1" and "B2".
        if (ss.indexOf("ann#") == 0) {
            String as[] = TextUtil.splitString(ss, "#");
            if (as.length >= 2) {
                String s4 = as[1];
                String s5 = "<";
                String as1[] = TextUtil.splitString(s4, s5);
                int k1 = as1.length;
                Vector vector = new Vector();
                for (int _yy = 0; _yy < k1; _yy++) {
                    String s9 = as1[_yy];
                    if ("".equals(s9.trim())) {
                        continue;
                    }
                    new StringBuffer("公告信息").append(_yy).append("   ").append(as1[_yy].substring(0, as1[_yy].length() - 1)).toString();
                    vector.addElement(as1[_yy].substring(0, as1[_yy].length() - 1));
                }

                StockDatabase.getInstance().stockSlots = vector;
            }
        }

        stringBuffer = new StringBuffer();
        while (c != -1) {
            stringBuffer.append((char) c);
            c = stream.read();
            if ((char) c == '|') {
                c = stream.read();
                break;
            }
        }
        new StringBuffer("s.length():").append(stringBuffer.length()).toString();
        bytes = new byte[stringBuffer.length()];
        for (int b = 0; b < bytes.length; b++) {
            bytes[b] = (byte) stringBuffer.charAt(b);
        }
        ss = new String(bytes, "UTF-8");
        new StringBuffer("ss： ").append(ss).toString();

        // Same piece rule as the announcements; these strings later serve as quote hosts.
        if (ss.indexOf("price#") == 0) {
            String as2[] = TextUtil.splitString(ss, "#");
            if (as2.length >= 2) {
                String s6 = as2[1];
                String s7 = "<";
                String as3[] = TextUtil.splitString(s6, s7);
                int j1 = as3.length;
                Vector vector1 = new Vector();
                for (int b2 = 0; b2 < j1; b2++) {
                    String s10 = as3[b2];
                    if ("".equals(s10.trim())) {
                        continue;
                    }
                    new StringBuffer("行情切换信息").append(b2).append("   ").append(as3[b2].substring(0, as3[b2].length() - 1)).toString();
                    vector1.addElement(as3[b2].substring(0, as3[b2].length() - 1));
                }

                StockDatabase.getInstance().pendingList = vector1;
            }
        }

        stringBuffer = new StringBuffer();
        while (c != -1) {
            stringBuffer.append((char) c);
            c = stream.read();
            if ((char) c == '|') {
                // Here the delimiter is consumed without being kept, since no segment is read
                // after this one.
                stream.read();
                break;
            }
        }
        new StringBuffer("s.length():").append(stringBuffer.length()).toString();
        bytes = new byte[stringBuffer.length()];

        for (int b = 0; b < bytes.length; b++) {
            bytes[b] = (byte) stringBuffer.charAt(b);
        }

        ss = new String(bytes, "UTF-8");
        new StringBuffer("ss： ").append(ss).toString();
        if (ss.indexOf("stock#") == 0) {
            String as4[] = TextUtil.splitString(ss, "#");
            if (as4.length >= 2) {
                new StringBuffer("券商列表版本号是： ").append(as4[1]).toString();
                StockDatabase.getInstance().brokerId = as4[1];
            }
        }
    }

    /**
     * Quote request. channel and listener are set first because handleResponse casts channel to
     * QuoteResult. The host is the first entry of pendingList, so parseNotices must have filled it
     * with at least one entry. The code argument goes into the URL, the encrypted hex parameter
     * string is the body, and retry state 5 routes the reply to the quote branch.
     */
    public final void requestQuote(String code, Packet packet, DataCallback listener2) throws UnsupportedEncodingException {
        channel = packet;
        listener = listener2;
        String callString = "ProtocolVersion=10020&RequestTypeList=20&ParamInt_108=" + "600050";
        byte[] keyBuf = new byte[callString.getBytes().length];
        byte[] pszKey = new byte[128];
        System.arraycopy("KEY_PLACEHOLDER".getBytes(), 0, pszKey, 0, "KEY_PLACEHOLDER".getBytes().length);
        ByteArraySource keyBuff2 = new ByteArraySource(pszKey);
        cipher.init(keyBuff2);
        cipher.process(callString.getBytes(), 0, keyBuf.length, keyBuf);
        byte[] buffer3 = HexUtil.encode(keyBuf);
        String s7 = new String(buffer3, "utf-8");
        httpRequest = new HttpWorker();
        httpRequest.setRetryState(5);
        httpRequest.clearPending();
        // The wait dialog goes up before the request, and the quote branch replaces it before
        // calling the listener.
        showWaitDialog("正在连接...");

        httpRequest.setBaseUrl("http://" +
                StockDatabase.getInstance().pendingList.elementAt(0) +
                "/stockquot.aspx?" +
                "ProtocolVersion=" + "10020" +
                "&RequestTypeList=20" +
                "&ParamInt_108=" + code);
        String urlString = "http://" +
                StockDatabase.getInstance().pendingList.elementAt(0) +
                "/stockquot.aspx?" +
                "ProtocolVersion=" + "10020" +
                "&RequestTypeList=20" +
                "&ParamInt_108=" + code;
        httpRequest.start2(buffer3, this);
        httpRequest.startWorker();
    }

    /**
     * Sets the shared popup title and message on TradeCanvas, marks AppConfig busy and creates the
     * popup page; it returns without waiting for the user.
     */
    private static void showWarning(String s) {
        String msgstr = s;
        new StringBuffer("msgstr:").append(msgstr).toString();
        AppConfig.busy = true;
        TradeCanvas.popupTitle = "温馨提示";
        TradeCanvas.popupMessage = msgstr;
        TradeCanvas.popup = new PageDialog(TradeController.getCanvas());
    }

    /**
     * Clears only the counter, user id and verification flag. sessionKey, cipher and the listeners
     * stay, and the next open performs a new key exchange.
     */
    public final void reset() {
        sequence = 0;
        userId = "";
        keyVerified = false;
    }

    // the same calls, as the screens name them
    public final void request(Packet packet, DataCallback targetListener) throws IOException {
        open(packet, targetListener);
    }

    public final void send(Packet packet, DataCallback targetListener) throws IOException {
        open(packet, targetListener);
    }

    public final void submit(Packet packet, DataCallback targetListener) throws IOException {
        open(packet, targetListener);
    }

    /**
     * The overload that takes only a callback starts the sign-in request instead of a packet
     * exchange.
     */
    public final void request(DataCallback listener2) throws UnsupportedEncodingException {
        requestAuth(listener2);
    }

    /**
     * These only reset session state. A worker that is already running still matches httpRequest,
     * so its reply is still handled.
     */
    public final void cancel() {
        reset();
    }

    public final void stop() {
        reset();
    }

    public final void stopAll() {
        reset();
    }

    /**
     * Delegates to releaseWait: hides the overlay, reports to fallbackListener outside login mode
     * and wakes waiting threads.
     */
    public final void onFinish() {
        releaseWait();
    }

    /**
     * Replaces any overlay on the current page with a new one covering the middle of the screen;
     * on a 240×320 screen the area is x 10, y 80, width 220, height 160. It becomes both the page
     * overlay and progressView, so handleResponse and the reply paths can hide it.
     */
    public final void showWaitDialog(String msg) {
        if (TradeController.getCanvas().getCurrentPage().overlay != null) {
            TradeController.getCanvas().getCurrentPage().overlay.hide();
        }
        progressView = new LoadingOverlay();
        progressView.setArea(10, TradeCanvas.screenHeight / 4, TradeCanvas.screenWidth - 20, TradeCanvas.screenHeight / 2);
        progressView.show(msg);
        TradeController.getCanvas().getCurrentPage().overlay = progressView;
        ((Canvas) TradeController.getCanvas()).repaint();
    }

    // 不声明受检异常地原样抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. At
        // the call site T is inferred as RuntimeException, and the declared return type lets
        // callers write throw rethrow(...).
        throw (T) thrown;
    }
}
