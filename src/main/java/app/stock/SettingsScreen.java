/*
 * Shows one of three settings pages, chosen by mode: 0 for font size and line gaps, 1 for network
 * type and refresh interval, 2 for the home chart choice. Each page is built into the items array
 * under a three-tab top bar. Keys move focus through three zones held in focusState: top bar, item
 * list and bottom menu, and touches map to the same zones. Page 0 applies edits live to the global
 * Strings values and restores captured originals on cancel. Pages 1 and 2 write Strings only in
 * saveSettings, which runs on save keys, menu commands and tab switches.
 */
package app.stock;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 系统设置页面：字体/网络/首页选择，用于配置应用的全局参数，包含3种子页面
public final class SettingsScreen extends Screen {
    private static final int STATE_TOP = 0;   // 顶部导航栏
    private static final int STATE_LIST = 1;  // 设置列表
    private static final int STATE_MENU = 2;  // 菜单按钮

    /**
     * Only STATE_LIST lets keys reach the focused item; STATE_MENU passes them to handleCommand.
     */
    private int focusState = STATE_TOP;   // 默认焦点在顶部导航栏
    /**
     * Index into items; onKey clamps it to 0..items.length-1 and switchMode resets it to 0.
     */
    private int selectedItem = 0;         // 当前选中的列表项索引

    private IntegerField intervalUpper = null;
    private IntegerField intervalLower = null;
    private IntegerField refreshField = null;

    /**
     * Widgets of the current page in row order; relayout, painting, key and touch handling all
     * index it, and switchMode replaces it.
     */
    private Widget[] items;

    /**
     * Font-size selector on page 0, network selector on page 1, null on page 2; when set it is
     * also items[0].
     */
    private OptionSelector networkChoice = null;

    /**
     * Snapshot of the global font size and line gaps; page 0's cancel key copies these back into
     * Strings.
     */
    private int fontSizeOption = Strings.scaleA;
    private int lineGapUpper = Strings.scaleB;
    private int lineGapLower = Strings.scaleC;
    /**
     * Current page, 0 to 2; it picks the build, paint, key and save branch and is also the tab
     * index given to topBar.select.
     */
    private int mode = 0;

    public SettingsScreen(BasePage screen, int sub) {
        super(screen);
        mode = sub;
        switch (sub) {
            case 0:       // 字体设置
                buildIntervalPage();
                break;

            case 1:       // 网络设置
                buildRefreshPage();
                break;

            case 2:       // 首页选择
                buildChartPage();
                break;
        }
    }

    // 构建字体/间距设置页面
    private void buildIntervalPage() {
        // fontSizeOption indexes a three-entry selector, so any value above 2 falls back to 0, the
        // large font.
        if (fontSizeOption > 2) fontSizeOption = 0;
        items = new Widget[3];
        int[] opts = {0, 1, 2};
        String[] labels = {"大号字体", "中号字体", "小号字体"};
        networkChoice = new OptionSelector(opts, labels);
        networkChoice.setSelectedIndex(fontSizeOption);
        items[0] = networkChoice;
        intervalUpper = new IntegerField("行间距(上):", 2);
        // The fields accept 0 to 10, but applyEdit caps the stored gap at 4.
        intervalUpper.setRange(0, 10);
        intervalUpper.setText(lineGapUpper + "");
        ((IntegerField)intervalUpper).listener = this;
        items[1] = intervalUpper;
        intervalLower = new IntegerField("行间距(下):", 2);
        intervalLower.setRange(0, 10);
        intervalLower.setText(lineGapLower + "");
        ((IntegerField)intervalLower).listener = this;
        items[2] = intervalLower;
        items[0].setFocused(true);
        onTick();
    }

    // 构建网络/刷新设置页面
    private void buildRefreshPage() {
        items = new Widget[2];
        int[] netOpts = {0, 1, 2};
        String[] netLabels = {"CMWAP", "CMNET", "CTWAP"};
        networkChoice = new OptionSelector(netOpts, netLabels);
        // Strings.level is used directly as the selector index, so its values must follow the
        // CMWAP, CMNET, CTWAP order.
        networkChoice.setSelectedIndex(Strings.level);
        items[0] = networkChoice;
        refreshField = new IntegerField("刷新间隔(秒):", 4);
        // The range 5..999 matches the clamps in saveSettings and applyEdit; setFlags(1) then
        // replaces the flags value 2 written by setRange.
        refreshField.setRange(5, 999);
        refreshField.setText(Strings.minLimit + "");
        refreshField.setFlags(1);
        ((IntegerField)refreshField).listener = this;
        items[1] = refreshField;
        items[0].setFocused(true);
        onTick();
    }

    // 构建首页选择页面
    private void buildChartPage() {
        items = new Widget[2];
        CheckBoxItem item1 = new CheckBoxItem("分时图/分时博弈:");
        // An offset of 0 checks the first box and a positive offset checks the second; a negative
        // offset checks neither.
        item1.checked = (Strings.offset == 0);
        items[0] = item1;
        CheckBoxItem item2 = new CheckBoxItem("K线图/操盘线:");
        item2.checked = (Strings.offset > 0);
        items[1] = item2;
        onTick();
    }

    // 初始化菜单和顶部栏
    protected final void onTick() {
        // Every call creates a new topBar and new button images; applyEdit relies on this after a
        // font or gap change.
        listView.showing = true;
        listView.title = "";
        listView.highlighted = false;
        initMenu();
        // 界面：保存按钮
        okKey.label = "保存";
        setMenuItem(0, okKey);
        // 界面：取消按钮
        setMenuItem(5, cancelKey);
        // 顶部自定义栏：字体/网络/首页
        int barH = Screen.barHeight;

        MenuItem[] menuItems = new MenuItem[3];
        // The ids 1290 to 1292 are the values switchMode compares to pick page 0, 1 or 2.
        menuItems[0] = new MenuItem(null, "字体", 1290, 13, 1);
        menuItems[1] = new MenuItem(null, "网络", 1291, 13, 1);
        menuItems[2] = new MenuItem(null, "股票首页", 1292, 13, 1);

        topBar = new ListContainer(null);
        for (int i = 0; i < menuItems.length; i++) {
            topBar.addChild(menuItems[i]);
        }
        // The bar starts at y = barHeight and is barHeight tall.
        topBar.setBounds(0, Screen.barHeight, Screen.screenWidth, barH);
        topBar.onCreate();

        // Button images are sized from the first item after topBar.onCreate, and one set is shared
        // by all three items.
        int itemHeight = menuItems[0].bounds.height();
        int w= menuItems[0].bounds.width();

        Image normal = ImageUtil.createButtonImage(w, itemHeight, 0);
        Image hover = ImageUtil.createButtonImage(w, itemHeight, 6);
        Image pressed = ImageUtil.createButtonImage(w, itemHeight, 1);
        for (int i1 = 0; i1 < menuItems.length; i1++) {
            menuItems[i1].normalImage= normal;
            menuItems[i1].hoverImage= hover;
            menuItems[i1].pressedImage= pressed;
        }
        // mode doubles as the tab index, so the tab of the open page is the one selected.
        topBar.select(mode);
    }

    public final void relayout() {
        super.relayout();
        // Row i starts at y = (i + 2 + lineIndent) * (barHeight + 4). With barHeight 20, page 0's
        // first row sits at 48 and page 2's at 96, which leaves two extra rows for page 2's tip
        // text.
        int lineIndent = (mode == 2) ? 2 : 0;
        int indent = (mode == 2) ? 10 : 0;
        int labelOffset = 0;
        if (mode == 2) {
            // On page 2 the second row is shifted right by the difference between the two label
            // widths.
            labelOffset = Strings.font.stringWidth("分时图/分时博弈:") - Strings.font.stringWidth("K线图/操盘线:");
        }
        for (int i = 0; i < items.length; i++) {
            int y0 = (i + 2 + lineIndent) * (Screen.barHeight + 4);
            int x0 = (i == 1) ? labelOffset : 0;
            // Each row ends one pixel short of a bar height, and onTouchUp tests this y range to
            // find the touched row.
            items[i].setBounds(indent + x0, y0, Screen.screenWidth, y0 + Screen.barHeight - 1);
        }
    }

    protected final void paintContent(Graphics g0) {
        switch (mode) {
            case 0: { // 字体
                Graphics g = g0;
                SettingsScreen ui = this;
                g.setFont(Strings.font);
                drawTitle(g);
                for (int i = 0; i < ui.items.length; i++) {
                    ui.items[i].paint(g);
                }
                break;
            }
            case 1: { // 网络
                Graphics g = g0;
                SettingsScreen ui = this;
                g.setFont(Strings.font);
                drawTitle(g);

                for (int i = 0; i < ui.items.length; i++) {
                    ui.items[i].paint(g);
                }

                g.setColor(Strings.whiteColor);
                if (ui.refreshField != null) {
                    String tip = "温馨提示，刷新间隔设置范围为："
                            + ui.refreshField.getMin() + "秒 - "
                            + ui.refreshField.getMax() + "秒。";
                    Vector buf = new Vector();
                    ui.wrapText(tip, buf);
                    // The tip starts below the item rows. With barHeight 20 and two items, y = 46
                    // + 2 * 26 = 98, and each wrapped line adds barHeight + 2.
                    int y = 2 * Screen.barHeight + 6;
                    if (ui.items != null) y += ui.items.length * (Screen.barHeight + 6);
                    int count = buf.size();
                    for (int i = 0; i < count; i++) {
                        g.drawString(buf.elementAt(i).toString(), 5, y, Graphics.LEFT | Graphics.TOP);
                        y += Screen.barHeight + 2;
                    }
                }
                break;
            }
            case 2:  // 股票首页
                paintChartPage(g0);
                break;
        }
        // The top bar is painted last on every page.
        topBar.onPaint(g0);
    }

    // 绘制标题
    private static void drawTitle(Graphics g) {
        g.setColor(Strings.yellowColor);
        // Anchor 20 is Graphics.LEFT | Graphics.TOP.
        g.drawString("系统设置", Screen.itemHeight, Strings.scaleB, 20);
    }

    // 绘制首页选择页面内容
    private void paintChartPage(Graphics g) {
        g.setFont(Strings.font);
        drawTitle(g);
        String tip = "自定义选择股票首页：";
        Vector buf = new Vector();
        wrapText(tip, buf);
        int y = 2 * Screen.barHeight + 6;
        int count = buf.size();
        for (int i = 0; i < count; i++) {
            g.drawString(buf.elementAt(i).toString(), 5, y, Graphics.LEFT | Graphics.TOP);
            y += Screen.barHeight + 2;
        }
        for (int i = 0; i < items.length; i++) {
            items[i].paint(g);
        }
    }

    /**
     * onBeforeSwitch parks focus in the menu zone, and onCancel returns it to the list.
     */
    protected final void onBeforeSwitch() { focusState = STATE_MENU; }
    protected final void onCancel() { focusState = STATE_LIST; }

    protected final void onMenuItem(int id) {
        // 保存数据
        if (mode == 0 && !Strings.refreshing) {
            saveSettings();
        } else if (mode == 1 && !Strings.loading) {
            saveSettings();
        } else if (mode == 2 && !Strings.refreshing) {
            saveSettings();
        }
        super.onMenuItem(id);
    }

    protected final boolean onTouchUp(int x, int y) {
        if (super.onTouchUp(x, y))        // 父类已处理该点击
            return true;

        // 点击了顶部自定义的按钮
        if (topBar.handleRelease(x, y)) {
            int index =  topBar.findFocusedSize();
            selectedIndex = index;
            switchMode(selectedIndex);
            focusState = STATE_TOP;

            return true;
        }

        // 点击了列表
        int targetList = -1;
        // The first row whose open y interval contains the touch wins; a touch exactly on a row
        // edge hits no row.
        for (int i = 0; i < items.length; i++) {
            if (y > items[i].bounds.top && y < items[i].bounds.bottom) {
                targetList = i;
                break;
            }
        }
        if (targetList >= 0) {
            focusState = STATE_LIST;

            // 输入框（光标位置）
            if (items[targetList] instanceof IntegerField) {
                ((ProxyView)items[targetList]).hitTest(x, y);
            }

            // 选项框：点击左右两侧切换选项
            if (items[selectedItem] == networkChoice) {
                // Touches within one bar height of the left or right edge are replayed as the
                // codeMinus3 or codeMinus4 key, stepping the selector as a key press would.
                if (x < Screen.barHeight) {
                    onKey(Strings.codeMinus3);
                } else if (x > Screen.screenWidth - Screen.barHeight) {
                    onKey(Strings.codeMinus4);
                }
            }

            // 焦点移到新的列表项
            if (selectedItem != targetList) {
                items[selectedItem].setFocused(false);
                selectedItem = targetList;
                items[selectedItem].setFocused(true);
                MainCanvas.instance.repaintList();
            }

            // 首页选择：点击复选框
            if (mode == 2) {
                // The check box hot area is a square of side barHeight / 2 from boxX, boxY, 10
                // pixels for barHeight 20. A hit is replayed as codeMinus5, so it also clears the
                // other box.
                int delta = Screen.barHeight / 2;
                int boxX = ((CheckBoxItem)items[targetList]).boxX;
                int boxY = ((CheckBoxItem)items[targetList]).boxY;

                if (x >= boxX && x <= boxX + delta && y >= boxY && y <= boxY + delta) {
                    this.onKey(Strings.codeMinus5);
                }
            }

            return true;
        }

        return false;
    }

    // 切换到指定子页面并重置状态
    private void switchMode(int index) {
        // The page being left is saved before it is torn down; page 2 saves here even while
        // Strings.refreshing is set.
        if (mode == 0 && !Strings.refreshing) {
            saveSettings();
        } else if (mode == 1 && !Strings.loading) {
            saveSettings();
        } else if (mode == 2) {
            saveSettings();
        }

        SettingsScreen ui = this;
        ui.focusState = STATE_TOP;
        ui.selectedItem = 0;
        ui.intervalUpper = null;
        ui.intervalLower = null;
        ui.refreshField = null;
        ui.items = null;
        ui.networkChoice = null;
        // The snapshots are retaken from the current Strings, so after a tab switch, cancel
        // restores the values in effect at the switch.
        ui.fontSizeOption = Strings.scaleA;
        ui.lineGapUpper = Strings.scaleB;
        ui.lineGapLower = Strings.scaleC;
        if (index == 1290) {  // 系统设置界面：字体
            mode = 0;
            buildIntervalPage();
        } else if (index == 1291) {  // 系统设置界面：网络
            mode = 1;
            buildRefreshPage();
        } else if (index == 1292) { // 系统设置界面：首页
            mode = 2;
            buildChartPage();
        }
        // relayout follows the build so the new widgets get their row bounds before the repaint.
        relayout();
        MainCanvas.instance.repaintList(); // 列表需要更新
    }

    // 按键处理
    public final void onKey(int code) {
        // Global keys are handled first and end processing.
        if (Screen.handleGlobalKey(code)) return;
        // 顶部栏
        if (focusState == STATE_TOP && topBar.handleKey(code)) {
            if (code == Strings.codeMinus5) { // 确定键：切换到选中的子页面
                int index =  topBar.findFocusedSize();
                selectedIndex = index;
                switchMode(selectedIndex);
            }
            return;
        } else if (focusState == STATE_TOP && code == Strings.codeMinus2) {  // 下键
            topBar.setStatus((short) 0); // 下键：焦点移到列表
            focusState = STATE_LIST;
            MainCanvas.instance.repaintList();
            return;
        } else if (focusState == STATE_TOP && code == Strings.codeMinus1) {  // 上键
            // Up on the bar keeps focus there and sets its status to 1.
            topBar.setStatus((short) 1);
            return;
        } else if (focusState == STATE_LIST && (code == Strings.codeMinus1 || code == Strings.codeMinus2)) {
            // pos keeps the old index so focus flags swap only when the index moved. With two
            // items, down on row 1 clamps back to 1 and enters the menu zone without changing
            // either item's focus.
            int pos = selectedItem;
            if (code == Strings.codeMinus1) { // 上移光标
                selectedItem--;
                if (selectedItem < 0) { // 焦点移到顶部栏
                    selectedItem = 0;
                    focusState = STATE_TOP;
                    topBar.setStatus((short) 1);
                }
            } else { // 下移光标
                selectedItem++;
                if (selectedItem >= items.length) { // 焦点移到菜单按钮
                    selectedItem = items.length - 1;
                    focusState = STATE_MENU;
                    menu.setStatus((short) 1);
                }
            }

            if (pos != selectedItem) {
                items[pos].setFocused(false); // 原焦点
                items[selectedItem].setFocused(true); // 新焦点
                MainCanvas.instance.repaintList();
            }
            return;
        }

        if (mode == 0) {
            int code0 = code;
            SettingsScreen ui = this;
            boolean consumed0 = false;
            // On page 0, a key the focused item consumes is applied immediately through applyEdit.
            if (ui.focusState == STATE_LIST && ui.items[ui.selectedItem].onKey(code0)) {
                ui.applyEdit();
                consumed0 = true;
            } else if (code0 == Strings.codeMinus6 /* 保存并返回 */) {
                ui.saveSettings();
                MainCanvas.instance.openNameDialog();
                consumed0 = true;
            } else if (code0 == Strings.codeMinus7 /* 取消：恢复原设置并返回 */) {
                // The font is rebuilt only if its size changed, while both gaps are always
                // restored; layout and a data reload follow.
                if (Strings.scaleA != ui.fontSizeOption) {
                    Strings.scaleA = ui.fontSizeOption;
                    Strings.initFont();
                }
                Strings.scaleB = ui.lineGapUpper;
                Strings.scaleC = ui.lineGapLower;
                MainCanvas.instance.layout();
                MainCanvas.instance.model.reloadCurrent();
                MainCanvas.instance.openNameDialog();
                consumed0 = true;
            }
            if (consumed0) return;
        }

        // Page 0 keys left unconsumed, and page 1 and 2 keys that handleItemKey declines, fall
        // through to the menu-zone check at the end.
        if (mode == 1 && handleItemKey(code)) return;

        if (mode == 2) {
            int code2 = code;
            SettingsScreen ui = this;
            if (ui.focusState == STATE_LIST && code2 == Strings.codeMinus5) {
                // other maps 0 to 1 and 1 to 0. Unchecking it before the focused item toggles
                // keeps at most one box checked.
                int other = (ui.selectedItem + 1) % 2;
                ((CheckBoxItem)ui.items[other]).checked = false;
            }
            if (ui.handleItemKey(code2)) return;
        }

        // 菜单按钮
        if (focusState == STATE_MENU && handleCommand(code))
            return;
    }

    // 通用 item 按键处理
    private boolean handleItemKey(int code) {
        // Shared by pages 1 and 2: an item key only triggers a repaint, since these pages write
        // Strings only in saveSettings; the back key leaves without saving.
        if (focusState == STATE_LIST && items[selectedItem].onKey(code)) {
            MainCanvas.instance.repaintList();
            return true;
        } else if (code == Strings.codeMinus6) { // 保存并返回
            saveSettings();
            MainCanvas.instance.openNameDialog();
            return true;
        } else if (code == Strings.codeMinus7) { // 返回
            MainCanvas.instance.openNameDialog();
            return true;
        }
        return false;
    }

    // 保存当前设置
    private void saveSettings() {
        if (mode == 0) {
            // Page 0 values are already in Strings through applyEdit, so saving only sets the
            // refresh flag, then lays out and reloads.
            Strings.refreshing = true;
            MainCanvas.instance.layout();
            MainCanvas.instance.model.reloadCurrent();
        } else if (mode == 1) {
            Strings.refreshing = true;
            Strings.loading = true;
            Strings.level = networkChoice.getSelectedValue();

            // The text is clamped to the field's range, so "2" becomes 5 and "1500" becomes 999.
            // Empty text uses the minimum, and a result outside 5..999 falls back to 10.
            String value = refreshField.getText();
            if (value != null && value.length() != 0 && !value.equals("")) {
                int val = Integer.valueOf(refreshField.getText()).intValue();
                if (val < refreshField.getMin())
                    val = refreshField.getMin();
                else if (val > refreshField.getMax())
                    val = refreshField.getMax();
                Strings.minLimit = val;
            } else {
                Strings.minLimit = refreshField.getMin();
            }
            if (Strings.minLimit < 5 || Strings.minLimit > 999) {
                Strings.minLimit = 10;
            }
        } else if (mode == 2) {
            Strings.refreshing = true;
            // Offset becomes 1 only when the second box alone is checked; any other combination,
            // including none, gives 0.
            if (((CheckBoxItem)items[0]).checked == false && ((CheckBoxItem)items[1]).checked) {
                Strings.offset = 1;
            } else {
                Strings.offset = 0;
            }
        }
    }

    /**
     * Both arguments are ignored; applyEdit rereads the widget at selectedItem.
     */
    public final void onValueChanged(final ProxyView view, String value) {
        applyEdit();
    }

    private void applyEdit() {
        if (mode == 0){
            // 字体和行间距调整
            if (selectedItem == 0) {
                // The font size goes into Strings.scaleA and the font is rebuilt at once.
                Strings.scaleA = networkChoice.getSelectedValue();
                networkChoice.setSelectedIndex(Strings.scaleA);
                Strings.initFont();
            } else if (selectedItem == 1) {
                int val = Integer.valueOf(intervalUpper.getText()).intValue();
                // Gaps are capped at 4 although the field allows 10: typing 7 rewrites the field
                // to "4" and stores 4.
                if (val > 4) {
                    val = 4;
                    intervalUpper.setText(4 + "");
                }
                Strings.scaleB = val;
            } else {
                int val = Integer.valueOf(intervalLower.getText()).intValue();
                if (val > 4) {
                    val = 4;
                    intervalLower.setText(4 + "");
                }
                Strings.scaleC = val;
            }
            // Layout, data reload and onTick rerun so the whole screen follows the new font or
            // gap.
            MainCanvas.instance.layout();
            MainCanvas.instance.model.reloadCurrent();
            onTick(); // 调字体、行间距时更新
            ((Canvas)MainCanvas.instance).repaint();
        }else if (mode == 1){
            String value = refreshField.getText();
            if (value != null && value.length() > 0) {
                // Page 1 only normalises the field text and leaves Strings.minLimit alone: "3"
                // becomes "5", "12.7" becomes "12" and empty text becomes "10".
                float num = Float.parseFloat(value);
                if (num < 5) {
                    num = 5;
                } else if (num > 999) {
                    num = 999;
                }
                refreshField.setText((int) (num) + "");
            } else {
                refreshField.setText(10 + "");
            }
        }

    }
}
