/*
 * Builds a stock-picking screen with a row of three entries across the top and five condition
 * buttons stacked below, and moves focus between them by key or touch. The mode field records
 * where key focus sits: 0 is the top row, 1 the condition buttons, 2 the menu served by
 * handleCommand, and 3 the highlighted list view served by handleMenuCommand. handleKeyAction and
 * the touch handlers move focus between these areas. A button's status is set to 1 when it takes
 * the highlight and back to 0 when it loses it. Picking a condition calls openStockDialog, which
 * shows a StockListScreen for it and records its index for buildMenu. Picking a top entry goes
 * through dispatchCommand to the model screen.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StockPickMenuA extends ItemListScreen {

   
    /**
     * Holds the index, 0 to 4, of the condition last opened by openStockDialog, or -1 before any
     * has been opened; buildMenu reports it.
     */
    private int pickedIndex  = -1;

    public StockPickMenuA (BasePage parent, String title, short flags) {
        // The flags argument is not forwarded; the superclass receives the fixed value 300 in its
        // place.
        super(parent, title, (short) 300);
        // Rows per page are the screen height in bar heights, less three. For example, a 320-pixel
        // screen with 20-pixel bars gives 320 / 20 - 3 = 13.
        pageSize2 = screenHeight / barHeight - 3;
        listView.title = "";
        rowOffset = 2;
        setMenuItem(0, okKey);
        setMenuItem(5, backKey);


        // 顶部三个选股入口
        MenuItem[] items2 = new MenuItem[] {
            new MenuItem(null, "\u7279\u8272\u9009\u80a1", 1290, 0, 1),
            new MenuItem(null, "\u5f62\u6001\u9009\u80a1", 1291, 0, 1),
            new MenuItem(null, "\u5f02\u52a8\u9009\u80a1", 1292, 0, 1)
        };

        topBar = new ListContainer(null);
        for (int i2 = 0; i2 < items2.length; i2++)
            topBar.addChild(items2[i2]);

        // The top row starts one bar height down, spans the full width and is one bar tall,
        // leaving the first bar height above it free.
        topBar.setBounds(0, barHeight, screenWidth, barHeight);
        topBar.onCreate();

        // Sizes are read only after the bar has been bounded and created, and are one pixel
        // smaller than the first entry. A single set of three images, sized from that first entry,
        // is shared by all three entries.
        int btnW = items2[0].bounds.width() - 1;
        int btnH = items2[0].bounds.height() - 1;
        Image normalBg = ImageUtil.createButtonImage(btnW, btnH, 0);
        Image selectedBg = ImageUtil.createButtonImage(btnW, btnH, 6);
        Image pressedBg = ImageUtil.createButtonImage(btnW, btnH, 1);
        for (int i2 = 0; i2 < items2.length; i2++) {
            items2[i2].normalImage = normalBg;
            items2[i2].hoverImage = selectedBg;
            items2[i2].pressedImage = pressedBg;
        }

        // Selects the second entry added, code 1291, which dispatchCommand leaves without
        // switching screens.
        topBar.select(1);
        // 五个选股条件按钮，纵向排列
        String okLabel = "\u6309\u94ae\u56db\u4e2a";
        // okLabel is only measured, never drawn; its width plus 6 pixels sets the text part of
        // each button's width.
        int tw2 = Strings.textWidth(okLabel, 0) + 6;
        // Worked example with a 240-pixel screen, 20-pixel bars and tw2 of 60: vGap = 10, btnX =
        // (240 - 60) / 4 = 45, the first button's top dropY = 10 + 40 = 50, and btnW3 = 60 + 90 =
        // 150.
        int vGap = barHeight / 2;
        int btnX = (screenWidth - tw2) / 4;
        int dropY = vGap + (barHeight << 1);
        // Each condition's code, 20 to 24, is what onTouchUp passes to openStockDialog, so these
        // codes must stay among the cases that method handles.
        this.items3 = new MenuItem[] {
            new MenuItem(null, "\u80a1\u4ef7\u9636\u6bb5\u521b\u65b0\u9ad8", 20, 0, 1),
            new MenuItem(null, "MACD\u91d1\u53c9", 21, 0, 1),
            new MenuItem(null, "\u80fd\u91cf\u5de8\u53d8", 22, 0, 1),
            new MenuItem(null, "\u6df1\u8dcc\u56de\u5f39", 23, 0, 1),
            new MenuItem(null, "\u5c0f\u6b65\u4e0a\u626c", 24, 0, 1)
        };
        int btnW3 = tw2 + btnX * 2;
        // Buttons stack one bar tall with vGap between them. In the example above their tops fall
        // at 50, 80, 110, 140 and 170.
        for (int i4 = 0; i4 < this.items3.length; i4++) {
            this.items3[i4].setBounds(btnX, dropY, btnW3, barHeight);
            dropY += barHeight + vGap;
        }
        int db1W = this.items3[0].bounds.width();
        int db1H = this.items3[0].bounds.height();
        // All five buttons share one width and height, so a single image set sized from the first
        // button serves every one of them.
        Image normalBg3 = ImageUtil.createButtonImage(db1W, db1H, 0);
        Image selectedBg3 = ImageUtil.createButtonImage(db1W, db1H, 6);
        Image pressedBg3 = ImageUtil.createButtonImage(db1W, db1H, 1);
        for (int i6 = 0; i6 < this.items3.length; i6++) {
            this.items3[i6].normalImage = normalBg3;
            this.items3[i6].hoverImage = selectedBg3;
            this.items3[i6].pressedImage = pressedBg3;
        }
    }

    public final void relayout() {
        super.relayout();
        // The side panel runs down the right edge, one scroll-bar thumb wide, from just under the
        // top row to one bar above the bottom.
        sidePanel.bounds.setBounds(screenWidth - ScrollBar.thumbWidth - 1,
                      2 * barHeight + 1, screenWidth - 1,
                      screenHeight - barHeight - 1);
        sidePanel.layout();
        clipRect.set(0, 0, screenWidth, screenHeight);
        // With the side panel open, the clip's right edge stops one pixel left of the panel, so
        // the content area ends before it.
        if (sideOpen)
            clipRect.right = sidePanel.bounds.left - 1;
        else
            clipRect.right = screenWidth;
    }

    public final short getState() {
        // Reports 0 whatever mode or selection is current.
        return (short)0;
    }

    protected final void paintContent(Graphics g) {
        // Draws the five buttons first and the top row last, so the row is painted over anything
        // that overlaps it.
        for (int i = 0; i < items3.length; i++)
            items3[i].onPaint(g);
        topBar.onPaint(g);
    }

    public final int buildMenu() {
        // Gives 0 both before any condition is opened and after the first one is, since -1 falls
        // back to 0.
        if (this.pickedIndex != -1)
            return this.pickedIndex;
        return 0;
    }

    protected final void handleKeyAction(int key) {
        // In mode 0 the top row sees the key first. If the row consumes it, codeMinus5 dispatches
        // the code of the focused entry, and any other consumed key only repaints.
        if (mode == 0) {
            if (topBar.handleKey(key)) {
                if (key == Strings.codeMinus5) {
                    selectedIndex = topBar.findFocusedSize();
                    dispatchCommand(selectedIndex);
                } else {
                    MainCanvas.instance.repaintList();
                }
                return;
            }



            // If the row does not consume codeMinus2, focus moves down to the first condition
            // button, which is highlighted at once.
            if (key == Strings.codeMinus2) {
                topBar.setStatus((short)0);
                mode = 1;
                selected = 0;
                items3[selected].status = 1;
                listView.highlighted = false;
                if (sideOpen)
                    sidePanel.scrollTo(selected);
                MainCanvas.instance.repaintList();
                return;
            }
            // If the row does not consume codeMinus1, focus passes to the list view as mode 3, and
            // the row's status is cleared first.
            if (key == Strings.codeMinus1) {
                topBar.setStatus((short)0);
                mode = 3;
                listView.highlighted = true;
                MainCanvas.instance.repaintList();
                return;
            }
        }

        boolean handled = false;
        // In mode 1, codeMinus1 and codeMinus2 move selected by one. codeMinus3 and codeMinus4
        // pass the test but change nothing here and leave handled false, so they reach
        // super.handleKeyAction.
        if (mode == 1) {
            if (key == Strings.codeMinus1 || key == Strings.codeMinus2
                    || key == Strings.codeMinus3 || key == Strings.codeMinus4) {
                int prevSel = selected;
                if (key == Strings.codeMinus1) {
                    selected--;
                    // Stepping back from button 0 clears its highlight, resets scrollTop and hands
                    // focus to the top row as mode 0.
                    if (selected < 0) {
                        selected = 0;
                        items3[selected].status = 0;
                        scrollTop = 0;
                        mode = 0;
                        topBar.setStatus((short)1);
                    } else {
                        items3[selected + 1].status = 0;
                        items3[selected].status = 1;
                    }
                    handled = true;
                } else if (key == Strings.codeMinus2) {
                    selected++;
                    // Stepping on from button 4 takes selected to 5, which is clamped back to 4.
                    // The button is cleared and focus goes to the menu as mode 2; onCancel is what
                    // puts it back on button 4.
                    if (selected > 4) {
                        selected = 4;
                        items3[selected].status = 0;
                        mode = 2;
                        menu.setStatus((short)1);
                    } else {
                        if (selected != 0)
                            items3[selected - 1].status = 0;
                        items3[selected].status = 1;
                    }
                    handled = true;
                }
                // Runs only when selected differs from its value before the key. This is not the
                // case when a step past either end is clamped.
                if (prevSel != selected) {
                    if (sideOpen)
                        sidePanel.scrollTo(selected);
                    MainCanvas.instance.repaintList();
                }
            } else if (key == Strings.codeMinus5 && (selected == 0
                                                         || selected == 1
                                                         || selected == 2
                                                         || selected == 3
                                                         || selected == 4)) {
                // Button n opens condition 20 + n; for example, selected 3 opens 23.
                if (selected == 0)
                    openStockDialog(20);
                else if (selected == 1)
                    openStockDialog(21);
                else if (selected == 2)
                    openStockDialog(22);
                else if (selected == 3)
                    openStockDialog(23);
                else
                    openStockDialog(24);
                handled = true;
            }
        }

        // Keys still unhandled go first to the menu in mode 2 or to the list view in mode 3. If
        // neither takes them, codeMinus6 opens the selected condition only in mode 1 and is
        // otherwise dropped. Any other key goes to the superclass.
        if (!handled) {
            if (mode == 2 && handleCommand(key))
                return;
            if (mode == 3 && handleMenuCommand(key))
                return;
            if (key == Strings.codeMinus6) {
                if (mode == 1 && (selected == 0
                                          || selected == 1
                                          || selected == 2
                                          || selected == 3
                                          || selected == 4)) {
                    if (selected == 0)
                        openStockDialog(20);
                    else if (selected == 1)
                        openStockDialog(21);
                    else if (selected == 2)
                        openStockDialog(22);
                    else if (selected == 3)
                        openStockDialog(23);
                    else
                        openStockDialog(24);
                    return;
                }
            } else {
                super.handleKeyAction(key);
            }
        }
    }

    protected final void onBeforeSwitch() {
        // Moves focus to the menu without touching any button status.
        mode = 2;
    }

    protected final void onCancel() {
        // Returns focus from the menu to the last button, index 4, and highlights it. This mirrors
        // the exit taken by stepping past button 4.
        mode = 1;
        menu.setStatus((short)0);
        selected = 4;
        items3[selected].status = 1;
        if (sideOpen)
            sidePanel.scrollTo(selected);
    }

    protected final void resetMenuSelection() {
        // Hands focus to the highlighted list view and clears the menu's status.
        mode = 3;
        menu.setStatus((short)0);
        listView.highlighted = true;
    }

    protected final void onLeftKey() {
        // Hands focus to the top row and removes the list view highlight.
        mode = 0;
        listView.highlighted = false;
        topBar.setStatus((short)1);
    }

    protected final void onRightKey() {
        // Hands focus to the menu and removes the list view highlight.
        mode = 2;
        menu.setStatus((short)1);
        listView.highlighted = false;
    }

    protected final boolean onTouchDown(int x, int y) {
        boolean handled = false;
        // A press on the top row only moves focus to mode 0; the entry is acted on at release in
        // onTouchUp.
        if (topBar.handlePress(x, y)) {
            mode = 0;
            MainCanvas.instance.repaintList();
            return true;
        }
        // A press on a button moves the touch highlight from lastIndex to that button without
        // opening it or changing mode. lastIndex is kept apart from the key-driven selected.
        for (int i = 0; i < 5; i++) {
            if (handled = items3[i].bounds.contains(x, y)) {
                items3[lastIndex].status = 0;
                lastIndex = i;
                items3[lastIndex].status = 1;
                break;
            }
        }
        if (handled)
            MainCanvas.instance.repaintList();
        else
            MainCanvas.instance.repaintList();
        // Returns true only when a button was hit; a repaint is requested in both cases.
        return handled;
    }

    protected final boolean onTouchUp(int x, int y) {
        // A release on the top row dispatches the focused entry's code, as codeMinus5 does in mode
        // 0.
        if (topBar.handleRelease(x, y)) {
            selectedIndex = topBar.findFocusedSize();
            dispatchCommand(selectedIndex);
            MainCanvas.instance.repaintList();
            return true;
        }
        boolean handled = false;
        for (int i = 0; i < 5; i++) {
            // A release on a button opens its condition straight from its code, whether or not the
            // press landed on the same button.
            if (handled = items3[i].bounds.contains(x, y)) {
                items3[lastIndex].status = 0;
                lastIndex = i;
                items3[lastIndex].status = 1;
                openStockDialog(items3[lastIndex].code);
                break;
            }
        }
        if (!handled)
            return false;
        MainCanvas.instance.repaintList();
        return handled;
    }

    // 打开所选条件的选股结果页，并记住所选序号
    private void openStockDialog(int option) {
        StockListScreen dialog;
        BasePage dialogScreen;
        // Each case passes 25 as the second argument and the condition's index, option - 20, as
        // the last; for example, option 22 passes 2. An option outside 20 to 24 opens nothing and
        // leaves pickedIndex as it was.
        switch (option) {
            case 20:
                dialog = new StockListScreen(this, (short)25,
                                                    "\u80a1\u7968\u540d\u79f0",
                                                    (short)-2, 
													1, 0, 0);
                dialogScreen = dialog;
                // prepare runs first, so the busy, retry and waiting values set after it override
                // whatever it leaves. The screen is shown last, once these and pickedIndex are in
                // place.
                dialog.prepare();
                dialogScreen.busy = false;
                dialogScreen.retry = true;
                this.pickedIndex = 0;
                dialogScreen.waiting = false;
                MainCanvas.instance.setScreen(dialogScreen);
                break;
            case 21:
                dialog = new StockListScreen(this, (short)25,
                                                    "\u80a1\u7968\u540d\u79f0",
                                                    (short)-2, 
													1, 0, 1);
                dialogScreen = dialog;
                dialog.prepare();
                dialogScreen.busy = false;
                dialogScreen.retry = true;
                this.pickedIndex = 1;
                dialogScreen.waiting = false;
                MainCanvas.instance.setScreen(dialogScreen);
                break;
            case 22:
                dialog = new StockListScreen(this, (short)25,
                                                    "\u80a1\u7968\u540d\u79f0",
                                                    (short)-2, 
													1, 0, 2);
                dialogScreen = dialog;
                dialog.prepare();
                dialogScreen.busy = false;
                dialogScreen.retry = true;
                this.pickedIndex = 2;
                dialogScreen.waiting = false;
                MainCanvas.instance.setScreen(dialogScreen);
                break;
            case 23:
                dialog = new StockListScreen(this, (short)25,
                                                    "\u80a1\u7968\u540d\u79f0",
                                                    (short)-2, 
													1, 0, 3);
                dialogScreen = dialog;
                dialog.prepare();
                dialogScreen.busy = false;
                dialogScreen.retry = true;
                this.pickedIndex = 3;
                dialogScreen.waiting = false;
                MainCanvas.instance.setScreen(dialogScreen);
                break;
            case 24:
                dialog = new StockListScreen(this, (short)25,
                                                    "\u80a1\u7968\u540d\u79f0",
                                                    (short)-2, 
													1, 0, 4);
                dialogScreen = dialog;
                dialog.prepare();
                dialogScreen.busy = false;
                dialogScreen.retry = true;
                this.pickedIndex = 4;
                dialogScreen.waiting = false;
                MainCanvas.instance.setScreen(dialogScreen);
                break;
        }
    }

    private static void dispatchCommand(int code) {
        // Codes outside 1290 to 1292 return at once. For 1290 and 1292 the model is made the
        // current screen before it is told to navigate to a fixed target; 1291 changes nothing.
        if (code < 1290 || code > 1292)
            return;
        switch (code) {
            case 1290:
                MainCanvas app2 = MainCanvas.instance;
                app2.setScreen(app2.model);
                app2.model.navigate(14619);
                break;
            case 1291:
                break;
            case 1292:
                MainCanvas app = MainCanvas.instance;
                app.setScreen(app.model);
                app.model.navigate(14626);
                break;
            default:
        }
    }
    /**
     * Index of the button last hit by touch. It starts at 0, so the first tap clears button 0's
     * status before highlighting its own.
     */
    private int lastIndex = 0;
    /**
     * The five condition buttons read by painting, key and touch handling; the array stays null
     * until the constructor fills it.
     */
    private MenuItem[] items3 = null;
}
