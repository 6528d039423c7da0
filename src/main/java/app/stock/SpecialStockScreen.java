/*
 * A list page with a row of three tabs and four large buttons. Choosing a button opens a
 * StockListScreen for variant 0 to 3 and records that variant for getSelectedIndex. Keyboard focus
 * follows mode: 0 is the tab row, 1 is the buttons indexed by selected, 2 is the bottom menu
 * through handleCommand, and 3 is handleMenuCommand with the list highlighted. Taps track the
 * highlighted button in selectedIndex2, separate from the keyboard's selected. Tab choices go
 * through handleSpecialAction, where only the second and third tabs act.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpecialStockScreen extends ItemListScreen {
	/**
	 * The four buttons, with codes 20 to 23 that openStockDetail accepts.
	 */
	private MenuItem[] items2;
	private int selectedIndex2;
	/**
	 * Stays -1 until a button opens its list, then holds 0 to 3.
	 */
	private int selectedSpecial;

	public SpecialStockScreen(BasePage parent, String title, short type) {
		super(parent, title, ((short)300));
		this.items2 = null;
		this.selectedIndex2 = 0;
		this.selectedSpecial = -1;
		// The screen height in bars, minus 3; for example, 320 / 20 - 3 = 13.
		this.pageSize2 = BasePage.screenHeight / BasePage.barHeight - 3;
		this.listView.title = "";
		this.rowOffset = 2;
		this.setMenuItem(0, okKey);
		this.setMenuItem(5, backKey);
		int rowHeight = BasePage.barHeight;
		// The tab codes 1290 to 1292 are what handleSpecialAction tests; highlight 1 gives the
		// gray resting text.
		MenuItem[] tabs = new MenuItem[]{new MenuItem(null, "\u7279\u8272\u9009\u80a1", 1290, 0, 1), new MenuItem(null, "\u5f62\u6001\u9009\u80a1", 1291, 0, 1), new MenuItem(null, "\u5f02\u52a8\u9009\u80a1", 1292, 0, 1)};
		this.topBar = new ListContainer(null);
		for(int i = 0; i < tabs.length; ++i) {
			this.topBar.addChild(tabs[i]);
		}

		this.topBar.setBounds(0, BasePage.barHeight, BasePage.screenWidth, rowHeight);
		this.topBar.onCreate();
		// Tab images are sized from the first tab's bounds as they stand after onCreate, one pixel
		// smaller each way, and all three tabs share them.
		int tabWidth = tabs[0].bounds.width() - 1;
		int tabHeight = tabs[0].bounds.height() - 1;
		Image tabNormal = ImageUtil.createButtonImage(tabWidth, tabHeight, 0);
		Image tabHover = ImageUtil.createButtonImage(tabWidth, tabHeight, 6);
		Image tabPressed = ImageUtil.createButtonImage(tabWidth, tabHeight, 1);
		for(int i = 0; i < tabs.length; ++i) {
			tabs[i].normalImage = tabNormal;
			tabs[i].hoverImage = tabHover;
			tabs[i].pressedImage = tabPressed;
		}

		this.topBar.select(0);
		this.items2 = new MenuItem[]{new MenuItem(null, "\u5f53\u65e5\u51faB\u70b9", 20, 0, 1), new MenuItem(null, "\u5f53\u65e5\u51faS\u70b9", 21, 0, 1), new MenuItem(null, "\u8d44\u91d1\u4e0a\u7a7f", 22, 0, 1), new MenuItem(null, "\u8d44\u91d1\u4e0b\u7a7f", 23, 0, 1)};
		// The label width of a four-character sample plus 6 sets the button size. x is a quarter
		// of the remaining screen width, and buttonWidth is labelWidth + 2x; for example,
		// screenWidth 240 and labelWidth 80 give x 40 and buttonWidth 160. With barHeight 20 the
		// gap is 10, and the buttons start at y 50, 80, 110 and 140.
		int labelWidth = ChartUtils.textWidth("\u6309\u94ae\u56db\u4e2a", 0) + 6;
		int gap = BasePage.barHeight / 2;
		int y = (BasePage.barHeight << 1) + gap;
		int x = (BasePage.screenWidth - labelWidth) / 4;
		int buttonWidth = labelWidth + x * 2;
		for(int i = 0; i < 4; ++i) {
			this.items2[i].setBounds(x, y, buttonWidth, BasePage.barHeight);
			y += BasePage.barHeight + gap;
		}

		int width = this.items2[0].bounds.width();
		int height = this.items2[0].bounds.height();
		Image buttonNormal = ImageUtil.createButtonImage(width, height, 0);
		Image buttonHover = ImageUtil.createButtonImage(width, height, 6);
		Image buttonPressed = ImageUtil.createButtonImage(width, height, 1);
		for(int i = 0; i < this.items2.length; ++i) {
			this.items2[i].normalImage = buttonNormal;
			this.items2[i].hoverImage = buttonHover;
			this.items2[i].pressedImage = buttonPressed;
		}
	}

	public final void relayout() {
		super.relayout();
		// The scrollbar runs from just below the tab row to one bar above the bottom. While it is
		// shown, the clip area stops one pixel left of it.
		this.sidePanel.bounds.setBounds(BasePage.screenWidth - ScrollBar.thumbWidth - 1, 2 * BasePage.barHeight + 1, BasePage.screenWidth - 1, BasePage.screenHeight - BasePage.barHeight - 1);
		this.sidePanel.layout();
		this.clipRect.setBounds(0, 0, BasePage.screenWidth, BasePage.screenHeight);
		if(this.sideOpen) {
			this.clipRect.right = this.sidePanel.bounds.left - 1;
			return;
		}

		this.clipRect.right = BasePage.screenWidth;
	}

	public final short getState() {
		return 0;
	}

	protected final void paintContent(Graphics graphics) {
		// Buttons are painted before the tab row.
		int i = 0;
		while(i < 4) {
			this.items2[i].onPaint(graphics);
			++i;
		}

		this.topBar.onPaint(graphics);
	}

	protected final void handleKeyAction(int key) {
		if(this.mode == 0) {
			// In mode 0 the tab row gets the key first. If it uses codeMinus5, the focused tab's
			// value goes to handleSpecialAction. Down moves to the first button in mode 1, and up
			// moves to mode 3 with the list highlighted.
			if(this.topBar.handleKey(key)) {
				if(key == ChartUtils.codeMinus5) {
					this.selectedIndex = this.topBar.findFocusedSize();
					SpecialStockScreen.handleSpecialAction(this.selectedIndex);
					return;
				}

				MainCanvas.instance.repaintList();
				return;
			}

			if(key == ChartUtils.codeMinus2) {
				this.topBar.setStatus(((short)0));
				this.mode = 1;
				this.selected = 0;
				this.items2[this.selected].status = 1;
				this.listView.highlighted = false;
				if(this.sideOpen) {
					this.sidePanel.scrollTo(this.selected);
				}

				MainCanvas.instance.repaintList();
				return;
			}

			if(key == ChartUtils.codeMinus1) {
				this.topBar.setStatus(((short)0));
				this.mode = 3;
				this.listView.highlighted = true;
				MainCanvas.instance.repaintList();
				return;
			}
		}

		boolean handled = false;
		if(this.mode == 1) {
			if(key == ChartUtils.codeMinus1 || key == ChartUtils.codeMinus2 || key == ChartUtils.codeMinus3 || key == ChartUtils.codeMinus4) {
				int previous = this.selected;
				// Moving up from button 0 goes back to the tab row in mode 0; moving down from
				// button 3 goes to the menu in mode 2. Otherwise the old button's status returns
				// to 0 and the new one's becomes 1; for example, up from 2 clears 2 and lights 1.
				// codeMinus3 and codeMinus4 are accepted here but change nothing.
				if(key == ChartUtils.codeMinus1) {
					this.selected = this.selected - 1;
					if(this.selected < 0) {
						this.selected = 0;
						this.items2[this.selected].status = 0;
						this.scrollTop = 0;
						this.mode = 0;
						this.topBar.setStatus(((short)1));
					}
					else {
						this.items2[this.selected + 1].status = 0;
						this.items2[this.selected].status = 1;
					}

					handled = true;
				}
				else if(key == ChartUtils.codeMinus2) {
					this.selected = this.selected + 1;
					if(this.selected > 3) {
						this.selected = 3;
						this.items2[this.selected].status = 0;
						this.mode = 2;
						this.menu.setStatus(((short)1));
					}
					else {
						if(this.selected != 0) {
							this.items2[this.selected - 1].status = 0;
						}

						this.items2[this.selected].status = 1;
					}

					handled = true;
				}

				if(previous != this.selected) {
					if(this.sideOpen) {
						this.sidePanel.scrollTo(this.selected);
					}

					MainCanvas.instance.repaintList();
				}
			}
			else if(key == ChartUtils.codeMinus5 && (this.selected == 0 || this.selected == 1 || this.selected == 2 || this.selected == 3)) {
				// Maps buttons 0 to 3 to list codes 20 to 23.
				if(this.selected == 0) {
					this.openStockDetail(20);
				}
				else if(this.selected == 1) {
					this.openStockDetail(21);
				}
				else if(this.selected == 2) {
					this.openStockDetail(22);
				}
				else {
					this.openStockDetail(23);
				}

				handled = true;
			}
		}

		if(handled) {
			return;
		}

		// Keys not used above go to the menu bar in mode 2 or to the menu command handler in mode
		// 3.
		if(this.mode == 2 && this.handleCommand(key)) {
			return;
		}

		if(this.mode == 3 && this.handleMenuCommand(key)) {
			return;
		}

		// codeMinus6 opens the focused button's list only in mode 1 and is otherwise dropped;
		// every other key goes to the base class.
		if(key == ChartUtils.codeMinus6) {
			if(this.mode == 1 && (this.selected == 0 || this.selected == 1 || this.selected == 2 || this.selected == 3)) {
				if(this.selected == 0) {
					this.openStockDetail(20);
					return;
				}

				if(this.selected == 1) {
					this.openStockDetail(21);
					return;
				}

				if(this.selected == 2) {
					this.openStockDetail(22);
					return;
				}

				this.openStockDetail(23);
			}
		}
		else {
			super.handleKeyAction(key);
		}
	}

	protected final void onBeforeSwitch() {
		this.mode = 2;
	}

	/**
	 * Leaving the menu returns focus to the last button, since the menu is reached by moving down
	 * from it.
	 */
	protected final void onCancel() {
		this.mode = 1;
		this.menu.setStatus(((short)0));
		this.selected = 3;
		this.items2[this.selected].status = 1;
		if(this.sideOpen) {
			this.sidePanel.scrollTo(this.selected);
		}
	}

	protected final void resetMenuSelection() {
		this.mode = 3;
		this.menu.setStatus(((short)0));
		this.listView.highlighted = true;
	}

	/**
	 * Left focuses the tab row and right focuses the menu, each taking the list highlight away.
	 */
	protected final void onLeftKey() {
		this.mode = 0;
		this.listView.highlighted = false;
		this.topBar.setStatus(((short)1));
	}

	protected final void onRightKey() {
		this.mode = 2;
		this.menu.setStatus(((short)1));
		this.listView.highlighted = false;
	}

	protected final boolean onTouchDown(int x, int y) {
		// A press on the tab row takes focus there. A press on a button moves the touch highlight
		// to it. The screen repaints either way, and the result says whether a button was hit.
		if(this.topBar.handlePress(x, y)) {
			this.mode = 0;
			MainCanvas.instance.repaintList();
			return true;
		}

		boolean hit = false;
		for(int i = 0; i < 4; ++i) {
			hit = this.items2[i].bounds.contains(x, y);
			if(hit) {
				this.items2[this.selectedIndex2].status = 0;
				this.selectedIndex2 = i;
				this.items2[this.selectedIndex2].status = 1;
				break;
			}
		}

		if(hit) {
			MainCanvas.instance.repaintList();
		}
		else {
			MainCanvas.instance.repaintList();
		}

		return hit;
	}

	protected final boolean onTouchUp(int x, int y) {
		if(this.topBar.handleRelease(x, y)) {
			this.selectedIndex = this.topBar.findFocusedSize();
			SpecialStockScreen.handleSpecialAction(this.selectedIndex);
			MainCanvas.instance.repaintList();
			return true;
		}

		boolean hit = false;
		for(int i = 0; i < 4; ++i) {
			hit = this.items2[i].bounds.contains(x, y);
			if(hit) {
				this.items2[this.selectedIndex2].status = 0;
				this.selectedIndex2 = i;
				this.items2[this.selectedIndex2].status = 1;
				// Releasing on a button opens its list only when ChartUtils.isFlagEnabled() is
				// true; otherwise the page shows a message with code 101.
				if(ChartUtils.isFlagEnabled()) {
					this.openStockDetail(this.items2[this.selectedIndex2].code);
				}
				else {
					BasePage.showMessage(this, 101, "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u7279\u8272\u529f\u80fd\u5df2\u8fc7\u671f\uff01", ((short)1), "");
				}

				break;
			}
		}

		if(hit) {
			MainCanvas.instance.repaintList();
			return hit;
		}

		return false;
	}

	/**
	 * Each code from 20 to 23 builds a StockListScreen whose last argument is 0 to 3 and calls
	 * onDataReady. It then sets busy and waiting false and retry true, records the variant, and
	 * switches screens. Other codes do nothing.
	 */
	private void openStockDetail(int code) {
		switch(code) {
			case 20: {
				StockListScreen screen = new StockListScreen(this, ((short)26), "\u80a1\u7968\u540d\u79f0", ((short)-2), 2, 0, 0);
				screen.onDataReady();
				screen.busy = false;
				screen.retry = true;
				this.selectedSpecial = 0;
				screen.waiting = false;
				MainCanvas.instance.setScreen(screen);
				return;
			}
			case 21: {
				StockListScreen screen = new StockListScreen(this, ((short)26), "\u80a1\u7968\u540d\u79f0", ((short)-2), 2, 0, 1);
				screen.onDataReady();
				screen.busy = false;
				screen.retry = true;
				this.selectedSpecial = 1;
				screen.waiting = false;
				MainCanvas.instance.setScreen(screen);
				return;
			}
			case 22: {
				StockListScreen screen = new StockListScreen(this, ((short)26), "\u80a1\u7968\u540d\u79f0", ((short)-2), 2, 0, 2);
				screen.onDataReady();
				screen.busy = false;
				screen.retry = true;
				this.selectedSpecial = 2;
				screen.waiting = false;
				MainCanvas.instance.setScreen(screen);
				return;
			}
			case 23: {
				StockListScreen screen = new StockListScreen(this, ((short)26), "\u80a1\u7968\u540d\u79f0", ((short)-2), 2, 0, 3);
				screen.onDataReady();
				screen.busy = false;
				screen.retry = true;
				this.selectedSpecial = 3;
				screen.waiting = false;
				MainCanvas.instance.setScreen(screen);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Returns 0 until a button has opened its list.
	 */
	public final int getSelectedIndex() {
		if(this.selectedSpecial != -1) {
			return this.selectedSpecial;
		}

		return 0;
	}

	/**
	 * 1291 and 1292 switch to the model screen and then navigate it to 14624 or 14626; 1290 and
	 * codes outside the range do nothing.
	 */
	private static void handleSpecialAction(int code) {
		if(code >= 1290 && code <= 1292) {
			switch(code) {
				case 1291: {
					MainCanvas.instance.setScreen(MainCanvas.instance.model);
					MainCanvas.instance.model.navigate(14624);
					break;
				}
				case 1292: {
					MainCanvas.instance.setScreen(MainCanvas.instance.model);
					MainCanvas.instance.model.navigate(14626);
					break;
				}
				default:
					break;
			}
		}
	}
}
