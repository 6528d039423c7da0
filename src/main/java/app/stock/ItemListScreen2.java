/*
 * Shows one list entry's title and text as a scrollable page, and can step to the previous or next
 * entry of the list it was opened from. It is built either from a ListItem array or from a Vector
 * of Record objects. refresh wraps the entry's remark and any local detail text into titleLines
 * and bodyLines. writeTo sends the entry's four key fields, and readFrom replaces both line lists
 * with the server's reply only when the echoed fields match. Keys and touches are routed by focus
 * among content scrolling, the two buttons, the menu bar and the header; stepping to another entry
 * resets offset, calls refresh and then startLoading.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen2 extends BasePage {
    /**
     * Entry currently shown; its price, quantity, time and side form the key that writeTo sends
     * and readFrom checks. In record mode this one ListItem is reused, and its remark and quantity
     * are overwritten on each step.
     */
    private ListItem item;
    protected String message;
    /**
     * When non-null, refresh shows this as the body at once and sets pendingLogin, so no loading
     * text appears; record mode fills it from Record.code, array mode clears it so the body comes
     * from the server.
     */
    private String detailText = null;
    /**
     * Index of the first visible line in the combined sequence of titleLines followed by
     * bodyLines.
     */
    private int offset = 0;
    private Vector titleLines = new Vector();
    private Vector bodyLines = new Vector();
    /**
     * Exactly one of items and records is non-null, depending on which constructor ran;
     * handleContentKey takes the list size from whichever is set.
     */
    private ListItem[] items = null;
    private Vector records = null;
    private int index = 0;
    // 0 = content, 1 = prev/next buttons, 2 = menu bar, 3 = header
    private int focus = 0;
    /**
     * Rows left for text: screen rows minus reservedRows, e.g. screenHeight 320 and barHeight 20
     * give 16 rows, minus 3 leaves 13.
     */
    private int visibleRows = 10;
    /**
     * nextButton and prevButton are only created by onTick when reservedRows is above 2, so every
     * use of them is guarded by that same test.
     */
    private MenuItem nextButton = null;
    private MenuItem prevButton = null;
    /**
     * 3 when the list has at least two entries, 2 otherwise; the value 2 also turns off the
     * previous/next buttons everywhere.
     */
    private int reservedRows = 3;
    private boolean hasError;
    /**
     * Set once readFrom has parsed a reply, whether it was content or an error.
     */
    private boolean received;
    private String statusText;
    private String errorMessage;

    /**
     * index must be a valid position in items; the entry at that position becomes the one shown.
     */
    public ItemListScreen2(BasePage previous, ListItem[] items, int index) {
        super(previous);
        this.items = items;
        this.index = index;
        this.item = items[this.index];
        if (this.items.length < 2) {
            this.reservedRows = 2;
        }
        // visibleRows must be set before refresh, because refresh passes it to
        // updateSideMenuWidth.
        this.visibleRows = (screenHeight / barHeight) - this.reservedRows;
        refresh();
        // onTick runs after refresh and builds the menu and the buttons that paintContent and the
        // key handlers use.
        onTick();
    }

    public ItemListScreen2(BasePage previous, Vector records, int recordIndex) {
        super(previous);
        this.records = records;
        this.index = recordIndex;
        Record record = (Record) records.elementAt(this.index);
        // Wraps the record as a ListItem whose quantity is record.id and whose remark is
        // record.name; the other key fields are fixed values.
        this.item = new ListItem((short) 300, record.id, 0L, 0, record.name);
        this.detailText = record.code;
        if (this.records.size() < 2) {
            this.reservedRows = 2;
        }
        this.visibleRows = (screenHeight / barHeight) - this.reservedRows;
        refresh();
        onTick();
    }

    protected final void paintContent(Graphics graphics) {
        int titleCount = this.titleLines.size();
        int bodyCount = this.bodyLines.size();
        // pendingLogin false means no content yet, so a loading message is wrapped into bodyLines;
        // when it is true but the body is still empty, a no-information message is used instead.
        if (!this.pendingLogin) {
            wrapText("正在下载信息, 请稍等...", this.bodyLines);
            bodyCount = this.bodyLines.size();
        } else if (bodyCount == 0) {
            wrapText("没有相关信息!", this.bodyLines);
            bodyCount = this.bodyLines.size();
        }
        int total = titleCount + bodyCount;
        graphics.setColor(Strings.yellowColor);
        // Header text: a positive dataSet.contractId shows either dataSet.message or a PriceCell
        // built for that contract; otherwise this page's own message is drawn if set.
        if (dataSet.contractId > 0) {
            if (dataSet.message.length() != 0) {
                graphics.setColor(Strings.yellowColor);
                graphics.drawString(dataSet.message, itemHeight, Strings.scaleB, 20);
            } else {
                PriceCell cell = new PriceCell();
                cell.marketCode = dataSet.contractId;
                cell.type = -2;
                cell.value = dataSet.contractId;
                cell.draw(graphics, itemHeight, Strings.scaleB, 20);
            }
        } else if (this.message != null) {
            graphics.drawString(this.message, itemHeight, Strings.scaleB, 20);
        }
        int line;
        for (int i = 0; i < this.visibleRows && (line = this.offset + i) < total; i++) {
            int y = ((i + 1) * barHeight) + Strings.scaleB;
            if (line < titleCount) {
                graphics.setColor(Strings.cyanColor);
                graphics.drawString((String) this.titleLines.elementAt(line), 0, y, 20);
            } else {
                graphics.setColor(Strings.whiteColor);
                graphics.drawString((String) this.bodyLines.elementAt(line - titleCount), 0, y, 20);
            }
        }
        if (this.reservedRows > 2) {
            this.nextButton.onPaint(graphics);
            this.prevButton.onPaint(graphics);
        }
    }

    // Up/down scroll the text, left/right switch to the previous/next item.
    private boolean handleContentKey(int key) {
        boolean handled = false;
        // codeMinus1 and codeMinus2 scroll; only codeMinus3 and codeMinus4 step, and only when a
        // list is present.
        if (key != Strings.codeMinus1 && key != Strings.codeMinus2) {
            if ((key == Strings.codeMinus3 || key == Strings.codeMinus4) && (this.records != null || this.items != null)) {
                int oldIndex = this.index;
                int size;
                if (this.records != null) {
                    size = this.records.size();
                } else {
                    size = this.items.length;
                }
                // The index wraps around: with 5 entries, stepping back from 0 gives 4 and
                // stepping forward from 4 gives 0.
                if (key == Strings.codeMinus3) {
                    this.index--;
                    if (this.index < 0) {
                        this.index = size - 1;
                    }
                } else {
                    this.index++;
                    if (this.index > size - 1) {
                        this.index = 0;
                    }
                }
                // With a single entry the index returns to its old value, so nothing is reloaded
                // and the key counts as unhandled.
                if (oldIndex != this.index) {
                    // Record mode updates the shared item's remark, detail text and quantity, so
                    // the next writeTo carries the new record id; array mode swaps in the array
                    // element and clears detailText so the body waits for the server.
                    if (this.records != null) {
                        Record record = (Record) this.records.elementAt(this.index);
                        this.item.remark = record.name;
                        this.detailText = record.code;
                        this.item.quantity = record.id;
                    } else {
                        this.item = this.items[this.index];
                        this.detailText = null;
                    }
                    handled = true;
                    // Goes back to the top before refresh rewraps the text, so the new entry is
                    // never shown part-way down.
                    this.offset = 0;
                    refresh();
                    startLoading();
                    MainCanvas.instance.repaintList();
                }
            }
        } else {
            int total = this.titleLines.size() + this.bodyLines.size();
            // Scrolling only moves the offset while sideOpen is set; otherwise down jumps straight
            // out of the content.
            if (this.sideOpen) {
                int oldOffset = this.offset;
                if (key == Strings.codeMinus1) {
                    this.offset--;
                    // Scrolling above the first line keeps offset at 0 and moves focus to the
                    // header.
                    if (this.offset < 0) {
                        this.offset = 0;
                        this.focus = 3;
                        this.listView.highlighted = true;
                    }
                    handled = true;
                } else {
                    this.offset++;
                    // Scrolling past the last page clamps offset to total - visibleRows, e.g. 15
                    // lines and 13 rows give 2. Focus then moves to the buttons with next
                    // highlighted, or to the menu bar when there are no buttons.
                    if (this.offset > total - this.visibleRows) {
                        this.offset = total - this.visibleRows;
                        if (this.reservedRows > 2) {
                            this.focus = 1;
                            this.nextButton.status = 1;
                        } else {
                            this.focus = 2;
                            this.menu.setStatus((short) 1);
                        }
                        MainCanvas.instance.repaintList();
                    }
                    handled = true;
                }
                // The side panel position is synced only when the offset really changed.
                if (oldOffset != this.offset) {
                    if (this.sideOpen) {
                        this.sidePanel.setPosition(this.offset);
                    }
                    MainCanvas.instance.repaintList();
                }
            } else if (key == Strings.codeMinus2) {
                handled = true;
                if (this.reservedRows > 2) {
                    this.focus = 1;
                    this.nextButton.status = 1;
                } else {
                    this.focus = 2;
                    this.menu.setStatus((short) 1);
                }
                MainCanvas.instance.repaintList();
            }
        }
        // A false result lets onKey try the other focus handlers with the same key.
        return handled;
    }

    protected final void onBeforeSwitch() {
        // Hands focus to the menu bar.
        this.focus = 2;
    }

    protected final void onCancel() {
        // Leaving the menu returns to the buttons with next highlighted; without buttons it
        // returns to the content, scrolled to the last page when sideOpen is set.
        if (this.reservedRows > 2) {
            this.focus = 1;
            this.prevButton.status = 0;
            this.nextButton.status = 1;
        } else {
            this.focus = 0;
            if (this.sideOpen) {
                this.offset = this.titleLines.size() + this.bodyLines.size() - this.visibleRows;
                this.sidePanel.setPosition(this.offset);
            }
        }
        MainCanvas.instance.repaintList();
    }

    protected final void resetMenuSelection() {
        // Moves focus to the header and clears the menu bar highlight.
        this.focus = 3;
        this.listView.highlighted = true;
        this.menu.setStatus((short) 0);
    }

    protected final void onLeftKey() {
        // Returns focus to the content and scrolls it back to the top.
        this.focus = 0;
        this.listView.highlighted = false;
        if (this.sideOpen) {
            this.offset = 0;
            this.sidePanel.setPosition(this.offset);
        }
    }

    protected final void onRightKey() {
        // Moves focus to the menu bar and highlights it.
        this.focus = 2;
        this.listView.highlighted = false;
        this.menu.setStatus((short) 1);
    }

    public final void onKey(int key) {
        // Handlers are tried in focus order; a key that the content does not use falls through to
        // the later checks.
        if (this.focus == 0 && handleContentKey(key)) {
            return;
        }
        if (this.reservedRows > 2 && this.focus == 1) {
            boolean handled = false;
            // Left and right only choose which button is highlighted (status 1); up leaves to the
            // content's last page and down to the menu bar.
            if (key == Strings.codeMinus3) {
                this.prevButton.status = 1;
                this.nextButton.status = 0;
                handled = true;
            } else if (key == Strings.codeMinus4) {
                this.prevButton.status = 0;
                this.nextButton.status = 1;
                handled = true;
            } else if (key == Strings.codeMinus1) {
                this.prevButton.status = 0;
                this.nextButton.status = 0;
                this.focus = 0;
                if (this.sideOpen) {
                    this.offset = this.titleLines.size() + this.bodyLines.size() - this.visibleRows;
                    this.sidePanel.setPosition(this.offset);
                }
                handled = true;
            } else if (key == Strings.codeMinus2) {
                this.focus = 2;
                this.prevButton.status = 0;
                this.nextButton.status = 0;
                this.menu.setStatus((short) 1);
                handled = true;
            } else if (key == Strings.codeMinus5 || key == Strings.codeMinus6) {
                if (this.prevButton.status == 1) {
                    handleContentKey(Strings.codeMinus3);
                } else if (this.nextButton.status == 1) {
                    handleContentKey(Strings.codeMinus4);
                }
                handled = true;
            }
            if (handled) {
                MainCanvas.instance.repaintList();
                return;
            }
        }
        if (this.focus == 2 && handleCommand(key)) {
            return;
        }
        if (this.focus == 3 && handleMenuCommand(key)) {
            return;
        }
        // Keys that no focus handler took, codeMinus7 or 35, open the name dialog.
        if (key == Strings.codeMinus7 || key == 35) {
            MainCanvas.instance.openNameDialog();
        }
    }

    protected final boolean onTouchDown(int x, int y) {
        // The base page gets the touch first; pressing a button only highlights it, and the step
        // happens on release in onTouchUp.
        if (super.onTouchDown(x, y)) {
            return true;
        }
        if (this.reservedRows > 2 && this.nextButton.contains(x, y)) {
            this.prevButton.status = 0;
            this.nextButton.status = 1;
            MainCanvas.instance.repaintList();
            return true;
        }
        if (this.reservedRows > 2 && this.prevButton.contains(x, y)) {
            this.prevButton.status = 1;
            this.nextButton.status = 0;
            MainCanvas.instance.repaintList();
            return true;
        }
        return false;
    }

    protected final boolean onTouchUp(int x, int y) {
        if (super.onTouchUp(x, y)) {
            return true;
        }
        // Releasing on a button clears both highlights, puts focus on the buttons and steps to the
        // next or previous entry.
        if (this.reservedRows > 2 && this.nextButton.contains(x, y)) {
            this.prevButton.status = 0;
            this.nextButton.status = 0;
            this.focus = 1;
            handleContentKey(Strings.codeMinus4);
            return true;
        }
        if (this.reservedRows > 2 && this.prevButton.contains(x, y)) {
            this.prevButton.status = 0;
            this.nextButton.status = 0;
            this.focus = 1;
            handleContentKey(Strings.codeMinus3);
            return true;
        }
        return false;
    }

    public final void refresh() {
        // Rewraps the current remark into titleLines; the body is wrapped only when detailText
        // exists, and in that case the page counts as loaded.
        this.hasError = false;
        wrapText(this.item.remark, this.titleLines);
        if (this.detailText != null) {
            this.pendingLogin = true;
            wrapText(this.detailText, this.bodyLines);
        } else {
            this.pendingLogin = false;
        }
        int size = this.titleLines.size() + this.bodyLines.size();
        this.statusText = "";
        // Sizes the side panel from the current offset, total line count and visible rows.
        updateSideMenuWidth(this.offset, size, this.visibleRows);
    }

    public final boolean readFrom(DataInputStream stream, NetworkThread listener) {
        try {
            // The reply starts by echoing the four key fields in the order writeTo wrote them. If
            // any differ, for example a late reply after the user stepped on, the reply is ignored
            // but still reported as handled.
            short readShort = stream.readShort();
            int readInt = stream.readInt();
            long readLong = stream.readLong();
            int readVersion = stream.readInt();
            if (this.item.price != readShort || this.item.quantity != readInt || this.item.time != readLong || this.item.side != readVersion) {
                return true;
            }
            byte readByte = stream.readByte();
            // Top bit clear means content: title, subtitle, body and a format number follow, and
            // format 3 carries one more string that is read and dropped.
            if ((readByte & 0x80) == 0) {
                String title = Strings.readString(stream);
                String subtitle = Strings.readString(stream);
                String body = Strings.readString(stream);
                int format = stream.readInt();
                if (format == 3) {
                    // the extra field of this format is not shown
                    Strings.readString(stream);
                }
                this.pendingLogin = true;
                // Both line lists are cleared first, so the server text replaces any local detail
                // text instead of adding to it.
                this.titleLines.removeAllElements();
                this.bodyLines.removeAllElements();
                // A non-empty subtitle goes on its own line in brackets under the title.
                if (subtitle != null && subtitle.length() > 0) {
                    title = title + "\n(" + subtitle + ")";
                }
                wrapText(title, this.titleLines);
                wrapText(body, this.bodyLines);
                int size = this.titleLines.size() + this.bodyLines.size();
                updateSideMenuWidth(this.offset, size, this.visibleRows);
                this.received = true;
                return true;
            }
            // Top bit set means an error: its message is read and the account screen opens on top
            // of this page's parent.
            this.hasError = true;
            this.errorMessage = Strings.readString(stream);
            this.pendingLogin = true;
            this.received = true;
            MainCanvas.instance.setScreen(new AccountScreen(this.parent, 101, this.errorMessage));
            return true;
        } catch (Exception e) {
            // A read failure is swallowed and still reported as handled.
            return true;
        }
    }

    public final void writeTo(DataOutputStream stream) {
        try {
            // Writes the key fields in the same order that readFrom checks, then the byte 2; write
            // errors are swallowed.
            this.hasError = false;
            stream.writeShort(this.item.price);
            stream.writeInt(this.item.quantity);
            stream.writeLong(this.item.time);
            stream.writeInt(this.item.side);
            stream.writeByte(2);
        } catch (Exception ex) {
        }
    }

    public final int getKind() {
        return 19;
    }

    public final short getState() {
        // 0 once content is available, otherwise 1005.
        return this.pendingLogin ? (short) 0 : (short) 1005;
    }

    protected final void onSelect(int offset) {
        // Jumping to another offset from the side panel also returns focus to the content.
        if (this.offset != offset) {
            this.focus = 0;
            this.offset = offset;
            MainCanvas.instance.repaintList();
        }
    }

    protected final void onTick() {
        // Resets the title bar and puts ok in menu slot 0 and back in slot 5.
        this.listView.showing = true;
        this.listView.title = "";
        initMenu();
        setMenuItem(0, this.okKey);
        setMenuItem(5, this.backKey);
        if (this.reservedRows > 2) {
            // Buttons are a third of the screen wide, or wider if the label needs more. On a
            // 240-pixel screen with a narrower label the width is 80, prev sits at x 26 and next
            // at x 133, both one bar above the bottom. Both buttons share one pair of images.
            int i = screenWidth / 3;
            int stringWidth = Strings.font.stringWidth("上一条");
            if (i > stringWidth) {
                stringWidth = i;
            }
            int i2 = stringWidth / 3;
            int i3 = screenHeight - (barHeight << 1);
            this.prevButton = new MenuItem(null, "上一条", 1611, 0, 0);
            this.prevButton.setBounds(i2, i3, stringWidth, barHeight);
            int i4 = (stringWidth * 5) / 3;
            this.nextButton = new MenuItem(null, "下一条", 1610, 0, 0);
            this.nextButton.setBounds(i4, i3, stringWidth, barHeight);
            Image createButtonImage = ImageUtil.createButtonImage(stringWidth, barHeight, 0);
            Image createButtonImage2 = ImageUtil.createButtonImage(stringWidth, barHeight, 1);
            this.nextButton.normalImage = createButtonImage;
            this.nextButton.hoverImage = createButtonImage2;
            this.prevButton.normalImage = createButtonImage;
            this.prevButton.hoverImage = createButtonImage2;
        }
    }
}
