/*
 * Account screen of the system section. It lays out four buttons in a two-by-two grid (log in,
 * free registration, look up password, change password) and draws the account labels. Below them
 * it shows either the text parsed from the server reply or a not-logged-in notice. getKind and
 * writeTo build a type-600 request, and readFrom cuts the display text out of the reply. Keys,
 * touches and menu commands all change selected, and each path clears the old button's status to 0
 * before setting the new one to 1.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AccountScreen2 extends MainMenuScreen {
    /**
     * Grid order is 0 and 1 on the top row, 2 and 3 below; each button's code (10 to 13) picks the
     * action in activateButton.
     */
    private MenuItem[] buttons = null;
    /**
     * Index into buttons of the highlighted button, 0 to 3.
     */
    private int selected = 0;
    /**
     * Text cut out of the type-600 reply by readFrom, drawn by paintContent while
     * ChartUtils.enabled is set.
     */
    private String accountInfo = "";

    public AccountScreen2(BasePage page) {
        super(page);
        initScreen();
    }

    /**
     * Adds 4 for the int that writeTo writes first to ChartUtils.utfLength of the same encoded
     * string writeTo writes next.
     */
    public final int getKind() {
        return 4 + ChartUtils.utfLength(Codec.encode(ChartUtils.hostText, ChartUtils.magicNumber + ""));
    }

    /**
     * Reports 1301 only while ChartUtils.enabled is set, otherwise 0.
     */
    public final short getState() {
        return ChartUtils.enabled ? (short) 1301 : 0;
    }

    public final void writeTo(DataOutputStream dos) {
        // A write failure is swallowed; if it happens before the flag below, connecting stays
        // unchanged.
        try {
            dos.writeInt(600);
            ChartUtils.writeString(dos, Codec.encode(ChartUtils.hostText, ChartUtils.magicNumber + ""));
            // Marks the request as in flight; readFrom clears this when a type-600 reply arrives.
            connecting = true;
            MainCanvas.instance.repaintList();
        } catch (Exception e) {
        }
    }

    public final boolean readFrom(DataInputStream dis, NetworkThread netThread) {
        int type;
        try {
            if ((type = dis.readInt()) == 600) {
                // The int after the type is read and discarded.
                dis.readInt();
                String raw = ChartUtils.readString(dis);
                // the expiry date sits between this label and the "extend" hint
                int start = raw.indexOf("主力版截止日期：");
                int end = raw.indexOf("如想延长");
                // The start moves past the 8-character label only when both markers are found.
                // Example: label at index 3 and hint at 19 give start 11, and substring(11, 17)
                // keeps six characters.
                if (start > 0 && end > 1) {
                    start += "主力版截止日期：".length();
                }
                // The two characters just before the hint are left out of the result.
                accountInfo = raw.substring(start, end - 2);
                connecting = false;
                pendingLogin = true;
            }
            // waiting is set and the list repainted for any reply type, and the method returns
            // true even when reading fails.
            waiting = true;
            MainCanvas.instance.repaintList();
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    protected final void initScreen() {
        listView.showing = true;
        listView.title = "系统-帐户";

        buildMenu();
        initMenu();
        setMenuItem(0, okKey);
        setMenuItem(5, backKey);
        topBar.select(0);
        topBar.setStatus((short) 1);

        buttons = new MenuItem[4];
        buttons[0] = new MenuItem(null, "登　录", 10, 13, 1);
        buttons[1] = new MenuItem(null, "免费注册", 11, 13, 1);
        buttons[2] = new MenuItem(null, "查询密码", 12, 13, 1);
        buttons[3] = new MenuItem(null, "修改密码", 13, 13, 1);

        // Every button gets the width of a four-character sample plus 6 pixels, so all four share
        // one size.
        int buttonWidth = ChartUtils.textWidth("按钮四个", 0) + 6;
        // Vertical slack is a sixth of barHeight per page row beyond 8, clamped at 0; pageSize 14
        // with barHeight 18 gives 18 pixels.
        int spacing = (BasePage.pageSize - 8) * BasePage.barHeight / 6;
        spacing = spacing >= 0 ? spacing : 0;
        // The top row begins three bars down plus twice the slack, below the first label drawn by
        // paintContent.
        int startY = BasePage.barHeight * 3 + (spacing << 1);
        int prevWidth;
        int offsetX;
        // The gap is a third of the width left after two buttons, so gap, button, gap, button, gap
        // span the screen; width 240 with buttonWidth 70 gives columns at 33 and 136.
        buttons[0].setBounds(offsetX = (prevWidth = (BasePage.screenWidth - (buttonWidth << 1)) / 3), startY, buttonWidth, BasePage.barHeight);
        // The bottom row sits two bars plus the slack lower; button 1 returns to the top row by
        // subtracting the same amount.
        startY += 2 * BasePage.barHeight + spacing;
        buttons[2].setBounds(offsetX, startY, buttonWidth, BasePage.barHeight);
        buttons[1].setBounds(offsetX += buttonWidth + prevWidth, startY - 2 * BasePage.barHeight - spacing, buttonWidth, BasePage.barHeight);
        buttons[3].setBounds(offsetX, startY, buttonWidth, BasePage.barHeight);

        int btnWidth = buttons[0].bounds.width();
        int btnHeight = buttons[0].bounds.height();
        // One image set, sized from the first button, is shared by all four because their bounds
        // are equal.
        Image normalImage = ImageUtil.createButtonImage(btnWidth, btnHeight, 0);
        Image hoverImage = ImageUtil.createButtonImage(btnWidth, btnHeight, 6);
        Image pressedImage = ImageUtil.createButtonImage(btnWidth, btnHeight, 1);
        Image disabledImage = ImageUtil.createButtonImage(btnWidth, btnHeight, 7);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].normalImage = normalImage;
            buttons[i].hoverImage = hoverImage;
            buttons[i].pressedImage = pressedImage;
        }
        // Only button 2 gets style 7 as its normal image.
        buttons[2].normalImage = disabledImage;
        // Highlights button 0 to match the initial value of selected.
        buttons[0].status = 1;
    }

    protected final void paintContent(Graphics g) {
        topBar.onPaint(g);

        // Uses the same slack as initScreen so that labels and buttons line up.
        int spacing = (BasePage.pageSize - 8) * BasePage.barHeight / 6;
        spacing = spacing >= 0 ? spacing : 0;
        int rowY = (BasePage.barHeight << 1) + spacing;
        g.setColor(ChartUtils.whiteColor);
        String[] labels = new String[]{"登录/注册", "密码", "主力版截止日期："};
        for (int i = 0; i < 3; i++) {
            g.drawString(labels[i], 1, rowY, 20);
            // Because + binds tighter than <<, each label sits (barHeight + spacing) * 2 below the
            // one before.
            rowY += BasePage.barHeight + spacing << 1;
        }
        // Backing up half a step puts the status text (barHeight + spacing) below the third label;
        // anchor 20 is TOP | LEFT.
        rowY -= BasePage.barHeight + spacing;
        if (ChartUtils.enabled && accountInfo != null) {
            int textMargin = (BasePage.screenWidth - ChartUtils.textWidth(accountInfo, 0)) / 2;
            // Text wider than the screen falls back to an x of 15 instead of being centred.
            textMargin = textMargin >= 0 ? textMargin : 15;
            g.drawString(accountInfo, textMargin, rowY, 20);
        } else {
            String statusText = "您还未登录";
            int textIns = (BasePage.screenWidth - ChartUtils.textWidth(statusText, 0)) / 2;
            textIns = textIns >= 0 ? textIns : 15;
            g.drawString(statusText, textIns, rowY, 20);
        }

        for (int i = 0; i < 4; i++) {
            buttons[i].onPaint(g);
        }
    }

    protected final boolean handleSettingKey(int keyCode) {
        boolean handled = false;
        // Keys count only in state 2; codeMinus1 and codeMinus2 pass focus elsewhere when the
        // selection cannot move further.
        if (state == 2) {
            if (keyCode == ChartUtils.codeMinus1) {
                // Moving up off the top row hands focus to the menu (state 1).
                if (!dispatchMenuCommand(keyCode)) {
                    state = 1;
                    setMenuVisible(true);
                }
                handled = true;
            } else if (keyCode == ChartUtils.codeMinus2) {
                // Moving down off the bottom row opens the panel (state 3).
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
        // codeMinus1 and codeMinus2 move a whole row, two indexes at a time, and return false at
        // an edge. From button 1, moving up clamps the selection to button 0.
        if (keyCode == ChartUtils.codeMinus1) {
            buttons[selected].status = 0;
            selected -= 2;
            handled = true;
            if (selected < 0) {
                selected = 0;
                handled = false;
            }
            buttons[selected].status = 1;
        } else if (keyCode == ChartUtils.codeMinus2) {
            buttons[selected].status = 0;
            selected += 2;
            handled = true;
            if (selected > 3) {
                selected -= 2;
                handled = false;
            }
            buttons[selected].status = 1;
        } else if (keyCode == ChartUtils.codeMinus3) {
            if (selected == 0 || selected == 1) {
                buttons[selected].status = 0;
                --selected;
                if (selected < 0) {
                    selected = 1;
                }
                buttons[selected].status = 1;
                handled = true;
            } else if (selected == 2 || selected == 3) {
                buttons[selected].status = 0;
                --selected;
                if (selected < 2) {
                    selected = 3;
                }
                buttons[selected].status = 1;
                handled = true;
            }
        } else if (keyCode == ChartUtils.codeMinus4) {
            if (selected == 0 || selected == 1) {
                buttons[selected].status = 0;
                ++selected;
                if (selected > 1) {
                    selected = 0;
                }
                buttons[selected].status = 1;
                handled = true;
            } else if (selected == 2 || selected == 3) {
                buttons[selected].status = 0;
                ++selected;
                if (selected > 3) {
                    selected = 2;
                }
                buttons[selected].status = 1;
                handled = true;
            }
        } else if (keyCode == ChartUtils.codeMinus5 || keyCode == ChartUtils.codeMinus6) {
            activateButton(buttons[selected].code);
            handled = true;
        }
        return handled;
    }

    protected final boolean onTouchDown(int x, int y) {
        // Touch down only moves the highlight; the action waits for touch up.
        if (super.onTouchDown(x, y)) {
            return true;
        }
        boolean handled = false;
        for (int i = 0; i < 4; i++) {
            if (handled = buttons[i].bounds.contains(x, y)) {
                buttons[selected].status = 0;
                selected = i;
                buttons[selected].status = 1;
                break;
            }
        }
        MainCanvas.instance.repaintList();
        return handled;
    }

    protected final boolean onTouchUp(int x, int y) {
        if (super.onTouchUp(x, y)) {
            return true;
        }
        boolean handled = false;
        for (int i = 0; i < 4; i++) {
            if (handled = buttons[i].bounds.contains(x, y)) {
                // Releasing on a button puts the screen back in state 2 and runs that button's
                // action at once.
                state = 2;
                buttons[selected].status = 0;
                selected = i;
                state = 2;
                buttons[selected].status = 1;
                activateButton(buttons[selected].code);
                break;
            }
        }
        MainCanvas.instance.repaintList();
        return handled;
    }

    private void activateButton(int code) {
        // Codes 12 and 13 go ahead only when ensureLoggedIn returns true; code 11 shows a
        // registration prompt that includes ChartUtils.apiKeyValue as the SMS target.
        switch (code) {
            case 10:
                MainCanvas.instance.setScreen(new LoginScreen(this, 0));
                break;
            case 11:
                PromptScreen promptScreen = new PromptScreen(this);
                promptScreen.show("注册方法1：\n点击注册按钮，系统将自动发送一条短信注册。\n注册方法2：\n请用手机编辑短信内容A发送到" + ChartUtils.apiKeyValue + "注册。\n以上两种注册方式不收取服务费,只收取基本通信费，由移动或联通收取；注册成功后您将收到注册手机号对应密码的短信。", "注册", "返回", 4);
                promptScreen.title = "软件注册";
                promptScreen.highlightMatches("注册方法", ChartUtils.yellowColor);
                MainCanvas.instance.setScreen(promptScreen);
                break;
            case 12:
                if (ensureLoggedIn()) {
                    MainCanvas.instance.setScreen(new AccountScreen(this, 208, ""));
                }
                break;
            case 13:
                if (ensureLoggedIn()) {
                    MainCanvas.instance.setScreen(new ProfileScreen(this));
                }
        }
    }

    protected final void onMenuItem(int id) {
        // For ids 0x506 to 0x508 the selected menu tab is reset and the tab index returns to 0
        // first. Then 0x506 and 0x507 both open the name dialog, and 0x508 acts like pressing the
        // selected button; other ids go to the parent class.
        if (id >= 0x506 && id <= 0x508) {
            Component p;
            (p = (Component) menu.children.elementAt(menu.selectedTab)).type = 0;
            p.status = 0;
            menu.selectedTab = 0;
            switch (id) {
                case 0x506:
                    MainCanvas.instance.openNameDialog();
                    break;
                case 0x507:
                    MainCanvas.instance.openNameDialog();
                    break;
                case 0x508:
                    activateButton(buttons[selected].code);
            }
        } else {
            super.onMenuItem(id);
        }
    }
}
