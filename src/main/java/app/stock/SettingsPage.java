/*
 * A settings page that lays out three vertically stacked buttons below the top bar. Each button
 * opens a SettingsScreen for its code. selectedIndex8 tracks the highlighted button, and its
 * status is set to 1 while the previous one is cleared to 0. Keys are handled only in state 2. At
 * the first or last button, a step beyond the end moves focus to the menu or the panel instead.
 * Touch down highlights a button and touch up opens it. Menu codes 1286 to 1288 are handled here,
 * and all other codes go to the base class.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsPage extends MainMenuScreen
{
	private MenuItem[] menuItems = null;
	private int selectedIndex8 = 0;

	public SettingsPage(BasePage parent)
	{
		super(parent);

		// The constructor builds the whole page through onTick.
		this.onTick();
	}

	protected final void onTick()
	{
		this.listView.showing = true;
		this.listView.title = "系统-设置";

		buildMenu();
		initMenu();
		// Menu slot 0 gets the ok key and slot 5 the back key.
		this.setMenuItem(0, this.okKey);
		this.setMenuItem(5, this.backKey);

		this.topBar.select(2);
		this.topBar.setStatus((short) 1);

		this.menuItems = new MenuItem[3];
		this.menuItems[0] = new MenuItem(null, "字体设置", 20, 13, (short) 1);
		this.menuItems[1] = new MenuItem(null, "网络设置", 21, 13, (short) 1);
		this.menuItems[2] = new MenuItem(null, "股票首页", 22, 13, (short) 1);

		final String text = "按钮四个";
		// Button width comes from the pixel width of a sample text plus 6.
		final int maxWidth = Strings.textWidth(text, 0) + 6;

		final int gap = Screen.barHeight / 2;
		// The leftover width is split so that the buttons are centred. Screen width 240 and
		// maxWidth 60 leave 180, so x is 45, width is 150 and the right margin is also 45.
		int x = (Screen.screenWidth - maxWidth) / 4;
		// The first button starts half a bar below the second bar. Each later one is a bar plus
		// that gap lower.
		int y = 2 * Screen.barHeight + gap;
		final int width = maxWidth + x * 2;

		for (int i = 0; i < 3; i++)
		{
			this.menuItems[i].setBounds(x, y, width, Screen.barHeight);
			y += Screen.barHeight + gap;
		}

		// The button images are sized from the first button, and that one set is shared by all
		// three.
		final int halfWidth = this.menuItems[0].bounds.width();
		final int halfHeight = this.menuItems[0].bounds.height();
		Image up = ImageUtil.createButtonImage(halfWidth, halfHeight, 0);
		Image hover = ImageUtil.createButtonImage(halfWidth, halfHeight, 6);
		Image acess = ImageUtil.createButtonImage(halfWidth, halfHeight, 1);
		for (int i = 0; i < this.menuItems.length; i++)
		{
			this.menuItems[i].normalImage = up;
			this.menuItems[i].hoverImage = hover;
			this.menuItems[i].pressedImage = acess;
		}
	}

	protected final void paintContent(final Graphics g)
	{
		// Only the top bar and the three buttons are painted. Base content is not.
		this.topBar.onPaint(g);
		for (int i = 0; i < 3; i++)
			this.menuItems[i].onPaint(g);
	}

	protected final boolean handleSettingKey (final int key)
	{
		boolean res = false;
		// Keys are consumed only in state 2, and every key in that state triggers a repaint.
		if (this.state == 2)
		{
			if (key == Strings.codeMinus1)
			{
				// If up cannot move because the first button is already selected, focus goes to
				// the menu in state 1.
				if (!this.dispatchMenuCommand(key))
				{
					this.state = 1;
					this.setMenuVisible(true);
				}
				res = true;
			}
			else if (key == Strings.codeMinus2)
			{
				// If down cannot move past the last button, focus goes to the panel in state 3.
				if (!this.dispatchMenuCommand(key))
				{
					this.state = 3;
					this.setPanelVisible(true);
				}
				res = true;
			}
			else
			{
				res = this.dispatchMenuCommand(key);
			}
			MainCanvas.instance.repaintList();
		}
		return res;
	}

	private boolean dispatchMenuCommand(final int key)
	{
		boolean res = false;
		if (key == Strings.codeMinus1)
		{
			// The old button is cleared, the index moves, and the new button is marked. At an edge
			// the index is clamped and false is returned: index 0 with codeMinus1 stays 0 and
			// returns false.
			this.menuItems[this.selectedIndex8].status = 0;
			this.selectedIndex8--;
			res = true;
			if (this.selectedIndex8 < 0)
			{
				this.selectedIndex8 = 0;
				res = false;
			}
			this.menuItems[this.selectedIndex8].status = 1;
		}
		else if (key == Strings.codeMinus2)
		{
			this.menuItems[this.selectedIndex8].status = 0;
			this.selectedIndex8++;
			res = true;
			if (this.selectedIndex8 > 2)
			{
				this.selectedIndex8 = 2;
				res = false;
			}
			this.menuItems[this.selectedIndex8].status = 1;
		}
		else if ((key == Strings.codeMinus5) || (key == Strings.codeMinus6))
		{
			openPage(this.menuItems[this.selectedIndex8].code);
			res = true;
		}
		return res;
	}

	protected final boolean onTouchDown(final int x, final int y)
	{
		if (super.onTouchDown(x, y))
		{
			return true;
		}

		boolean res = false;
		for (int i = 0; i < 3; i++)
		{
			// res takes each hit test, so it stays true only when the loop broke on a hit.
			if (res = this.menuItems[i].bounds.contains(x, y))
			{
				this.menuItems[this.selectedIndex8].status = 0;
				this.selectedIndex8 = i;
				this.menuItems[this.selectedIndex8].status = 1;
				break;
			}
		}

		MainCanvas.instance.repaintList();
		return res;
	}

	protected final boolean onTouchUp(final int x, final int y)
	{
		if (super.onTouchUp(x, y))
		{
			return true;
		}

		boolean res = false;
		for (int i = 0; i < 3; i++)
		{
			if (res = this.menuItems[i].bounds.contains(x, y))
			{
				// A release on a button puts keyboard focus on the buttons in state 2 before
				// opening its page.
				this.state = 2;
				this.menuItems[this.selectedIndex8].status = 0;
				this.selectedIndex8 = i;
				this.menuItems[this.selectedIndex8].status = 1;
				openPage(this.menuItems[this.selectedIndex8].code);
				break;
			}
		}

		MainCanvas.instance.repaintList();
		return res;
	}

	private void openPage(int code)
	{
		// Codes 20, 21 and 22 open a SettingsScreen with variants 0, 1 and 2. Any other code does
		// nothing.
		switch (code)
		{
		case 20:
			MainCanvas.instance.setScreen(new SettingsScreen(this, 0));
			break;
		case 21:
			MainCanvas.instance.setScreen(new SettingsScreen(this, 1));
			break;
		case 22:
			MainCanvas.instance.setScreen(new SettingsScreen(this, 2));
			break;
		}
	}

	protected final void onMenuItem(final int code)
	{
		// Codes outside 1286 to 1288 go to the base class.
		if ((code < 1286) || (code > 1288))
		{
			super.onMenuItem(code);
		}
		else
		{
			// The chosen menu child has its type and status reset, and the menu selection returns
			// to 0 before the action runs.
			int i = this.menu.selected;
			Component item = (Component) this.menu.children.elementAt(i);
			item.type = 0;
			item.status = 0;
			this.menu.selected = 0;

			switch (code)
			{
			case 1286:
				MainCanvas.instance.openNameDialog();
				break;
			case 1287:
				MainCanvas.instance.openNameDialog();
				break;
			case 1288:
				// 1288 opens the page of whichever button is currently selected.
				openPage(this.menuItems[this.selectedIndex8].code);
				break;
			}
		}
	}

}
