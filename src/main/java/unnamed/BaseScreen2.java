/*
 * Base for the app's screens. Lifecycle calls, data and button clicks are routed to hooks that
 * subclasses override: initFrame runs init, and release runs reset and then releaseComponents.
 * Pointer events go to an open dialog before the screen's own components. The static helpers
 * navigate through TradeController.
 */
package unnamed;

import cn.galvizo.StockMlet;
import cn.brilaria.TradeController;

import javax.microedition.lcdui.Graphics;

// 应用界面基类
public class BaseScreen2 extends BaseScreen implements ClickListener
{
  // the title bar's height, as these screens name it
  protected int visible = titleBarHeight;

  protected void initFrame()
  {
    init();
  }

  public void release()
  {
    reset();
    releaseComponents();
  }

  public void releaseComponents()
  {
  }

  public void setData(Object data)
  {
    handleEvent(data);
  }

  public void onButtonClick(ButtonItem button)
  {
    onButtonClicked(button);
  }

  protected void init()
  {
  }

  public void reset()
  {
    // activate skips null, so here reset has no effect unless a subclass overrides activate or
    // reset.
    activate((FormComponent) null);
    activate((FormComponent) null);
    activate((FormComponent) null);
    activate((FormComponent) null);
    activate((FormComponent) null);
    activate((FormComponent) null);
  }

  /**
   * 激活控件
   */
  public void activate(FormComponent component)
  {
    if (component != null)
    {
      component.activate();
    }
  }

  /**
   * 事件处理
   */
  public void handleEvent(Object event)
  {
  }

  public void onButtonClicked(ButtonItem button)
  {
    // Subclasses call this first, so any showing loading overlay is hidden before their own click
    // handling.
    if (overlay != null && overlay.isShowing())
    {
      overlay.hide();
    }
  }

  // 返回首页
  protected static void backToMain()
  {
    StockDatabase.getInstance().dirty = false;

    // Only the dirty flag is cleared when no controller instance exists yet.
    if (TradeController.getInstance() != null)
    {
      TradeController.restartTrade();
    }
  }

  // 显示主屏
  public static void showMainScreen()
  {
    // The screen stack is emptied before page 1 is shown.
    ScreenStack.getInstance().clear();
    TradeController.getCanvas().showPage((short) 1, false, null);
  }

  // 关闭应用
  protected static void exitApp()
  {
    // The controller is released before control returns to the midlet.
    TradeController.release();
    StockMlet.getInstance().returnFromTrade();
  }

  // the same helpers, as the confirm screen names them
  protected static void showHome()
  {
    // Each alias calls a helper under another name: showPrevious goes to backToMain, showMenu
    // exits, and showLogin shows the main screen.
    returnHome();
  }

  protected static void showPrevious()
  {
    backToMain();
  }

  protected static void showMenu()
  {
    exitApp();
  }

  protected static void showLogin()
  {
    showMainScreen();
  }

  // 返回首页
  protected static void returnHome()
  {
    backToMain();
  }

  protected final void paintContent(Graphics g)
  {
    super.paintContent(g);
  }

  // 显示提示
  public final void showNotice(String s)
  {
    // The overlay is built once and reused; its area is reset to the current bounds on each call.
    if (overlay == null)
    {
      overlay = new LoadingOverlay();
    }

    overlay.setArea(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
    overlay.show(s);
  }

  // 触屏事件
  public boolean onPointerPressed(int x, int y)
  {
    boolean released = false;

    // A showing dialog takes the press, the screen's components never see it, and the event counts
    // as handled.
    if (dialog != null && dialog.isShowing())
    {
      dialog.onPointerPressed(x, y);
      released = true;
    }

    if (!released)
    {
      released = super.onPointerPressed(x, y);
    }

    return released;
  }

  // 触屏事件
  public boolean onPointerReleased(int x, int y)
  {
    boolean released = false;

    // Releases follow the same rule as presses, so a dialog gets both halves of a tap.
    if (dialog != null && dialog.isShowing())
    {
      dialog.onPointerReleased(x, y);
      released = true;
    }

    if (!released)
    {
      released = super.onPointerReleased(x, y);
    }

    return released;
  }
}
