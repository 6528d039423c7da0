/*
 * Base for trading pages. It adds a row of six equal-width buttons along the bottom edge and a
 * 16x16 home icon button in the footer bar above them, and routes their clicks to pages opened
 * through TradeController. Most buttons depend on StockDatabase's dirty flag: when it is false
 * they show a prompt dialog instead of opening a page. initFrame, release and setData forward to
 * the buildLayout, releaseComponents and handleEvent hooks, which subclasses override and extend
 * through super. Pointer events go to an open dialog first and reach the page's own components
 * only when no dialog is showing. Static helpers clear the login state, reset to page 1, or leave
 * trading for the stock screen.
 */
package unnamed;

import cn.galvizo.StockMlet;
import cn.brilaria.TradeController;
import cn.taltaro.TextHolder;
import cn.taltaro.TradeSession;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TradeMenuPage extends BaseScreen implements ClickListener
{
    private ButtonItem quoteButton;
    protected ButtonItem entrustButton;
    protected ButtonItem queryButton;
    protected ButtonItem bankTransferButton;
    protected ButtonItem recordButton;
    private ButtonItem logoutButton;
    private ButtonItem homeButton;
    // the title bar, the footer bar and the bottom button row, as these pages name their heights
    protected int visible = titleBarHeight;
    protected int barHeight = bottomTextHeight;
    protected int bottomInset = bottomButtonHeight;

    protected void initFrame()
    {
        buildLayout();
    }

    public void release()
    {
        releaseComponents();
    }

    public void setData(Object data)
    {
        handleEvent(data);
    }
    
    /**
     * buttonWidth is an integer sixth of the width, and the leftover pixels are split to centre
     * the row. Example: width 176 gives buttonWidth 29, a row of 174 px and xStart = left + 1. The
     * home button is centred vertically in the footer bar; with barHeight 20 it sits 2 px below
     * the bar top.
     */
    protected void buildLayout()
    {
        final int buttonWidth = this.metrics.getWidth() / 6;
        // The buttons start at bottom - bottomInset + 1 and are bottomInset - 1 tall, so they end
        // exactly at metrics.bottom.
        final int buttonHeight = this.bottomInset - 1;
        final int xStart = this.metrics.left + (this.metrics.getWidth() - 6 * buttonWidth) / 2;
        this.homeButton = new ButtonItem("", (ClickListener)this);
        this.homeButton.setBounds(this.metrics.left + 5, this.metrics.bottom - this.barHeight - this.bottomInset + (this.barHeight - 16) / 2, 16, 16);
        final ButtonItem button = this.homeButton;
        // With no imageSet the home button gets no images and keeps its empty label.
        if (BaseScreen.imageSet != null) {
            final Image homeIcon = BaseScreen.imageSet.getImage((short)3);
            button.putImage((short)5, homeIcon);
            button.putImage((short)2, homeIcon);
            button.putImage((short)11, BaseScreen.imageSet.getImage((short)4));
            button.putImage((short)8, BaseScreen.imageSet.getImage((short)5));
        }
        this.homeButton.setNormalColor(0);
        this.homeButton.disableErase();
        this.addComponent((UiComponent)this.homeButton);
        this.quoteButton = new ButtonItem("\u884c\u60c5", (ClickListener)this);
        // Each later button starts at the previous button's right edge, so the buttons must be
        // created in this order.
        this.quoteButton.setBounds(xStart, this.metrics.bottom - this.bottomInset + 1, buttonWidth, buttonHeight);
        this.quoteButton.setNormalColor(16777215);
        this.addComponent((UiComponent)this.quoteButton);
        this.entrustButton = new ButtonItem("\u59d4\u6258", (ClickListener)this);
        this.entrustButton.setBounds(this.quoteButton.getBounds().right, this.metrics.bottom - this.bottomInset + 1, buttonWidth, buttonHeight);
        this.entrustButton.setNormalColor(16777215);
        this.addComponent((UiComponent)this.entrustButton);
        this.queryButton = new ButtonItem("\u67e5\u8be2", (ClickListener)this);
        this.queryButton.setBounds(this.entrustButton.getBounds().right, this.metrics.bottom - this.bottomInset + 1, buttonWidth, buttonHeight);
        this.queryButton.setNormalColor(16777215);
        this.addComponent((UiComponent)this.queryButton);
        this.bankTransferButton = new ButtonItem("\u94f6\u8bc1", (ClickListener)this);
        this.bankTransferButton.setBounds(this.queryButton.getBounds().right, this.metrics.bottom - this.bottomInset + 1, buttonWidth, buttonHeight);
        this.bankTransferButton.setNormalColor(16777215);
        this.addComponent((UiComponent)this.bankTransferButton);
        this.recordButton = new ButtonItem("\u8bb0\u5f55", (ClickListener)this);
        this.recordButton.setBounds(this.bankTransferButton.getBounds().right, this.metrics.bottom - this.bottomInset + 1, buttonWidth, buttonHeight);
        this.recordButton.setNormalColor(16777215);
        this.addComponent((UiComponent)this.recordButton);
        this.logoutButton = new ButtonItem("\u6ce8\u9500", (ClickListener)this);
        this.logoutButton.setBounds(this.recordButton.getBounds().right, this.metrics.bottom - this.bottomInset + 1, buttonWidth, buttonHeight);
        this.logoutButton.setNormalColor(16777215);
        this.addComponent((UiComponent)this.logoutButton);
    }
    
    /**
     * Only the six row buttons are released and cleared here.
     */
    public void releaseComponents() {
        this.disposeButton(this.quoteButton);
        this.disposeButton(this.entrustButton);
        this.disposeButton(this.queryButton);
        this.disposeButton(this.bankTransferButton);
        this.disposeButton(this.recordButton);
        this.disposeButton(this.logoutButton);
        this.quoteButton = null;
        this.entrustButton = null;
        this.queryButton = null;
        this.bankTransferButton = null;
        this.recordButton = null;
        this.logoutButton = null;
    }
    
    /**
     * Accepts null, so it can run on fields that were never built.
     */
    public void disposeButton(final ButtonItem button) {
        if (button != null) {
            button.releaseSkin();
        }
    }
    
    /**
     * Does nothing here; subclasses override it to receive the data passed to setData.
     */
    public void handleEvent(final Object o) {
    }

	/**
	 * A showing popup takes the click: it is closed and the click goes no further. Each branch
	 * checks its field for null because subclasses and releaseComponents can clear the fields.
	 */
	public void onButtonClick(ButtonItem aButtonItem)
    {
    	if(this.popup != null && this.popup.isShowing()) 
    	{
    		this.popup.close();
    		return;
    	}
    	if(this.entrustButton != null && aButtonItem.equals(this.entrustButton)) 
    	{
    		if(StockDatabase.getInstance().dirty) 
    		{
    			TradeSession session = new TradeSession((byte) 66, 0, 0);
    			TradeController.getCanvas().openPage((short)3, false, session);
    			return;
    		}
    		TextUtil.showDialog(0, "系统提示", "您还未登录在线交易，请登录后再使用本系统！", (ResultListener)this);
    		this.refresh();
    		return;
    	}
    	if(this.queryButton != null && aButtonItem.equals(this.queryButton)) 
    	{
    		if(StockDatabase.getInstance().dirty) 
    		{
    			TradeController.getCanvas().openPage((short)6, false, null);
    			return;
    		}
    		TextUtil.showDialog(0, "系统提示", "您还未登录在线交易，请登录后再使用本系统！", (ResultListener)this);
    		this.refresh();
    		return;
    	}
    	if(this.recordButton != null && aButtonItem.equals(this.recordButton)) 
    	{
    		if(StockDatabase.getInstance().dirty) 
    		{
    			// When dirty is true, pageIndex 1 opens page 13, pageIndex 0 shows a dialog, and
    			// any other value does nothing.
    			if(StockDatabase.getInstance().pageIndex == 1) 
    			{
    				TradeController.getCanvas().openPage((short)13, false, null);
    				return;
    			}
    			if(StockDatabase.getInstance().pageIndex == 0) 
    			{
    				TextUtil.showDialog(0, "提示", "您好，该券商不支持登录记录的查询功能！", (ResultListener)this);
    			}
    			return;
    		}
    		TextUtil.showDialog(0, "系统提示", "您还未登录在线交易，请登录后再使用本系统！", (ResultListener)this);
    		this.refresh();
    		return;
    	}
    	if(this.quoteButton != null && aButtonItem.equals(this.quoteButton)) 
    	{
    		// The quote button always leaves for the stock screen. When dirty is false it first
    		// tries sendActionRecord, and any exception is only printed, so the exit still
    		// happens.
    		if(!StockDatabase.getInstance().dirty) 
    		{
    			try 
    			{
    				StockDatabase.getInstance().tertiaryTimer.sendActionRecord();
    			}
    			catch(Exception e) 
    			{
    				System.out.println("发返回行情出错" + e);
    			} 
    		}
    		exitToStock();
    		return;
    	}
    	if(this.bankTransferButton != null && aButtonItem.equals(this.bankTransferButton)) 
    	{
    		if(StockDatabase.getInstance().dirty) 
    		{
    			// tradeMode 0 shows a dialog, tradeMode 1 opens page 11 with a TextHolder, and any
    			// other value does nothing.
    			if(StockDatabase.getInstance().tradeMode == 0) 
    			{
    				TextUtil.showDialog(0, "提示", "您好，该券商不支持银证转账功能！", (ResultListener)this);
    				return;
    			}
    			if(StockDatabase.getInstance().tradeMode == 1) 
    			{
    				TextHolder holder = new TextHolder("bank");
    				TradeController.getCanvas().openPage((short)11, false, holder);
    			}
    			return;
    		}
    		TextUtil.showDialog(0, "系统提示", "您还未登录在线交易，请登录后再使用本系统！", (ResultListener)this);
    		this.refresh();
    		return;
    	}
    	if(this.logoutButton != null && aButtonItem.equals(this.logoutButton)) 
    	{
    		if(StockDatabase.getInstance().dirty) 
    		{
    			// Dialog type 4 is used here; its result comes back through the page's
    			// ResultListener callbacks. When dirty is false, logout does nothing.
    			TextUtil.showDialog(4, "系统提示", "是否注销？", (ResultListener)this);
    			return;
    		}
    	} 
    	else if(this.homeButton != null && aButtonItem.equals(this.homeButton)) 
    	{
    		TradeController.getCanvas().openPage((short)15, false, null);
    	}
    }
    
    /**
     * Clears the dirty flag, then restarts trading only if a TradeController instance exists.
     */
    protected static void clearLoginState() {
		StockDatabase.getInstance().dirty = false;
		if (TradeController.getInstance() != null) {
			TradeController.restartTrade();
		}
	}
    
    /**
     * Empties the screen stack first, so page 1 opens on an empty stack.
     */
    public static void navigateHome() {
		ScreenStack.getInstance().clear();
		TradeController.getCanvas().openPage((short) 1, false, null);
	}
    
    /**
     * Releases the trade controller before handing control back to the stock screen.
     */
    protected static void exitToStock() {
		TradeController.release();
		StockMlet.getInstance().returnFromTrade();
	}
    
    /**
     * Does only what clearLoginState does.
     */
    protected static void restartSession() {
		clearLoginState();
	}
    
    /**
     * A showing dialog takes the press and it counts as handled, so the page's components never
     * see it. Otherwise the superclass handles it.
     */
    public boolean onPointerPressed(int n, int n2) {
        boolean onPointerPressed = false;
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.onPointerPressed(n, n2);
            onPointerPressed = true;
        }
        if (!onPointerPressed) {
            onPointerPressed = super.onPointerPressed(n, n2);
        }
        return onPointerPressed;
    }
    
    public boolean onPointerReleased(int n, int n2) {
        boolean onPointerReleased = false;
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.onPointerReleased(n, n2);
            onPointerReleased = true;
        }
        if (!onPointerReleased) {
            onPointerReleased = super.onPointerReleased(n, n2);
        }
        return onPointerReleased;
    }
    
    /**
     * Returns early when there is no bottom text or when the clip ends above the bar top, since
     * nothing in the bar needs repainting. The fill colour depends on isInteractive.
     */
    protected final void paintBottomBar(final Graphics graphics) {
        if (this.bottomText == null) {
            return;
        }
        if (graphics.getClipY() + graphics.getClipHeight() < this.metrics.bottom - this.barHeight - this.bottomInset) {
            return;
        }
        if (this.isInteractive()) {
            graphics.setColor(this.titleColor);
        }
        else {
            graphics.setColor(this.bottomBarColor);
        }
        graphics.fillRect(this.metrics.left, this.metrics.bottom - this.barHeight - this.bottomInset, this.metrics.getWidth(), this.barHeight);
        // The caller's clip is saved into a Rect and restored before the outline is drawn, so the
        // outline is drawn under the caller's clip.
        final Rect clip = new Rect();
        clip.left = graphics.getClipX();
        clip.top = graphics.getClipY();
        clip.right = clip.left + graphics.getClipWidth();
        clip.bottom = clip.top + graphics.getClipHeight();
        graphics.setClip(this.metrics.left + 25, this.metrics.bottom - this.barHeight - this.bottomInset, this.metrics.getWidth() - 22, this.barHeight);
        graphics.setClip(clip.left, clip.top, clip.getWidth(), clip.getHeight());
        // 11184810 is 0xAAAAAA, a grey. The width is reduced by 1 so the right edge of the outline
        // stays inside the page.
        graphics.setColor(11184810);
        graphics.drawRect(this.metrics.left, this.metrics.bottom - this.barHeight - this.bottomInset, this.metrics.getWidth() - 1, this.barHeight);
    }
}
