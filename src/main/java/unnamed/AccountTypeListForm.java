/*
 * Builds a paged list of account types from the comma-separated entries in StockDatabase.address,
 * keeping only enabled entries and showing the text before each one's first colon. init fills the
 * lists and the page count, getItemView maps a page-relative row to an item, and nextPage and
 * previousPage move pageIndex with wraparound. Choosing a row stores its absolute index in
 * StockDatabase.accountTypeIndex and reloads the trade info page, so that index follows the order
 * of the enabled entries.
 */
package unnamed;

import cn.galvizo.StockMlet;
import cn.brilaria.TradeController;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class AccountTypeListForm extends PagedScreen {
    /**
     * Items the table draws, rebuilt by init in the same order as accountNameList.
     */
    private Vector visibleItems = null;
    /**
     * Full text of each enabled entry, index-aligned with accountNames.
     */
    private Vector enabledEntries = new Vector();
    private String[] accountNames = null;
    private String[] accountNameArray;
    private Vector accountNameList;

    protected final void init() {
        setTitle("选择帐号类型");
        setHint("上下键选择列表，方向键改变焦点。");
        super.init();
        AccountTypeListForm accountTypeListForm = this;
        if (accountTypeListForm.visibleItems != null && accountTypeListForm.visibleItems.size() > 0) {
            accountTypeListForm.visibleItems.removeAllElements();
        }
        accountTypeListForm.enabledEntries.removeAllElements();
        Vector entries = TextUtil.split(StockDatabase.getInstance().address, ',');
        int n = 0;
        // entries ending in "1" are enabled account types
        for (int i = 0; i < entries.size(); ++i) {
            // Each trimmed entry needs at least one character, because substring(length - 1) reads
            // its last one.
            String string = ((String)entries.elementAt(i)).trim();
            if (!"1".equals(string.substring(string.length() - 1))) continue;
            ++n;
        }
        int n2 = 0;
        // The first pass counted enabled entries, so the array is sized exactly: for address
        // "A:x:1,B:y:0" it holds only "A", and enabledEntries holds "A:x:1".
        accountTypeListForm.accountNames = new String[n];
        for (int i = 0; i < entries.size(); ++i) {
            String string = ((String)entries.elementAt(i)).trim();
            String s = (String)TextUtil.split(string, ':').elementAt(0);
            if (!"1".equals(string.substring(string.length() - 1))) continue;
            accountTypeListForm.accountNames[n2] = s;
            accountTypeListForm.enabledEntries.addElement(string);
            ++n2;
        }
        accountTypeListForm.accountNameList = new Vector();
        if (accountTypeListForm.accountNames != null && accountTypeListForm.accountNames.length > 0) {
            for (int i = 0; i < accountTypeListForm.accountNames.length; ++i) {
                if (StockDatabase.getInstance().currentAccountType != null && !StockDatabase.getInstance().currentAccountType.equals("")) {
                    accountTypeListForm.accountNames[i].equals(TextUtil.split(StockDatabase.getInstance().currentAccountType, ':').elementAt(0));
                }
                accountTypeListForm.accountNameList.addElement(accountTypeListForm.accountNames[i]);
            }
        } else {
            accountTypeListForm.accountNameList.addElement("\u8d44\u91d1\u5e10\u6237");
            StockDatabase.getInstance().currentAccountType = "\u8d44\u91d1\u5e10\u6237:\u8d44\u91d1:Z:1:2";
        }
        accountTypeListForm.accountNameArray = new String[accountTypeListForm.accountNameList.size()];
        for (int i = 0; i < accountTypeListForm.accountNameArray.length; ++i) {
            accountTypeListForm.accountNameArray[i] = (String)accountTypeListForm.accountNameList.elementAt(i);
        }
        accountTypeListForm.visibleItems = new Vector();
        for (int i = 0; i < accountTypeListForm.accountNameList.size(); ++i) {
            ((String)accountTypeListForm.accountNameList.elementAt(i)).indexOf(":");
            accountTypeListForm.visibleItems.insertElementAt(accountTypeListForm.accountNameList.elementAt(i), i);
        }
        // pageCount is the item count over rows per page, rounded up: 7 items at 5 rows give 7 / 5
        // = 1, plus 1 for the remainder, so 2 pages. It is recomputed only when pageList exists.
        int n4 = accountTypeListForm.accountNameList.size();
        accountTypeListForm.pageIndex = 0;
        if (accountTypeListForm.pageList != null) {
            int n5 = n4 % accountTypeListForm.pageList.getRowCount() == 0 ? 0 : 1;
            accountTypeListForm.pageCount = n4 / accountTypeListForm.pageList.getRowCount() + n5;
            accountTypeListForm.pageList.updateLayout();
            accountTypeListForm.pageList.selectFirstRow();
        }
        if (accountTypeListForm.pageCount > 1) {
            accountTypeListForm.setTitle(new StringBuffer("\u5e10\u53f7\u7c7b\u578b\u5217\u8868\u3000").append(accountTypeListForm.pageIndex + 1).append(" / ").append(accountTypeListForm.pageCount).toString());
        }
        accountTypeListForm.refresh();
    }

    public final void reset() {
    }

    /**
     * Maps a page-relative row to the item list: on page 1 with 5 rows, row 2 reads item 7.
     * Returns null for a column number above the column count or for a row past the end, which
     * blank rows on the last page hit.
     */
    public final TaggedText getItemView(int n, int n2) {
        int n3 = n;
        if (this.pageList != null) {
            n3 = this.pageIndex * this.pageList.getRowCount() + n;
        }
        if (this.pageList != null && n2 > this.pageList.getColumnCount()) {
            return null;
        }
        if (this.visibleItems == null || this.visibleItems.size() == 0 || n3 >= this.visibleItems.size()) {
            return null;
        }
        String string = (String)this.visibleItems.elementAt(n3);
        return new TaggedText(string, 16711185);
    }

    /**
     * When the next button is not selected, paging is left to the inherited turnPage. Otherwise
     * pageIndex advances, wraps from the last page to 0, and the table is laid out again at its
     * first row. Returns true on both paths.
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
            this.pageList.refreshLayout();
            this.pageList.selectFirstRow();
            this.pageList.updateLayout();
            if (this.pageCount > 1) {
                this.setTitle(new StringBuffer("\u5e10\u53f7\u7c7b\u578b\u5217\u8868\u3000").append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
                this.refresh();
            }
        }
        return true;
    }

    /**
     * Mirrors nextPage, wrapping from page 0 to the last page. When that wrap lands on page 0, as
     * with a single page, it returns false and leaves the layout as it is.
     */
    public final boolean previousPage() {
        if (!this.prevButton.isSelected()) {
            this.turnPage(-1);
        } else {
            if (this.pageIndex > 0) {
                --this.pageIndex;
            } else {
                this.pageIndex = (short)(this.pageCount - 1);
                if (this.pageIndex <= 0) {
                    return false;
                }
            }
            this.pageList.refreshLayout();
            this.pageList.selectFirstRow();
            this.pageList.updateLayout();
            if (this.pageCount > 1) {
                this.setTitle(new StringBuffer("\u5e10\u53f7\u7c7b\u578b\u5217\u8868\u3000").append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
                this.refresh();
            }
        }
        return true;
    }

    /**
     * Clears accountId first, then stores the absolute index (pageIndex times rows plus the row),
     * which lines up with accountNames and enabledEntries. A negative row changes nothing beyond
     * the cleared id.
     */
    public final void onItemSelected(int n) {
        StockDatabase.getInstance().accountId = "";
        int n2 = n;
        if (this.pageList != null) {
            n2 = this.pageIndex * this.pageList.getRowCount() + n;
        }
        if (n2 >= 0) {
            StockDatabase.getInstance().accountTypeIndex = n2;
            StockMlet.getTradeInfo().reloadPage();
            this.refresh();
        }
    }

    public final TaggedText getItemAt(int n, int n2) {
        return getItemView(n, n2);
    }

    /**
     * Delegates to nextPage, so a call moves the page rather than only testing for one.
     */
    public final boolean hasNext() {
        return nextPage();
    }

    public final boolean hasPrevious() {
        return previousPage();
    }

    /**
     * Repaints the rectangle on the shared canvas, cast to the LCDUI Canvas.
     */
    public final void repaintRegion(int n, int n2, int n3, int n4) {
        Canvas canvas = (Canvas)TradeController.getCanvas();
        canvas.repaint(n, n2, n3, n4);
    }
}
