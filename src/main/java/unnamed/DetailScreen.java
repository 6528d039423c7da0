/*
 * Shows an agreement text split into pages in a list view, with buttons to page back and forth, to
 * agree or to refuse. initFrame wraps the text into lines, works out how many lines fit per page
 * and how many pages there are, and builds the buttons. The list then pulls each line through
 * getString using pageIndex. Agreeing sends a SignRequest with this screen as listener, and
 * onResponse shows a dialog with the outcome. onItemLoaded, onItemUpdated and onLoadFailed close
 * the dialog held in parent and, depending on its type, navigate elsewhere.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

public final class DetailScreen extends BaseScreen2 implements Painter, ResultListener,
        DataCallback {
    private FormComponent prevButton = null;
    private FormComponent nextButton = null;
    private FormComponent agreeButton = null;
    private FormComponent refuseButton = null;
    private ItemListView contentView = null;
    private int pageCount;
    private int pageIndex;
    /**
     * Holds one line of the agreement per element; page p starts at element p times the lines per
     * page.
     */
    private Vector pages;

    protected final void initFrame() {
        setTitle("电子签约协议");
        setFooter("帮助");
        if (contentView == null) {
            contentView = new ItemListView(this);
        }
        Rect listView;
        (listView = new Rect()).set(bounds.left + 2,
                    bounds.top + titleBarHeight + 1,
                    bounds.right - 2,
                    bounds.bottom - bottomButtonHeight - 14);
        contentView.setBounds2(listView.left, listView.top, listView.getWidth(),
                    listView.getHeight());
        contentView.setTextWidth(listView.getWidth() - 2);
        contentView.setItemCount(1);
        contentView.disableSelection();
        contentView.trySetSelected(true);
        contentView.setTag(Keys.SHORTCUT_1);
        addControl(contentView);
        pages = new Vector();
        // This loop runs once, for i = 0. Text narrower than the screen is kept as one element, as
        // is an empty string. Text at least as wide as the screen is wrapped to the list's text
        // width, one element per line.
        for (int i = 0; i <= 0; i++) {
            String text;
            if (!(text = StockDatabase.getInstance().tagThree).equals("")
                        && AppConfig.smallFont.stringWidth(text) >= bounds.getWidth()) {
                Vector lines = TextUtil.wrapText(text, AppConfig.smallFont, contentView.getTextWidth());
                for (int j = 0; lines != null && j < lines.size(); j++) {
                    pages.addElement(lines.elementAt(j));
                }
            } else {
                pages.addElement(text);
            }
        }
        pageIndex = 0;
        if (contentView != null) {
            // fit as many lines per page as the first line's wrapped height allows
            if (contentView != null && pages != null && !pages.isEmpty()) {
                String firstLine;
                if ((firstLine = (String) pages.elementAt(0)) != null && !"".equals(firstLine)) {
                    Vector wrapped = TextUtil.wrapText(firstLine, AppConfig.smallFont,
                                contentView.getTextWidth());
                    // Lines per page = list height / ((line height + 2) * wrapped lines of the
                    // first element + 2). With height 200, line height 14 and one wrapped line,
                    // that is 200 / 18 = 11. A result of 0 is raised to 1, so the page arithmetic
                    // below never divides by zero.
                    contentView.setItemCount(contentView.getBounds().getHeight()
                                / ((contentView.getLineHeight() + 2) * wrapped.size() + 2));
                    if (contentView.getItemCount() <= 0) {
                        contentView.setItemCount(1);
                    }
                } else if (firstLine != null && "".equals(firstLine)) {
                    contentView.setItemCount(contentView.getBounds().getHeight()
                                / (contentView.getLineHeight() + 2 + 2));
                    if (contentView.getItemCount() <= 0) {
                        contentView.setItemCount(1);
                    }
                }
            }
            contentView.refresh();
            // The page count rounds up: 25 lines at 11 per page gives 2 full pages plus 1, so 3.
            int n5 = pages.size() % contentView.getItemCount() == 0 ? 0 : 1;
            pageCount = pages.size() / contentView.getItemCount() + n5;
            contentView.resetSelection();
        }
        if (pageCount > 1) {
            setTitle("电子签约协议     " + (pageIndex + 1) + " / "
                        + pageCount);
        }
        requestRepaint();
        // Four buttons, each a quarter of the screen width, sit side by side on the bottom row,
        // each starting at the previous one's right edge.
        int top = bounds.bottom - FormComponent.getRowHeight() - 5;
        int width = TradeCanvas.screenWidth / 4;
        int x = bounds.left;
        int height = bodyFont.getHeight() + 5;
        prevButton = new FormComponent("上页", this);
        prevButton.setBounds(x, top, width, height);
        prevButton.setTag(Keys.SHORTCUT_2);
        prevButton.setNormalColor(0xFFFFFF);
        addControl(prevButton);
        nextButton = new FormComponent("下页", this);
        nextButton.setBounds(prevButton.getBounds().right, top, width, height);
        nextButton.setTag(Keys.SHORTCUT_3);
        nextButton.setNormalColor(0xFFFFFF);
        addControl(nextButton);
        agreeButton = new FormComponent("同意", this);
        agreeButton.setBounds(nextButton.getBounds().right, top, width, height);
        agreeButton.setNormalColor(0xFFFFFF);
        addControl(agreeButton);
        refuseButton = new FormComponent("拒绝", this);
        refuseButton.setBounds(agreeButton.getBounds().right, top, width, height);
        refuseButton.setNormalColor(0xFFFFFF);
        addControl(refuseButton);
        // The superclass setup runs only after all controls have been added.
        super.initFrame();
        requestRepaint();
    }

    public final void onButtonClicked(ButtonItem button) {
        super.onButtonClicked(button);
        if (button.equals(prevButton)) {
            isReady();
        } else if (button.equals(nextButton)) {
            isRunning();
        } else if (button.equals(agreeButton)) {
            // The request is filled with defaults, given a 10-byte payload and sent with this
            // screen as the listener. A thrown exception is only printed.
            SignRequest request = new SignRequest();
            StockDatabase.getInstance().fillDefaultOption(request);
            request.payload = new byte[10];
            try {
                StockDatabase.getInstance().primaryTimer.reopen(request, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (button.equals(refuseButton)) {
            BaseScreen2.showMainScreen();
        }
    }

    public final void activate(FormComponent button) {
        if (button != null) {
            button.releaseSkin();
        }
    }

    public final void release() {
        activate(prevButton);
        activate(nextButton);
        prevButton = null;
        nextButton = null;
    }

    public final void setData(Object title) {
    }

    public final void onItemUpdated(PageDialog dialog) {
        if (parent == null) {
            return;
        }
        // Closing the dialog clears parent, which makes the screen interactive again and stops key
        // forwarding. Only type -1 also returns home.
        if (((PageDialog) parent).getDialogType() == -1) {
            parent.hide();
            parent = null;
            returnHome();
        } else {
            parent.hide();
            parent = null;
        }
        requestRepaint();
    }

    public final void onItemLoaded(PageDialog dialog) {
        if (parent == null) {
            return;
        }
        // Every branch hides the dialog and clears parent first. Types -1 and 0 stop there; the
        // others navigate. Type 9 also resets and advances primaryTimer and clears the database's
        // dirty flag before showing the main screen. Types not listed leave the dialog open.
        if (((PageDialog) parent).getDialogType() == -1) {
            parent.hide();
            parent = null;
        } else if (((PageDialog) parent).getDialogType() == 0) {
            parent.hide();
            parent = null;
        } else if (((PageDialog) parent).getDialogType() == 2) {
            parent.hide();
            parent = null;
            returnHome();
        } else if (((PageDialog) parent).getDialogType() == 4) {
            parent.hide();
            parent = null;
            backToMain();
        } else if (((PageDialog) parent).getDialogType() == 5) {
            parent.hide();
            parent = null;
            TradeController.getCanvas().returnToMain();
        } else if (((PageDialog) parent).getDialogType() == 6) {
            parent.hide();
            parent = null;
            exitApp();
        } else if (((PageDialog) parent).getDialogType() == 8) {
            parent.hide();
            parent = null;
            TradeController.getCanvas().returnToMain();
        } else if (((PageDialog) parent).getDialogType() == 9) {
            parent.hide();
            parent = null;
            StockDatabase.getInstance().primaryTimer
                        .reset();
            StockDatabase.getInstance().primaryTimer
                        .incrementCounter();
            StockDatabase.getInstance().dirty = false;
            showMainScreen();
        } else if (((PageDialog) parent).getDialogType() == 10) {
            parent.hide();
            parent = null;
            TradeController.getCanvas().goBack(false);
        } else if (((PageDialog) parent).getDialogType() == 11) {
            parent.hide();
            parent = null;
            exitApp();
        } else if (((PageDialog) parent).getDialogType() == 12) {
            parent.hide();
            parent = null;
            showMainScreen();
        }
        requestRepaint();
    }

    public final void onLoadFailed() {
        if (parent == null) {
            return;
        }
        parent.hide();
        parent = null;
        requestRepaint();
    }

    public final String getString(int index) {
        int t;
        t = index;
        if (contentView != null) {
            // Turns a row within the page into a line index: page 1, 11 lines per page and row 2
            // give 13. Rows past the last line return null.
            t = pageIndex * contentView.getItemCount() + index;
        }
        if (pages != null && !pages.isEmpty()
                    && t < pages.size()) {
            return (String) pages.elementAt(t);
        }
        return null;
    }

    public final boolean isReady() {
        // The first press only moves focus. Once this button has focus, each press steps back a
        // page, wrapping from the first page to the last. With a single page the wrap leaves
        // pageIndex at 0 and returns false without refreshing.
        if (!prevButton.isSelected()) {
            moveFocus(-1);
        } else {
            if (pageIndex > 0) {
                --pageIndex;
            } else {
                if ((pageIndex = (short) (pageCount - 1)) <= 0) {
                    return false;
                }
            }
            contentView.clear();
            contentView.resetSelection();
            contentView.refresh();
            if (pageCount > 1) {
                setTitle("电子签约协议　" + (pageIndex + 1)
                            + " / " + pageCount);
                requestRepaint();
            }
        }
        return true;
    }

    public final boolean isRunning() {
        // Works like isReady but forward: the last page wraps to the first, and the list is
        // cleared and refilled even when there is only one page.
        if (!nextButton.isSelected()) {
            moveFocus(1);
        } else {
            if (pageIndex < pageCount - 1) {
                ++pageIndex;
            } else {
                pageIndex = 0;
            }
            contentView.clear();
            contentView.resetSelection();
            contentView.refresh();
            if (pageCount > 1) {
                setTitle("电子签约协议　" + (pageIndex + 1)
                            + " / " + pageCount);
                requestRepaint();
            }
        }
        return true;
    }

    /**
     * Repaints just the given rectangle of the canvas.
     */
    public final void drawRegion(int x, int y, int width, int height) {
        ((Canvas) TradeController.getCanvas()).repaint(x,
                    y, width, height);
    }

    public final void onResponse(Packet packet) {
        if (packet instanceof SignRequest) {
            String str;
            // Either outcome is shown in a type 8 dialog with this screen as its listener.
            if (!((SignRequest) packet).hasError) {
                str = "已签署电子协议 ！";
            } else {
                str = "签电子协议异常！";
            }
            TextUtil
                        .showDialog(8, "提示", str, this);
        }
    }
}
