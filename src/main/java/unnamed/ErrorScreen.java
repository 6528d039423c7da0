package unnamed;

import cn.brilaria.TradeController;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class ErrorScreen extends BaseScreen2 implements Painter, ResultListener {
    private ButtonItem prevButton = null;
    private ButtonItem nextButton = null;
    private ButtonItem closeButton = null;
    private ButtonItem agreeButton = null;
    private ButtonItem aboutButton = null;
    private ItemListView pageView = null;
    private Vector pages;
    private int pageIndex;
    private int pageCount;
    private boolean agreeMode = false;

    public ErrorScreen(boolean agreeMode) {
        super();
        this.agreeMode = agreeMode;
    }

    protected final void init() {
        this.setTitle("免责条款");
        if(pageView == null) {
            this.pageView = new ItemListView(this);
        }
        Rect rect = new Rect();
        // The view fills the space between the title area and the bottom button row.
        rect.set(bounds.left + 2, bounds.top + visible + 1, bounds.right - 2,
                bounds.bottom - bottomButtonHeight - 14);
        pageView.setBounds2(rect.left, rect.top, rect.getWidth(), rect.getHeight());
        pageView.setTextWidth(rect.getWidth() - 2);
        // Placeholder count until the real rows per page are known below.
        pageView.setItemCount(1);
        pageView.disableSelection();
        pageView.setWrapText(true);
        pageView.setLineSpacing(Keys.lineSpacing);
        addComponent(pageView);
        pages = new Vector();
        int len = AppConfig.disclaimerLines.length;
        for(int i = 0; i < len; ++i) {
            String content = AppConfig.disclaimerLines[i];
            // Blank lines stay as entries to keep paragraph gaps. Lines narrower than the screen
            // are added whole. Longer ones are split to the view's text width.
            if(content.equals("")) {
                pages.addElement(content);
            } else if(AppConfig.smallFont.stringWidth(content) < bounds.getWidth()) {
                pages.addElement(content);
            } else {
                Vector texts = TextUtil.wrapText(content, AppConfig.smallFont, pageView
                        .getTextWidth());
                for(int j = 0; texts != null && j < texts.size(); ++j)
                    pages.addElement(texts.elementAt(j));
            }
        }

        pageIndex = 0;
        if(pageView != null) {
            // lines per page follow the wrapped height of the first entry
            if(pageView != null && pages != null && !pages.isEmpty()) {
                String first = (String) pages.elementAt(0);
                if(first != null && !"".equals(first)) {
                    Vector lines = TextUtil.wrapText(first, AppConfig.smallFont, pageView
                            .getTextWidth());
                    // Rows per page come from the first entry's wrapped height, e.g. height 200,
                    // line spacing 4, one wrapped line: 200 / ((4 + 2) * 1 + 2) = 25 rows. Every
                    // page uses this count, whatever its entries look like.
                    pageView.setItemCount(pageView.getBounds().getHeight()
                            / ((pageView.getLineSpacing() + 2) * lines.size() + 2));
                    // Keeps the count at least 1 so the page arithmetic below never divides by
                    // zero.
                    if(pageView.getItemCount() <= 0)
                        pageView.setItemCount(1);
                } else if(first != null && "".equals(first)) {
                    pageView.setItemCount(pageView.getBounds().getHeight()
                            / (pageView.getLineSpacing() + 2 + 2));
                    if(pageView.getItemCount() <= 0)
                        pageView.setItemCount(1);
                }
            }
            pageView.refresh();
            // Rounds up, e.g. 25 entries at 10 rows gives 3 pages. With no entries the count stays
            // 0 and the title shows no page number.
            if((pages.size() % pageView.getItemCount()) == 0)
                pageCount = pages.size() / pageView.getItemCount();
            else
                pageCount = (pages.size() / pageView.getItemCount()) + 1;
            pageView.resetSelection();
        }
        if(pageCount > 1) {
            this.setTitle("免责条款     " + (pageIndex + 1) + " / " + pageCount);
        }
        refresh();

        if(!agreeMode) {
            // Four buttons share the screen width equally, a quarter each, from left to right.
            int top = bounds.bottom - ButtonItem.getRowHeight() - 5;
            int buttonWidth = TradeController.instance.canvas.screenWidth / 4;
            int left = bounds.left;
            int buttonHeight = Font2.getHeight() + 5;
            prevButton = new ButtonItem("上页", this);
            prevButton.setBounds(left, top, buttonWidth, buttonHeight);
            prevButton.setTag(Keys.prevTag);
            prevButton.setNormalColor(0xffffff);
            addComponent(prevButton);
            nextButton = new ButtonItem("下页", this);
            nextButton.setBounds(prevButton.getBounds().right, top, buttonWidth,
                    buttonHeight);
            nextButton.setTag(Keys.nextTag);
            nextButton.setNormalColor(0xffffff);
            addComponent(nextButton);
            agreeButton = new ButtonItem("同意", this);
            agreeButton.setBounds(nextButton.getBounds().right, top, buttonWidth,
                    buttonHeight);
            agreeButton.setNormalColor(0xffffff);
            addComponent(agreeButton);
            closeButton = new ButtonItem("拒绝", this);
            closeButton.setBounds(agreeButton.getBounds().right, top, buttonWidth,
                    buttonHeight);
            closeButton.setNormalColor(0xffffff);
            addComponent(closeButton);
        } else {
            int top = bounds.bottom - ButtonItem.getRowHeight() - 5;
            int buttonWidth = TradeController.instance.canvas.screenWidth / 4;
            int left = bounds.left;
            int buttonHeight = Font2.getHeight() + 5;
            prevButton = new ButtonItem("上页", this);
            prevButton.setBounds(left, top, buttonWidth, buttonHeight);
            prevButton.setTag(Keys.prevTag);
            prevButton.setNormalColor(0xffffff);
            addComponent(prevButton);
            nextButton = new ButtonItem("下页", this);
            nextButton.setBounds(prevButton.getBounds().right, top, buttonWidth,
                    buttonHeight);
            nextButton.setTag(Keys.nextTag);
            nextButton.setNormalColor(0xffffff);
            addComponent(nextButton);
            aboutButton = new ButtonItem("关于", this);
            aboutButton.setBounds(nextButton.getBounds().right, top, buttonWidth,
                    buttonHeight);
            aboutButton.setNormalColor(0xffffff);
            addComponent(aboutButton);
            closeButton = new ButtonItem("关闭", this);
            closeButton.setBounds(aboutButton.getBounds().right, top, buttonWidth,
                    buttonHeight);
            closeButton.setNormalColor(0xffffff);
            addComponent(closeButton);
        }
        // Runs after all components are added, so the base class sees the full set.
        super.init();
        refresh();
    }

    public final void onButtonClicked(ButtonItem button) {
        super.onButtonClicked(button);
        if(button.equals(prevButton)) {
            isReady();
        } else if(button.equals(nextButton)) {
            isRunning();
        } else if(closeButton != null && closeButton.equals(button)) {
            // Without agree mode this button is "reject" and closes the app. In agree mode it only
            // returns to the previous page.
            if(agreeMode) {
                TradeController.getCanvas().goBack(false);
            } else {
                exitApp();
            }
        } else if(agreeButton != null && agreeButton.equals(button)) {
            // Acceptance is saved before the main screen opens. If saving throws, the screen stays
            // up.
            StockDatabase.getInstance().showChart = true;
            try {
                StockDatabase.getInstance().saveConfig();
                showMainScreen();
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if(aboutButton != null && aboutButton.equals(button)) {
            TradeController.getCanvas().showPage((short) 15,
                    false, null);
        }
    }

    public final void activate(ButtonItem buttonItem) {
        if(buttonItem != null)
            buttonItem.releaseSkin();
    }

    /**
     * Releases the page buttons' skins. Paging will not work again until init recreates the
     * buttons.
     */
    public final void reset() {
        activate(prevButton);
        activate(nextButton);
        prevButton = null;
        nextButton = null;
    }

    public final void handleEvent(Object event) {}

    public final void onItemUpdated(PageDialog sender) {
        if(currentDialog == null)
            return;
        // State -1 also returns home. Any other state just closes the dialog.
        if(((PageDialog) currentDialog).getState() == -1) {
            currentDialog.dispose();
            currentDialog = null;
            returnHome();
        } else {
            currentDialog.dispose();
            currentDialog = null;
        }

        refresh();
    }

    public final void onItemLoaded(PageDialog sender) {
        if(currentDialog == null)
            return;

        // Each branch closes the dialog and clears it before navigating. States not listed only
        // close it.
        if(((PageDialog) currentDialog).getState() == -1) {
            currentDialog.dispose();
            currentDialog = null;
        } else if(((PageDialog) currentDialog).getState() == 0) {
            currentDialog.dispose();
            currentDialog = null;
        } else if(((PageDialog) currentDialog).getState() == 2) {
            currentDialog.dispose();
            currentDialog = null;
            returnHome();
        } else if(((PageDialog) currentDialog).getState() == 4) {
            currentDialog.dispose();
            currentDialog = null;
            backToMain();
        } else if(((PageDialog) currentDialog).getState() == 5) {
            currentDialog.dispose();
            currentDialog = null;
            TradeController.getCanvas().returnToMain();
        } else if(((PageDialog) currentDialog).getState() == 6) {
            currentDialog.dispose();
            currentDialog = null;
            exitApp();
        } else if(((PageDialog) currentDialog).getState() == 9) {
            currentDialog.dispose();
            currentDialog = null;
            // Stops and resets the primary timer and clears the dirty flag before the main screen
            // opens.
            StockDatabase.getInstance().primaryTimer.stop();
            StockDatabase.getInstance().primaryTimer.reset();
            StockDatabase.getInstance().dirty = false;
            showMainScreen();
        } else if(((PageDialog) currentDialog).getState() == 10) {
            currentDialog.dispose();
            currentDialog = null;
            TradeController.getCanvas().goBack(false);
        } else if(((PageDialog) currentDialog).getState() == 11) {
            currentDialog.dispose();
            currentDialog = null;
            exitApp();
        } else if(((PageDialog) currentDialog).getState() == 12) {
            currentDialog.dispose();
            currentDialog = null;
            showMainScreen();
        }

        refresh();
    }

    public final void onLoadFailed() {
        if(currentDialog == null)
            return;
        currentDialog.dispose();
        currentDialog = null;
        refresh();
    }

    public final String getString(int index) {
        int position = index;
        if(pageView != null) {
            // Maps a row on the current page to an entry, e.g. page 2 with 10 rows, row 3 gives
            // entry 23. Returns null past the end, so the last page may show fewer rows.
            position = this.pageIndex * pageView.getItemCount() + index;
        }
        if(pages == null || pages.isEmpty() || position >= pages.size()) {
            return null;
        }

        return (String) pages.elementAt(position);
    }

    /**
     * The first press only moves focus onto the previous button. Once it is selected, a press goes
     * back a page and wraps from the first page to the last.
     */
    public final boolean isReady() {
        if(!prevButton.isSelected()) {
            this.handleKey(-1);
            return true;
        } else {
            if(this.pageIndex > 0) {
                pageIndex--;
            } else {
                pageIndex = (short) (pageCount - 1);
                // With one page there is nowhere to go, so nothing is redrawn.
                if(pageIndex <= 0)
                    return false;
            }
            pageView.clear();
            pageView.resetSelection();
            pageView.refresh();
            if(pageCount > 1) {
                this.setTitle("免责条款\u3000" + (pageIndex + 1) + " / " + pageCount);
                this.refresh();
            }
            return true;
        }
    }

    /**
     * Same as the previous button, but it moves forward and wraps from the last page back to the
     * first.
     */
    public final boolean isRunning() {
        if(!nextButton.isSelected()) {
            this.handleKey(1);
            return true;
        } else {
            if(this.pageIndex < pageCount - 1) {
                pageIndex++;
            } else {
                pageIndex = 0;
            }
            pageView.clear();
            pageView.resetSelection();
            pageView.refresh();
            if(pageCount > 1) {
                this.setTitle("免责条款\u3000" + (pageIndex + 1) + " / " + pageCount);
                this.refresh();
            }
            return true;
        }
    }

    public final void drawRegion(int x, int y, int width, int height) {
        ((Canvas) TradeController.getCanvas()).repaint(x, y, width, height);
    }

}
