/*
 * Drives a watchlist editing screen whose pageType selects one network exchange: removing or
 * adding a code, uploading a whole code list, searching by typed text, or downloading the server
 * watchlist. The constructors set pageType, mode and step. setMode then picks the soft-key labels,
 * the input box and the wrapped text from messages[step]. Key and touch handlers move a cursor
 * over search results and call commitSelection, which either starts a search or adds the chosen
 * stock to the parent StockListScreen. writeTo, getKind and getState describe the outgoing request
 * for the current pageType, and readFrom routes the reply to a loader and then resets pageType to
 * 0.
 */
package app.stock;

import cn.galvizo.StockMlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WatchlistEditor extends Screen {
    /**
     * Screen state. 3 shows a message or an input step, 4 lists search results, and 5 and 6 are
     * set while a request prompt is up. Values below 3 make setMode recompute the list layout.
     */
    private int mode;
    private boolean changed;
    private int itemCount;
    /**
     * Upper bound passed to updateSideMenu; it is set only when a non-empty result list is shown
     * in mode 4.
     */
    private int rangeEnd;
    /**
     * Index into stocks of the highlighted result. Drawing and hit-testing derive the page start
     * from it by dividing and multiplying by Screen.pageSize.
     */
    private int selectedIndex6;
    /**
     * While this is 1, arrow and codeMinus5 keys are not handled as list keys, and handleCommand
     * gets first chance at each key. onBeforeSwitch sets it, and so does moving down past the last
     * result. onCancel and touching a row clear it.
     */
    private int scrollLock;
    /**
     * Search results from loadStockList; null until a search returns at least one match.
     */
    private IntStringPair[] stocks;
    /**
     * listX, nameWidth and priceWidth are column geometry recomputed by onDataReady and read by
     * paintContent.
     */
    private int listX;
    private int nameWidth;
    private int priceWidth;
    /**
     * Kind of pending exchange. 1 removes codes locally on success, 3 adds them, 4 replaces the
     * whole list, 2 sends typed text and receives matches, and 5 rebuilds the local list from the
     * reply. 0 means nothing is pending.
     */
    private int pageType;
    /**
     * Index into messages, so it must stay within 0..7. In mode 3 it also selects the soft keys
     * and the input-box behaviour.
     */
    private int step;
    private String[] messages;
    /**
     * Integer codes sent with pageType 1, 3 and 4 requests. Codes the server reports as failed are
     * removed before the local list is updated.
     */
    private Vector codes;
    /**
     * messages[step] split by wrapText into lines for centred drawing.
     */
    private Vector lines;
    /**
     * Caller-supplied value. 1 stops further navigation after a reply or the back key in mode 4; 2
     * makes the parent MenuScreen2 navigate to 106.
     */
    private int origin;
    /**
     * Prompt painted instead of the screen, and hit-tested for touches, whenever pageType is
     * neither 0 nor 2.
     */
    private PromptScreen dialog;
    /**
     * Text box for search input. createInputBox replaces it on every call, so it refers to the box
     * from the latest input-step or mode-4 setMode.
     */
    protected PinDialog input;

    /**
     * Sets up a single-code request (pageType 1 or 3), a download (5) or the search input (2). Any
     * other pageType leaves only the field defaults.
     */
    public WatchlistEditor(BasePage source, int pageType, int selectedCode) {
        super(source);
        mode = 0;
        changed = false;
        itemCount = 0;
        rangeEnd = 0;
        selectedIndex6 = 0;
        scrollLock = 0;
        stocks = null;
        input = null;
        listX = 0;
        nameWidth = 0;
        step = 0;
        // Indexed by step. setMode wraps the chosen entry into lines, and showPrompt passes it to
        // the dialog.
        messages = new String[] {
            "\u6b63\u5728\u5220\u9664\u81ea\u9009...", 
            "\u8bf7\u8f93\u5165\u80a1\u7968\u4ee3\u7801\u6216\u6c49\u5b57\u62fc\u97f3\u9996\u5b57\u6bcd\u3002(#\u952e\u5207\u6362\u8f93\u5165\u6cd5)", 
            "\u6b63\u5728\u67e5\u627e...", 
            "\u65e0\u5339\u914d\u80a1\u7968", 
            "\u6b63\u5728\u6dfb\u52a0\u81ea\u9009...", 
            "\u81ea\u9009\u6709\u66f4\u65b0\uff0c\u662f\u5426\u9700\u8981\u4e0a\u4f20\u4fdd\u5b58\uff1f", 
            "\u6b63\u5728\u66f4\u65b0\u81ea\u9009...",
            "\u6b63\u5728\u540c\u6b65\u81ea\u9009..."
        };
        codes = new Vector();
        lines = new Vector();
        origin = 0;
        waiting = true;
        sidePanel.paged = true;
        this.pageType = pageType;
        codes.removeAllElements();
        // Request types 1 and 3 queue selectedCode as the only entry in codes and show the prompt
        // at once. waiting is cleared on each path that starts a request, and the loaders set it
        // again once a reply is read.
        if(pageType == 1) {
            setMode(5);
            step = 0;
            codes.addElement(new Integer(selectedCode));
            showPrompt();
            waiting = false;
            return;
        } else {
            if(pageType == 3) {
                setMode(5);
                step = 4;
                showPrompt();
                codes.addElement(new Integer(selectedCode));
                waiting = false;
                return;
            } else {
                if(pageType == 5) {
                    setMode(6);
                    step = 7;
                    showPrompt();
                    waiting = false;
                    return;
                }
                // Search starts in input step 1 with pageType reset to 0, so nothing is sent until
                // commitSelection sets pageType 2.
                if(pageType == 2) {
                    onTick();
                    this.pageType = 0;
                    step = 1;
                    setMode(3);
                }
                return;
            }
        }
    }

    /**
     * Prepares a full-list upload. widgets itself becomes codes rather than a copy, so
     * loadResult's removals and its final clear change the caller's vector.
     */
    private WatchlistEditor(BasePage source, Vector widgets) {
        super(source);
        mode = 0;
        changed = false;
        itemCount = 0;
        rangeEnd = 0;
        selectedIndex6 = 0;
        scrollLock = 0;
        stocks = null;
        input = null;
        listX = 0;
        nameWidth = 0;
        step = 0;
        messages = new String[] {
            "\u6b63\u5728\u5220\u9664\u81ea\u9009...", 
            "\u8bf7\u8f93\u5165\u80a1\u7968\u4ee3\u7801\u6216\u6c49\u5b57\u62fc\u97f3\u9996\u5b57\u6bcd\u3002(#\u952e\u5207\u6362\u8f93\u5165\u6cd5)", 
            "\u6b63\u5728\u67e5\u627e...", 
            "\u65e0\u5339\u914d\u80a1\u7968", 
            "\u6b63\u5728\u6dfb\u52a0\u81ea\u9009...", 
            "\u81ea\u9009\u6709\u66f4\u65b0\uff0c\u662f\u5426\u9700\u8981\u4e0a\u4f20\u4fdd\u5b58\uff1f", 
            "\u6b63\u5728\u66f4\u65b0\u81ea\u9009...",
            "\u6b63\u5728\u540c\u6b65\u81ea\u9009..."
        };
        codes = new Vector();
        lines = new Vector();
        origin = 0;
        sidePanel.paged = true;
        codes = widgets;
        step = 6;
        setMode(3);
        pageType = 4;
        showPrompt();
        waiting = false;
    }

    /**
     * origin is assigned only after the chained constructor has already shown the prompt.
     */
    public WatchlistEditor(BasePage parent, Vector widgets, int origin) {
        this(parent, widgets);
        this.origin = origin;
    }

    /**
     * Order matters here. relayout runs first, then the soft keys for the new state, then the
     * input box or list recomputation, and the message for the step is wrapped last.
     */
    private void setMode(int mode) {
        this.mode = mode;
        relayout();
        // Steps 0, 2, 4 and 6 are pending requests and get a cancel key. Steps 1 and 3 are input
        // states with confirm and back keys, and step 5 gets its own confirm and cancel labels.
        if(mode == 3) {
            switch(step) {
            case 0:
            case 2:
            case 4:
            case 6:
                setMenuItem(5, cancelKey);
                break;

            case 1:
            case 3:
                confirmText = "\u786e\u5b9a";
                cancelText = "\u8fd4\u56de";
                setMenuItem(5, backKey);
                break;

            case 5:
                confirmText = "\u4fdd\u5b58";
                cancelText = "\u53d6\u6d88";
                break;
            }
        } else
        if(this.mode == 4) {
            confirmText = "\u786e\u5b9a";
            cancelText = "\u8fd4\u56de";
            setMenuItem(5, backKey);
        }
        if(mode < 3) {
            onDataReady();
        } else
        if(mode == 3) {
            // Step 3 is reached when a search finds nothing. A new box is created but hidden, so
            // only the message shows.
            if(step == 1 || step == 3) {
                createInputBox();
                if(step == 3) {
                    input.hidden = true;
                }
            } else
            if(step == 5) {
                updateSideMenu(0, 0);
            }
        } else
        if(this.mode == 4) {
            // Result-list state: the box is hidden, and onDataReady sizes the list from stocks.
            createInputBox();
            input.hidden = true;
            onDataReady();
        } else
        if(this.mode == 6) {
            // Mode 6 always shows messages[7], whatever step it was entered with.
            step = 7;
            updateSideMenu(0, 0);
        }
        wrapText(messages[step], lines);
    }

    /**
     * Each call replaces input with a new PinDialog, so text held by an earlier box is no longer
     * used.
     */
    private void createInputBox() {
        input = new PinDialog(6, 16);
        input.hidden = false;
        updateSideMenu(0, 0);
    }

    /**
     * Shows the list view with ok and back soft keys. The search constructor calls it before
     * entering input step 1.
     */
    protected final void onTick() {
        listView.showing = true;
        listView.title = "";
        initMenu();
        setMenuItem(0, okKey);
        setMenuItem(5, backKey);
        waiting = true;
    }

    /**
     * Recomputes the item count and the column layout. Outside mode 4, itemCount stays 0, so no
     * rows are measured and the name column keeps the header width.
     */
    protected final void onDataReady() {
        itemCount = 0;
        if(mode == 4) {
            if(stocks != null && stocks.length > 0) {
                selectedIndex6 = 0;
                rangeEnd = itemCount = stocks.length;
            }
        }
        updateSideMenu(selectedIndex6, rangeEnd);
        listX = 4;
        // First index on the page holding the cursor. With pageSize 5 and selectedIndex6 7, i is
        // 5, and rows 5 to 9 are measured, stopping early at itemCount.
        int i = (selectedIndex6 / Screen.pageSize) * Screen.pageSize;
        PriceCell cell = new PriceCell();
        nameWidth = app.stock.Strings.font.stringWidth("\u6dfb\u52a0\u81ea\u9009");
        // widest name on the current page
        for(int k = 0; k < Screen.pageSize; k++) {
            int j;
            if((j = i + k) >= itemCount) {
                break;
            }
            cell.marketCode = stocks[j].number;
            // A result without a name is measured by the formatted code text instead.
            if(stocks[j].text == null || stocks[j].text.length() == 0) {
                cell.type = -1;
                cell.value = stocks[j].number;
                j = app.stock.Strings.font.stringWidth(cell.text());
            } else {
                j = app.stock.Strings.font.stringWidth(stocks[j].text);
            }
            if(nameWidth < j) {
                nameWidth = j;
            }
        }

        // The price column is sized to a six-character sample and is never narrower than 1 pixel.
        priceWidth = 1;
        int l = app.stock.Strings.font.stringWidth("699999");
        if(priceWidth < l) {
            priceWidth = l;
        }
        // Centres the name and price columns together. For example, right 240, names 100 and
        // prices 40 give listX (240-100-40)>>1 = 50.
        listX = (((clipRect.right - nameWidth) - priceWidth) >> 1);
    }

    /**
     * Draws nothing while a request prompt owns the screen. Otherwise the header comes first,
     * followed by either the result rows or the message lines.
     */
    protected final void paintContent(Graphics g) {
        if(pageType != 0 && pageType != 2) {
            return;
        }
        g.setColor(app.stock.Strings.yellowColor);
        g.drawString("\u6dfb\u52a0\u81ea\u9009", Screen.itemHeight, app.stock.Strings.scaleB, 20);
        if(mode == 4) {
            // Right edge of the price column. Prices use anchor 24 (TOP|RIGHT) so they end here,
            // while names start at x 0 with anchor 20 (TOP|LEFT).
            int j = listX + (nameWidth + priceWidth);
            int rows = Screen.pageSize;
            int first = (selectedIndex6 / rows) * rows;
            PriceCell cell = new PriceCell();
            for(int i = 0; i < rows; i++) {
                int k;
                if((k = first + i) >= itemCount) {
                    break;
                }
                cell.marketCode = stocks[k].number;
                // Row 0 holds the header, so result i is drawn one bar lower.
                int y = Screen.barHeight * (i + 1);
                if(selectedIndex6 == k) {
                    Screen.drawButton(g, 0, y, clipRect.right, Screen.barHeight, Screen.styleBlue, 0, 8, 8);
                }
                y += app.stock.Strings.scaleB;
                g.setColor(app.stock.Strings.whiteColor);
                if(stocks[k].text == null || stocks[k].text.length() == 0) {
                    cell.type = -2;
                    cell.value = stocks[k].number;
                    cell.draw(g, 0, y, 20);
                } else {
                    g.drawString(stocks[k].text, 0, y, 20);
                }
                // The price is drawn with type -2, reusing the same cell object that may have just
                // drawn the unnamed code.
                cell.type = -2;
                cell.value = stocks[k].number;
                cell.draw(g, j, y, 24);
            }

            input.paint(g);
        }
        if(mode == 3 || mode == 5 || mode == 6) {
            g.setColor(app.stock.Strings.whiteColor);
            int wide = lines.size();
            for(int i = 0; i < wide; i++) {
                String line = (String)lines.elementAt(i);
                int x = app.stock.Strings.font.stringWidth(line);
                // Centres each wrapped line on the screen width, one bar per line below the
                // header.
                g.drawString(line, (Screen.screenWidth - 1 - x) >> 1, Screen.barHeight * (i + 1) + app.stock.Strings.scaleB, 20);
            }
            if(step == 1 || step == 2 || step == 3) {
                input.paint(g);
            }
        }
    }

    /**
     * Builds a prompt with only a cancel label for the current step, so callers set step before
     * calling it.
     */
    private void showPrompt() {
        dialog = new PromptScreen(parent);
        dialog.relayout();
        dialog.show(messages[step], "", "\u53d6\u6d88", -1);
    }

    /**
     * While a request is pending (pageType other than 0 or 2), only the prompt dialog is painted.
     */
    public final void paint(Graphics g) {
        if(pageType == 0 || pageType == 2) {
            super.paint(g);
            return;
        } else {
            dialog.paint(g);
            return;
        }
    }

    /**
     * Global keys win first. Next comes the input box, and anything left goes to handleKeyAction.
     */
    public final void onKey(int code) {
        if(Screen.handleGlobalKey(code)) {
            return;
        }
        // keys consumed by the input box
        if((mode == 3 && (step == 1 || step == 2 || step == 3) || mode == 4) && input != null && input.onKey(code)) {
            if(input.view.upperCase) {
                input.view.capacity = 6;
            } else {
                input.view.capacity = 4;
            }
            // A sixth character commits at once, so a full six-character entry starts a search
            // without a confirm key.
            if(input.view.length > 5) {
                commitSelection();
                return;
            }
            if(code == app.stock.Strings.codeMinus5 || code == app.stock.Strings.codeMinus6) {
                commitSelection();
                return;
            } else {
                MainCanvas.instance.repaintList();
                return;
            }
        }
        handleKeyAction(code);
    }

    protected final void handleKeyAction(int key) {
        // Up and down move the result cursor only in mode 4. In other modes these keys are
        // swallowed.
        if(scrollLock == 0 && (key == app.stock.Strings.codeMinus1 || key == app.stock.Strings.codeMinus2)) {
            if(mode == 4) {
                int previous = selectedIndex6;
                if(key == app.stock.Strings.codeMinus1) {
                    selectedIndex6--;
                    if(selectedIndex6 < 0) {
                        selectedIndex6 = 0;
                    }
                } else {
                    // Moving down from the last item clamps the cursor, sets scrollLock and sets
                    // menu status 1. With 3 items and index 2, the index stays 2, so nothing is
                    // repainted.
                    selectedIndex6++;
                    if(selectedIndex6 >= itemCount) {
                        selectedIndex6 = itemCount - 1;
                        scrollLock = 1;
                        menu.setStatus((short)1);
                    }
                }
                if(previous != selectedIndex6) {
                    if(sideOpen) {
                        sidePanel.setPosition(selectedIndex6);
                    }
                    MainCanvas.instance.repaintList();
                }
            }
            return;
        }
        if(scrollLock == 0 && key == app.stock.Strings.codeMinus5) {
            commitSelection();
            return;
        }
        // With scrollLock 1, handleCommand sees the key first. Keys it declines fall through to
        // the confirm and back handling below.
        if(scrollLock == 1 && handleCommand(key)) {
            return;
        } else {
            // codeMinus6 acts as confirm: it commits in input states and the result list.
            if(key == app.stock.Strings.codeMinus6) {
                if(mode == 3 && (step == 1 || step == 3) || mode == 4) {
                    commitSelection();
                    return;
                } else if(mode == 3 && step == 5) {
                    step = 6;
                    setMode(3);
                    pageType = 4;
                    waiting = false;
                    startLoading();
                    MainCanvas.instance.repaintList();
                    return;
                }
                MainCanvas.instance.repaintList();
                return;
            }
            // codeMinus7 acts as back or cancel. Pending requests are stopped with stopLoading
            // before the screen changes.
            if(key == app.stock.Strings.codeMinus7) {
                if(mode == 3) {
                    // Cancelling a single-code request returns to mode 0 with no request pending.
                    if(step == 0) {
                        stopLoading();
                        pageType = 0;
                        setMode(0);
                        MainCanvas.instance.repaintList();
                    } else
                    if(step == 1 || step == 3) {
                        MainCanvas.instance.openNameDialog();
                    } else
                    if(step == 2) {
                        // Cancelling a search goes back to input step 1, and setMode creates a
                        // fresh input box for it.
                        stopLoading();
                        step = 1;
                        pageType = 0;
                        setMode(3);
                        MainCanvas.instance.repaintList();
                    } else
                    if(step == 4) {
                        // Cancelling the step-4 request returns to mode 4 with step 0 and pageType
                        // 0.
                        stopLoading();
                        step = 0;
                        pageType = 0;
                        setMode(4);
                        MainCanvas.instance.repaintList();
                    } else
                    if(step == 5) {
                        MainCanvas.instance.openNameDialog();
                        MainCanvas.instance.repaintList();
                    } else
                    if(step == 6) {
                        // For an upload, parent is dropped before leaving. loadResult checks
                        // parent before opening its error screens.
                        stopLoading();
                        if(pageType == 4) {
                            parent = null;
                        }
                        MainCanvas.instance.openNameDialog();
                        MainCanvas.instance.repaintList();
                    }
                } else
                if(mode == 4) {
                    MainCanvas.instance.openNameDialog();
                    // origin 1 skips any navigation; origin 2 requires parent to be a MenuScreen2.
                    if(origin == 1) {
                        return;
                    }
                    if(origin == 2) {
                        ((MenuScreen2)parent).navigate(106);
                    }
                } else
                if(mode == 5) {
                    stopLoading();
                    MainCanvas.instance.openNameDialog();
                    MainCanvas.instance.repaintList();
                } else
                if(mode == 6) {
                    stopLoading();
                    MainCanvas.instance.openNameDialog();
                }
                return;
            }
        }
    }

    /**
     * Commands 1281 to 1284 are swallowed here; all others go to the base class.
     */
    protected final void onMenuItem(int command) {
        if(command < 1281 || command > 1284) {
            super.onMenuItem(command);
        }
    }

    /**
     * Acts only in the result list or input steps 1 and 3.
     */
    private void commitSelection() {
        if(mode == 4 || mode == 3 && (step == 1 || step == 3)) {
            // Typed text takes priority: any text starts a search (step 2, pageType 2) instead of
            // picking a row. This is why loadStockList clears the text before its own commit.
            if(input.getText().length() > 0) {
                waiting = false;
                step = 2;
                setMode(3);
                pageType = 2;
                startLoading();
                MainCanvas.instance.repaintList();
            } else
            if(stocks != null && stocks.length > 0) {
                int i;
                StockListScreen list;
                // Requires parent to be a StockListScreen. The add is refused once size + 1
                // reaches MAX_ROWS, so with a MAX_ROWS of 10, a list holding 9 codes already
                // refuses.
                if(((StockListScreen)parent).customCodes.size() + 1 >= StockListScreen.MAX_ROWS) {
                    MainCanvas.instance.setScreen(new AccountScreen(this, 4561, "\u624b\u673a\u53ef\u4fdd\u5b58\u7684\u81ea\u9009\u80a1\u6570\u91cf\u5df2\u6ee1\uff08\u6700\u591a\u5bb9\u7eb350\u53ea\uff09\uff01\u672c\u6b21\u6dfb\u52a0\u4e0d\u6210\u529f\uff0c\u5982\u679c\u7ee7\u7eed\u6dfb\u52a0\u9700\u5148\u5220\u9664\u5df2\u6709\u7684\u4e00\u4e9b\u81ea\u9009\u80a1\uff0c\u518d\u6dfb\u52a0\u3002"));
                    return;
                }
                // A code already in the list is not added again. The existing row is selected, and
                // a notice naming the stock is shown.
                if((i = app.stock.Strings.indexOfCode((list = (StockListScreen)parent).customCodes, stocks[selectedIndex6].number)) >= 0) {
                    list.selectByCode(stocks[selectedIndex6].number);
                    PromptScreen dialog = new PromptScreen(parent);
                    dialog.show(new StringBuffer().append(stocks[selectedIndex6].text).append("  \u5728\u81ea\u9009\u80a1\u4e2d\u5df2\u7ecf\u5b58\u5728!").toString(), "\u786e\u5b9a", "", 1);
                    MainCanvas.instance.setScreen(dialog);
                } else {
                    // A new entry gets the result's code and name. The parent list is then
                    // rebuilt, moved onto that code and flagged for reordering.
                    IntStringPair widget = new IntStringPair(stocks[selectedIndex6].number, stocks[selectedIndex6].text);
                    ((StockListScreen)parent).customCodes.addElement(widget);
                    list = (StockListScreen)parent;
                    list.onDataReady();
                    list.selectByCode(stocks[selectedIndex6].number);
                    list.relayout();
                    list.reordering = true;
                    MainCanvas.instance.openNameDialog();
                }
            }
        }
    }

    /**
     * Clamps the cursor into 0..itemCount-1; with itemCount 0, only negatives are corrected. The
     * side panel follows when it is open.
     */
    private void setCursor(int focusIndex) {
        selectedIndex6 = focusIndex;
        if(itemCount != 0 && selectedIndex6 >= itemCount) {
            selectedIndex6 = itemCount - 1;
        } else if(selectedIndex6 < 0) {
            selectedIndex6 = 0;
        }
        if(sideOpen) {
            sidePanel.setPosition(selectedIndex6);
        }
    }

    /**
     * While a request prompt is shown, only its first button is hit-tested, and pressing it only
     * repaints. The cancel itself runs on release.
     */
    protected final boolean onTouchDown(int x, int y) {
        if(pageType != 0 && pageType != 2) {
            if(dialog.buttons[0].containsPoint(x, y)) {
                MainCanvas.instance.repaintList();
                return true;
            }
            return false;
        }
        if(super.onTouchDown(x, y)) {
            return true;
        }
        int rows = Screen.pageSize;
        int row;
        int index;
        // Rows start one bar below the top. For example, barHeight 20 and y 45 give row 1, which
        // with pageSize 5 and cursor 7 maps to index 5+1 = 6.
        if((row = y / Screen.barHeight - 1) >= 0 && row < rows && (index = row + selectedIndex6 / rows * rows) < itemCount) {
            if(selectedIndex6 != index) {
                setCursor(index);
                MainCanvas.instance.repaintList();
            }
            // Touching a row hands key focus back to the list.
            scrollLock = 0;
            return true;
        }
        return false;
    }

    /**
     * Releasing on the prompt's first button sends codeMinus7 and so cancels the request.
     * Releasing on a row selects it and commits it as a confirm would.
     */
    protected final boolean onTouchUp(int x, int y) {
        if(pageType != 0 && pageType != 2) {
            if(dialog.buttons[0].containsPoint(x, y)) {
                onKey(app.stock.Strings.codeMinus7);
                MainCanvas.instance.repaintList();
                return true;
            }
            return false;
        }
        if(super.onTouchUp(x, y)) {
            return true;
        }
        int rows = Screen.pageSize;
        int row;
        int index;
        if((row = y / Screen.barHeight - 1) >= 0 && row < rows && (index = row + selectedIndex6 / rows * rows) < itemCount) {
            if(selectedIndex6 != index) {
                setCursor(index);
            }
            scrollLock = 0;
            commitSelection();
            return true;
        }
        return false;
    }

    /**
     * Locks the list keys while the screen switches.
     */
    protected final void onBeforeSwitch() {
        scrollLock = 1;
    }

    /**
     * Releases the lock set by onBeforeSwitch or by scrolling past the last result.
     */
    protected final void onCancel() {
        scrollLock = 0;
    }

    /**
     * Moves the cursor without the clamping that setCursor applies, repainting only when the index
     * changes.
     */
    protected final void onSelect(int index) {
        int i;
        if((i = selectedIndex6) != index) {
            selectedIndex6 = index;
            MainCanvas.instance.repaintList();
        }
    }

    /**
     * Writes the request body for the current pageType, which must match getKind's byte count. An
     * exception ends the write quietly, leaving whatever was already written.
     */
    public final void writeTo(DataOutputStream out) {
        if(pageType == 1 || pageType == 3 || pageType == 4) {
            try {
                // The header string is the encoded magicNumber text, the same value getKind
                // measures.
                app.stock.Strings.writeString(out, app.stock.Codec.encode(app.stock.Strings.hostText, new StringBuffer().append("").append(app.stock.Strings.magicNumber).toString()));
                out.writeInt(0);
                out.writeInt(0);
                // The short distinguishes the request: 1 for pageType 3, 2 for pageType 1 and 0
                // for the full upload, pageType 4.
                if(pageType == 3) {
                    out.writeShort(1);
                } else
                if(pageType == 1) {
                    out.writeShort(2);
                } else
                if(pageType == 4) {
                    out.writeShort(0);
                }
                out.writeInt(codes.size());
                int i = codes.size();
                for(int k = 0; k < i; k++) {
                    Integer code;
                    // Each Integer code is unboxed and written as a 4-byte int.
                    out.writeInt(code = (Integer)codes.elementAt(k));
                }

            }
            catch(Exception _ex) {
                return;
            }
        } else
        if(pageType == 2) {
            try {
                // Search body: a marker byte of -1, one length byte holding the low 8 bits of the
                // length, then the text bytes in the platform default encoding.
                out.writeByte(-1);
                String name;
                byte b[] = (name = input.getText()).getBytes();
                out.writeByte((byte)b.length);
                out.write(b, 0, b.length);
            }
            catch(Exception _ex) {
                return;
            }
        } else
        if(pageType == 5) {
            try {
                // The download request sends only the header string.
                app.stock.Strings.writeString(out, app.stock.Codec.encode(app.stock.Strings.hostText, new StringBuffer().append("").append(app.stock.Strings.magicNumber).toString()));
            }
            catch(Exception _ex) {
                return;
            }
        }
    }

    /**
     * Routes the reply by the pageType that built the request. pageType 5, and any other value,
     * goes to loadWatchlist. Resetting to 0 afterwards returns paint and touch handling to the
     * normal screen.
     */
    public final boolean readFrom(DataInputStream in, NetworkThread context) {
        if(pageType == 1 || pageType == 3 || pageType == 4) {
            loadResult(in);
        } else
        if(pageType == 2) {
            loadStockList(in);
        } else {
            loadWatchlist(in);
        }
        pageType = 0;
        return true;
    }

    /**
     * Reply: a status int and a message. A negative status shows the message on an AccountScreen.
     * Otherwise come version, a second counter and a failure count, followed by a code, an error
     * int and a message for each failure.
     */
    private boolean loadResult(DataInputStream in) {
        try {
            int code = in.readInt();
            String text = app.stock.Strings.readString(in);
            if(code < 0) {
                if(parent != null) {
                    MainCanvas.instance.setScreen(new AccountScreen(parent, 800, text));
                }
            } else {
                int version = in.readInt();
                int counter_e = in.readInt();
                int count;
                if((count = in.readInt()) > 0) {
                    text = "";
                    for(int i = 0; i < count; i++) {
                        int failCode = in.readInt();
                        // A failed code is dropped from codes so that syncLocalWatchlist does not
                        // apply it locally. Only the first matching entry is removed.
                        for(int j = 0; j < codes.size(); j++) {
                            Integer code_;
                            if((code_ = (Integer)codes.elementAt(j)).intValue() == failCode) {
                                codes.removeElementAt(j);
                                break;
                            }
                        }

                        int failError = in.readInt();
                        String failMsg = app.stock.Strings.readString(in);
                        text = new StringBuffer().append(text).append("\u4ee3\u7801").append(failCode).append("\u9519\u8bef").append(failError).append(failMsg).toString();
                    }

                    if(parent != null) {
                        MainCanvas.instance.setScreen(new AccountScreen(parent, 800, text));
                    }
                }
                // The local list is synced whether or not some codes failed, and codes is emptied
                // afterwards.
                syncLocalWatchlist();
                codes.removeAllElements();
                // Counters are stored only when no code failed. pageType still holds the request
                // type here because readFrom resets it only after this returns.
                if(count == 0) {
                    app.stock.Strings.counterD = version;
                    app.stock.Strings.counterE = counter_e;
                    app.stock.Strings.counterC = version;
                    app.stock.Strings.refreshing = true;
                    dialog = new PromptScreen(parent);
                    text = "";
                    if(pageType == 4) {
                        text = "\u81ea\u9009\u80a1\u66f4\u65b0\u6210\u529f\uff01";
                    }
                    if(pageType == 1) {
                        text = "\u5220\u9664\u6210\u529f\uff01";
                    }
                    if(pageType == 3) {
                        text = "\u6dfb\u52a0\u6210\u529f\uff01";
                    }
                    dialog.show(text, "\u786e\u5b9a", "", 1);
                    MainCanvas.instance.setScreen(dialog);
                }
            }
            pendingLogin = true;
            waiting = true;
            if(origin == 1) {
                return true;
            }
            if(origin == 2) {
                ((MenuScreen2)parent).navigate(106);
            }
        }
        catch(Exception _ex) {
            return true;
        }
        return true;
    }

    /**
     * Applies codes to primaryHistory and saves it. For example, with [11, 22], pageType 3 and
     * codes [22, 33] give [11, 22, 33], pageType 1 and codes [22] give [11], and pageType 4
     * replaces the list with codes.
     */
    private void syncLocalWatchlist() {
        if(codes == null || app.stock.Strings.primaryHistory == null) {
            return;
        }
        int j;
        Integer code;
        if(pageType == 4) {
            app.stock.Strings.primaryHistory.removeAllElements();
        }
        for(int i = 0; i < codes.size(); i++) {
            code = (Integer)codes.elementAt(i);
            if(pageType != 4) {
                // An add keeps codes unique by skipping those already present. A removal deletes
                // the entry at the index indexOfCode returns.
                if((j = app.stock.Strings.indexOfCode(app.stock.Strings.primaryHistory, code.intValue())) < 0 && pageType == 3) {
                    IntStringPair widget = new IntStringPair(code, "");
                    app.stock.Strings.primaryHistory.addElement(widget);
                } else
                if(j >= 0 && pageType == 1) {
                    app.stock.Strings.primaryHistory.removeElementAt(j);
                }
            } else {
                IntStringPair widget = new IntStringPair(code, "");
                app.stock.Strings.primaryHistory.addElement(widget);
            }
        }

        // Saved under the same key that loadWatchlist writes.
        StockMlet.instance.saveList("ZXG", app.stock.Strings.primaryHistory);
    }

    /**
     * Reply: a short count, then a code int and a name string per match. A count of 0 or less
     * means no match.
     */
    private boolean loadStockList(DataInputStream in) {
        try {
            stocks = null;
            short count;
            if((count = in.readShort()) > 0) {
                stocks = new IntStringPair[count];
                for(short i = 0; i < count; i++) {
                    stocks[i] = new IntStringPair(in.readInt(), app.stock.Strings.readString(in));
                }

                step = 0;
                // setMode(4) creates a new input box, so hiding and clearing apply to that new
                // box.
                setMode(4);
                input.hidden = true;
                input.setText("");
                // A single match is added at once. Clearing the text just before is what makes
                // commitSelection pick the row instead of searching again.
                if(count == 1) {
                    commitSelection();
                }
            } else {
                // No match: the old box is cleared, then step 3 replaces it with a hidden one.
                input.setText("");
                step = 3;
                setMode(3);
            }
            pendingLogin = true;
            waiting = true;
            MainCanvas.instance.repaintList();
        }
        catch(Exception _ex) {
            return true;
        }
        return true;
    }

    /**
     * Reply: a status int and a message, where any nonzero status is shown as an error. On success
     * the local list is rebuilt from the server's code and name pairs, saved, and shown in a new
     * StockListScreen.
     */
    private boolean loadWatchlist(DataInputStream in) {
        try {
            int code = in.readInt();
            String message = app.stock.Strings.readString(in);
            if(code != 0) {
                MainCanvas.instance.setScreen(new AccountScreen(parent, 500, message));
            } else {
                int version = in.readInt();
                int counter_e = in.readInt();
                app.stock.Strings.refreshing = true;
                int count = in.readInt();
                app.stock.Strings.primaryHistory.removeAllElements();
                for(int i = 0; i < count; i++) {
                    int widgetCode = in.readInt();
                    String widgetName = app.stock.Strings.readString(in);
                    int j;
                    // Duplicate codes from the server are skipped, and the first name seen for a
                    // code is kept.
                    if((j = app.stock.Strings.indexOfCode(app.stock.Strings.primaryHistory, widgetCode)) < 0) {
                        IntStringPair widget = new IntStringPair(widgetCode, widgetName);
                        app.stock.Strings.primaryHistory.addElement(widget);
                    }
                }

                StockMlet.instance.saveList("ZXG", app.stock.Strings.primaryHistory);
                MainCanvas.instance.openNameDialog();
                StockListScreen stockListScreen = new StockListScreen(null, (short)12, "", (short)0, 1, 0);
                stockListScreen.onDataReady();
                MainCanvas.instance.setScreen(stockListScreen);
                // The counters are stored and the sync flag set only after the new list screen is
                // shown.
                app.stock.Strings.counterD = version;
                app.stock.Strings.counterE = counter_e;
                app.stock.SelfSelectSyncPage.synced = true;
            }
            pendingLogin = true;
            waiting = true;
        }
        catch(Exception _ex) {
            return true;
        }
        return true;
    }

    /**
     * Byte length of the body that writeTo produces for the same pageType, or 0 when nothing is
     * pending.
     */
    public final int getKind() {
        byte[] data;
        if(pageType == 2) {
            // Search: one marker byte plus one length byte plus the text bytes, so a 3-byte text
            // gives 5.
            return (data = input.getText().getBytes()).length + 2;
        }
        if(pageType == 1 || pageType == 3 || pageType == 4) {
            // 14 covers the two zero ints, the type short and the count int, plus 4 bytes per code
            // and the header string. For example, 2 codes give 22 plus the header length.
            return 4 * codes.size() + 14 + app.stock.Strings.utfLength(app.stock.Codec.encode(app.stock.Strings.hostText, new StringBuffer().append("").append(app.stock.Strings.magicNumber).toString()));
        }
        if(pageType == 5) {
            return app.stock.Strings.utfLength(app.stock.Codec.encode(app.stock.Strings.hostText, new StringBuffer().append("").append(app.stock.Strings.magicNumber).toString()));
        } else {
            return 0;
        }
    }

    /**
     * Request code for each pageType, paired with the body writeTo builds; 0 when nothing is
     * pending.
     */
    public final short getState() {
        if(pageType == 1 || pageType == 3 || pageType == 4) {
            return 3003;
        }
        if(pageType == 2) {
            return 25001;
        }
        if(pageType == 5) {
            return 2903;
        } else {
            return 0;
        }
    }
}
