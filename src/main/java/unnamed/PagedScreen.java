/*
 * Base screen for paged lists. init lays out a one-column table above a bottom row of previous,
 * next and back buttons. Pointer, button and table events are routed to hasPrevious, hasNext,
 * onItemSelected and getItemAt, which subclasses can override. When a PageDialog reports back, the
 * screen closes the shared dialog and moves to the screen its state code selects. reset releases
 * the buttons and drops every widget so init can rebuild them.
 */
package unnamed;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

import javax.microedition.lcdui.Canvas;

public class PagedScreen extends BaseScreen2 implements ResultListener, PointerListener {
	protected ButtonItem prevButton;
	protected ButtonItem nextButton;
	protected ButtonItem backButton;
	protected TableView pageList;
	protected int pageIndex;
	protected int pageCount;

	public PagedScreen() {
		this.prevButton = null;
		this.nextButton = null;
		this.backButton = null;
		this.pageList = null;
		this.pageIndex = 0;
		this.pageCount = 1;
	}

	protected void init() {
		// The table is reused if it already exists; reset nulls it, so the next init builds a
		// fresh one.
		if (this.pageList == null) {
			this.pageList = new TableView(this);
		}

		Rect bounds = new Rect();
		// The table area is inset two pixels at each side, starts this.visible + 3 below the top,
		// and stops above the button row with 15 pixels to spare.
		bounds.set(this.bounds.left + 2, this.bounds.top + this.visible + 3,
				this.bounds.right - 2, this.bounds.bottom
						- ButtonItem.getRowHeight() - 15);

		// Rows are the area height over one font line plus 2 pixels, minus one, capped at 10: a
		// 200-pixel area with 14-pixel text gives 200/16 - 1 = 11, cut to 10.
		int rowCount = bounds.getHeight() / (this.font.getHeight() + 2) - 1;
		this.pageList.setTableBounds(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());

		if (rowCount > 10) {
			rowCount = 10;
		}

		this.pageList.setRowCount(rowCount);
		this.pageList.hideDividers();

		String[] columnNames = { "" };
		int colWidth = bounds.getWidth();
		for (int i = 0; i < columnNames.length; ++i) {
			this.pageList.addColumn(columnNames[i], 1, colWidth);
		}

		this.pageList.setHeaderVisible(false);
		this.pageList.setArrowsEnabled(false);
		this.pageList.resetFocusColumn();
		this.pageList.resetSelection();
		this.pageList.updateLayout();
		this.pageList.setSelectable(true);
		this.pageList.setTag(Keys.LIST);
		this.addControl(this.pageList);

		// three buttons share the bottom row, each a third of the screen wide
		int buttonWidth = TradeCanvas.screenWidth / 3;
		int buttonHeight = ButtonItem.getRowHeight();
		int buttonY = this.bounds.bottom - ButtonItem.getRowHeight() - 2;
		int buttonX = this.bounds.left;
		// A left edge at or below zero is moved to 1, so the first button starts at x = 1.
		if (buttonX <= 0) {
			buttonX = 1;
		}

		this.prevButton = new ButtonItem("上页", this);
		this.prevButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
		this.prevButton.setTag(Keys.PREV);
		this.prevButton.setNormalColor(0xffffff);
		this.addControl(this.prevButton);

		this.nextButton = new ButtonItem("下页", this);
		// Each button starts at the right edge of the one before, so the three fill the row from
		// left to right.
		this.nextButton.setBounds(this.prevButton.getBounds().right, buttonY,
				buttonWidth, buttonHeight);
		this.nextButton.setTag(Keys.NEXT);
		this.nextButton.setNormalColor(0xffffff);
		this.addControl(this.nextButton);

		this.backButton = new ButtonItem("返回", this);
		this.backButton.setBounds(this.nextButton.getBounds().right, buttonY,
				buttonWidth, buttonHeight);
		this.backButton.setTag(Keys.BACK);
		this.backButton.setNormalColor(0xffffff);
		this.addControl(this.backButton);
	}

	/**
	 * A press goes to an open dialog first, then to the base screen, then to the table, stopping
	 * at the first one that handles it.
	 */
	public final boolean onPointerPressed(int x, int y) {
		boolean handled = false;

		if (this.dialog != null && this.dialog.isShowing()) {
			handled = this.dialog.onPointerPressed(x, y);
		}
		if (!handled) {
			handled = super.onPointerPressed(x, y);
		}
		if (!handled && this.pageList != null) {
			handled = this.pageList.onPointerPressed(x, y);
		}

		return handled;
	}

	public final boolean onPointerReleased(int x, int y) {
		boolean handled = false;

		if (this.dialog != null && this.dialog.isShowing()) {
			handled = this.dialog.onPointerReleased(x, y);
		}
		// While textBgColor is open, a release is reported as handled without reaching the base
		// screen, although an open dialog has already seen it.
		if (this.textBgColor.open) {
			return true;
		}
		if (!handled) {
			handled = super.onPointerReleased(x, y);
		}

		return handled;
	}

	/**
	 * Releases a button's skin, skipping null buttons such as those before init.
	 */
	public final void activate(ButtonItem button) {
		if (button != null) {
			button.releaseSkin();
		}
	}

	public void reset() {
		super.reset();

		// Skins are released before the references are dropped, since nulling first would leave
		// nothing to release.
		this.activate(this.prevButton);
		this.activate(this.nextButton);
		this.activate(this.backButton);

		this.nextButton = null;
		this.prevButton = null;
		this.backButton = null;
		this.pageList = null;
		this.pageIndex = 0;
		this.pageCount = 1;
	}

	public void onShow() {}

	public final void onButtonClick(ButtonItem button) {
		super.onButtonClick(button);

		// Prev and next only call the paging hooks and ignore their result; back leaves through
		// the canvas history.
		if (button.equals(this.prevButton)) {
			this.hasPrevious();
		} else if (button.equals(this.nextButton)) {
			this.hasNext();
		} else if (button.equals(this.backButton)) {
			TradeController.getCanvas().goBack(true);
		}
	}

	public void onItemSelected(int index) {}

	/**
	 * Repaints only the requested rectangle of the application canvas.
	 */
	public void repaintRegion(int x, int y, int width, int height) {
		((Canvas) TradeController.getCanvas()).repaint(x, y, width, height);
	}

	/**
	 * The base hooks report no further page, so this class on its own never pages.
	 */
	public boolean hasNext() {
		return false;
	}

	public boolean hasPrevious() {
		return false;
	}

	public TaggedText getItemAt(int x, int y) {
		return null;
	}

	/**
	 * The state is read from this.dialog cast to PageDialog, not from the argument, so the dialog
	 * must be a PageDialog. State -1 also sends the app home; either path ends with a refresh.
	 */
	public final void onItemUpdated(PageDialog item) {
		if (this.dialog == null) {
			return;
		}

		if (((PageDialog) this.dialog).getState() == -1) {
			this.dialog.close();
			this.dialog = null;
			BaseScreen2.returnHome();
		} else {
			this.dialog.close();
			this.dialog = null;
		}

		this.refresh();
	}

	/**
	 * After closing the dialog, its state code picks the destination. Codes -1 and 0 only close
	 * it, 2 goes home, 4 goes back to main, and 5 goes to the canvas main screen. Codes 6 and 11
	 * exit, 10 goes back, and 12 shows the main screen. Code 9 cancels and resets the primary
	 * timer and clears the database's dirty flag before showing the main screen. Any other code
	 * leaves the dialog open but still refreshes.
	 */
	public final void onItemLoaded(PageDialog item) {
		if (this.dialog == null) {
			return;
		}

		if (((PageDialog) this.dialog).getState() == -1) {
			this.dialog.close();
			this.dialog = null;
		} else if (((PageDialog) this.dialog).getState() == 0) {
			this.dialog.close();
			this.dialog = null;
		} else if (((PageDialog) this.dialog).getState() == 2) {
			this.dialog.close();
			this.dialog = null;
			BaseScreen2.returnHome();
		} else if (((PageDialog) this.dialog).getState() == 4) {
			this.dialog.close();
			this.dialog = null;
			BaseScreen2.backToMain();
		} else if (((PageDialog) this.dialog).getState() == 5) {
			this.dialog.close();
			this.dialog = null;
			TradeController.getCanvas().returnToMain();
		} else if (((PageDialog) this.dialog).getState() == 6) {
			this.dialog.close();
			this.dialog = null;
			BaseScreen2.exitApp();
		} else if (((PageDialog) this.dialog).getState() == 9) {
			this.dialog.close();
			this.dialog = null;
			StockDatabase.getInstance().primaryTimer.cancel();
			StockDatabase.getInstance().primaryTimer.reset();
			StockDatabase.getInstance().dirty = false;
			BaseScreen2.showMainScreen();
		} else if (((PageDialog) this.dialog).getState() == 10) {
			this.dialog.close();
			this.dialog = null;
			TradeController.getCanvas().goBack(false);
		} else if (((PageDialog) this.dialog).getState() == 11) {
			this.dialog.close();
			this.dialog = null;
			BaseScreen2.exitApp();
		} else if (((PageDialog) this.dialog).getState() == 12) {
			this.dialog.close();
			this.dialog = null;
			BaseScreen2.showMainScreen();
		}

		this.refresh();
	}

	/**
	 * A failed load closes the dialog and refreshes without navigating anywhere.
	 */
	public final void onLoadFailed() {
		if (this.dialog == null) {
			return;
		}

		this.dialog.close();
		this.dialog = null;
		this.refresh();
	}

	// the table's events, under this screen's names
	public boolean onScrollAboveTop() {
		return hasPrevious();
	}

	public boolean onScrollBelowBottom() {
		return hasNext();
	}

	public void onRowActivated(int row) {
		onItemSelected(row);
	}

	public void repaintArea(int x, int y, int width, int height) {
		repaintRegion(x, y, width, height);
	}

	/**
	 * Passes row and column as the x and y arguments of getItemAt.
	 */
	public TaggedText getCell(int row, int column) {
		return getItemAt(row, column);
	}
}
