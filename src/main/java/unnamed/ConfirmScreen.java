/*
 * Shows a paged, read-only notice taken from the shared StockDatabase text, with previous, next
 * and confirm buttons along the bottom. init wraps the text into lines, works out how many lines
 * fit on a page, and lays out the list and the buttons. The list view reads each visible row back
 * through getString, which offsets the row by the current page. The page buttons act through
 * isReady and isRunning, which change pageIndex, refresh the list and update the page counter in
 * the title.
 */
package unnamed;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class ConfirmScreen extends BaseScreen2 implements Painter, ResultListener {
	private ButtonItem okButton 		= null;
	private ButtonItem prevButton 		= null;
	private ButtonItem nextButton		= null;
	private ItemListView listView			= null;
	/**
	 * Holds the wrapped text rows for all pages. The current page starts at row pageIndex *
	 * itemCount.
	 */
	private Vector lines;
	private int pageIndex, pageCount;

	protected final void init() {
		setTitle("友情提示");
		setHelpText("帮助");

		if(listView == null) {
			listView = new ItemListView(this);
		}
		final Rect listTempRect = new Rect();
		// The list fills the area between the title and the footer, inset 2 pixels at each side
		// and ending 14 pixels above the footer.
		listTempRect.set(bounds.left+2, bounds.top+titleHeight+1, bounds.right-2, bounds.bottom-footerHeight-14);
		listView.setBounds2(listTempRect.left, listTempRect.top, listTempRect.getWidth(), listTempRect.getHeight());
		listView.setTextWidth(listTempRect.getWidth()-2);
		listView.setItemCount(1);
		listView.disableSelection();
		listView.setSelected(true);
		listView.setBackColor(Keys.listBackColor);
		addComponent(listView);

		lines = new Vector();
		final int total = 1;
		for(int i = 0; i < total; i++) {
			final String s = StockDatabase.getInstance().tagOne;
			// The text is wrapped only when it is nonempty and at least as wide as the screen.
			// Otherwise it stays a single row, even when it is empty.
			if(!s.equals("") && AppConfig.smallFont.stringWidth(s) >= bounds.getWidth()) {
				final Vector vector = TextUtil.wrapText(s, AppConfig.smallFont, listView.getTextWidth());
				for(int addCnt = 0; vector != null && addCnt < vector.size(); addCnt++) {
					lines.addElement(vector.elementAt(addCnt));
				}
			}
			else {
				lines.addElement(s);
			}
		}

		pageIndex = 0;

		if(listView != null) {
			// fit as many rows per page as the list height allows
			if(listView != null && lines != null && !lines.isEmpty()) {
				final String s = ((String)lines.elementAt(0));
				if(s != null && !"".equals(s)) {
					final Vector vector = TextUtil.wrapText(s, AppConfig.smallFont, listView.getTextWidth());
					// Every row is assumed to be as tall as the wrapped first row. With height
					// 120, line height 14 and a first row that wraps to 2 lines, this gives 120 /
					// (16*2+2) = 3 rows; a result of 0 is raised to 1.
					listView.setItemCount((listView.getBounds().getHeight()) / ((listView.getLineHeight()+2)*vector.size()+2));
					if(listView.getItemCount() <= 0) {
						listView.setItemCount(1);
					}
				}
				else if(s != null && "".equals(s)) {
					// An empty first row counts as one line plus 4 pixels, so a 120-pixel list
					// with 14-pixel lines holds 120 / 18 = 6 rows.
					listView.setItemCount((listView.getBounds().getHeight()) / (listView.getLineHeight()+2+2));
					if(listView.getItemCount() <= 0) {
						listView.setItemCount(1);
					}
				}
			}
			listView.refresh();
			// Ceiling division: 7 rows at 3 per page gives 2 + 1 = 3 pages.
			pageCount = lines.size() / listView.getItemCount() + (lines.size() % listView.getItemCount() == 0 ? 0 : 1);
			listView.resetSelection();
		}

		if(pageCount > 1) {
			setTitle("友情提示     "+(pageIndex+1)+" / "+pageCount);
		}

		relayout();

		// The three buttons share one row above the bottom edge. Each is a third of the screen
		// wide and starts at the right edge of the button before it; 16777215 is the packed RGB
		// value 0xFFFFFF.
		final int y = bounds.bottom-ButtonItem.getRowHeight()-5;
		final int buttonWidth = TradeCanvas.screenWidth/3;
		int buttonHeight = font.getHeight() + 5;
		prevButton = new ButtonItem("上页", this);
		prevButton.setBounds(bounds.left, y, buttonWidth, buttonHeight);
		prevButton.setTag(Keys.prevTag);
		prevButton.setNormalColor(16777215);
		addComponent(prevButton);

		nextButton = new ButtonItem("下页", this);
		nextButton.setBounds(prevButton.getBounds().right, y, buttonWidth, buttonHeight);
		nextButton.setTag(Keys.nextTag);
		nextButton.setNormalColor(16777215);
		addComponent(nextButton);

		okButton = new ButtonItem("确定", this);
		okButton.setBounds(nextButton.getBounds().right, y, buttonWidth, buttonHeight);
		okButton.setNormalColor(16777215);
		addComponent(okButton);

		super.init();
		relayout();
	}

	public final void onButtonClicked(final ButtonItem b) {
		super.onButtonClicked(b);

		// Confirm resets the session, while the page buttons go through isReady and isRunning.
		if(okButton  != null && okButton.equals(b)) {
			TradeCanvas.resetSession();
		}
		else if(b.equals(prevButton)) {
			isReady();
		}
		else if(b.equals(nextButton)) {
			isRunning();
		}
	}

    public final void disposeButton(final ButtonItem button) {
        if(button != null) {
            button.releaseSkin();
        }
    }


	public final void releaseComponents() {
		disposeButton(prevButton);
		disposeButton(nextButton);
		disposeButton(okButton);

		prevButton = null;
		nextButton = null;
		okButton = null;
	}


	public final void handleEvent(final Object e) {
	}

	/**
	 * A dialog in state -1 is closed and the home screen is shown; any other state only closes the
	 * dialog.
	 */
	public final void onItemUpdated(final PageDialog inst) {
		if(currentDialog == null) {
			return;
		}
		if(((PageDialog)currentDialog).getState() == -1) {
			currentDialog.close();
			currentDialog= null;
			BaseScreen2.showHome();
		}
		else {
			currentDialog.close();
			currentDialog= null;
		}
		relayout();
	}

	/**
	 * Each listed state closes the dialog before navigating. States -1 and 0 only close it, 2 goes
	 * home, 4 goes back a screen, 5 returns to main, 6 and 11 show the menu, 10 goes back, and 12
	 * shows login. State 9 also cancels and resets the primary timer and clears dirty before
	 * showing login. Any other state leaves the dialog open.
	 */
	public final void onItemLoaded(final PageDialog inst) {
		if(currentDialog == null) {
			return;
		}
		if(((PageDialog)currentDialog).getState() == -1) {
			currentDialog.close();
			currentDialog= null;
		}
		else if(((PageDialog)currentDialog).getState() == 0) {
			currentDialog.close();
			currentDialog= null;
		}
		else if(((PageDialog)currentDialog).getState() == 2) {
			currentDialog.close();
			currentDialog= null;
			BaseScreen2.showHome();
		}
		else if(((PageDialog)currentDialog).getState() == 4) {
			currentDialog.close();
			currentDialog= null;
			BaseScreen2.showPrevious();
		}
		else if(((PageDialog)currentDialog).getState() == 5) {
			currentDialog.close();
			currentDialog= null;
			TradeController.getCanvas().returnToMain();
		}
		else if(((PageDialog)currentDialog).getState() == 6) {
			currentDialog.close();
			currentDialog= null;
			BaseScreen2.showMenu();
		}
		else if(((PageDialog)currentDialog).getState() == 9) {
			currentDialog.close();
			currentDialog= null;
			StockDatabase.getInstance().primaryTimer.cancel();
			StockDatabase.getInstance().primaryTimer.reset();
			StockDatabase.getInstance().dirty = false;
			BaseScreen2.showLogin();
		}
		else if(((PageDialog)currentDialog).getState() == 10) {
			currentDialog.close();
			currentDialog= null;
			TradeController.getCanvas().goBack(false);
		}
		else if(((PageDialog)currentDialog).getState() == 11) {
			currentDialog.close();
			currentDialog= null;
			BaseScreen2.showMenu();
		}
		else if(((PageDialog)currentDialog).getState() == 12) {
			currentDialog.close();
			currentDialog= null;
			BaseScreen2.showLogin();
		}


		relayout();
	}

	public final void onLoadFailed() {
		if(currentDialog == null) {
			return;
		}
		currentDialog.close();
		currentDialog= null;
		relayout();
	}

    public final String getString(final int index) {
		int i = index;
		if(listView != null) {
			i = pageIndex*listView.getItemCount() + index;
		}
		if(lines != null && !lines.isEmpty() && i < lines.size()) {
			return (String)lines.elementAt(i);
		}
		else {
			return null;
		}
    }

	/**
	 * Passes -1 to sendKey unless the previous button has focus; if it does, moves back one page.
	 * From the first page it wraps to the last, but with a single page it returns false and leaves
	 * the list untouched.
	 */
	public final boolean isReady() {
		if(!prevButton.isSelected()) {
			sendKey(-1);
		}
		else {
			if(pageIndex > 0) {
				pageIndex--;
			}
			else {
				pageIndex = (short)(pageCount-1);
				if(pageIndex <= 0) {
					return false;
				}
			}
			listView.clear();
			listView.resetSelection();
			listView.refresh();
			if(pageCount > 1) {
				setTitle("友情提示　" + (pageIndex+1) + " / " + pageCount);
				relayout();
			}
		}
		return true;
	}

    /**
     * Works like isReady for the next button: it passes 1 to sendKey, or advances and wraps from
     * the last page to the first, and always returns true.
     */
    public final boolean isRunning() {
		if(!nextButton.isSelected()) {
			sendKey(1);
		}
		else {
			if(pageIndex < pageCount-1) {
				pageIndex++;
			}
			else {
				pageIndex = 0;
			}
			listView.clear();
			listView.resetSelection();
			listView.refresh();
			if(pageCount > 1) {
				setTitle("友情提示　"+(pageIndex+1)+" / "+pageCount);
				relayout();
			}
		}
		return true;
 	}

    /**
     * Repaints only the given rectangle of the shared trade canvas.
     */
    public final void drawRegion(int x,
                                 int y,
                                 int width,
                                 int height) {
        ((Canvas) TradeController.getCanvas()).repaint(x, y, width, height);
    }
}
