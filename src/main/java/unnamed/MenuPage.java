/*
 * Base screen with six equal-width buttons along the bottom bar and static helpers for login,
 * session reset and leaving the trade module. initFrame builds the buttons and release frees them.
 * onButtonClick first closes a showing overlay and consumes that click, and otherwise runs the
 * clicked button's action. Pointer presses and releases go to a showing dialog first and reach the
 * base screen only when no dialog is showing.
 */
package unnamed;

import cn.brilaria.TradeCanvas;

import cn.galvizo.StockMlet;
import cn.brilaria.TradeController;

import javax.microedition.lcdui.Graphics;

public class MenuPage           extends BaseScreen 
							    implements ClickListener{
  
  private ButtonItem market = null;
  protected ButtonItem login   = null;
  private ButtonItem account = null;
  private ButtonItem update   = null;
  private ButtonItem system  = null;
  private ButtonItem backBtn = null;
  // the bottom button row's height, as this page names it
  protected int barHeight = bottomButtonHeight;

  protected void initFrame() {
	  buildButtons();
  }

  public void release() {
	  releaseButtons();
  }

  public void setData(Object data) {
	  onData(data);
  }
  
  
  // 创建按钮.
  protected void buildButtons(){
	    // Each button takes a sixth of the width and the remainder is split to center the row;
	    // e.g. 245 px gives 40 px buttons and a 2 px left offset.
	    int itemWidth = this.bounds.getWidth() / 6;
	    // Buttons fill the bar's lower barHeight-1 pixels, starting at bottom-barHeight+1.
	    int itemHeight = barHeight-1;
	    int left = this.bounds.left + (this.bounds.getWidth()  - itemWidth * 6) / 2;
	    this.market = new ButtonItem("行情", this);
	    this.market.setBounds(left , this.bounds.bottom - barHeight+1, itemWidth ,  itemHeight);
	    this.market.setNormalColor(0xffffff);
	    addComponent(this.market);
	    
	    this.login = new ButtonItem("登录", this);
	    // Each button starts at the previous one's right edge, with no gap.
	    this.login.setBounds(this.market.getBounds().right , this.bounds.bottom - barHeight+1, itemWidth ,  itemHeight);
	    this.login.setNormalColor(0xffffff);
	    addComponent(this.login);
	    
	    this.account = new ButtonItem("帐号", this);
	    this.account.setBounds(this.login.getBounds().right , this.bounds.bottom - barHeight+1, itemWidth ,  itemHeight);
	    this.account.setNormalColor(0xffffff);
	    addComponent(this.account);
	    
	    this.update = new ButtonItem("更新", this);
	    this.update.setBounds(this.account.getBounds().right , this.bounds.bottom - barHeight+1, itemWidth ,  itemHeight);
	    this.update.setNormalColor(0xffffff);
	    addComponent(this.update);
	    
	    this.system = new ButtonItem("系统", this);
	    this.system.setBounds(this.update.getBounds().right , this.bounds.bottom - barHeight+1, itemWidth ,  itemHeight);
	    this.system.setNormalColor(0xffffff);
	    addComponent(this.system);
	    
	    this.backBtn= new ButtonItem("返回", this);
	    this.backBtn.setBounds(this.system.getBounds().right , this.bounds.bottom - barHeight+1, itemWidth ,  itemHeight);
	    this.backBtn.setNormalColor(0xffffff);
	    addComponent(this.backBtn);
	    
	    //设置样式标记	    
	    this.login.setTag(Keys.styleAction);
	    this.update.setTag(Keys.styleHighlight);
	    this.backBtn.setTag(Keys.styleNav);	    
	}
  
  
  /**
   * References are nulled after their skins are freed, and the null checks in onButtonClick let
   * later clicks fall through.
   */
  public void releaseButtons(){
	    disposeButton(market);
	    disposeButton(login);
	    disposeButton(account);
	    disposeButton(update);
	    disposeButton(system);
	    disposeButton(backBtn);
		
		market = null;
		login = null;
		account = null;
		update = null;
		system = null;
		backBtn = null;
	   
	}
	public void disposeButton(ButtonItem btn) {
	    if (btn != null) {
	        btn.releaseSkin();
	    }
	}
	
	public void onData(Object data){
		
	}
	
	/**
	 * 按钮回调.
	 * <p>
	 */
	public void onButtonClick(ButtonItem btn){
		
			// A click while the overlay shows only hides it; no button action runs.
			if (overlay!=null && overlay.isShowing()) {
				overlay.hide();
				return;
			}	
			if(login!=null && btn.equals(login)){
				TradeLoginForm.instance.doLogin();
			}
			else if(this.account!=null && btn.equals(account)){
				// Account and system buttons open page codes 23 and 15 without adding a back step.
				TradeController.getCanvas().showPage((short) 23,false, null);
			}
			else if(this.system!=null && btn.equals(system)){
				TradeController.getCanvas().showPage((short) 15, false, null);
			}
			else if(this.market!=null && btn.equals(market)){
		        // The market button sends the action record, then exits even if that send throws.
		        try{
		        	//是否执行返回行情命令
		        	StockDatabase.getInstance().tertiaryTimer.sendActionRecord();
		        }catch(Exception e){
		        	System.out.println("发返回行情出错"+e);
		        }
				exit();
			}
			else if(this.update!=null && btn.equals(update)){
				// Update hands the configured mode to the canvas.
				TradeCanvas.handleCode(AppConfig.mode);
			}
			else if(this.backBtn!=null && btn.equals(backBtn)){
				// Back asks for confirmation in a type 6 dialog with this screen as the listener.
				TextUtil.showDialog(6,"提示","是否退出交易？",(ResultListener)this);
			}
	}
	
	/**
	 * 重新登录.
	 */
	protected static void resetSession(){
		// The dirty flag is cleared before restarting, and restartTrade runs only if a controller
		// exists.
		StockDatabase.getInstance().dirty = false;
		if(TradeController.getInstance() != null) {
			TradeController.restartTrade();
		}
	}
	
	/**
	 * 开启登录.
	 */
	public static void openLogin(){
		// The screen stack is cleared before page 1 is shown.
		ScreenStack.getInstance().clear();
		TradeController.getCanvas().showPage((short) 1,false, null);
	}
	
	/**
	 * 退出交易模块。
	 */
	protected static void exit(){	
		
		// The controller is released before control returns to the host MIDlet.
		TradeController.release();
		StockMlet.getInstance().returnFromTrade();
	}
	
	/**
	 * 重置状态.
	 */
	protected static void resetState() {
		// Same effect as resetSession.
		resetSession();
	}
	
	protected final void paintContent(Graphics g) {
	  super.paintContent(g);
	}
	
	public final void showMessage(String text) {
	    // The overlay is created on first use and always resized to the full screen before
	    // showing.
	    if (overlay == null) {
	        overlay = new LoadingOverlay();
	    }
	    this.overlay.setArea(this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight());
	    this.overlay.show(text);
	}
	
	public boolean onPointerPressed(final int x, final int y) {
		boolean eaten = false;
		// A showing dialog takes every press, so components below never see it.
		if (dialog != null && dialog.isShowing()) {
			dialog.onPointerPressed(x, y);
			eaten = true;
		}
		if (!eaten) {
			eaten = super.onPointerPressed(x, y);
		}
		return eaten;
	}
	
	public boolean onPointerReleased(final int x, final int y) {
		boolean eaten = false;
		if (dialog != null && dialog.isShowing()) {
			dialog.onPointerReleased(x, y);
			eaten = true;
		}
		if (!eaten) {
			eaten = super.onPointerReleased(x, y);
		}
		return eaten;
	}
  
}
