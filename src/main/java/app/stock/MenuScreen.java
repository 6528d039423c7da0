/*
 * List screen of the system section with two variants, chosen by the constructor's kind: 0 shows
 * recharge entries and 1 shows information entries. Keys, touches and menu commands all move
 * selectedIndex5, and activateItem maps that index to a target screen. Rows are drawn from the
 * third bar down, one bar each, and touch handling uses the same geometry to turn a y coordinate
 * into an index.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends MainMenuScreen {
    /**
     * Index of the highlighted row within items.
     */
    private int selectedIndex5 = 0;

    /**
     * Starts at 40, so the centred column is at least 40 pixels wide even for short items.
     */
    private int maxWidth = 40;
    private int textX = 1;
    private final String[] rechargeItems = new String[]{"1.示例年卡充值", "2.示例年卡说明", "3.短信充值", "4.邮局汇款", "5.银行付款", "6.网上银行", "7.神州行卡充值"};
    private final String[] infoItems = new String[]{"1.用户协议", "2.软件说明", "3.关于"};

    /**
     * 0 selects rechargeItems and any other value infoItems; activateItem acts only for 0 and 1.
     */
    private int menuKind = 0;
    private String[] items = null;

    public MenuScreen(BasePage page, int kind) {
        super(page);
        menuKind = kind;
        if (menuKind == 0) {
            items = rechargeItems;
        } else {
            items = infoItems;
        }
        initScreen();
    }

    protected final void initScreen() {
        listView.showing = true;
        if (menuKind == 0) {
            listView.title = "系统-充值";
        } else {
            listView.title = "系统-其它";
        }

        buildMenu();
        initMenu();
        setMenuItem(0, okKey);
        setMenuItem(5, backKey);
        if (menuKind == 0) {
            topBar.select(1);
        } else {
            topBar.select(4);
        }
        topBar.setStatus((short) 1);

        // The widest item sets one shared x for every row; that x is clamped to 0 when the widest
        // item is wider than the screen.
        for (int i = 0; i < items.length; i++) {
            int size = ChartUtils.textWidth(items[i], 0);
            maxWidth = (maxWidth > size) ? maxWidth : size;
        }
        textX = (BasePage.screenWidth - maxWidth) / 2;
        if (textX < 0) {
            textX = 0;
        }
    }

    protected final void paintContent(Graphics g) {
        topBar.paint(g);

        // Row i is drawn at (i + 2) * barHeight; the selected row gets a blue bar across the clip
        // width and yellow text.
        int rowY = (BasePage.barHeight << 1);
        for (int i = 0; i < items.length; i++) {
            if (selectedIndex5 == i) {
                BasePage.drawButton(g, 0, rowY, clipRect.right, BasePage.barHeight, BasePage.styleBlue, 0, 8, 8);
                g.setColor(ChartUtils.yellowColor);
            } else {
                g.setColor(ChartUtils.whiteColor);
            }
            g.drawString(items[i], textX, rowY, 20);
            rowY += BasePage.barHeight;
        }
    }

    protected final boolean handleSettingKey(int keyCode) {
        boolean handled = false;
        // Only state 2 handles keys; when the selection cannot move past the first or last row,
        // focus goes to the menu (state 1) or the panel (state 3).
        if (state == 2) {
            if (keyCode == ChartUtils.codeMinus1) {
                if (!dispatchMenuCommand(keyCode)) {
                    state = 1;
                    setMenuVisible(true);
                }
                handled = true;
            } else if (keyCode == ChartUtils.codeMinus2) {
                if (!dispatchMenuCommand(keyCode)) {
                    state = 3;
                    setPanelVisible(true);
                }
                handled = true;
            } else {
                handled = dispatchMenuCommand(keyCode);
            }
            MainCanvas.instance.repaintList();
        }
        return handled;
    }

    private boolean dispatchMenuCommand(int keyCode) {
        boolean handled = false;
        // Moving past either end clamps the index and returns false, which handleSettingKey uses
        // to pass focus on.
        if (keyCode == ChartUtils.codeMinus1) {
            --selectedIndex5;
            handled = true;
            if (selectedIndex5 < 0) {
                selectedIndex5 = 0;
                handled = false;
            }
        } else if (keyCode == ChartUtils.codeMinus2) {
            ++selectedIndex5;
            handled = true;
            if (selectedIndex5 > items.length - 1) {
                selectedIndex5 = items.length - 1;
                handled = false;
            }
        } else if (keyCode == ChartUtils.codeMinus5 || keyCode == ChartUtils.codeMinus6) {
            activateItem(selectedIndex5);
            handled = true;
        }
        return handled;
    }

    protected final boolean onTouchDown(int x, int y) {
        if (super.onTouchDown(x, y)) {
            return true;
        }
        boolean handled = false;
        int rowIndex;
        // Rows 0 and 1 belong to the header, so row r maps to item r - 2; barHeight 20 and y 65
        // give row 3, item 1. Touch down only selects.
        if ((rowIndex = y / BasePage.barHeight) > 1 && rowIndex < items.length + 2) {
            selectedIndex5 = rowIndex - 2;
            handled = true;
        }
        MainCanvas.instance.repaintList();
        return handled;
    }

    protected final boolean onTouchUp(int x, int y) {
        if (super.onTouchUp(x, y)) {
            return true;
        }
        boolean handled = false;
        int rowIndex;
        // Releasing on a row puts the screen back in state 2 and opens that item at once.
        if ((rowIndex = y / BasePage.barHeight) > 1 && rowIndex < items.length + 2) {
            state = 2;
            selectedIndex5 = rowIndex - 2;
            activateItem(selectedIndex5);
            handled = true;
        }
        MainCanvas.instance.repaintList();
        return handled;
    }

    private void activateItem(int index) {
        // For kind 0, index 0 opens the recharge screen and 1 and 2 open account screens 202 and
        // 201. Indexes 3 to 5 open 203 to 205 through index + 200, and 6 opens 502 with a fixed
        // tip text.
        if (index < items.length && menuKind == 0) {
            switch (index) {
                case 0:
                    MainCanvas.instance.setScreen(new RechargeScreen(this, 1));
                    break;
                case 1:
                    MainCanvas.instance.setScreen(new AccountScreen(this, 202, ""));
                    break;
                case 2:
                    MainCanvas.instance.setScreen(new AccountScreen(this, 201, ""));
                    break;
                case 3:
                case 4:
                case 5:
                    MainCanvas.instance.setScreen(new AccountScreen(this, index + 200, ""));
                    break;
                case 6:
                    MainCanvas.instance.setScreen(new AccountScreen(this, 502, "操盘手提示：\n现只有手机决策版可神州行充值手机决策版仅包含操盘线买卖点决策功能，手机主力版有操盘线买卖决策功能和L2主力资金特色功能组，功能更多，炒股更有效。如购买手机L2主力版请拨打400 000 0000。\n您选择的金额与充值卡面额必须一致，否则将可能导致支付不成功、或支付余额丢失。\n支持全国通用的神州行卡（卡号17位）\n支持江苏移动充值卡（卡号16）\n支持浙江移动充值卡（卡号10位）\n纸质的充值卡请撕开看内部的充值卡序列号、密码\n"));
                    break;
                default:
                    break;
            }
            return;
        }
        // For kind 1, the entries open account screens 104, then 105 with the extra argument 116,
        // then 103 with the version text.
        if (index < items.length && menuKind == 1) {
            switch (index) {
                case 0:
                    MainCanvas.instance.setScreen(new AccountScreen(this, 104, ""));
                    break;
                case 1:
                    MainCanvas.instance.setScreen(new AccountScreen(this, 105, 116, ""));
                    break;
                case 2:
                    String s = "操盘手主力版java手机版\r\n版本:V3.0.0\r\nBuild:20121018\r\n网址：wap.example\r\n版权所有：示例科技\r\n";
                    MainCanvas.instance.setScreen(new AccountScreen(this, 103, s));
                    break;
                default:
                    break;
            }
        }
    }

    protected final void onMenuItem(int id) {
        // Ids 0x506 to 0x508 reset the selected menu tab to 0 before acting; 0x506 and 0x507 both
        // open the name dialog and 0x508 opens the highlighted item. Other ids go to the parent
        // class.
        if (id >= 0x506 && id <= 0x508) {
            Component cur;
            (cur = (Component) menu.children.elementAt(menu.selectedTab)).type = 0;
            cur.status = 0;
            menu.selectedTab = 0;
            switch (id) {
                case 0x506:
                    MainCanvas.instance.openNameDialog();
                    break;
                case 0x507:
                    MainCanvas.instance.openNameDialog();
                    break;
                case 0x508:
                    activateItem(selectedIndex5);
                    break;
                default:
                    break;
            }
        } else {
            super.onMenuItem(id);
        }
    }
}
