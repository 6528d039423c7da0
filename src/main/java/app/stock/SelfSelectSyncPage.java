/*
 * Screen shown while the user's self-selected stock list is synchronised from the server. Keys
 * first submit the request (state 0 to 1); after that they go to handleCommand. readFrom either
 * opens an AccountScreen with the server's message or replaces ChartUtils.primaryHistory with the
 * received pairs, saves the list under "ZXG", stores the two counters, persists settings and opens
 * the stock list. After any response pendingLogin is set, which switches getState to 0. writeTo
 * sends only an encoded host string, and getKind returns its length.
 */
package app.stock;

import cn.galvizo.StockMlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelfSelectSyncPage extends Screen {
    private Vector items = new Vector();
    // Nothing synced
    public static boolean synced = false;
    /**
     * 0 before the request is submitted. Pressing codeMinus5 or onBeforeSwitch sets it to 1, and
     * onCancel resets it to 0.
     */
    private int state = 0;

    public SelfSelectSyncPage() {
        super(null);
        onTick();
    }

    /**
     * Also called from the constructor. It sets the title and puts the ok and cancel keys in menu
     * slots 0 and 5.
     */
    protected final void onTick() {
        this.listView.showing = true;
        this.listView.title = "更新自选股";
        this.listView.highlighted = false;
        initMenu();
        this.setMenuItem(0, this.okKey);
        this.setMenuItem(5, this.cancelKey);
    }

    public final void relayout() {
        super.relayout();
        String sMsg = "您的自选股有更新操作，正在同步自选股到您的手机中...";
        // Re-wraps the fixed message whenever layout changes, and paintContent draws one element
        // of items per row.
        this.wrapText(sMsg, items);
    }

    protected final void onBeforeSwitch() {
        this.state = 1;
    }

    protected final void onCancel() {
        this.state = 0;
    }

    protected final void handleKeyAction(int key) {
        // In state 0 only codeMinus5 submits, by setting the menu status to 1. In state 1 a key
        // that handleCommand consumes stops here.
        if (this.state == 0 && key == ChartUtils.codeMinus5) {
            this.state = 1;
            // 提交请求
            this.menu.setStatus((short) 1);
            return;
        } else if (this.state == 1) {
            if (this.handleCommand(key)) return;
        }
        // codeMinus7 leaves for the stock list in either state unless handleCommand already
        // consumed it.
        if (key == ChartUtils.codeMinus7) {
            StockListScreen slp = new StockListScreen(this.parent,
                    (short) 12, "", (short) 0, 1, 0);
            slp.onDataReady();
            MainCanvas.instance.setScreen(slp);
        }
    }

    protected final void paintContent(Graphics g) {
        int n = items.size();
        g.setColor(ChartUtils.whiteColor);
        for (int i = 0; i < n; i++) {
            // Rows start one bar down: with barHeight 20 and scaleB 2, lines sit at y 22, 42, 62
            // and so on.
            int y = this.barHeight * (i + 1) + ChartUtils.scaleB;
            g.drawString((String) items.elementAt(i), 0, y,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    public final boolean readFrom(DataInputStream in, NetworkThread listener) {
        try {
            int limit = in.readInt();
            String sMsg = ChartUtils.readString(in);
            // A non-zero first int shows the server message in an AccountScreen and leaves the
            // local list untouched.
            if (limit != 0)
            {
                MainCanvas.instance.setScreen(new AccountScreen(this.parent,
                        500, sMsg));
            } else {
                int trend = in.readInt();
                int volume = in.readInt();

                ChartUtils.refreshing = true;
                int size = in.readInt();
                // Cleared before the loop, so the response fully replaces the local list.
                // indexOfCode then skips later repeats of a code and keeps the first name, so two
                // entries with the same code produce a single pair.
                ChartUtils.primaryHistory.removeAllElements();
                for (int i = 0; i < size; i++) {
                    int code = in.readInt();
                    sMsg = ChartUtils.readString(in);
                    // A null name is stored as an empty string.
                    if (sMsg == null)
                        sMsg = "";
                    int nIndex = ChartUtils.indexOfCode(
                            ChartUtils.primaryHistory, code);
                    if (nIndex < 0) // no duplicated
                    {
                        IntStringPair pair = new IntStringPair(code, sMsg);
                        ChartUtils.primaryHistory.addElement(pair);
                    }
                }
                // Write list locally
                StockMlet.instance.saveList("ZXG",
                        ChartUtils.primaryHistory);

                StockListScreen slp = new StockListScreen(this.parent,
                        (short) 12, "", (short) 0, 1, 0);
                slp.onDataReady();
                MainCanvas.instance.setScreen(slp);

                // The two ints read before the list are kept in the counters only on success,
                // together with noticeText and the loading flag.
                ChartUtils.counterD = trend;
                ChartUtils.counterE = volume;
                ChartUtils.noticeText = ChartUtils.hostText;
                ChartUtils.loading = true;
                StockMlet.instance.persistSetting();
                synced = true;
            }

            // Set on both branches, so getState returns 0 after any parsed response.
            this.pendingLogin = true;
            this.waiting = true;
        } catch (Exception e) {
        }
        return true;
    }

    public final void writeTo(DataOutputStream out) {
        try {
            String sSSInfo = Codec.encode(ChartUtils.hostText, "" + ChartUtils.magicNumber);
            ChartUtils.writeString(out, sSSInfo);
        } catch (Exception e) {

        }
    }

    public final int getKind() {
        String sSSInfo = Codec.encode(ChartUtils.hostText, "" + ChartUtils.magicNumber);
        // Matches exactly what writeTo writes: the encoded string and nothing else.
        return ChartUtils.utfLength(sSSInfo);
    }

    public final short getState() {
        if (this.pendingLogin)
            return 0;
        else
            return 2903;
    }
}
