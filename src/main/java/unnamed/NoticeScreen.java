/*
 * Shows the last string in StockDatabase's stockSlots as a paged notice. init wraps the text into
 * lines in items and sizes the list so one page holds as many rows as fit. It also computes
 * pageCount and lays out three buttons. The list pulls its rows through getString, offset by
 * pageIndex. Previous/next buttons call isReady/isRunning, which wrap between pages and refresh
 * the list and title. The list's own selection is disabled, so its up/down keys return false
 * instead of paging. Dialog callbacks dismiss the open dialog and navigate according to its state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

// 公告
public final class NoticeScreen extends BaseScreen2 implements Painter, ResultListener
{
  // 关闭
  private FormComponent closeButton;
  // 上一页
  private FormComponent prevButton;
  // 下一页
  private FormComponent nextButton;

  // 公告列表
  private ItemListView list;
  // 公告内容
  private Vector items;
  // 当前页码
  private int pageIndex;
  // 总页数
  private int pageCount;

  /**
   * The components stay null until init builds them.
   */
  public NoticeScreen()
  {
    closeButton = null;
    prevButton = null;
    nextButton = null;
    list = null;
  }

  /**
   * 初始化
   */
  protected final void init()
  {
    setTitle("公告");

    // 创建列表
    if (list == null)
    {
      this.list = new ItemListView(this);
    }

    Rect listBounds = new Rect();
    // 2px in from the sides, one pixel below the title bar, and 14px above the footer.
    listBounds.set(bounds.left + 2, bounds.top + visible + 1, bounds.right - 2, bounds.bottom - footerHeight - 14);
    list.setBounds2(listBounds.left, listBounds.top, listBounds.getWidth(), listBounds.getHeight());
    // Set after setBounds2, which resets the text width to the full width.
    list.setTextWidth(listBounds.getWidth() - 2);
    // One row only until the real count is computed below.
    list.setItemCount(1);
    list.disableSelection();
    list.trySetSelected(true);
    list.setTag(Keys.LIST);

    addComponent(list);
    // 把通知文本分行存入 items
    items = new Vector();

    String notice = "";

    // Only the last slot survives the loop: ["a", "b"] gives "b", and no slots leaves "".
    for (int i = 0; i < StockDatabase.getInstance().stockSlots.size(); i++)
    {
      notice = (String)StockDatabase.getInstance().stockSlots.elementAt(i);
    }

    // Text is wrapped only when it is at least as wide as the screen, but the wrap width is the
    // list's text width.
    if (!notice.equals("") && AppConfig.smallFont.stringWidth(notice) >= bounds.getWidth())
    {
      Vector vlist = TextUtil.wrapText(notice, AppConfig.smallFont, list.getTextWidth());

      for (int k = 0; vlist != null && k < vlist.size(); k++)
      {
        items.addElement(vlist.elementAt(k));
      }
    }
    else
    {
      items.addElement(notice);
    }

    pageIndex = 0;

    if (list != null)
    {
      if (list != null && items != null && !items.isEmpty())
      {
        String str;					 // 取第一行

        if ((str = (String)items.elementAt(0)) != null && !"".equals(str))
        {
          Vector vlist = TextUtil.wrapText(str, AppConfig.smallFont, list.getTextWidth());

          // Rows per page are the list height over one row of the first item, with lines of
          // lineHeight + 2 plus 2px; height 200, lineHeight 12 and one line give 200 / 16 = 12
          // rows.
          list.setItemCount(list.getBounds().getHeight() / ((list.getLineHeight() + 2)* vlist.size() + 2));

          if (list.getItemCount() <= 0)
          {
            list.setItemCount(1);
          }
        }
        else if (str != null && "".equals(str))
        {
          // An empty first line is sized as a single line.
          list.setItemCount(list.getBounds().getHeight()/ (list.getLineHeight() + 2 + 2));

          if (list.getItemCount() <= 0)
          {
            list.setItemCount(1);
          }

        }
      }

      // The refresh runs after the row count is final, so the rows match it.
      list.refresh();

      // Ceiling division: 25 lines at 12 rows per page gives 3 pages.
      if (items.size() % list.getItemCount() == 0)  // 页数
      {
        pageCount = items.size() / list.getItemCount();
      }
      else
      {
        pageCount = items.size() / list.getItemCount() + 1;
      }

      list.resetSelection();
    }

    // The page indicator appears only when there is more than one page.
    if (pageCount > 1)
    {
      setTitle("公告     " + (pageIndex + 1) + " / " + pageCount);
    }

    repaintScreen();

    // The three buttons sit side by side from the left edge, each a third of the screen wide, 5px
    // above the bottom.
    int buttonY = bounds.bottom - FormComponent.preferredHeight() - 5;
    int buttonWidth = TradeCanvas.screenWidth / 3;
    int buttonX = bounds.left;
    int buttonHeight = font.getHeight() + 5;

    this.prevButton = new FormComponent("上页", this);
    this.prevButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
    this.prevButton.setTag(Keys.PREV_PAGE);
    this.prevButton.setTextColor(0xffffff);

    addComponent((UiComponent) this.prevButton);

    this.nextButton = new FormComponent("下页", this);
    this.nextButton.setBounds(this.prevButton.getBounds().right, buttonY, buttonWidth, buttonHeight);
    this.nextButton.setTag(Keys.NEXT_PAGE);
    this.nextButton.setTextColor(0xffffff);

    addComponent((UiComponent) this.nextButton);

    this.closeButton = new FormComponent("关闭", this);
    this.closeButton.setBounds(this.nextButton.getBounds().right, buttonY, buttonWidth, buttonHeight);
    // The close button has no tag and is matched by reference in onButtonClicked.
    this.closeButton.setTextColor(0xffffff);

    addComponent((UiComponent) this.closeButton);

    super.init();
    repaintScreen();
  }

  /**
   * 处理点击或者按键事件
   */
  public final void onButtonClicked(ButtonItem button)
  {
    super.onButtonClicked(button);

    // 上页
    if (button.equals(this.prevButton))
    {
      isReady();

      return;
    }

    // 下页
    if (button.equals(this.nextButton))
    {
      isRunning();

      return;
    }

    // 关闭
    if (this.closeButton != null && this.closeButton.equals(button))
    {
      try
      {
        // A failure is printed and the screen stays as it was.
        BaseScreen2.showMainScreen();
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }

      return;
    }
  }

  /**
   * 激活界面组件
   */
  public final void activate(FormComponent component)
  {
    if (component != null)
    {
      component.activate();
    }
  }

  /**
   * Empty, so release does not run the base reset.
   */
  public final void reset()
  {
  }

  /**
   * 事件处理
   */
  public final void handleEvent(Object event)
  {
  }

  /**
   * 关闭对话框，状态为 -1 时返回首页
   */
  public final void onItemUpdated(PageDialog dialogItem)
  {
    if (dialog == null)
    {
      return;
    }

    if (((DialogItem) dialog).getState() == -1)
    {
      dialog.dismiss();
      dialog = null;
      BaseScreen2.returnHome();
    }
    else
    {
      dialog.dismiss();
      dialog = null;
    }

    repaintScreen();
  }

  /**
   * 关闭对话框，并按其状态跳转
   */
  public final void onItemLoaded(PageDialog dialogItem)
  {
    if (dialog == null)
    {
      return;
    }

    // States -1 and 0 only close the dialog. States 6 and 11 both exit. Any other state leaves the
    // dialog open, but the screen is still repainted.
    if (((DialogItem) dialog).getState() == -1)
    {
      dialog.dismiss();
      dialog = null;
    }
    else if (((DialogItem) dialog).getState() == 0)
    {
      dialog.dismiss();
      dialog = null;
    }
    else if (((DialogItem) dialog).getState() == 2)
    {
      dialog.dismiss();
      dialog = null;
      BaseScreen2.returnHome();
    }
    else if (((DialogItem) dialog).getState() == 4)
    {
      dialog.dismiss();
      dialog = null;
      BaseScreen2.backToMain();
    }
    else if (((DialogItem) dialog).getState() == 5)
    {
      dialog.dismiss();
      dialog = null;
      TradeController.getCanvas().returnToMain();
    }
    else if (((DialogItem) dialog).getState() == 6)
    {
      dialog.dismiss();
      dialog = null;
      BaseScreen2.exitApp();
    }
    else if (((DialogItem) dialog).getState() == 9)
    {
      dialog.dismiss();
      dialog = null;
      // The primary timer is stopped and reset and the dirty flag cleared before the main screen
      // is shown.
      StockDatabase.getInstance().primaryTimer.stop();
      StockDatabase.getInstance().primaryTimer.reset();
      StockDatabase.getInstance().dirty = false;
      BaseScreen2.showMainScreen();
    }
    else if (((DialogItem) dialog).getState() == 10)
    {
      dialog.dismiss();
      dialog = null;
      TradeController.getCanvas().goBack(false);
    }
    else if (((DialogItem) dialog).getState() == 11)
    {
      dialog.dismiss();
      dialog = null;
      BaseScreen2.exitApp();
    }
    else if (((DialogItem) dialog).getState() == 12)
    {
      dialog.dismiss();
      dialog = null;
      BaseScreen2.showMainScreen();
    }

    repaintScreen();
  }

  /**
   * 关闭对话框
   */
  public final void onLoadFailed()
  {
    if (dialog == null)
    {
      return;
    }

    dialog.dismiss();
    dialog = null;
    repaintScreen();
  }

  /**
   * 根据列表项的标识索引， 返回其字符内容
   */
  public final String getString(int i)
  {
    int index = i;

    if (list != null)
    {
      // Maps a row to an item index: page 2 with 12 rows per page, row 3 gives 2 * 12 + 3 = 27;
      // past the end it returns null.
      index = pageIndex * list.getItemCount() + i;
    }

    if (items != null && !items.isEmpty() && index < items.size())
    {
      return (String)items.elementAt(index);
    }

    return null;
  }

  /**
   * 上一页
   */
  public final boolean isReady()
  {
    // From the first page this wraps to the last (0 to 2 when there are 3 pages); with one page it
    // returns false and does not refresh.
    if (pageIndex > 0)
    {
      pageIndex--;
    }
    else
    {
      pageIndex = (short)(pageCount - 1);

      if (pageIndex <= 0)
      {
        return false;
      }
    }

    // Clear, reset and refresh make the list re-read its text for the new page.
    list.clear();
    list.resetSelection();
    list.refresh();

    if (pageCount > 1)
    {
      setTitle("公告\u3000" + (pageIndex + 1) + " / " + pageCount);
      repaintScreen();
    }

    return true;
  }

  /**
   * 下一页
   */
  public final boolean isRunning()
  {
    // Wraps from the last page to the first and returns true even when there is only one page.
    if (pageIndex < pageCount - 1)
    {
      pageIndex++;
    }
    else
    {
      pageIndex = 0;
    }

    list.clear();
    list.resetSelection();
    list.refresh();

    if (pageCount > 1)
    {
      setTitle("公告\u3000" + (pageIndex + 1) + " / " + pageCount);
      repaintScreen();
    }

    return true;
  }

  /**
   * 重绘 list 某个区域
   */
  public final void drawRegion(int x, int y, int width, int height)
  {
    ((Canvas) TradeController.getCanvas()).repaint(x, y, width, height);
  }
}
