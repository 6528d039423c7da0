/*
 * Shows a day's records in a paged table and sends a follow-up request for a chosen row.
 * buildLayout places the table and four buttons, then requestQuery submits a DateQueryPacket dated
 * today through StockDatabase's primaryTimer, with this form as listener. onResponse fills the
 * columns, rows and page count from that reply. onItemSelected builds a TextPacket from the
 * selected row's key and optional status column and submits it, and onItemLoaded turns the
 * resulting dialog's state into navigation or a fresh query.
 */
package unnamed;

import cn.brilaria.TradeController;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class EntrustQueryForm extends FormBase implements ResultListener, DataCallback, PointerListener {
    private TableView resultList = null;
    private ButtonItem backButton = null;
    private ButtonItem prevButton = null;
    private ButtonItem nextButton = null;
    private ButtonItem refreshButton = null;
    /**
     * Zero-based page shown; paging, drawing and row lookups all add pageIndex times the table's
     * row count.
     */
    private int pageIndex = 0;
    private int pageCount = 1;
    /**
     * Row column holding a status text, taken from the reply's level; -1 means none, and
     * onItemSelected then sends no status.
     */
    private int statusColumnIndex;
    /**
     * Row column whose value becomes the TextPacket text, taken from the reply's first values
     * entry.
     */
    private int keyColumnIndex;
    /**
     * A third of the table width; onResponse sizes the columns from it, so it must be set before a
     * reply arrives.
     */
    private int columnWidth = 0;
    /**
     * Copies of the reply's rows, each a Vector of strings indexed by column.
     */
    private Vector rows;
    /**
     * Rows per page: one less than the number of rows that fit, capped at 10.
     */
    private int visibleRowCount;

    protected final void buildLayout() {
        this.setTitle("\u59d4\u6258\u67e5\u8be2\u7ed3\u679c");
        this.setHint("\u5de6\u53f3\u952e\u79fb\u8868\u683c\u5217,\u786e\u5b9a\u952e\u64a4\u5355,1,2,3,4\u9009\u6309\u94ae\u3002");
        this.createButtons();
        if (this.cancelButton != null) {
            this.cancelButton.setDirty(true);
        }
        EntrustQueryForm entrustQueryForm = this;
        if (entrustQueryForm.resultList == null) {
            entrustQueryForm.resultList = new TableView(entrustQueryForm);
        }
        Rect rect = new Rect();
        // The table spans the form width less 2 pixels on each side. It runs from below the header
        // and one button row down to above the footer, two button gaps and 4 more pixels.
        rect.set(entrustQueryForm.bounds.left + 2, entrustQueryForm.bounds.top + entrustQueryForm.visible + ButtonItem.getRowHeight() + 1, entrustQueryForm.bounds.right - 2, entrustQueryForm.bounds.bottom - entrustQueryForm.getFooterHeight() - entrustQueryForm.buttonGap - entrustQueryForm.buttonGap - 4);
        // Each row takes the font height plus 2. For example, 150 pixels with a 16-pixel font
        // gives 150 / 18 = 8, which becomes 7.
        entrustQueryForm.visibleRowCount = rect.getHeight() / (entrustQueryForm.font.getHeight() + 2) - 1;
        entrustQueryForm.resultList.setTableBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
        if (entrustQueryForm.visibleRowCount > 10) {
            entrustQueryForm.visibleRowCount = 10;
        }
        entrustQueryForm.resultList.setRowCount(entrustQueryForm.visibleRowCount);
        entrustQueryForm.resultList.reset();
        entrustQueryForm.columnWidth = rect.getWidth() / 3;
        entrustQueryForm.resultList.setHeaderVisible(true);
        entrustQueryForm.resultList.setArrowsEnabled(true);
        entrustQueryForm.resultList.resetSelection();
        entrustQueryForm.resultList.updateLayout();
        entrustQueryForm.resultList.setDividersVisible(true);
        entrustQueryForm.resultList.setTag(Keys.KEY_DIGIT_0);
        entrustQueryForm.addComponent(entrustQueryForm.resultList);
        entrustQueryForm.refresh();
        // The four buttons share the table width less three 3-pixel gaps, but none is narrower
        // than the label width measured here. With a 236-pixel table, each button is (236 - 9) / 4
        // = 56 wide.
        int n = (this.resultList.getBounds().getWidth() - 9) / 4;
        int n2 = this.font.stringWidth("\u4e0a\u9875");
        n2 = n > n2 ? n : n2;
        int n3 = this.bounds.bottom - this.bottomMargin - this.buttonGap - ButtonItem.getRowHeight();
        // Left edge that centers four buttons plus their 9 pixels of gaps: a 240-pixel form with
        // 56-pixel buttons starts at left + (240 - 224 - 9) / 2 = left + 3.
        int n4 = this.bounds.left + (this.bounds.getWidth() - (n2 << 2) - 9) / 2;
        int n5 = ButtonItem.getRowHeight();
        this.prevButton = new ButtonItem("\u4e0a\u9875", this);
        this.prevButton.setBounds(n4, n3, n2, n5);
        this.prevButton.setTag(Keys.KEY_2);
        this.prevButton.setNormalColor(16777215);
        this.addComponent(this.prevButton);
        this.nextButton = new ButtonItem("\u4e0b\u9875", this);
        this.nextButton.setBounds(this.prevButton.getBounds().right + 3, n3, n2, n5);
        this.nextButton.setTag(Keys.KEY_3);
        this.nextButton.setNormalColor(16777215);
        this.addComponent(this.nextButton);
        this.refreshButton = new ButtonItem("\u5237\u65b0", this);
        this.refreshButton.setBounds(this.nextButton.getBounds().right + 3, n3, n2, n5);
        this.refreshButton.setNormalColor(16777215);
        this.addComponent(this.refreshButton);
        this.backButton = new ButtonItem("\u8fd4\u56de", this);
        this.backButton.setBounds(this.refreshButton.getBounds().right + 3, n3, n2, n5);
        this.backButton.setTag(Keys.KEY_4);
        this.backButton.setNormalColor(16777215);
        this.addComponent(this.backButton);
        super.buildLayout();
        if (this.entrustButton != null) {
            this.entrustButton.setDirty(true);
        }
        // Runs last because onResponse adds columns to resultList using columnWidth, and both are
        // set above.
        this.requestQuery();
    }

    /**
     * Releases the button's skin; a null button is ignored.
     */
    public final void activateButton(ButtonItem buttonItem) {
        if (buttonItem != null) {
            buttonItem.releaseSkin();
        }
    }

    /**
     * Drops the table and the back, previous and next buttons, and returns paging to a single
     * first page, so a later buildLayout creates those components again.
     */
    public final void releaseComponents() {
        super.releaseComponents();
        if (this.resultList != null) {
            this.resultList.clear();
        }
        this.resultList = null;
        this.activateButton(this.backButton);
        this.activateButton(this.prevButton);
        this.activateButton(this.nextButton);
        this.backButton = null;
        this.prevButton = null;
        this.nextButton = null;
        this.pageIndex = 0;
        this.pageCount = 1;
    }

    @Override
    public final void handleEvent(Object object) {
    }

    /**
     * With no open dialog the call does nothing. State -1 also restarts the session, and in every
     * case the dialog is dismissed and cleared before the refresh.
     */
    public final void onItemUpdated(PageDialog pageDialog) {
        if (this.dialog == null) {
            return;
        }
        if (((PageDialog)this.dialog).getState() == -1) {
            this.dialog.dismiss();
            this.dialog = null;
            TradeMenuPage.restartSession();
        } else {
            this.dialog.dismiss();
            this.dialog = null;
        }
        this.refresh();
    }

    /**
     * Each handled state dismisses and clears the dialog before its navigation step. A state with
     * no branch leaves the dialog open, though the form still refreshes.
     */
    public final void onItemLoaded(PageDialog pageDialog) {
        if (this.dialog == null) {
            return;
        }
        if (((PageDialog)this.dialog).getState() == -1) {
            this.dialog.dismiss();
            this.dialog = null;
        } else if (((PageDialog)this.dialog).getState() == 0) {
            this.dialog.dismiss();
            this.dialog = null;
        } else if (((PageDialog)this.dialog).getState() == 2) {
            this.dialog.dismiss();
            this.dialog = null;
            TradeMenuPage.restartSession();
        } else if (((PageDialog)this.dialog).getState() == 4) {
            this.dialog.dismiss();
            this.dialog = null;
            TradeMenuPage.clearLoginState();
        } else if (((PageDialog)this.dialog).getState() == 5) {
            this.dialog.dismiss();
            this.dialog = null;
            TradeController.getCanvas().returnToMain();
        } else if (((PageDialog)this.dialog).getState() == 6) {
            this.dialog.dismiss();
            this.dialog = null;
            TradeMenuPage.exitToStock();
        } else if (((PageDialog)this.dialog).getState() == 9) {
            this.dialog.dismiss();
            this.dialog = null;
            StockDatabase.getInstance().primaryTimer.stop();
            StockDatabase.getInstance().primaryTimer.incrementCounter();
            StockDatabase.getInstance().dirty = false;
            TradeMenuPage.navigateHome();
        } else if (((PageDialog)this.dialog).getState() == 10) {
            this.dialog.dismiss();
            this.dialog = null;
            TradeController.getCanvas().goBack(false);
        } else if (((PageDialog)this.dialog).getState() == 11) {
            this.dialog.dismiss();
            this.dialog = null;
            TradeMenuPage.exitToStock();
        } else if (((PageDialog)this.dialog).getState() == 12) {
            this.dialog.dismiss();
            this.dialog = null;
            TradeMenuPage.navigateHome();
        } else if (((PageDialog)this.dialog).getState() == 13) {
            this.dialog.dismiss();
            this.dialog = null;
            this.requestQuery();
        }
        this.refresh();
    }

    @Override
    public final void onButtonClick(ButtonItem buttonItem) {
        // The inherited handler runs first. The back button then returns at once, and buttonItem
        // must be non-null for the equals checks.
        super.onButtonClick(buttonItem);
        if (buttonItem.equals(this.backButton)) {
            TradeController.getCanvas().goBack(true);
            return;
        }
        if (this.refreshButton != null && this.refreshButton.equals(buttonItem)) {
            this.requestQuery();
        } else if (buttonItem.equals(this.prevButton)) {
            this.previousPage();
        } else if (buttonItem.equals(this.nextButton)) {
            this.nextPage();
        }
    }

    @Override
    public final void onLoadFailed() {
        // Only dismisses an open dialog; the table keeps its current rows.
        if (this.dialog == null) {
            return;
        }
        this.dialog.dismiss();
        this.dialog = null;
        this.refresh();
    }

    /**
     * Builds the date code from today. Calendar field 1 is the year, 2 is the zero-based month
     * (hence the + 1) and 5 is the day of month, each passed through padLeft with width 2. The
     * same code goes into both code and name, defaults are filled in, and the packet is submitted
     * with this form as listener. A submit exception is only printed, leaving the table as it was.
     */
    private void requestQuery() {
        DateQueryPacket dateQueryPacket = new DateQueryPacket();
        dateQueryPacket.flag = 49;
        Calendar calendar = Calendar.getInstance();
        dateQueryPacket.code = new StringBuffer(String.valueOf(TextUtil.padLeft(2, calendar.get(1)))).append(TextUtil.padLeft(2, calendar.get(2) + 1)).append(TextUtil.padLeft(2, calendar.get(5))).toString();
        dateQueryPacket.name = dateQueryPacket.code;
        StockDatabase.getInstance().fillDefaultOption(dateQueryPacket);
        try {
            StockDatabase.getInstance().primaryTimer.submit(dateQueryPacket, this);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handles both kinds of reply this form requests. A TextPacket opens a dialog with code 13 on
     * success or 0 on error, and a DateQueryPacket rebuilds the table.
     */
    public final void onResponse(Packet packet) {
        if (packet instanceof TextPacket) {
            if (!((TextPacket)packet).hasError) {
                TextUtil.showDialog(13, "\u63d0\u793a", "\u64a4\u5355\u8bf7\u6c42\u5df2\u7ecf\u88ab\u63a5\u53d7!", this);
            } else {
                TextUtil.showDialog(0, "\u63d0\u793a", "\u64a4\u5355\u5f02\u5e38!", this);
            }
            return;
        }
        if (packet instanceof DateQueryPacket) {
            int n;
            Vector v;
            // The table is emptied and its row count reset even when the reply carries no rows.
            if (this.resultList != null) {
                this.resultList.clear();
                this.resultList.setRowCount(this.visibleRowCount);
            }
            if ((v = ((DateQueryPacket)packet).rows) != null) {
                String[] stringArray;
                Vector vector;
                vector = ((DateQueryPacket)packet).headers;
                this.rows = new Vector();
                this.keyColumnIndex = ((DateQueryPacket)packet).values[0];
                this.statusColumnIndex = ((DateQueryPacket)packet).level;
                stringArray = new String[vector.size()];
                // Each header needs at least two characters, because charAt(length - 2) is read;
                // for example, "Qty:2" becomes "Qty2".
                for (n = 0; n < vector.size(); ++n) {
                    StringBuffer stringBuffer;
                    stringBuffer = new StringBuffer();
                    stringBuffer.append((String)vector.elementAt(n));
                    // drop the ':' before a trailing one-character suffix
                    if (stringBuffer.charAt(stringBuffer.length() - 2) == ':') {
                        stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length() - 1);
                    }
                    stringArray[n] = stringBuffer.toString();
                }
                // Rows are copied element by element into new Vectors, so this.rows shares no
                // Vector with the packet.
                for (n = 0; n < ((DateQueryPacket)packet).rows.size(); ++n) {
                    Vector v2 = (Vector)((DateQueryPacket)packet).rows.elementAt(n);
                    Vector vector2 = new Vector(1, 1);
                    for (int i = 0; i < v2.size(); ++i) {
                        vector2.addElement(v2.elementAt(i));
                    }
                    this.rows.addElement(vector2);
                }
                // The first column gets alignment 1 and 10 pixels less than columnWidth; every
                // other column uses alignment 3 at the full columnWidth.
                for (n = 0; n < stringArray.length; ++n) {
                    if (n == 0) {
                        this.resultList.addColumn(stringArray[n], 1, this.columnWidth - 10);
                        continue;
                    }
                    this.resultList.addColumn(stringArray[n], 3, this.columnWidth);
                }
                this.pageIndex = 0;
                if (this.resultList != null) {
                    // pageCount rounds up: 23 rows at 7 per page give 23 / 7 = 3, plus 1 for the
                    // remainder, so 4.
                    n = this.rows.size() % this.resultList.getRowCount() == 0 ? 0 : 1;
                    this.pageCount = this.rows.size() / this.resultList.getRowCount() + n;
                    this.resultList.updateLayout();
                    this.resultList.selectFirstRow();
                }
                if (this.pageCount > 1) {
                    this.setTitle(new StringBuffer("\u59d4\u6258\u67e5\u8be2\u7ed3\u679c     ").append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
                }
                this.refresh();
            }
        }
    }

    /**
     * Cell lookup for the table: the absolute row is pageIndex times rows per page plus the row.
     * Column 0 and column 1 each have their own color, and every later column shares a third. A
     * row past the end yields null, which blank rows on the last page hit.
     */
    public final TaggedText getItemView(int n, int n2) {
        int n3 = this.pageIndex * this.resultList.getRowCount() + n;
        TaggedText taggedText = null;
        if (this.rows != null && n3 < this.rows.size()) {
            Vector v = (Vector)this.rows.elementAt(n3);
            switch (n2) {
                case 0: {
                    taggedText = new TaggedText((String)v.elementAt(n2), 65535);
                    break;
                }
                case 1: {
                    taggedText = new TaggedText((String)v.elementAt(n2), 16776960);
                    break;
                }
                case 2: {
                    taggedText = new TaggedText((String)v.elementAt(n2), 11184810);
                    break;
                }
                case 3: {
                    taggedText = new TaggedText((String)v.elementAt(n2), 11184810);
                    break;
                }
                case 4: {
                    taggedText = new TaggedText((String)v.elementAt(n2), 11184810);
                    break;
                }
                case 5: {
                    taggedText = new TaggedText((String)v.elementAt(n2), 11184810);
                    break;
                }
                case 6: {
                    taggedText = new TaggedText((String)v.elementAt(n2), 11184810);
                    break;
                }
                case 7: {
                    taggedText = new TaggedText((String)v.elementAt(n2), 11184810);
                    break;
                }
                default: {
                    taggedText = new TaggedText((String)v.elementAt(n2), 11184810);
                }
            }
        }
        return taggedText;
    }

    public final void repaintRegion(int n, int n2, int n3, int n4) {
        Canvas canvas = (Canvas)TradeController.getCanvas();
        canvas.repaint(n, n2, n3, n4);
    }

    /**
     * When the previous button is not selected, the inherited turnPage moves the page. Otherwise
     * pageIndex steps back and wraps to the last page, and Math.max keeps that wrap at 0 for an
     * empty result. Landing on 0 returns false without a new layout.
     */
    public final boolean previousPage() {
        if (!this.prevButton.isSelected()) {
            this.turnPage(-1);
        } else {
            if (this.pageIndex > 0) {
                --this.pageIndex;
            } else {
                this.pageIndex = (short) Math.max(this.pageCount - 1, 0);
                if (this.pageIndex <= 0) {
                    return false;
                }
            }
            this.resultList.refreshLayout();
            this.resultList.selectFirstRow();
            this.resultList.updateLayout();
            if (this.pageCount > 1) {
                this.setTitle(new StringBuffer("\u59d4\u6258\u67e5\u8be2\u7ed3\u679c\u3000").append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
                this.refresh();
            }
        }
        return true;
    }

    /**
     * Advances pageIndex, wrapping from the last page to 0, then lays the table out again at its
     * first row. The title and refresh change only when there are several pages. Returns true on
     * both paths.
     */
    public final boolean nextPage() {
        if (!this.nextButton.isSelected()) {
            this.turnPage(1);
        } else {
            if (this.pageIndex < this.pageCount - 1) {
                ++this.pageIndex;
            } else {
                this.pageIndex = 0;
            }
            this.resultList.refreshLayout();
            this.resultList.selectFirstRow();
            this.resultList.updateLayout();
            if (this.pageCount > 1) {
                this.setTitle(new StringBuffer("\u59d4\u6258\u67e5\u8be2\u7ed3\u679c\u3000").append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
                this.refresh();
            }
        }
        return true;
    }

    /**
     * The argument is not used; the index comes from the table's selected row plus pageIndex times
     * the page size. An out-of-range index or an empty result sends nothing but still refreshes.
     */
    public final void onItemSelected(int n) {
        EntrustQueryForm entrustQueryForm = this;
        int index = -1;
        int n2 = entrustQueryForm.resultList.getSelectedRow();
        if (n2 >= 0) {
            index = entrustQueryForm.pageIndex * entrustQueryForm.resultList.getRowCount() + n2;
        }
        if (index >= 0 && entrustQueryForm.rows != null && !entrustQueryForm.rows.isEmpty() && index < entrustQueryForm.rows.size()) {
            TextPacket textPacket = new TextPacket();
            StockDatabase.getInstance().fillDefaultOption(textPacket);
            // The key column value becomes the request text. The status is attached only when
            // statusColumnIndex is set and findItemByName finds that text, with the Byte in the
            // found Vector's first slot used as flagB.
            textPacket.text = (String)((Vector)entrustQueryForm.rows.elementAt(index)).elementAt(entrustQueryForm.keyColumnIndex);
            if (entrustQueryForm.statusColumnIndex != -1) {
                String string = (String)((Vector)entrustQueryForm.rows.elementAt(index)).elementAt(entrustQueryForm.statusColumnIndex);
                Vector vector;
                if ((vector = StockDatabase.getInstance().findItemByName(string)) != null) {
                    textPacket.strD = string;
                    textPacket.flagB = (Byte)vector.elementAt(0);
                }
            }
            try {
                // The reply returns to onResponse's TextPacket branch; a submit exception is only
                // printed.
                StockDatabase.getInstance().primaryTimer.submit(textPacket, entrustQueryForm);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        entrustQueryForm.refresh();
    }

    // the table's events, under this screen's names
    public final boolean onScrollAboveTop() {
        return previousPage();
    }

    public final boolean onScrollBelowBottom() {
        return nextPage();
    }

    /**
     * Forwards the row, though onItemSelected reads the selection from the table itself.
     */
    public final void onRowActivated(int row) {
        onItemSelected(row);
    }

    public final void repaintArea(int x, int y, int width, int height) {
        repaintRegion(x, y, width, height);
    }

    public final TaggedText getCell(int row, int column) {
        return getItemView(row, column);
    }
}
