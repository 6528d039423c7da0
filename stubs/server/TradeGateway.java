/*
 * Stand-in for the sign-in (鉴权) server (Lthj_bs_Handler.ashx: fid=ini sign-in, fid=account
 * billing), the action-record endpoint (useractionrecord.aspx), the broker's trade gateway
 * (oltrade.aspx: the binary frames of unnamed.ExchMediator and unnamed.Packet, key exchange
 * included) and the XML quote (stockquot.aspx). Answers are computed from stubs/data/trade
 * (TradeBook); sign-ins, billing pings, action records and e-contract signings are appended to
 * trade.txt in the records folder -Dstandin.records (default target/standin).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TradeGateway {

    /** The commands the gateway serves; any other command is taken for the key exchange. */
    private static final List<Integer> COMMANDS = Arrays.asList(600, 621, 904, 104, 114, 902, 309, 303, 205, 305,
            206, 302, 306, 307, 401, 402, 115, 108);

    /** One crypto session: a key agreed by key exchange, found again by the id the phone sends. */
    private static final class Session {
        String id, mid;
        byte[] key;
    }

    private static final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private static final Map<String, Session> exchanged = new HashMap<String, Session>();
    private static final SecureRandom random = new SecureRandom();

    private TradeGateway() {
    }

    static StandIn.Response handle(StandIn.Request r) throws Exception {
        Map<String, String> q = query(r.query);
        if (r.path.endsWith("Lthj_bs_Handler.ashx")) {
            return signIn(r, q);
        }
        if (r.path.endsWith("useractionrecord.aspx")) {
            record("action", GatewayKeys.param(q.get("param")));
            return new StandIn.Response(200, "text/plain", "success".getBytes("UTF-8"));
        }
        if (r.path.endsWith("stockquot.aspx")) {
            return xmlQuote(q.get("ParamInt_108"));
        }
        return new StandIn.Response(200, "application/octet-stream", frame(r.body, q));
    }

    private static Map<String, String> query(String s) throws Exception {
        Map<String, String> q = new HashMap<String, String>();
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) {
                q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** Appends a line (time, kind, fields, tab-separated) to trade.txt in the records folder. */
    static synchronized void record(String kind, String... fields) {
        File log = new File(System.getProperty("standin.records", "target/standin"), "trade.txt").getAbsoluteFile();
        log.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(log, true), "UTF-8")) {
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + kind);
            for (String f : fields) {
                out.write("\t" + f);
            }
            out.write("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A field of a "k=v|k=v|" text, or "". */
    static String field(String text, String key) {
        for (String p : text.split("\\|")) {
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1);
            }
        }
        return "";
    }

    // ---- sign-in server

    /**
     * fid=ini: "head#version#str#success#n|close#false|ann#<..>|price#<..>|stock#v|" for a
     * phone in phones.txt, "head#version#str#failed#0|" for any other; fid=account: recorded.
     */
    private static StandIn.Response signIn(StandIn.Request r, Map<String, String> q) throws Exception {
        String param = GatewayKeys.param(q.get("param"));
        TradeBook book = TradeBook.get();
        String mdn = field(param, "mdn");
        if ("account".equals(q.get("fid"))) {
            record("account", param);
            return new StandIn.Response(200, "text/plain", "success".getBytes("UTF-8"));
        }
        String[] user = book.phones.get(mdn);
        record("signin", mdn, user != null ? "success" : "failed", param);
        String head = "LTHJ#" + book.settings.get("version") + "#str#";
        if (user == null) {
            return new StandIn.Response(200, "text/plain", (head + "failed#0|").getBytes("UTF-8"));
        }
        StringBuilder ann = new StringBuilder("ann#");
        for (String n : book.notices) {
            ann.append('<').append(n).append('>');
        }
        StringBuilder price = new StringBuilder("price#");
        if (!"-".equals(user[2])) {
            for (String h : user[2].split(",")) {
                price.append('<').append(h.trim()).append('>');
            }
        }
        String rest = "close#false|" + ann + "|" + price + "|stock#" + book.settings.get("stock") + "|";
        byte[] tail = rest.getBytes("UTF-8");
        return new StandIn.Response(200, "text/plain",
                (head + "success#" + tail.length + "|" + rest).getBytes("UTF-8"));
    }

    // ---- XML quote

    /** The kXML-style reply ExchMediator reads for stockquot.aspx (30 fields, see there). */
    private static StandIn.Response xmlQuote(String code) throws Exception {
        TradeBook book = TradeBook.get();
        StringBuilder x = new StringBuilder("<Response><TimeStamp>");
        x.append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).append("</TimeStamp><ReqType>20</ReqType>");
        TradeBook.Quote q;
        try {
            q = code == null ? null : book.quote(code);
        } catch (TradeBook.Refused e) {
            q = null;
        }
        if (q == null) {
            x.append("<ResponseCode>1</ResponseCode><ErrorDesc>证券代码不存在</ErrorDesc>")
                    .append("<ArrayBusinessType>77</ArrayBusinessType><ArrayRecordCount>0</ArrayRecordCount></Response>");
        } else {
            String[] f = new String[30];
            f[0] = q.code;
            f[1] = q.name;
            f[2] = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            f[3] = TradeBook.price(q.last);
            f[4] = TradeBook.price(q.high);
            f[5] = TradeBook.price(q.low);
            f[6] = TradeBook.price(q.prev) + "00";
            f[7] = TradeBook.price(q.open);
            f[8] = TradeBook.price(q.last);
            for (int i = 0; i < 5; i++) {
                f[9 + 2 * i] = TradeBook.price(q.askPx[i]);
                f[10 + 2 * i] = String.valueOf(q.askVol[i]);
                f[19 + 2 * i] = TradeBook.price(q.bidPx[i]);
                f[20 + 2 * i] = String.valueOf(q.bidVol[i]);
            }
            f[29] = "0";
            x.append("<ResponseCode>0</ResponseCode><ErrorDesc></ErrorDesc><ArrayBusinessType>77</ArrayBusinessType>")
                    .append("<ArrayDataType>0</ArrayDataType><ArrayFieldCount>30</ArrayFieldCount>")
                    .append("<ArrayRecordCount>30</ArrayRecordCount>");
            for (String v : f) {
                x.append("<Field>").append(v).append("</Field>");
            }
            x.append("</Response>");
        }
        return new StandIn.Response(200, "text/xml; charset=utf-8", x.toString().getBytes("UTF-8"));
    }

    // ---- trade gateway frames

    /** Bytes as chars (the packets' fixed-width fields), NULs left out. */
    static String ascii(byte[] b, int off, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = off; i < off + len && i < b.length; i++) {
            if (b[i] != 0) {
                s.append((char) (b[i] & 0xff));
            }
        }
        return s.toString();
    }

    /** The 100-byte frame header of Packet.writeHeader. */
    private static void header(DataOutputStream out, int total) throws Exception {
        out.writeShort(0x9988);
        out.writeShort(0x3000);
        out.write(new byte[6]);
        out.writeInt(total);
        out.write(new byte[2]);
        out.writeInt(999999999);
        out.writeInt(0);
        out.writeInt(0);
        out.write(new byte[72]);
    }

    /** The HTTP body of a reply: LE32 length, the session id (32), the status char, then the frame. */
    private static byte[] reply(String id, char status, byte[] payload) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        byte[] sid = Arrays.copyOf(id.getBytes("ISO-8859-1"), 32);
        out.write(sid);
        out.write(status);
        if (status == '0') {
            header(out, 110 + payload.length);
            out.write(String.format("%010d", payload.length).getBytes("ISO-8859-1"));
        }
        out.write(payload);
        byte[] rest = b.toByteArray();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        int n = rest.length;
        all.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
        all.write(rest);
        return all.toByteArray();
    }

    /** R = SEQ, CMD, RESULT (4 digits each), 32 NULs, then the body. */
    private static byte[] plain(String seq, int cmd, int result, byte[] body) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(seq.getBytes("ISO-8859-1"));
        b.write(String.format("%04d%04d", cmd, result).getBytes("ISO-8859-1"));
        b.write(new byte[32]);
        b.write(body);
        return b.toByteArray();
    }

    private static byte[] withDigest(byte[] r) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(r);
        b.write(GatewayKeys.md5(r));
        return b.toByteArray();
    }

    /**
     * One oltrade.aspx request: the 100-byte header, the 10-digit length, the plain packet
     * header, then either the key exchange (plain) or the body and MD5 trailer under RC4 with
     * the session's key. Replies in the same frame, RESULT 0001 and a UTF-16 message when the
     * request is refused, status 4 when no session's key opens it.
     */
    private static byte[] frame(byte[] body, Map<String, String> q) throws Exception {
        int len = Integer.parseInt(ascii(body, 100, 10).trim());
        byte[] pkt = Arrays.copyOfRange(body, 110, 110 + len);
        int cmd = Integer.parseInt(ascii(pkt, 8, 4));
        String seq = new String(pkt, 12, 4, "ISO-8859-1");
        int sidLen = Integer.parseInt(ascii(pkt, 16, 2).trim());
        String sid = ascii(pkt, 18, sidLen);
        String branch = ascii(pkt, 18 + sidLen, 4).trim();
        int h = 58 + sidLen;
        String mid = q.get("mid");
        if (!COMMANDS.contains(cmd)) {
            return keyExchange(pkt, cmd, seq, "0".equals(mid) || mid == null ? null : mid);
        }
        Session s;
        synchronized (sessions) {
            s = sessions.get(q.get("id"));
        }
        byte[] plain = null;
        for (Session c : s != null ? Arrays.asList(s) : snapshot()) {
            byte[] dec = GatewayKeys.rc4(c.key, pkt, h, pkt.length - h);
            byte[] p = new byte[h + dec.length - 16];
            System.arraycopy(pkt, 0, p, 0, h);
            System.arraycopy(dec, 0, p, h, dec.length - 16);
            if (Arrays.equals(GatewayKeys.md5(p), Arrays.copyOfRange(dec, dec.length - 16, dec.length))) {
                s = c;
                plain = p;
                break;
            }
        }
        if (plain == null) {
            return reply(s != null ? s.id : "", '4', "会话已失效，请重新登录。".getBytes("UTF-8"));
        }
        Request req = new Request();
        req.cmd = cmd;
        req.sid = sid;
        req.branch = branch;
        req.mid = s.mid;
        int at = h;
        if (cmd != 600 && cmd != 621) {
            req.auth = plain[at++];
            int n = Integer.parseInt(ascii(plain, at, 2));
            req.account = ascii(plain, at + 2, n);
            at += 2 + n;
            n = Integer.parseInt(ascii(plain, at, 2));
            req.password = ascii(plain, at + 2, n);
            at += 2 + n;
            n = Integer.parseInt(ascii(plain, at, 2));
            at += 2 + n + 1;
            n = Integer.parseInt(ascii(plain, at, 2));
            req.holder = ascii(plain, at + 2, n);
            at += 2 + n;
        }
        req.body = Arrays.copyOfRange(plain, at, plain.length);
        byte[] r;
        try {
            r = plain(seq, cmd, 0, TradeCommands.serve(req));
        } catch (TradeBook.Refused e) {
            r = plain(seq, cmd, 1, e.getMessage().getBytes("UTF-16BE"));
        }
        byte[] all = withDigest(r);
        return reply(s.id, '0', GatewayKeys.rc4(s.key, all, 0, all.length));
    }

    private static Iterable<Session> snapshot() {
        synchronized (sessions) {
            return Arrays.asList(sessions.values().toArray(new Session[0]));
        }
    }

    /**
     * The key exchange: the last 128 bytes of the packet are c = K^3 mod n. The login session
     * (a broker's mid in the query) used the stand-in's modulus, whose private key opens c; a
     * pre-login session used ExchMediator's constant one, and K is found from the time.
     * Replies in plain with MD5(K) and a new session id.
     */
    private static byte[] keyExchange(byte[] pkt, int cmd, String seq, String mid) throws Exception {
        byte[] c = Arrays.copyOfRange(pkt, pkt.length - 128, pkt.length);
        String tag = Arrays.toString(c);
        Session s;
        synchronized (sessions) {
            s = exchanged.get(tag);
        }
        if (s == null) {
            TradeBook book = TradeBook.get();
            byte[] k = mid != null ? GatewayKeys.decrypt(c, book.modulus, book.exponent) : null;
            if (k == null) {
                k = GatewayKeys.recoverTimeKey(c, System.currentTimeMillis());
            }
            if (k == null) {
                return reply("", '3', "密钥交换失败，请重新请求。".getBytes("UTF-8"));
            }
            s = new Session();
            byte[] id = new byte[16];
            random.nextBytes(id);
            StringBuilder hex = new StringBuilder();
            for (byte b : id) {
                hex.append(String.format("%02x", b & 0xff));
            }
            s.id = hex.toString();
            s.key = k;
            s.mid = mid;
            synchronized (sessions) {
                sessions.put(s.id, s);
                exchanged.put(tag, s);
                for (Iterator<Session> i = sessions.values().iterator(); sessions.size() > 200; ) {
                    exchanged.values().remove(i.next());
                    i.remove();
                }
            }
        }
        return reply(s.id, '0', withDigest(plain(seq, cmd, 0, GatewayKeys.md5(s.key))));
    }

    /**
     * One decoded gateway request: the plain header, the common block (account, password, auth char, shareholder
     * account) and the body.
     */
    static final class Request {
        int cmd;
        String sid, branch, mid, account = "", password = "", holder = "";
        byte auth;
        byte[] body;
    }
}
