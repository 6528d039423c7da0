package unnamed;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// 帮助与关于 (page 15)：分页显示产品信息与交易帮助
public final class InfoScreen extends BaseScreen2 implements Painter, ResultListener {
    private ButtonItem prevButton = null;
    private ButtonItem nextButton = null;
    private ButtonItem backButton = null;
    private ItemListView pageView = null;
    private Vector pages;
    private int pageIndex;
    private int pageCount;

    protected final void init() {
        this.setTitle("帮助与关于");
        this.setHint("上下键翻页，方向键改变焦点。");
        if(pageView == null) {
            this.pageView = new ItemListView(this);
        }
        Rect rect = new Rect();
        rect.set(bounds.left + 2, bounds.top + visible + 1, bounds.right - 2,
                bounds.bottom - bottomButtonHeight - 14);
        pageView.setBounds2(rect.left, rect.top, rect.getWidth(), rect.getHeight());
        pageView.setTextWidth(rect.getWidth() - 2);
        pageView.setItemCount(1);
        pageView.disableSelection();
        addComponent(pageView);
        pages = new Vector();
        int len = AppConfig.productInfoLines.length;
        for(int i = 0; i < len; ++i) {
            String content = AppConfig.productInfoLines[i];
            if(content.equals("")) {
                pages.addElement(content);
            } else if(AppConfig.smallFont.stringWidth(content) < pageView.getTextWidth()) {
                pages.addElement(content);
            } else {
                Vector texts = TextUtil.wrapText(content, AppConfig.smallFont, pageView
                        .getTextWidth());
                for(int j = 0; texts != null && j < texts.size(); ++j)
                    pages.addElement(texts.elementAt(j));
            }
        }

        pageIndex = 0;
        // one line per row; the rows that fit make a page
        pageView.setItemCount(pageView.getBounds().getHeight() / (pageView.getLineHeight() + 2 + 2));
        if(pageView.getItemCount() <= 0)
            pageView.setItemCount(1);
        pageView.refresh();
        if((pages.size() % pageView.getItemCount()) == 0)
            pageCount = pages.size() / pageView.getItemCount();
        else
            pageCount = (pages.size() / pageView.getItemCount()) + 1;
        pageView.resetSelection();
        if(pageCount > 1) {
            this.setTitle("帮助与关于\u3000" + (pageIndex + 1) + " / " + pageCount);
        }

        int top = bounds.bottom - ButtonItem.getRowHeight() - 5;
        int buttonWidth = TradeCanvas.screenWidth / 3;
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
        backButton = new ButtonItem("返回", this);
        backButton.setBounds(nextButton.getBounds().right, top, buttonWidth,
                buttonHeight);
        backButton.setTag(Keys.backTag);
        backButton.setNormalColor(0xffffff);
        addComponent(backButton);
        super.init();
        refresh();
    }

    public final void onButtonClicked(ButtonItem button) {
        super.onButtonClicked(button);
        if(button.equals(prevButton)) {
            isReady();
        } else if(button.equals(nextButton)) {
            isRunning();
        } else if(button.equals(backButton)) {
            TradeController.getCanvas().goBack(false);
        }
    }

    public final void activate(ButtonItem buttonItem) {
        if(buttonItem != null)
            buttonItem.releaseSkin();
    }

    public final void reset() {
        activate(prevButton);
        activate(nextButton);
        activate(backButton);
        prevButton = null;
        nextButton = null;
        backButton = null;
    }

    public final void onItemUpdated(PageDialog sender) {
        onLoadFailed();
    }

    public final void onItemLoaded(PageDialog sender) {
        onLoadFailed();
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
            position = this.pageIndex * pageView.getItemCount() + index;
        }
        if(pages == null || pages.isEmpty() || position >= pages.size()) {
            return null;
        }

        return (String) pages.elementAt(position);
    }

    // 上一页；焦点不在“上页”按钮时先移动焦点
    public final boolean isReady() {
        if(!prevButton.isSelected()) {
            this.handleKey(-1);
            return true;
        }
        if(this.pageIndex > 0) {
            pageIndex--;
        } else {
            pageIndex = pageCount - 1;
        }
        showPage();
        return true;
    }

    // 下一页；焦点不在“下页”按钮时先移动焦点
    public final boolean isRunning() {
        if(!nextButton.isSelected()) {
            this.handleKey(1);
            return true;
        }
        if(this.pageIndex < pageCount - 1) {
            pageIndex++;
        } else {
            pageIndex = 0;
        }
        showPage();
        return true;
    }

    private void showPage() {
        pageView.clear();
        pageView.resetSelection();
        pageView.refresh();
        if(pageCount > 1) {
            this.setTitle("帮助与关于\u3000" + (pageIndex + 1) + " / " + pageCount);
        }
        this.refresh();
    }

    public final void drawRegion(int x, int y, int width, int height) {
        ((Canvas) TradeController.getCanvas()).repaint(x, y, width, height);
    }
}
