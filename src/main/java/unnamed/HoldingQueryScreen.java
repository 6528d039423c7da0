/*
 * A holdings query screen that sends a query while building its layout, then shows the reply in a
 * paged table with previous, next and back buttons. buildLayout sizes the table and buttons, shows
 * a wait dialog and sends a type-19 packet with this screen as the callback. onResponse moves the
 * column chosen by limits[1] to the front of both the headers and every row, adds the table
 * columns and works out the page count. After that the table pulls each visible cell through
 * getCell, offset by pageIndex times the rows per page. Scrolling past either end of the table, or
 * pressing a page button, turns the page with wrap-around. Activating a row opens confirm dialog
 * 7, and its outcome opens the trade page with the first-column value of the selected row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import cn.brilaria.TradeController;
import cn.taltaro.TradeSession;

/**
 * 持仓查询结果界面
 */
public final class HoldingQueryScreen extends TradeMenu implements ResultListener, DataCallback, PointerListener {

    /**
     * 持仓列表,每行的选中列置于首列
     */
    private Vector rows;

    /**
     * 标题集合
     */
    private Vector headers;

    /**
     * 表格区域
     */
    private TableView table = null;

    // --界面成员---

    /**
     * 返回按钮
     */
    private ButtonItem backButton = null;

    /**
     * 上一页按钮
     */
    private ButtonItem prevButton = null;

    /**
     * 下一页按钮
     */
    private ButtonItem nextButton = null;

    /**
     * 选中行首列的值
     */
    private String selectedCode = "";

    /**
     * 当前页号
     */
    private int pageIndex = 0;

    /**
     * 页数
     */
    private int pageCount = 1;

    /**
     * 移至首列的列号
     */
    private int selectedColumn;

    /**
     * 表格列宽
     */
    private int columnWidth = 0;

    /**
     * 每页显示的行数
     */
    private int rowsPerPage;

    /**
     * 构造函数
     */
    public HoldingQueryScreen() {
        super();
    }

    /**
     * 创建单元格
     */
    public TaggedText createCell(int row, int column) {
        // Maps a visible table row to a row in the full list: on page 2 with 8 rows per page,
        // visible row 3 reads rows index 19.
        TaggedText cell = null;

        // The table's row count serves as the page size; buildLayout and onResponse both set it to
        // rowsPerPage.
        int idx = pageIndex * table.getRowCount();
        Vector rowData = null;

        // 超出列表范围则返回null
        if (rows == null || (idx + row) >= rows.size()) {
            return cell;
        }
        rowData = (Vector) rows.elementAt(idx + row);
        // 创建表格单元格内容
        switch (column) {
        case 0:
            // Column 0 holds the value moved to the front by onResponse and is drawn in cyan,
            // column 1 in yellow, and every other column in grey.
            cell = new TaggedText((String) rowData.elementAt(column), 0x00FFFF);
            break;
        case 1:
            cell = new TaggedText((String) rowData.elementAt(column), 0xFFFF00);
            break;
        case 2:
            cell = new TaggedText((String) rowData.elementAt(column), 0xAAAAAA);
            break;
        case 3:
            cell = new TaggedText((String) rowData.elementAt(column), 0xAAAAAA);
            break;
        case 4:
            cell = new TaggedText((String) rowData.elementAt(column), 0xAAAAAA);
            break;
        case 5:
            cell = new TaggedText((String) rowData.elementAt(column), 0xAAAAAA);
            break;
        case 6:
            cell = new TaggedText((String) rowData.elementAt(column), 0xAAAAAA);
            break;
        case 7:
            cell = new TaggedText((String) rowData.elementAt(column), 0xAAAAAA);
            break;
        default:
            cell = new TaggedText((String) rowData.elementAt(column), 0xAAAAAA);
            break;
        }

        return cell;
    }

    /**
     * 布局界面
     */
    protected void buildLayout() {
        // 设置标题
        setTitle("持仓查询结果");
        // 设置提示并创建按钮
        setHint("左右键移表格列,按确定键卖出,1,2,3,4键选中按钮。");
        // The parent's buttons are created first so their dirty flags can be set before the table
        // is laid out.
        super.createButtons();
        if (this.holdingsButton != null) {
            this.holdingsButton.setDirty(true);
        }

        // 创建表格
        if (this.table == null) {
            this.table = new TableView(this);
        }

        // 设置表格区域
        Rect tableRegion = new Rect();
        // The table sits between the title and button row at the top and the page buttons at the
        // bottom, with a 2 px inset on each side.
        tableRegion.set(bounds.left + 2, bounds.top + visible + ButtonItem.getRowHeight() + 1, bounds.right - 2, bounds.bottom - getMenuHeight() - footerHeight - ButtonItem.getRowHeight() - 10);

        // 设置行数
        rowsPerPage = tableRegion.getHeight() / (font.getHeight() + 2) - 1;
        // 设置表格位置及大小
        table.setTableBounds(tableRegion.left, tableRegion.top, tableRegion.getWidth(), tableRegion.getHeight());
        // Caps the page size at 10 rows even on tall screens.
        if (this.rowsPerPage > 10) {
            rowsPerPage = 10;
        }
        table.setRowCount(rowsPerPage);
        // 设置不显示分割线
        table.hideDividers();

        // 设置可视列宽
        columnWidth = tableRegion.getWidth() / 3;
        // 设置表头可见
        table.setHeaderVisible(true);
        // 设置左右箭头显示
        table.setArrowsEnabled(true);
        table.resetSelection();
        table.updateLayout();
        // 设置列分割线显示
        table.setDividersVisible(true);
        table.setTag(Keys.TAG_TABLE);

        // 添加表格到列表
        addComponent(table);

        // 刷新布局
        refreshScreen();

        // 取得按钮宽度
        int btnWidth = (table.getBounds().getWidth() - 6) / 3;
        int btnFullWidth = font.stringWidth("上页");
        if (btnWidth > btnFullWidth) {
            btnFullWidth = btnWidth;
        }

        // 计算按钮Y坐标
        int btnY = bounds.bottom - headerHeight - footerHeight - ButtonItem.getRowHeight() - 5;
        // 计算按钮X坐标
        int btnX = bounds.left + (bounds.getWidth() - 3 * btnFullWidth - 6) / 2;
        if (btnX <= 0) {
            btnX = 1;
        }
        int vButtonHeight = ButtonItem.getRowHeight();

        // 上一页按钮
        prevButton = new ButtonItem("上页", this);
        prevButton.setBounds(btnX, btnY, btnFullWidth, vButtonHeight);
        prevButton.setTag(Keys.TAG_PREV);
        prevButton.setNormalColor(0xFFFFFF);
        addComponent(prevButton);

        // 下一页按钮
        nextButton = new ButtonItem("下页", this);
        nextButton.setBounds(prevButton.getBounds().right + 3, btnY, btnFullWidth, vButtonHeight);
        nextButton.setTag(Keys.TAG_NEXT);
        nextButton.setNormalColor(0xFFFFFF);
        addComponent(nextButton);

        // 返回按钮
        backButton = new ButtonItem("返回", this);
        backButton.setBounds(nextButton.getBounds().right + 3, btnY, btnFullWidth, vButtonHeight);
        backButton.setTag(Keys.TAG_BACK);
        backButton.setNormalColor(0xFFFFFF);
        addComponent(backButton);

        // Runs the parent layout only after the table and all three page buttons have been added.
        super.buildLayout();

        if (this.queryButton != null) {
            this.queryButton.setDirty(true);
        }

        // Shows the wait dialog before sending; the reply comes back through onResponse because
        // this screen is passed as the callback.
        StockDatabase.getInstance().primaryTimer.showWaitDialog("正在连接...");
        // 发包请求数据
        TransferQueryPacket data = new TransferQueryPacket();
        // The request packet's type is set to 19 before the default options are filled in.
        data.type = 19;
        StockDatabase.getInstance().fillDefaultOption(data);
        try {
            StockDatabase.getInstance().primaryTimer.reopen(data, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 移除按钮
     * 
     * @param button
     *            按钮
     */
    public void disposeButton(ButtonItem button) {
        if (button != null) {
            button.releaseSkin();
        }
    }

    /**
     * 释放组件
     */
    public void releaseComponents() {
        // Resets the table and the page position so the next layout starts again from the first
        // page.
        if (this.table != null) {
            table.reset();
        }
        table = null;

        disposeButton(backButton);
        disposeButton(prevButton);
        disposeButton(nextButton);

        backButton = null;
        prevButton = null;
        nextButton = null;

        pageIndex = 0;
        pageCount = 1;
    }

    public void handleEvent(Object obj) {
        // do nothing
    }

    /**
     * 对话框回调,关闭对话框并按状态处理
     */
    public void onItemUpdated(PageDialog page) {
        // State -1 also restarts the trade session; any other state only closes the dialog.
        if (dialog == null) {
            return;
        }

        if (((PageDialog) dialog).getState() == -1) {
            dialog.close();
            dialog = null;
            TradeMenuPage.restartSession();
        } else {
            dialog.close();
            dialog = null;
        }
        refreshScreen();
    }

    /**
     * 对话框回调,关闭对话框并按状态处理
     */
    public void onItemLoaded(PageDialog page) {
        if (dialog == null) {
            return;
        }

        // Each branch closes the dialog and clears the reference before it acts, so the follow-up
        // screen never sees the old dialog; states not listed here leave the dialog open.
        if (((PageDialog) dialog).getState() == -1) {
            dialog.close();
            dialog = null;
        } else if (((PageDialog) dialog).getState() == 0) {
            dialog.close();
            dialog = null;
        } else if (((PageDialog) dialog).getState() == 2) {
            dialog.close();
            dialog = null;
            TradeMenuPage.restartSession();
        } else if (((PageDialog) dialog).getState() == 4) {
            dialog.close();
            dialog = null;
            TradeMenuPage.clearLoginState();
        } else if (((PageDialog) dialog).getState() == 5) {
            dialog.close();
            dialog = null;
            TradeController.getCanvas().returnToMain();
        } else if (((PageDialog) dialog).getState() == 6) {
            dialog.close();
            dialog = null;
            TradeMenuPage.exitToStock();
        } else if (((PageDialog) dialog).getState() == 7) {
            dialog.close();
            dialog = null;
            // State 7 is the confirm dialog opened by showTradeConfirm; selectedCode must parse as
            // an integer, otherwise parseInt throws.
            updateSelectedCode();
            // The confirmed path builds the session with byte 66, and the failed path in
            // onLoadFailed builds it with byte 83.
            TradeSession request = new TradeSession((byte) 66, Integer.parseInt(selectedCode), 0);
            TradeController.getCanvas().showPage((short) 3, false, request);
        } else if (((PageDialog) dialog).getState() == 9) {
            dialog.close();
            dialog = null;
            StockDatabase.getInstance().primaryTimer.reset();
            StockDatabase.getInstance().primaryTimer.incrementCounter();
            StockDatabase.getInstance().dirty = false;
            TradeMenuPage.navigateHome();
        } else if (((PageDialog) dialog).getState() == 10) {
            dialog.close();
            dialog = null;
            TradeController.getCanvas().goBack(false);
        } else if (((PageDialog) dialog).getState() == 11) {
            dialog.close();
            dialog = null;
            TradeMenuPage.exitToStock();
        } else if (((PageDialog) dialog).getState() == 12) {
            dialog.close();
            dialog = null;
            TradeMenuPage.navigateHome();
        }
        refreshScreen();
    }

    /**
     * 对话框回调,关闭对话框并按状态处理
     */
    public void onLoadFailed() {
        if (dialog == null) {
            return;
        }

        // For dialog 7 this path also opens the trade page, using byte 83 in place of byte 66.
        if (((PageDialog) dialog).getState() == 7) {
            dialog.close();
            dialog = null;
            updateSelectedCode();
            TradeSession request = new TradeSession((byte) 83, Integer.parseInt(selectedCode), 0);
            TradeController.getCanvas().showPage((short) 3, false, request);
        } else {
            dialog.close();
            dialog = null;
        }
        refreshScreen();
    }

    public void showTradeConfirm(int type) {
        // The row index is not used; the dialog id 7 is what ties the answer back to the state
        // checks in the callbacks.
        TextUtil.showDialog(7, "系统提示", "是否买入或卖出？", this);
    }

    public void repaintRegion(int x, int y, int width, int height) {
        ((Canvas) TradeController.getCanvas()).repaint(x, y, width, height);
    }

    /**
     * 当前页面向前翻页
     * 
     * @return 执行成功返回true,否则false
     */
    public boolean prevPage() {
        // Unless the previous-page button has focus, the call is passed on as handleKey(-1) and
        // still returns true.
        if (!prevButton.isSelected()) {
            handleKey(-1);
        } else {
            if (pageIndex > 0) {
                pageIndex--;
            } else {
                // From the first page it wraps to the last one: page 0 of 3 goes to page 2; with
                // only one page the index stays at 0 and false is returned.
                pageIndex = (short) Math.max(pageCount - 1, 0);
                if (pageIndex <= 0) {
                    return false;
                }
            }

            // Relays out the table so it pulls the cells of the new page again and puts the
            // selection on its first row.
            table.refreshLayout();
            table.selectFirstRow();
            table.updateLayout();

            // 修改标题显示当前页数
            if (pageCount > 1) {
                // The page counter appears in the title only when there is more than one page.
                setTitle("持仓查询结果    " + (pageIndex + 1) + " / " + pageCount);
                refreshScreen();
            }
        }
        return true;
    }

    /**
     * 当前页面向后翻页
     * 
     * @return 执行成功返回 true,否则 false
     */
    public boolean nextPage() {
        // Unless the next-page button has focus, the call is passed on as handleKey(1); this
        // method always returns true.
        if (!this.nextButton.isSelected()) {
            handleKey(1);
        } else {
            if (pageIndex < (pageCount - 1)) {
                pageIndex++;
            } else {
                // From the last page it wraps back to the first one.
                pageIndex = 0;
            }

            table.refreshLayout();
            table.selectFirstRow();
            table.updateLayout();

            // 修改标题显示当前页数
            if (pageCount > 1) {
                setTitle("持仓查询结果    " + (pageIndex + 1) + " / " + pageCount);
                refreshScreen();
            }
        }
        return true;
    }

    public void onButtonClick(ButtonItem btn) {
        // The parent handles its own buttons first; back, previous and next are then matched by
        // identity.
        super.onButtonClick(btn);

        // 返回
        if (btn.equals(this.backButton)) {
            TradeController.getCanvas().goBack(true);
        }
        // 上一页
        else if (btn.equals(this.prevButton)) {
            prevPage();
        }
        // 下一页
        else if (btn.equals(this.nextButton)) {
            nextPage();
        }
    }

    @Override
    public boolean onPointerPressed(int x, int y) {
        // An open dialog sees the press first, but the base screen still receives it as well.
        if (dialog != null && dialog.isShowing()) {
            dialog.onPointerPressed(x, y);
        }
        return super.onPointerPressed(x, y);
    }

    @Override
    public boolean onPointerReleased(int x, int y) {
        boolean ret = false;
        if (dialog != null && dialog.isShowing()) {
            ret = dialog.onPointerReleased(x, y);
        }
        // The base screen gets the release only when no dialog consumed it.
        if (!ret) {
            ret = super.onPointerReleased(x, y);
        }
        return ret;
    }

    private void updateSelectedCode() {
        if (selectedColumn == -1) {
            return;
        }
        // Uses the same page offset as createCell; element 0 is the column that onResponse moved
        // to the front.
        selectedCode = (String) ((Vector) rows.elementAt(table.getSelectedRow() + table.getRowCount() * pageIndex)).elementAt(0);
    }

    /**
     * 包接收处理,持仓查询结果
     */
    public void onResponse(Packet data) {
        // 添加结果
        if ((table) != null) {
            // Clears the old columns and rows before the new reply is loaded, and restores the
            // page size.
            table.reset();
            table.setRowCount(rowsPerPage);
        }

        TransferQueryPacket result = (TransferQueryPacket) data;

        if (result.details != null) {
            headers = result.accounts;
            // 创建列表
            rows = new Vector();
            // limits[1] picks the column that is shown first and whose value is used by
            // updateSelectedCode.
            selectedColumn = result.limits[1];
            // 添加结果
            if (table != null) {
                table.resetFocusColumn();
            }

            StringBuffer nameBuffer;
            String[] headerText = new String[headers.size()];

            // 首列为选中列
            if (selectedColumn < headers.size()) {
                nameBuffer = new StringBuffer();
                nameBuffer.append((String) headers.elementAt(selectedColumn));
                // When the second-to-last character is ':', that one character is removed, so
                // "ab:c" becomes "abc"; the header text must be at least 2 characters long.
                if (nameBuffer.charAt(nameBuffer.length() - 2) == ':') {
                    nameBuffer.delete(nameBuffer.length() - 2, nameBuffer.length() - 1);
                }
                headerText[0] = nameBuffer.toString();
            }

            // 重组标题头,将选中列位于首列,排列其他列顺序
            for (int idx = 0; idx < headers.size(); idx++) {
                if (selectedColumn < idx) {
                    nameBuffer = new StringBuffer();
                    nameBuffer.append((String) headers.elementAt(idx));
                    if (nameBuffer.charAt(nameBuffer.length() - 2) == ':') {
                        nameBuffer.delete(nameBuffer.length() - 2, nameBuffer.length() - 1);
                    }
                    headerText[idx] = nameBuffer.toString();
                } else if (selectedColumn > idx) {
                    nameBuffer = new StringBuffer();
                    nameBuffer.append((String) headers.elementAt(idx));
                    if (nameBuffer.charAt(nameBuffer.length() - 2) == ':') {
                        nameBuffer.delete(nameBuffer.length() - 2, nameBuffer.length() - 1);
                    }
                    headerText[idx + 1] = nameBuffer.toString();
                }
            }

            // 重组数据明细,将选中列置于首列,排列其他列顺序
            for (int idx = 0; idx < result.details.size(); idx++) {
                Vector origin = (Vector) result.details.elementAt(idx);
                Vector data1 = new Vector(1, 1);
                // 添加选中值
                if (selectedColumn < origin.size()) {
                    data1.addElement(origin.elementAt(selectedColumn));
                }

                // 添加余下行数据
                for (int jdx = 0; jdx < origin.size(); jdx++) {
                    if (selectedColumn != jdx) {
                        data1.addElement(origin.elementAt(jdx));
                    }
                }
                // 添加行数据
                rows.addElement(data1);
            }

            // 添加新列
            for (int idx = 0; idx < headerText.length; idx++) {
                // The first column uses alignment 1 and a narrower width; all other columns use
                // alignment 3 and the full column width.
                if (idx == 0) {
                    table.addColumn(headerText[idx], 1, columnWidth - 10);
                } else {
                    table.addColumn(headerText[idx], 3, columnWidth);
                }
            }

            // 第一页
            pageIndex = 0;
            // 计算当前页数
            if (table != null) {
                // Rounds the page count up: 23 rows at 10 per page gives 2 + 1 = 3 pages, and an
                // empty reply gives 0.
                int extraPage = rows.size() % table.getRowCount() == 0 ? 0 : 1;
                pageCount = rows.size() / table.getRowCount() + extraPage;

                // 刷新表格,选中第一行
                table.updateLayout();
                table.selectFirstRow();
            }
            // 修改标题显示当前页数
            if (pageCount > 1) {
                setTitle("持仓查询结果    " + (pageIndex + 1) + " / " + pageCount);
            }

            // 刷新界面
            refreshScreen();
        }
    }

    // the table's events, under this screen's names
    public final boolean onScrollAboveTop() {
        return prevPage();
    }

    public final boolean onScrollBelowBottom() {
        return nextPage();
    }

    public final void onRowActivated(int row) {
        showTradeConfirm(row);
    }

    public final void repaintArea(int x, int y, int width, int height) {
        repaintRegion(x, y, width, height);
    }

    public final TaggedText getCell(int row, int column) {
        return createCell(row, column);
    }
}
