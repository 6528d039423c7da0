/*
 * Shows a help text as a paged list with previous, next and OK buttons. init joins two strings
 * from StockDatabase, wraps them to lines when wider than the screen and sizes the page from the
 * wrapped height of the first line. It then derives the page count and lays out the buttons. The
 * list pulls each row through getString, which maps a row on the current page to an entry of
 * lines. The dialog callbacks close currentDialog and navigate according to its state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

public final class ProgressScreen extends BaseScreen2 implements Painter, ResultListener {
	private ButtonItem prevButton = null;
	private ButtonItem nextButton = null;
	private ButtonItem okButton = null;
	private ItemListView itemList = null;
	private Vector lines;
	private int page;
	private int pageCount;

	protected final void init() {
		this.setTitle("签约帮助");
		this.setSubtitle("帮助");
		if(this.itemList == null) {
			this.itemList = new ItemListView(this);
		}

		Rect area;
		(area = new Rect()).set(this.bounds.left + 2, this.bounds.top + this.visible + 1, this.bounds.right - 2, this.bounds.bottom - this.footerHeight - 14);
		this.itemList.setBounds2(area.left, area.top, area.getWidth(), area.getHeight());
		this.itemList.setTextWidth(area.getWidth() - 2);
		// Provisional; replaced below once the line heights are known.
		this.itemList.setItemCount(1);
		this.itemList.disableSelection();
		this.itemList.trySetSelected(true);
		this.itemList.setTag(Keys.keyList);
		this.addComponent(this.itemList);
		this.lines = new Vector();

		// Runs exactly once.
		for(int pass = 0; pass <= 0; ++pass) {
			String text;
			// Only text at least as wide as the screen is wrapped; otherwise the whole string,
			// even an empty one, becomes a single line.
			if(!(text = (new StringBuffer(String.valueOf(StockDatabase.getInstance().headline))).append(StockDatabase.getInstance().tagTwo).toString()).equals("") && AppConfig.smallFont.stringWidth(text) >= this.bounds.getWidth()) {
				Vector wrapped = TextUtil.wrapText(text, AppConfig.smallFont, this.itemList.getTextWidth());

				for(int i = 0; wrapped != null && i < wrapped.size(); ++i) {
					this.lines.addElement(wrapped.elementAt(i));
				}
			} else {
				this.lines.addElement(text);
			}
		}

		this.page = 0;
		if(this.itemList != null) {
			ProgressScreen self = this;
			String firstLine;
			// fit as many items per page as the height of the first line allows
			if(this.itemList != null && self.lines != null && !self.lines.isEmpty()) {
				if((firstLine = (String)self.lines.elementAt(0)) != null && !"".equals(firstLine)) {
					Vector wrapped = TextUtil.wrapText(firstLine, AppConfig.smallFont, self.itemList.getTextWidth());
					// Rows per page = list height / ((line height + 2) × wrapped lines + 2), e.g.
					// 200 / ((14 + 2) × 1 + 2) = 11, never below 1.
					self.itemList.setItemCount(self.itemList.getBounds().getHeight() / ((self.itemList.getLineHeight() + 2) * wrapped.size() + 2));
					if(self.itemList.getItemCount() <= 0) {
						self.itemList.setItemCount(1);
					}
				} else if(firstLine != null && "".equals(firstLine)) {
					self.itemList.setItemCount(self.itemList.getBounds().getHeight() / (self.itemList.getLineHeight() + 2 + 2));
					if(self.itemList.getItemCount() <= 0) {
						self.itemList.setItemCount(1);
					}
				}
			}

			this.itemList.refresh();
			// Ceiling division, e.g. 25 lines at 11 per page gives 2 + 1 = 3 pages.
			int extraPage = this.lines.size() % this.itemList.getItemCount() == 0?0:1;
			this.pageCount = this.lines.size() / this.itemList.getItemCount() + extraPage;
			this.itemList.resetSelection();
		}

		// The page counter appears in the title only when there is more than one page.
		if(this.pageCount > 1) {
			this.setTitle((new StringBuffer("签约帮助     ")).append(this.page + 1).append(" / ").append(this.pageCount).toString());
		}

		this.refresh();
		// Three equal buttons, each a third of the canvas width, run left to right from the
		// screen's left edge, one button row plus 5 pixels above the bottom.
		int buttonY = this.bounds.bottom - ButtonItem.getRowHeight() - 5;
		int buttonWidth = TradeCanvas.screenWidth / 3;
		int buttonX = this.bounds.left;
		int buttonHeight = Font2.getHeight() + 5;
		this.prevButton = new ButtonItem("上页", this);
		this.prevButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
		this.prevButton.setTag(Keys.keyPrev);
		this.prevButton.setNormalColor(16777215);
		this.addComponent(this.prevButton);
		this.nextButton = new ButtonItem("下页", this);
		this.nextButton.setBounds(this.prevButton.getBounds().right, buttonY, buttonWidth, buttonHeight);
		this.nextButton.setTag(Keys.keyNext);
		this.nextButton.setNormalColor(16777215);
		this.addComponent(this.nextButton);
		this.okButton = new ButtonItem("确定", this);
		this.okButton.setBounds(this.nextButton.getBounds().right, buttonY, buttonWidth, buttonHeight);
		this.okButton.setNormalColor(16777215);
		this.addComponent(this.okButton);
		// Called after all components are added, so the base class sees the list and buttons.
		super.init();
		this.refresh();
	}

	/**
	 * Previous and next flip pages. OK opens page 19 when showAlerts is set, otherwise returns to
	 * the main screen.
	 */
	public final void onButtonClicked(ButtonItem button) {
		super.onButtonClicked(button);
		if(button.equals(this.prevButton)) {
			this.isReady();
		} else if(button.equals(this.nextButton)) {
			this.isRunning();
		} else if(button.equals(this.okButton)) {
			if(StockDatabase.getInstance().showAlerts) {
				TradeController.getCanvas().showPage((short)19, false, (Object)null);
			} else {
				TradeController.getCanvas().returnToMain();
			}
		}

	}

	public final void disposeButton(ButtonItem button) {
		if(button != null) {
			button.releaseSkin();
		}
	}

	/**
	 * Releases the button skins and drops the references; the list view is kept.
	 */
	public final void releaseComponents() {
		this.disposeButton(this.prevButton);
		this.disposeButton(this.nextButton);
		this.disposeButton(this.okButton);
		this.prevButton = null;
		this.nextButton = null;
		this.okButton = null;
	}

	public final void handleEvent(Object event) {
	}

	/**
	 * A dialog in state -1 also sends the user home; any other state just closes it.
	 */
	public final void onItemUpdated(PageDialog dialog) {
		if(this.currentDialog == null) {
			return;
		}

		if(((PageDialog)this.currentDialog).getState() == -1) {
			this.currentDialog.close();
			this.currentDialog = null;
			BaseScreen2.returnHome();
		} else {
			this.currentDialog.close();
			this.currentDialog = null;
		}

		this.refresh();
	}

	/**
	 * States -1 and 0 only close the dialog. Other listed states close it and then navigate. An
	 * unlisted state leaves the dialog open, but the screen is still refreshed.
	 */
	public final void onItemLoaded(PageDialog dialog) {
		if(this.currentDialog == null) {
			return;
		}

		if(((PageDialog)this.currentDialog).getState() == -1) {
			this.currentDialog.close();
			this.currentDialog = null;
		} else if(((PageDialog)this.currentDialog).getState() == 0) {
			this.currentDialog.close();
			this.currentDialog = null;
		} else if(((PageDialog)this.currentDialog).getState() == 2) {
			this.currentDialog.close();
			this.currentDialog = null;
			BaseScreen2.returnHome();
		} else if(((PageDialog)this.currentDialog).getState() == 4) {
			this.currentDialog.close();
			this.currentDialog = null;
			BaseScreen2.backToMain();
		} else if(((PageDialog)this.currentDialog).getState() == 5) {
			this.currentDialog.close();
			this.currentDialog = null;
			TradeController.getCanvas().returnToMain();
		} else if(((PageDialog)this.currentDialog).getState() == 6) {
			this.currentDialog.close();
			this.currentDialog = null;
			BaseScreen2.exitApp();
		} else if(((PageDialog)this.currentDialog).getState() == 9) {
			this.currentDialog.close();
			this.currentDialog = null;
			StockDatabase.getInstance().primaryTimer.stop();
			StockDatabase.getInstance().primaryTimer.reset();
			StockDatabase.getInstance().dirty = false;
			BaseScreen2.showMainScreen();
		} else if(((PageDialog)this.currentDialog).getState() == 10) {
			this.currentDialog.close();
			this.currentDialog = null;
			TradeController.getCanvas().goBack(false);
		} else if(((PageDialog)this.currentDialog).getState() == 11) {
			this.currentDialog.close();
			this.currentDialog = null;
			BaseScreen2.exitApp();
		} else if(((PageDialog)this.currentDialog).getState() == 12) {
			this.currentDialog.close();
			this.currentDialog = null;
			BaseScreen2.showMainScreen();
		}

		this.refresh();
	}

	public final void onLoadFailed() {
		if(this.currentDialog == null) {
			return;
		}

		this.currentDialog.close();
		this.currentDialog = null;
		this.refresh();
	}

	public final String getString(int row) {
		int lineIndex = row;
		if(this.itemList != null) {
			lineIndex = this.page * this.itemList.getItemCount() + row;
		}

		if(this.lines != null && !this.lines.isEmpty() && lineIndex < this.lines.size()) {
			return (String)this.lines.elementAt(lineIndex);
		} else {
			return null;
		}
	}

	/**
	 * Goes back one page when the previous button is selected; otherwise passes -1 to handleKey.
	 */
	public final boolean isReady() {
		if(!this.prevButton.isSelected()) {
			this.handleKey(-1);
		} else {
			if(this.page > 0) {
				--this.page;
			} else {
				// Wraps from the first page to the last, e.g. 3 pages: 0 → 2. With a single page
				// it stays on 0 and returns false without redrawing.
				this.page = (short)(this.pageCount - 1);
				if(this.page <= 0) {
					return false;
				}
			}

			// Clears and redraws the list so getString is asked again for the new page's rows.
			this.itemList.clear();
			this.itemList.resetSelection();
			this.itemList.refresh();
			if(this.pageCount > 1) {
				this.setTitle((new StringBuffer("签约帮助　")).append(this.page + 1).append(" / ").append(this.pageCount).toString());
				this.refresh();
			}
		}

		return true;
	}

	/**
	 * Goes forward one page when the next button is selected, otherwise passes 1 to handleKey;
	 * always returns true.
	 */
	public final boolean isRunning() {
		if(!this.nextButton.isSelected()) {
			this.handleKey(1);
		} else {
			if(this.page < this.pageCount - 1) {
				++this.page;
			} else {
				// Wraps from the last page back to the first.
				this.page = 0;
			}

			this.itemList.clear();
			this.itemList.resetSelection();
			this.itemList.refresh();
			if(this.pageCount > 1) {
				this.setTitle((new StringBuffer("签约帮助　")).append(this.page + 1).append(" / ").append(this.pageCount).toString());
				this.refresh();
			}
		}

		return true;
	}

	/**
	 * Repaints only the given rectangle of the shared canvas.
	 */
	public final void drawRegion(int x, int y, int width, int height) {
		((Canvas)TradeController.getCanvas()).repaint(x, y, width, height);
	}
}
