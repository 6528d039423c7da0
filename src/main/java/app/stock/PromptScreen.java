/*
 * Shows a modal prompt box over its parent page: text is word-wrapped into lines, scrolled within
 * a fixed number of rows, and answered through up to three soft buttons. show must run first; it
 * wraps the text, picks button captions and command codes, and calls onTick to lay the buttons
 * out. Key, pointer and button input all end up in onKey, whose effect depends on the mode passed
 * to show; mode 3 defers to handleAction, configured through setPendingAction. highlightMatches
 * recolors chosen lines in modes 4 and 7 and needs show to have filled the line list first.
 */
package app.stock;

import cn.galvizo.StockMlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PromptScreen extends BasePage {
    /**
     * Translucent strip tiled down the whole screen in paint to dim the parent page; stays null if
     * image creation fails, and paint then skips the tiling.
     */
    private Image tileImage = null;
    /**
     * Bar image drawn across the top of the box behind the title.
     */
    private Image titleImage = null;
    /**
     * Box rectangle; paint fills width()+1 by height()+1 pixels starting at its left and top
     * edges.
     */
    private Rect bounds = new Rect();
    // 提示正文
    private Vector items = new Vector();
    /**
     * Behavior selector passed to show; onKey, paint and highlightMatches branch on it, and -1
     * means show has not run yet.
     */
    private int mode = -1;
    /**
     * BackKeyTimer started only in mode 1; the left command interrupts it if it is still running
     * and drops the reference.
     */
    private Thread worker2 = null;
    /**
     * Button captions in display order, built by show and read by onTick.
     */
    private String[] labels;
    /**
     * Built by onTick, one per caption; status 1 marks the focused or pressed button.
     */
    protected MenuItem[] buttons = null;
    /**
     * Key code each button sends to onKey, parallel to labels.
     */
    private int[] buttonCommands;
    /**
     * buttonCount only grows inside show, so an instance expects a single show call; gap and width
     * are then set by onTick.
     */
    private int buttonGap;
    private int buttonCount;
    private int buttonWidth;
    /**
     * Code of the button last released under the pointer, replayed through onKey.
     */
    private int pendingCommand = 0;
    /**
     * Index of the keyboard-focused button, moved by the left/right keys and kept within
     * 0..buttonCount-1.
     */
    private int focusIndex = 0;
    /**
     * Number of wrapped lines in items.
     */
    private int itemCount = 0;
    /**
     * Index of the first visible line, kept by onKey within 0..itemCount-visibleRows.
     */
    private int scrollOffset = 0;
    /**
     * Rows of text that fit between the title bar, the button bar and the footer padding, set in
     * the constructor: if height() is 235 and barHeight 24, (236-48-5)/24 gives 7.
     */
    private int visibleRows;
    // 标题文本
    protected String title = "温馨提示";
    // 按钮动作
    private int pendingAction = -1;
    /**
     * Number dialed as a tel: URL by handleAction cases 3 to 5; when it is null or empty those
     * cases return false.
     */
    private String phoneNumber = null;
    /**
     * Color used for the lines marked by highlightMatches.
     */
    private int highlightColor;
    /**
     * Highlight line indices, -1 until highlightMatches sets them; mode 4 colors exactly these two
     * lines, mode 7 the inclusive range between them.
     */
    private int highlightStart = -1;
    private int highlightEnd = -1;
    /**
     * Padding in pixels kept below the button row and the side panel.
     */
    private int footerHeight2 = 5;

    /**
     * Sizes the box from the static screen metrics, then prepares the dimming strip and the title
     * bar images; an image failure is ignored and leaves that field null.
     */
    public PromptScreen(BasePage parent) {
        super(parent);
        //提示页边框区域
        int x = BasePage.screenWidth / 12;
        int y = BasePage.screenHeight / 6;
        int right = BasePage.screenWidth - x;
        int bottom = BasePage.screenHeight - BasePage.barHeight - BasePage.barHeight / 3;
        // With a 240x320 screen and barHeight 24 the box is left 20, top 53, right 220, bottom 288
        // (320-24-8).
        this.bounds.setBounds(x, y, right, bottom);
        // 可显示的行数
        this.visibleRows = (this.bounds.height() + 1 - 2 * BasePage.barHeight - this.footerHeight2) / BasePage.barHeight;
        try {
            this.tileImage = ImageUtil.createShadowImage(BasePage.screenWidth, BasePage.barHeight, 0x3F3F3F, 0x95000000);
            this.titleImage = ImageUtil.createButtonImage(this.bounds.width() + 1, BasePage.barHeight - 1, 0x05);
        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps the message, counts and labels the buttons, maps each button to a command code, lays
     * them out, and in mode 1 starts the back timer. Null or empty captions are left out.
     */
    protected final void show(String sb, String left, String right, int mode) {
        this.mode = mode;
        //提示内容区域
        this.fixedWidth = this.bounds.width() - ScrollBar.thumbWidth - 3;
        // wrapText reads fixedWidth as its wrap width, so it is set to the content width (box
        // minus scroll thumb and 3 pixels) just for this call and reset to 0 afterwards.
        this.wrapText(sb, this.items);
        this.fixedWidth = 0;
        this.itemCount = this.items.size();
        // Sizes the side scroll panel for the current offset, the total line count and the visible
        // rows.
        this.updateSideMenuWidth(this.scrollOffset, this.itemCount, this.visibleRows);
        if (left != null && left.length() > 0) {
            buttonCount++;
        }
        if (right != null && right.length() > 0) {
            buttonCount++;
        }
        // Mode 6 always gets a third button, captioned in slot 2 after the left and right
        // captions.
        if (this.mode == 6) {
            buttonCount++;
        }
        labels = new String[buttonCount];
        int j = 0;
        if (left != null && left.length() > 0) {
            labels[j++] = left;
        }
        if (right != null && right.length() > 0) {
            labels[j] = right;
        }
        if (this.mode == 6) {
            labels[2] = "取消";
        }
        // Commands by count: one button sends codeMinus6, two send codeMinus6 and codeMinus7, and
        // three send codeMinus6, 1000 and codeMinus7. So in mode 6 the right caption opens the
        // login screen and the third button sends codeMinus7.
        if (this.buttonCount < 2) {
            buttonCommands = new int[1];
            buttonCommands[0] = ChartUtils.codeMinus6;
        } else if (this.buttonCount == 2) {
            buttonCommands = new int[2];
            buttonCommands[0] = ChartUtils.codeMinus6;
            buttonCommands[1] = ChartUtils.codeMinus7;
        } else if (this.buttonCount == 3) {
            buttonCommands = new int[3];
            buttonCommands[0] = ChartUtils.codeMinus6;
            buttonCommands[1] = 1000;
            buttonCommands[2] = ChartUtils.codeMinus7;
        }
        // Builds the buttons now that the captions and commands exist.
        this.onTick();
        if (this.mode == 1) {
            this.worker2 = new BackKeyTimer(this);
            this.worker2.start();
        }
    }

    /**
     * Places the side scroll panel as a thumb-wide strip at the right edge, between the title bar
     * and the button row. While the panel is open, the clip is narrowed to stop at the panel's
     * left edge.
     */
    public final void relayout() {
        //侧边栏区域
        sidePanel.bounds.setBounds(this.bounds.right - ScrollBar.thumbWidth - 1, this.bounds.top + BasePage.barHeight + 1,
                this.bounds.right - 1, this.bounds.bottom - BasePage.barHeight - 1 - this.footerHeight2);
        sidePanel.layout();
        clipRect.setBounds(0, 0, BasePage.screenWidth, BasePage.screenHeight);
        if (this.sideOpen) {
            clipRect.right = sidePanel.bounds.left - 1;
        } else {
            clipRect.right = BasePage.screenWidth;
        }
    }

    /**
     * Central input handler; pointer clicks and select-key activation also feed into it, and every
     * path ends in a repaint.
     */
    public final void onKey(int key) {
        if (key == ChartUtils.codeMinus6) {
            switch (this.mode) {
                case 1:
                    // Mode 1 interrupts a running back timer before opening the name dialog.
                    if (this.worker2.isAlive()) {
                        this.worker2.interrupt();
                    }
                    this.worker2 = null;
                    MainCanvas.instance.openNameDialog();
                    break;
                case 2:
                    StockMlet.exitApp();
                    break;
                case 3:
                    this.handleAction(key);
                    break;
                // Mode 4 sends the registration SMS on a background thread. It then replaces this
                // prompt with a mode-5 notice on the same parent, whose left button later opens
                // the login screen.
                case 4: {
                    new SmsSender(this, ChartUtils.apiKeyValue, "A").start();
                    PromptScreen prompt = new PromptScreen(this.parent);
                    prompt.show("请您稍等注册返回短信，注册成功后，您将收到注册手机号对应的密码；请按照接收到的密码和您的手机号及时登录，谢谢您的注册。",
                            "确定", "", 5);
                    prompt.title = "注册提示";
                    MainCanvas.instance.setScreen(prompt);
                    break;
                }
                case 5: {
                    LoginScreen login = new LoginScreen(null, 0);
                    MainCanvas.instance.setScreen(login);
                    break;
                }
                // Mode 6 opens the mode-4 registration prompt, whose left button sends the SMS.
                case 6: {
                    PromptScreen prompt = new PromptScreen(this.parent);
                    prompt.show("注册方法1：\n点击注册按钮，系统将自动发送一条短信注册。\n注册方法2：\n请用手机编辑短信内容A发送到" +
                            ChartUtils.apiKeyValue + "注册。\n以上两种注册方式不收取服务费,只收取基本通信费，由移动或联通收取；注册" +
                            "成功后您将收到注册手机号对应密码的短信。", "注册", "返回", 4);
                    prompt.title = "软件注册";
                    MainCanvas.instance.setScreen(prompt);
                    break;
                }
                // Mode 7 hands the key to the canvas's NewsPage loader.
                case 7: {
                    NewsPage newsPage = MainCanvas.instance.loader;
                    newsPage.handleKeyAction(key);
                    break;
                }
                // Mode 8 needs the parent to be a RechargeScreen; it clears the parent's waiting
                // flag and input mode before leaving.
                case 8:
                    this.parent.waiting = false;
                    ((RechargeScreen) this.parent).inputMode = 0;
                    MainCanvas.instance.openNameDialog();
                    break;
                case 9:
                    MainCanvas.instance.openNameDialog();
                    break;
            }
        } else if (key == ChartUtils.codeMinus7) {
            switch (this.mode) {
                case 2:
                case 4:
                    MainCanvas.instance.openNameDialog();
                    break;
                case 3:
                    this.handleAction(key);
                    break;
                case 6:
                    if (!ChartUtils.enabled) {
                        StockMlet.exitApp();
                    } else {
                        MainCanvas.instance.openNameDialog();
                    }
                    break;
                case 7:
                    NewsPage newsPage = MainCanvas.instance.loader;
                    newsPage.handleKeyAction(key);
                    break;
                case 8:
                    ((RechargeScreen) this.parent).inputMode = 0;
                    MainCanvas.instance.openNameDialog();
                    break;
            }
        } else if (key == 1000) {
            LoginScreen login = new LoginScreen(null, 0);
            MainCanvas.instance.setScreen(login);
        } else if (key == ChartUtils.codeMinus5) {
            if (this.buttonCount == 1) {
                this.onKey(this.buttons[0].code);
            } else {
                boolean found = false;
                for (int i = 0; i < this.buttonCount; i++) {
                    if (this.buttons[i].status == 1) {
                        this.onKey(this.buttons[i].code);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.onKey(this.buttons[0].code);
                }
            }
        } else if (key == ChartUtils.codeMinus3) {
            this.buttons[this.focusIndex].status = 0;
            if (this.focusIndex > 0) {
                this.focusIndex--;
            }
            this.buttons[this.focusIndex].status = 1;
        } else if (key == ChartUtils.codeMinus4) {
            this.buttons[this.focusIndex].status = 0;
            if (this.focusIndex < this.buttonCount - 1) {
                this.focusIndex++;
            }
            this.buttons[this.focusIndex].status = 1;
        } else if ((key == ChartUtils.codeMinus2 || key == ChartUtils.codeMinus1) && this.itemCount > this.visibleRows) {
            int prevOffset = this.scrollOffset;
            if (key == ChartUtils.codeMinus1) {
                if (this.scrollOffset > 0) {
                    this.scrollOffset--;
                }
            } else {
                int maxOffset = this.itemCount - this.visibleRows;
                if (this.scrollOffset < maxOffset) {
                    this.scrollOffset++;
                }
            }
            if (prevOffset != this.scrollOffset && this.sideOpen) {
                sidePanel.setPosition(this.scrollOffset);
            }
        }
        MainCanvas.instance.repaintList();
    }

    /**
     * Jumps to the given first-line offset, repainting only when it actually changes.
     */
    protected final void onSelect(int offset) {
        if (this.scrollOffset != offset) {
            this.scrollOffset = offset;
            MainCanvas.instance.repaintList();
        }
    }

    /**
     * Draws the parent page first so the box overlays it. Then come, in order, the dimming strips,
     * box, border, title, visible lines, scroll panel and buttons.
     */
    public final void paint(Graphics g) {
        if (this.parent != null) {
            this.parent.paint(g);
        }
        if (this.tileImage != null) {
            // Tiles strips of barHeight, rounding up so a partial last strip covers the bottom: a
            // 320-pixel canvas with barHeight 24 takes 13 full strips (312) plus one, 14 in all.
            int screenHeight = MainCanvas.instance.getHeight();
            int steps = screenHeight / BasePage.barHeight;
            if (steps * BasePage.barHeight < screenHeight) {
                steps++;
            }
            for (int i = 0; i < steps; i++) {
                // 0x14 is Graphics.TOP | Graphics.LEFT, the anchor used for every image and string
                // here.
                g.drawImage(this.tileImage, 0, i * BasePage.barHeight, 0x14);
            }
        }
        g.setColor(0);
        g.fillRect(this.bounds.left, this.bounds.top, this.bounds.width() + 1, this.bounds.height() + 1);
        g.setFont(ChartUtils.font);
        g.drawImage(this.titleImage, this.bounds.left, this.bounds.top + 1, 0x14);
        if (BasePage.bgImage != null) {
            g.drawImage(BasePage.bgImage, this.bounds.left + 2, this.bounds.top + 2, 0x14);
        }
        g.setColor(0xB39769);
        // Draws four outlines, each one pixel further out; the inner three use packRgb(96, 7, 3)
        // and the outermost the light 0xD2C3BE.
        for (int shadow = 0; shadow < 4; shadow++) {
            int shadowColor = ChartUtils.packRgb(96, 7, 3);
            Rect drawRect = new Rect();
            // 边框绘制
            drawRect.setBounds(this.bounds.left - shadow,
                    this.bounds.top + 1 - shadow,
                    this.bounds.right + 1 + shadow,
                    this.bounds.bottom + shadow);
            if (shadow >= 3) {
                shadowColor = 0xD2C3BE;
            }
            ChartUtils.drawBorderLines(g, drawRect, shadowColor, 8, 8);
        }
        g.setColor(ChartUtils.yellowColor);
        //居中显示
        int titleWidth = ChartUtils.font.stringWidth(this.title);
        // Centers the title horizontally: a 200-wide box and a 60-pixel title put it 70 pixels
        // from the left edge.
        g.drawString(this.title,
                this.bounds.left + ((this.bounds.width() - titleWidth) / 2),
                this.bounds.top + ChartUtils.scaleB, 0x14);
        g.setColor(ChartUtils.whiteColor);
        int x = this.bounds.left + 4;
        int y = this.bounds.top + BasePage.barHeight;
        // Shorter text is pushed down by whole rows to sit mid-box: 3 lines in 7 rows start 2 rows
        // lower.
        if (this.itemCount < this.visibleRows) {
            y += ((this.visibleRows - this.itemCount) / 2) * BasePage.barHeight;
        }
        // A single line is centered horizontally instead of starting 4 pixels in.
        if (this.itemCount == 1) {
            String noticeText = (String) this.items.elementAt(0);
            x = this.bounds.left + 1 + ((this.bounds.width() - ChartUtils.font.stringWidth(noticeText)) >> 1);
        }

        // Draws at most visibleRows lines starting at scrollOffset, stopping after the last line.
        for (int i = 0; i < this.visibleRows; i++) {
            int lineIndex = this.scrollOffset + i;
            if (lineIndex >= this.itemCount) {
                break;
            }
            String line = (String) this.items.elementAt(lineIndex);
            boolean highlight = false;
            if (this.mode == 4 && (lineIndex == this.highlightStart || lineIndex == this.highlightEnd)) {
                highlight = true;
            } else if (this.mode == 7 && lineIndex >= this.highlightStart && lineIndex <= this.highlightEnd) {
                highlight = true;
            }
            if (highlight) {
                g.setColor(this.highlightColor);
            } else {
                g.setColor(ChartUtils.whiteColor);
            }
            g.drawString(line, x, y, 0x14);
            y += BasePage.barHeight;
        }
        if (this.sideOpen) {
            sidePanel.paint(g);
        }
        // Buttons are painted last so they sit above the text.
        for (int i = 0; i < this.buttonCount; i++) {
            this.buttons[i].onPaint(g);
        }
    }

    /**
     * A press inside the open side panel goes to the panel. Otherwise the button under the pointer
     * gets status 1 and all others are cleared; focusIndex is left as it was, so arrow keys
     * continue from the last keyboard focus.
     */
    protected final void onPointerPressed(int x, int y) {
        if (this.sideOpen && sidePanel.bounds.contains(x, y)) {
            sidePanel.onPress(x, y);
        } else {
            for (int i = 0; i < this.buttonCount; i++) {
                if (this.buttons[i].containsPoint(x, y)) {
                    this.buttons[i].status = 1;
                } else {
                    this.buttons[i].status = 0;
                }
            }
            MainCanvas.instance.repaintList();
        }
    }

    /**
     * A release ends a side panel drag when one is in progress or the release is over the panel.
     * Otherwise the button under the pointer fires its code through onKey; a release outside every
     * button clears all marks and fires nothing.
     */
    protected final void onPointerClick(int x, int y) {
        if (this.sideOpen && (sidePanel.isPressed() || sidePanel.bounds.contains(x, y))) {
            sidePanel.onRelease();
        } else {
            boolean acted = false;
            for (int i = 0; i < this.buttonCount; i++) {
                if (this.buttons[i].containsPoint(x, y)) {
                    this.buttons[i].status = 1;
                    this.pendingCommand = this.buttons[i].code;
                    acted = true;
                } else {
                    this.buttons[i].status = 0;
                }
            }
            if (acted) {
                this.onKey(this.pendingCommand);
            }
            MainCanvas.instance.repaintList();
        }
    }

    /**
     * Lays out the buttons in one row. Their width is the widest caption but at least a third of
     * the box, and the leftover width is split into buttonCount+1 equal gaps. For a 200-wide box
     * with two 40-pixel captions, width is 66 and gap (200-132)/3 = 22, so the buttons start at
     * left+22 and left+110.
     */
    protected final void onTick() {
        this.buttonWidth = 0;
        int i = 0;
        // Measures every caption first; once all are measured, the branch below builds the buttons
        // and returns.
        while (true) {
            if (i >= this.buttonCount) {
                int compactWidth = this.bounds.width() / 3;
                this.buttonWidth = this.buttonWidth >= compactWidth ? this.buttonWidth : compactWidth;
                this.buttonGap = (this.bounds.width() - this.buttonWidth * this.buttonCount) / (1 + this.buttonCount);
                int currentX = this.bounds.left;
                // The button row sits barHeight plus 2 pixels plus the footer padding above the
                // box bottom.
                int currentY = this.bounds.bottom - BasePage.barHeight - 2 - this.footerHeight2;
                int currentH = BasePage.barHeight;
                this.buttons = new MenuItem[this.buttonCount];
                for (int j = 0; j < this.buttonCount; j++) {
                    this.buttons[j] = new MenuItem(null, this.labels[j], this.buttonCommands[j], 0, 0);
                    currentX += this.buttonGap;
                    this.buttons[j].setBounds(currentX, currentY, this.buttonWidth, currentH);
                    currentX += this.buttonWidth;
                }
                // One up and one down image are shared by all buttons, since every button has the
                // same size.
                Image up = ImageUtil.createButtonImage(this.buttonWidth, currentH, 0);
                Image down = ImageUtil.createButtonImage(this.buttonWidth, currentH, 1);
                for (int m = 0; m < this.buttonCount; m++) {
                    this.buttons[m].normalImage = up;
                    this.buttons[m].hoverImage = down;
                }
                // The first button starts focused, matching focusIndex 0.
                this.buttons[0].status = 1;
                return;
            }
            int textWidth = ChartUtils.font.stringWidth(this.labels[i]);
            this.buttonWidth = this.buttonWidth >= textWidth ? this.buttonWidth : textWidth;
            i++;
        }
    }

    /**
     * Mode 3 dispatch chosen by pendingAction; 0x23 is the '#' key code. From onKey it only
     * receives codeMinus6 or codeMinus7. It returns false only when a dial action has no number;
     * every other path returns true.
     */
    private boolean handleAction(int key) {
        switch (this.pendingAction) {
            case 0:
                if (key == ChartUtils.codeMinus6 || key == ChartUtils.codeMinus7 || key == 0x23 || key == ChartUtils.codeMinus5) {
                    MainCanvas.instance.goBack();
                    break;
                }
                break;
            // Action 1: confirm opens the registration prompt over this one with its method lines
            // in yellow; back or '#' opens the name dialog.
            case 1:
                if (key == ChartUtils.codeMinus6 || key == ChartUtils.codeMinus5) {
                    PromptScreen prompt = new PromptScreen(this);
                    prompt.show("注册方法1：\n点击注册按钮，系统将自动发送一条短信注册。\n注册方法2：\n请用手机编辑短信内容A发送到" +
                            ChartUtils.apiKeyValue + "注册。\n以上两种注册方式不收取服务费,只收取基本通信费，由移动或联通收取；注册" +
                            "成功后您将收到注册手机号对应密码的短信。", "注册", "返回", 4);
                    prompt.title = "软件注册";
                    prompt.highlightMatches("注册方法", ChartUtils.yellowColor);
                    MainCanvas.instance.setScreen(prompt);
                } else if (key == ChartUtils.codeMinus7 || key == 0x23) {
                    MainCanvas.instance.openNameDialog();
                    break;
                }
                break;
            case 2:
                if (key == ChartUtils.codeMinus6 || key == ChartUtils.codeMinus5) {
                    MainCanvas.instance.setScreen(new RecommendScreen(this));
                } else if (key == ChartUtils.codeMinus7 || key == 0x23) {
                    MainCanvas.instance.goBack();
                    break;
                }
                break;
            // Actions 3 to 5 dial phoneNumber through platformRequest and then go back; if the
            // platform throws ConnectionNotFoundException the prompt stays open.
            case 3:
            case 4:
            case 5:
                if (key == ChartUtils.codeMinus6 || key == ChartUtils.codeMinus5) {
                    if (this.phoneNumber != null && this.phoneNumber.length() > 0) {
                        String telUrl = new StringBuffer().append("tel:").append(this.phoneNumber).toString();
                        try {
                            if (StockMlet.instance != null) {
                                StockMlet.instance.platformRequest(telUrl);
                            }
                            MainCanvas.instance.goBack();
                        } catch (ConnectionNotFoundException ignored) {
                        }
                    } else {
                        return false;
                    }
                } else if (key == ChartUtils.codeMinus7 || key == 0x23) {
                    MainCanvas.instance.goBack();
                    break;
                }
                break;
            // Action 6 ignores every key. Any other value, including the default -1, goes back on
            // any of the four keys.
            case 6:
                break;
            default:
                if (key == ChartUtils.codeMinus6 || key == ChartUtils.codeMinus5
                        || key == ChartUtils.codeMinus7 || key == 0x23) {
                    MainCanvas.instance.goBack();
                }
                break;
        }
        return true;
    }

    /**
     * Configures handleAction: action picks the case, and number is what cases 3 to 5 dial.
     */
    protected final void setPendingAction(int action, String number) {
        this.pendingAction = action;
        this.phoneNumber = number;
    }

    /**
     * Marks lines to recolor; it reads items and mode, so it must follow show. In mode 4 the first
     * line containing keyword becomes highlightStart and the next becomes highlightEnd, so two
     * matches are both colored; a later match overwrites highlightEnd. In mode 7 the keyword is
     * wrapped on its own and that many leading lines are highlighted, e.g. 0..1 when it wraps to
     * two lines.
     */
    protected final void highlightMatches(String keyword, int color) {
        if (keyword != null && keyword.length() > 0) {
            String item;
            if (this.mode == 4) {
                int length = this.items.size();
                for (int i = 0; i < length; i++) {
                    item = (String) this.items.elementAt(i);
                    if (item.indexOf(keyword) != -1) {
                        if (this.highlightStart == -1) {
                            this.highlightStart = i;
                        } else {
                            this.highlightEnd = i;
                        }
                    }
                    this.highlightColor = color;
                }
            } else if (this.mode == 7) {
                Vector highlight = new Vector();
                this.fixedWidth = this.bounds.width() - ScrollBar.thumbWidth;
                this.wrapText(keyword, highlight);
                this.fixedWidth = 0;
                this.highlightStart = 0;
                this.highlightEnd = highlight.size() - 1;
                this.highlightColor = color;
            }
        }
    }
}
