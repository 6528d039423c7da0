/*
 * A news list page with three tab buttons across the second bar row, above a scrolling list and a
 * side panel. Key handling follows a mode field: 0 gives focus to the tab bar, 1 to the list rows,
 * 2 to the bottom menu and 3 to the highlighted list title. Keys that the current mode does not
 * consume fall through to the base class. A touch first goes to the base class, then to the tab
 * bar, then to the row under the finger. Opening a tab switches the canvas to its model screen and
 * navigates it.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class NewsMenuPage extends ItemListScreen
{
	/**
	 * 构造函数
	 *
	 * @param parent 父容器
	 * @param title 标题
	 * @param kind 类型
	 */
	public NewsMenuPage(final BasePage parent, final String title, final short kind)
	{
		super(parent, title, (short) 300);
		// Rows per page is screen height divided by bar height, less three bars. A 320 pixel
		// screen with 20 pixel bars gives 16 - 3 = 13 rows.
		this.pageSize2 = Screen.screenHeight / Screen.barHeight - 3;
		this.listView.title = "";
		this.rowOffset = 2;

		MenuItem[] items = new MenuItem[]
				{ new MenuItem(null, "精品资讯", 1290, 13, (short) 1),
					new MenuItem(null, "牛博士", 1291, 13, (short) 1),
					new MenuItem(null, "股市直播", 1292, 13, (short) 1) };

		this.topBar = new ListContainer(null);
		for (int i = 0; i < items.length; i++)
		{
			this.topBar.addChild(items[i]);
		}

		final int height = Screen.barHeight;
		final int width = Screen.screenWidth;

		// The tab bar occupies the second bar row across the full width, and onCreate runs only
		// after its bounds are set.
		this.topBar.setBounds(0, Screen.barHeight, width, height);
		this.topBar.onCreate();

		// The button images are sized from the first item's bounds after onCreate, one pixel
		// smaller each way, and one set is shared by all three items.
		final int halfWidth = (items[0].bounds.width() - 1);
		final int halfHeight = (items[0].bounds.height() - 1);
		final Image up = ImageUtil.createButtonImage(halfWidth, halfHeight, 0);
		final Image hover = ImageUtil.createButtonImage(halfWidth, halfHeight, 6);
		final Image acess = ImageUtil.createButtonImage(halfWidth, halfHeight, 1);
		for (int i = 0; i < items.length; i++)
		{
			items[i].normalImage = up;
			items[i].hoverImage = hover;
			items[i].pressedImage = acess;
		}

		this.topBar.select(2);
	}

	/**
	 * 重新计算布局
	 */
	public final void relayout()
	{
		super.relayout();

		// The side panel is a thumb-width strip at the right edge. It runs from just below the
		// second bar to just above the bottom bar.
		this.sidePanel.bounds.setBounds(Screen.screenWidth - ScrollBar.thumbWidth - 1, 2 * Screen.barHeight + 1,
						Screen.screenWidth - 1, Screen.screenHeight - Screen.barHeight - 1);

		this.sidePanel.layout();

		clipRect.setBounds(0, 0, Screen.screenWidth, Screen.screenHeight);

		// While the side panel is open, content is clipped to end one pixel left of it, so rows do
		// not draw under it.
		if (this.sideOpen)
		{
			clipRect.right = this.sidePanel.bounds.left - 1;
		}
		else
		{
			clipRect.right = Screen.screenWidth;
		}
	}

	/**
	 * 页面绘制
	 * @param g 画笔
	 */
	protected final void paintContent(final Graphics g)
	{
		// The tab bar is painted after the base content so it stays on top.
		super.paintContent(g);
		this.topBar.onPaint(g);
	}

	/**
	 * 消息命令解释
	 *
	 * @param key 按键码
	 */
	protected final void handleKeyAction(final int key)
	{
		if (this.mode == 0)
		{
			if (this.topBar.handleKey(key))
			{
				// The focused item's value is passed to openTab, so only codes in the tab range
				// cause navigation. Other consumed keys only repaint.
				if (key == Strings.codeMinus5)
				{
					this.selectedIndex = this.topBar.findFocusedSize();

					openTab(this.selectedIndex);
				}
				else
				{
					MainCanvas.instance.repaintList();
				}
				return;
			}
			// codeMinus2 moves focus from the tab bar to list row 0. The scrollTop formula
			// therefore yields 0.
			if (key == Strings.codeMinus2)
			{
				this.topBar.setStatus((short) 0);
				this.mode = 1;
				this.selected = 0;
				this.scrollTop = (this.selected / this.pageSize2) * this.pageSize2;
				if (this.sideOpen)
				{
					this.sidePanel.setPosition(this.selected);
				}
				MainCanvas.instance.repaintList();
				return;
			}
			if (key == Strings.codeMinus1)
			{
				this.topBar.setStatus((short) 0);
				this.mode = 3;
				this.listView.highlighted = true;
				MainCanvas.instance.repaintList();
				return;
			}
		}

		// 列表区的上下移动与确认
		boolean handled = false;
		if (this.mode == 1)
		{
			// In list mode, keys outside codeMinus1 to codeMinus4 act only on codeMinus5, which
			// opens the selected row. codeMinus3 and codeMinus4 enter the branch but change
			// nothing, so they reach the base class.
			if ((key != Strings.codeMinus1) && (key != Strings.codeMinus2)
					&& (key != Strings.codeMinus3) && (key != Strings.codeMinus4))
			{
				if (key == Strings.codeMinus5)
				{
					handled = this.openSelected();
				}
			}
			else
			{
				final int previous = this.selected;
				if (key == Strings.codeMinus1)
				{
					this.selected--;
					// Stepping above row 0 hands focus back to the tab bar and resets scrolling.
					if (this.selected < 0)
					{
						this.selected = 0;
						this.scrollTop = 0;
						this.mode = 0;
						this.topBar.setStatus((short) 1);
					}
					else if (this.selected < this.scrollTop)
					{
						this.scrollTop = this.selected;
					}
					handled = true;
				}
				else if (key == Strings.codeMinus2)
				{
					this.selected++;
					// Stepping past the last row clamps to it and moves focus to the menu in mode
					// 2.
					if (this.selected >= this.items.length)
					{
						this.selected = this.items.length - 1;
						this.mode = 2;
						this.menu.setStatus((short) 1);
					}
					// scrollTop snaps to the start of the selected row's page: row 14 with 13 rows
					// per page gives 13.
					this.scrollTop = (this.selected / this.pageSize2) * this.pageSize2;
					handled = true;
				}
				// The side panel and the repaint update only when the row actually changed.
				if (previous != this.selected)
				{
					if (this.sideOpen)
					{
						this.sidePanel.setPosition(this.selected);
					}
					MainCanvas.instance.repaintList();
				}
			}
		}

		// Short-circuit order matters. Mode 2 sends the key to handleCommand and mode 3 to
		// handleMenuCommand, and only these calls run in those modes.
		if (handled || ((this.mode == 2) && this
				.handleCommand(key)) || ((this.mode == 3) && this.handleMenuCommand(key)))
		{
			return;
		}

		if (key == Strings.codeMinus6)
		{
			// Only kinds 300 and 400 expand the menu node on codeMinus6. Any other kind opens the
			// selected row instead.
			if ((this.kind != 300) && (this.kind != 400))
			{
				this.openSelected();
				return;
			}
			this.menuNode.setExpanded(true);
			MainCanvas.instance.repaintList();
			return;
		}

		super.handleKeyAction(key);
	}

	/**
	 * 被分离时的处理
	 */
	protected final void onBeforeSwitch()
	{
		// Focus is left on the menu while this page is switched away.
		this.mode = 2;
	}

	/**
	 * 撤销键
	 */
	protected final void onCancel()
	{
		this.mode = 1;
		this.menu.setStatus((short) 0);
		// Cancelling from the menu returns focus to the last list row, with scrolling set to that
		// row's page.
		this.selected = this.items.length -1;
		this.scrollTop = (this.selected / this.pageSize2) * this.pageSize2;
		if (this.sideOpen)
		{
			this.sidePanel.setPosition(this.selected);
		}
	}

	protected final void resetMenuSelection()
	{
		// Focus moves to the highlighted list title and the menu item is cleared.
		this.mode = 3;
		this.menu.setStatus((short) 0);
		this.listView.highlighted = true;
	}

	/**
	 * 左方向键
	 */
	protected final void onLeftKey()
	{
		this.mode = 0;
		this.listView.highlighted = false;
		// Focus moves to the tab bar and the list title loses its highlight.
		this.topBar.setStatus((short) 1);
	}

	/**
	 * 右方向键
	 */
	protected final void onRightKey()
	{
		this.mode = 2;
		this.menu.setStatus((short) 1);
		this.listView.highlighted = false;
	}

	/**
	 * 触屏点击事件
	 *
	 * @param x 坐标
	 * @param y 坐标
	 * @return 是否响应, 已处理了本事件
	 */
	protected final boolean onTouchDown(final int x, final int y)
	{
		// The base class gets the first chance at the touch. The tab bar is next, and the list row
		// under y is last.
		if (super.onTouchDown(x, y))
		{
			return true;
		}

		if (this.topBar.handlePress(x, y))
		{
			this.mode = 0;
			MainCanvas.instance.repaintList();
			return true;
		}

		// Mode 1 is set only when y hits a row, but the list repaints either way.
		boolean hit = this.selectAtY(y);
		if (hit)
		{
			this.mode = 1;
		}

		MainCanvas.instance.repaintList();
		return hit;
	}

	protected final boolean onTouchUp(final int x, final int y)
	{
		if (super.onTouchUp(x, y))
		{
			return true;
		}

		if (this.topBar.handleRelease(x, y))
		{
			// Releasing on a tab opens it, as codeMinus5 does with the keyboard.
			this.selectedIndex = this.topBar.findFocusedSize();
			openTab(this.selectedIndex);
			MainCanvas.instance.repaintList();
			return true;
		}

		if (this.selectAtY(y))
		{
			// The row is opened on release, yet false is returned either way.
			this.openSelected();
		}

		return false;
	}

	private static void openTab(final int code)
	{
		// Codes 1290 and 1291 show the model screen and navigate it to 106 and 115 respectively.
		if ((code >= 1290) &&  (code <= 1292))
		{
			switch (code)
			{
				case 1290:
					MainCanvas.instance.setScreen(MainCanvas.instance.model);
					MainCanvas.instance.model.navigate(106);
					break;
				case 1291:
					MainCanvas.instance.setScreen(MainCanvas.instance.model);
					MainCanvas.instance.model.navigate(115);
					break;
			}
		}
	}
}
