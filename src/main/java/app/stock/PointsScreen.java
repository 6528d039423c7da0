/*
 * Shows the user's points total and one line per points record fetched from the server, and leads
 * to an exchange screen once the total reaches Strings.minExchangePoints. writeTo sends an encoded
 * string; readFrom parses only the first reply into SmsEntry objects, and refresh turns them into
 * RecordEntry display rows that paintContent draws from offset. focus chooses between scrolling
 * the rows and the menu bar.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.stock.Codec;

public final class PointsScreen extends BasePage {
    /**
     * Set from the reply, and compared with Strings.minExchangePoints both to relabel the ok key
     * and to open the exchange screen.
     */
    private int totalPoints = 0;
    /**
     * Parsed reply records; lines holds the display rows that refresh rebuilds from them.
     */
    private Vector entries = new Vector();
    private Vector lines = new Vector();
    private String title;
    private int offset = 0;
    // 0 = content, 1 = menu bar
    private int focus = 0;
    /**
     * True from writeTo until readFrom runs.
     */
    private boolean requesting = false;
    private boolean hasError = false;
    private boolean received = false;

    public PointsScreen(BasePage previous) {
        super(previous);
        this.offset = 0;
        this.title = "积分查询";
        onTick();
    }

    protected final void onTick() {
        this.listView.showing = true;
        this.listView.title = "";
        this.listView.highlighted = false;
        initMenu();
        setMenuItem(0, this.okKey);
        setMenuItem(5, this.backKey);
    }

    protected final void paintContent(Graphics graphics) {
        // The loading text is drawn while pendingLogin is false. Each row shows its title on the
        // left and an optional value right-aligned at clipRect.right, each in its own colour.
        int size = this.lines.size();
        if (!this.pendingLogin) {
            graphics.drawString("正在下载信息, 请稍等...", 0, barHeight, 20);
        }
        graphics.setColor(Strings.yellowColor);
        graphics.drawString(this.title, itemHeight, Strings.scaleB, 20);
        int line;
        for (int i = 0; i < pageSize && (line = this.offset + i) < size; i++) {
            int y = ((i + 1) * barHeight) + Strings.scaleB;
            RecordEntry entry = (RecordEntry) this.lines.elementAt(line);
            graphics.setColor(entry.kind);
            graphics.drawString(entry.title, 0, y, 20);
            if (entry.url != null) {
                graphics.setColor(entry.count);
                graphics.drawString(entry.url, this.clipRect.right, y, 24);
            }
        }
    }

    protected final void onBeforeSwitch() {
        this.focus = 1;
    }

    protected final void onCancel() {
        this.focus = 0;
    }

    public final void onKey(int key) {
        // In the content, up and down are always consumed. Up only moves while sideOpen is set.
        // Down, once offset reaches size - pageSize, clamps there (sideOpen) or resets to 0 and
        // moves focus to the menu bar. With 15 rows and pageSize 10, the last offset is 5.
        if (this.focus == 0 && (key == Strings.codeMinus1 || key == Strings.codeMinus2)) {
            int size = this.lines.size();
            int oldOffset = this.offset;
            if (this.sideOpen && key == Strings.codeMinus1) {
                this.offset--;
                if (this.offset < 0) {
                    this.offset = 0;
                }
            } else if (key == Strings.codeMinus2) {
                if (this.sideOpen) {
                    this.offset++;
                }
                if (this.offset >= size - pageSize) {
                    if (this.sideOpen) {
                        this.offset = size - pageSize;
                    } else {
                        this.offset = 0;
                    }
                    this.focus = 1;
                    this.menu.setStatus((short) 1);
                }
            }
            if (oldOffset != this.offset) {
                if (this.sideOpen) {
                    this.sidePanel.setPosition(this.offset);
                }
                MainCanvas.instance.repaintList();
            }
            return;
        }
        if (this.focus == 1 && handleCommand(key)) {
            return;
        }
        // Outside content scrolling, codeMinus6 opens the exchange screen when enough points are
        // held, otherwise the name dialog.
        if (key == Strings.codeMinus6) {
            if (this.totalPoints >= Strings.minExchangePoints) {
                MainCanvas.instance.setScreen(new ExchangeScreen(this.parent, this.totalPoints));
                return;
            }
            MainCanvas.instance.openNameDialog();
            return;
        }
        super.onKey(key);
    }

    protected final void onSelect(int offset) {
        if (this.offset != offset) {
            this.offset = offset;
            MainCanvas.instance.repaintList();
        }
    }

    public final int getKind() {
        // Returns the UTF length of the same encoded string that writeTo sends.
        return Strings.utfLength(Codec.encode(Strings.hostText, new StringBuffer().append("").append(Strings.magicNumber).toString()));
    }

    public final short getState() {
        return this.pendingLogin ? (short) 0 : (short) 2003;
    }

    public final boolean readFrom(DataInputStream stream, NetworkThread listener) {
        try {
            this.requesting = false;
            // Only the first reply is parsed, and later ones are ignored. A non-zero status shows
            // its message and adds no entries.
            if (!this.received) {
                int readInt = stream.readInt();
                String message = Strings.readString(stream);
                if (readInt != 0) {
                    BasePage.showMessage(MainCanvas.instance.model, 101, message, (short) 0, "");
                } else {
                    this.totalPoints = stream.readInt();
                    int readInt2 = stream.readInt();
                    // Each record is a short type, a text string, an int count and an int date.
                    for (int i = 0; i < readInt2; i++) {
                        SmsEntry entry = new SmsEntry(this);
                        entry.type = stream.readShort();
                        entry.text = Strings.readString(stream);
                        entry.count = stream.readInt();
                        // date packed as yyyymmdd
                        int readInt3 = stream.readInt();
                        // Year is value / 10000, month is (value % 10000) / 100 and day is value %
                        // 100, with month and day padded to two digits and joined by '-'.
                        entry.detail = new StringBuffer().append(String.valueOf(readInt3 / 10000)).append('-').append(Strings.padNumber((readInt3 % 10000) / 100, 2)).append('-').append(Strings.padNumber(readInt3 % 100, 2)).toString();
                        this.entries.addElement(entry);
                    }
                    // Stored globally, so the threshold read here also applies to later checks.
                    Strings.minExchangePoints = stream.readShort();
                    if (this.totalPoints >= Strings.minExchangePoints) {
                        this.okKey.label = "兑换";
                        setMenuItem(0, this.okKey);
                    }
                }
                // refresh and the ready flags run on both statuses, so an error reply still shows
                // the no-records row.
                refresh();
                this.pendingLogin = true;
                this.received = true;
            }
        } catch (Exception e) {
        }
        return true;
    }

    public final void writeTo(DataOutputStream stream) {
        try {
            this.hasError = false;
            Strings.writeString(stream, Codec.encode(Strings.hostText, new StringBuffer().append("").append(Strings.magicNumber).toString()));
            this.requesting = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds every row from entries. With no entries it adds one notice row and returns without
     * updating the side menu.
     */
    public final void refresh() {
        int size = this.entries.size();
        this.lines.removeAllElements();
        if (size <= 0) {
            addDisplayItem("您没有成功推荐用户！", Strings.yellowColor, null, Strings.whiteColor);
            return;
        }
        addDisplayItem("您目前总积分", Strings.cyanColor, Integer.toString(this.totalPoints), Strings.upColor);
        addDisplayItem("分项信息: ", Strings.whiteColor, null, 0);
        for (int i = 0; i < size; i++) {
            SmsEntry entry = (SmsEntry) this.entries.elementAt(i);
            // Each record gives a date row with its count coloured by its sign against 0. A second
            // row depends on type / 10: group 1 is an exchange, group 2 uses type % 10 (e.g. 23
            // picks case 3, and values outside 1 to 4 add nothing), and group 3 is own use.
            addDisplayItem(entry.detail, Strings.whiteColor, Integer.toString(entry.count), Strings.pickTrendColor(entry.count, 0));
            if (entry.type / 10 == 1) {
                addDisplayItem("兑换:", Strings.whiteColor, entry.text, Strings.whiteColor);
            } else if (entry.type / 10 == 2) {
                switch (entry.type % 10) {
                    case 1:
                        addDisplayItem(":", Strings.whiteColor, entry.text, Strings.whiteColor);
                        break;
                    case 2:
                        addDisplayItem("有效用户:", Strings.whiteColor, entry.text, Strings.whiteColor);
                        break;
                    case 3:
                        addDisplayItem("忠诚用户:", Strings.whiteColor, entry.text, Strings.whiteColor);
                        break;
                    case 4:
                        addDisplayItem("购买用户:", Strings.whiteColor, entry.text, Strings.whiteColor);
                        break;
                    default:
                        break;
                }
            } else if (entry.type / 10 == 3) {
                addDisplayItem("自己使用: ", Strings.cyanColor, entry.text, Strings.whiteColor);
            }
        }
        updateSideMenu(this.offset, this.lines.size());
    }

    private void addDisplayItem(String entryTitle, int entryKind, String entryUrl, int entryCount) {
        // Appends a row of left text, its colour, an optional right-hand text that paint skips
        // when null, and that text's colour.
        this.lines.addElement(new RecordEntry(this, entryTitle, entryKind, entryUrl, entryCount));
    }
}
