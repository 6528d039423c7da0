/*
 * Shows a paged list of login history for the entry at StockDatabase's selectedIndex. buildLayout
 * places a heading label, the list panel and a centered row of previous, next and back buttons,
 * then sends a TextCheckRecord request. onResponse turns the reply's rows into display strings in
 * records, sizes the page from the panel height and works out pageCount. getString maps a line of
 * the current page to its record by offsetting with pageIndex. isReady and isRunning step
 * pageIndex backward and forward with wraparound, and the dialog callbacks hide the current dialog
 * and run the action its state code selects.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import cn.brilaria.TradeController;

public final class LoginRecordScreen extends TradeMenuPage implements Painter,
		ResultListener, DataCallback {
	/**
	 * Display strings built in onResponse, one per reply row, made of the first two fields joined
	 * by two spaces; null until a reply with rows arrives.
	 */
	private Vector records;

	private ItemListView listPanel = null;

	private ButtonItem backButton = null;

	private ButtonItem prevButton = null;

	private ButtonItem nextButton = null;

	/**
	 * Zero-based current page; onResponse resets it to 0 and the page buttons wrap it between 0
	 * and pageCount - 1.
	 */
	private int pageIndex = 0;

	/**
	 * Number of pages, recomputed in onResponse as the row count divided by items per page,
	 * rounded up.
	 */
	private int pageCount = 1;

	protected final void buildLayout() {
		if (this.listPanel == null) {
			this.listPanel = new ItemListView(this);
		}
		setTitle("查看登录记录");
		setCaption("登录历史记录");
		int labelWidth = Font2.stringWidth("登录时间信息") + 5;
		Label2 lab10 = new Label2("登录时间信息");
		lab10.setBounds(ScreenMetrics.left + 2, ScreenMetrics.top + this.visible + 1,
				labelWidth, this.visible);
		addComponent(lab10);
		Rect labels1 = new Rect();
		labels1.set(ScreenMetrics.left + 2, ScreenMetrics.top + this.visible + 1
				+ this.visible, ScreenMetrics.right - 2, ScreenMetrics.bottom - getToolbarHeight() - 55);
		// The list fills the area below the label down to 55 pixels above the toolbar, and the
		// first item count is how many lines of font height plus 2 fit, less one. For example, a
		// 180-pixel area with a 16-pixel font gives 180 / 18 - 1 = 9 items.
		int maxCount = labels1.getHeight() / (Font2.getHeight() + 2) - 1;
		this.listPanel.setBounds2(labels1.left, labels1.top, labels1.getWidth(),
				labels1.getHeight());
		if (maxCount > 10) {
			maxCount = 10;
		}
		// This page size is provisional; onResponse recomputes it once the record text is known.
		this.listPanel.setItemCount(maxCount);
		this.listPanel.disableSelection();
		this.listPanel.setMultiLine(true);
		this.listPanel.setTag(Keys.TAG_LIST);
		addComponent(this.listPanel);
		repaintScreen();
		int width1 = Font2.stringWidth("上页");
		int buttonWidth = 55;
		// Each page button is 55 pixels wide unless its label is wider.
		if (buttonWidth <= width1) {
			buttonWidth = width1;
		}
		int top1 = ScreenMetrics.bottom - this.footerHeight - this.softKeyBarHeight
				- ButtonItem.getRowHeight() - 5;
		// Centers a row of three buttonWidth buttons plus 9 pixels of spacing across the screen
		// width.
		int left1 = ScreenMetrics.left
				+ ((ScreenMetrics.getWidth() - (buttonWidth * 3 + 9)) / 2);
		int height1 = ButtonItem.getRowHeight();
		this.prevButton = new ButtonItem("上页", this);
		this.prevButton.setBounds(left1, top1, buttonWidth, height1);
		this.prevButton.setTag(Keys.TAG_PREV_PAGE);
		this.prevButton.setNormalColor(16777215);
		addComponent(this.prevButton);
		this.nextButton = new ButtonItem("下页", this);

		// Next and back are chained off the right edge of the button before them, 3 pixels apart.
		this.nextButton.setBounds(this.prevButton.getBounds().right + 3, top1,
				buttonWidth, height1);
		this.nextButton.setTag(Keys.TAG_NEXT_PAGE);
		this.nextButton.setNormalColor(16777215);
		addComponent(this.nextButton);

		int width3 = Font2.stringWidth("返回");
		int btnWidth3 = 55;
		if (btnWidth3 <= width3) {
			btnWidth3 = width3;
		}
		this.backButton = new ButtonItem("返回", this);
		this.backButton.setBounds(this.nextButton.getBounds().right + 3, top1,
				btnWidth3, height1);
		this.backButton.setTag(Keys.TAG_BACK);
		this.backButton.setNormalColor(16777215);
		addComponent(this.backButton);
		// The parent layout runs after the buttons are added; the inherited recordButton, when
		// present, is then marked dirty.
		super.buildLayout();
		if (this.recordButton != null) {
			this.recordButton.setDirty(true);
		}

		LoginRecordScreen screen = this;
		try {
			// The request is filled from the entry at StockDatabase's selectedIndex and sent
			// through primaryTimer with this screen as the listener. onResponse below accepts only
			// TextCheckRecord packets. Any exception here is only printed, and the list stays
			// empty.
			TextCheckRecord request = new TextCheckRecord();
			int selectedIndex = StockDatabase.getInstance().selectedIndex;
			StockDatabase.getInstance().fillOrderItem(request, selectedIndex);
			StockDatabase.getInstance().primaryTimer.send(request, screen);
			return;
		} catch (Exception e) {
			System.out.println("---CheckRecordActivity--requestData-e=" + e);
		}
	}

	/**
	 * Releases the button's skin; a null button is ignored.
	 */
	public final void disposeButton(ButtonItem btn) {
		if (btn != null) {
			btn.releaseSkin();
		}
	}

	public final void releaseComponents() {
	}

	/**
	 * Ignores null and non-TextCheckRecord packets. Any exception while reading the reply is
	 * printed, and the screen stays as it was at that point.
	 */
	public final void onResponse(Packet packet) {
		if (packet == null) {
			return;
		}
		try {
			if (!(packet instanceof TextCheckRecord)) {
				return;
			}
			TextCheckRecord response = ((TextCheckRecord) packet);
			int resultCount = response.recordCount;
			Vector tableRows = response.rows;
			if (tableRows != null) {
				this.records = new Vector();
				Vector record;
				// Reads recordCount rows and joins the first two string fields of each row with
				// two spaces.
				for (int index = 0; index < resultCount; index++) {
					record = ((Vector) tableRows.elementAt(index));
					String newItem = new StringBuffer(
							String.valueOf(((String) record.elementAt(0))))
							.append("  ").append(
									((String) record.elementAt(1))).toString();
					this.records.addElement(newItem);
				}
			}
			// Each new reply starts from the first page.
			this.pageIndex = 0;
			if (this.listPanel != null) {
				int listPanelHeight;
				int itemCountInPage;
				LoginRecordScreen screen = this;
				if (this.listPanel != null && screen.records != null
						&& !screen.records.isEmpty()) {
					String firstRecord = ((String) screen.records.elementAt(0));
					// Page size depends on how many lines the first record wraps to at the panel's
					// text width. Every record is counted as taking that many lines.
					if (firstRecord != null && !"".equals(firstRecord)) {
						// Fit as many pages of wrapped records as the panel height allows
						Vector wrappedLines = TextUtil.wrapText(firstRecord,
								AppConfig.smallFont, screen.listPanel.getTextWidth());
						listPanelHeight = screen.listPanel.getBounds().getHeight();
						itemCountInPage = wrappedLines.size();
						// Items per page = panel height / ((line height + 2) x wrapped lines + 2).
						// For example, a 200-pixel panel with 14-pixel lines and 2 wrapped lines
						// gives 200 / 34 = 5. A result of 0 is raised to 1, so the page count
						// below never divides by zero.
						screen.listPanel.setItemCount((listPanelHeight / ((screen.listPanel
								.getLineHeight() + 2) * itemCountInPage + 2)));
						if (screen.listPanel.getItemCount() <= 0) {
							screen.listPanel.setItemCount(1);
						}
					} else if (firstRecord != null && "".equals(firstRecord)) {
						listPanelHeight = screen.listPanel.getBounds().getHeight();
						// An empty first record counts as one line: height / (line height + 4).
						screen.listPanel.setItemCount(listPanelHeight
								/ (screen.listPanel.getLineHeight() + 2 + 2));
						if (screen.listPanel.getItemCount() <= 0) {
							screen.listPanel.setItemCount(1);
						}
					}
				}

				this.listPanel.refresh();
				int extraPage = 0;
				// pageCount rounds up: 12 rows at 5 per page give 12 / 5 = 2, plus 1 extra page,
				// for 3.
				if (tableRows.size() % this.listPanel.getItemCount() == 0)
					extraPage = 0;
				else
					extraPage = 1;
				this.pageCount = tableRows.size() / this.listPanel.getItemCount()
						+ extraPage;
				this.listPanel.resetSelection();
			}
			// The page counter is added to the caption only when there is more than one page.
			if (this.pageCount > 1) {
				StringBuffer stringBuffer = new StringBuffer("登录历史记录     ");
				String text = stringBuffer
						.append(this.pageIndex + 1)
						.append(" / ").append(this.pageCount).toString();
				setCaption(text);
			}

			repaintScreen();
			return;
		} catch (Exception e) {
			System.out.println("---CheckRecordActivity-responseExchCallBack-e="
					+ e);
			return;
		}
	}

	/**
	 * Maps an index within the current page to a record: with pageIndex 1 and 5 items per page,
	 * index 3 gives record 8. Returns null when there are no records or the mapped index is past
	 * the end, which covers the unfilled tail of the last page.
	 */
	public final String getString(int index) {
		if (this.listPanel != null) {
			int absoluteIndex = this.pageIndex * this.listPanel.getItemCount() + index;
			index = absoluteIndex;
		}

		if (this.records == null) {
			return null;
		}
		if (this.records.isEmpty()) {
			return null;
		}
		if (index >= this.records.size()) {
			return null;
		}
		String record = ((String) this.records.elementAt(index));

		return record;
	}

	/**
	 * Steps to the previous page only when the previous button is selected; otherwise it moves
	 * focus back one component. Going back from page 0 wraps to the last page. With a single page
	 * there is nowhere to go, so it returns false without touching the list.
	 */
	public final boolean isReady() {
		if (!this.prevButton.isSelected()) {
			moveFocus(-1);
		} else {
			if (this.pageIndex > 0) {
				--this.pageIndex;
			} else {
				this.pageIndex = (short) (this.pageCount - 1);
				if (this.pageIndex <= 0) {
					return false;
				}
			}
			// The list is cleared, deselected and refreshed so it is rebuilt for the new
			// pageIndex.
			this.listPanel.clear();
			this.listPanel.resetSelection();
			this.listPanel.refresh();
			if (this.pageCount > 1) {
				StringBuffer stringBuffer = new StringBuffer("登录历史记录\u3000");
				String text = stringBuffer.append(this.pageIndex + 1).append(
						" / ").append(this.pageCount).toString();
				setCaption(text);
				repaintScreen();
			}
		}
		return true;
	}

	/**
	 * Next-page counterpart of isReady: it moves focus forward unless the next button is selected,
	 * then advances pageIndex and wraps from the last page to 0. Unlike isReady it always returns
	 * true, and it refreshes the list even when there is only one page.
	 */
	public final boolean isRunning() {
		if (!this.nextButton.isSelected()) {
			moveFocus(1);
		} else {
			if (this.pageIndex < this.pageCount - 1) {
				++this.pageIndex;
			} else {
				this.pageIndex = 0;
			}

			this.listPanel.clear();
			this.listPanel.resetSelection();
			this.listPanel.refresh();
			if (this.pageCount > 1) {
				StringBuffer stringBuffer = new StringBuffer("登录历史记录\u3000");
				String text = stringBuffer.append(this.pageIndex + 1).append(
						" / ").append(this.pageCount).toString();
				setCaption(text);
				repaintScreen();
			}
		}
		return true;
	}

	/**
	 * A showing dialog sees the press first, but the press always goes on to the parent as well.
	 */
	public final boolean onPointerPressed(int x, int y) {
		if (this.dialog != null) {
			if (this.dialog.isShowing()) {
				this.dialog.onPointerPressed(x, y);
			}
		}

		return super.onPointerPressed(x, y);
	}

	/**
	 * The parent gets the release only when no showing dialog handled it.
	 */
	public final boolean onPointerReleased(int x, int y) {
		boolean handled = false;
		if (this.dialog != null) {
			if (this.dialog.isShowing()) {
				handled = this.dialog.onPointerReleased(x, y);
			}
		}

		if (!handled) {
			handled = super.onPointerReleased(x, y);
		}

		return handled;
	}

	/**
	 * The parent handles the click first. Back then leaves through goBack(true). The page buttons
	 * reuse isReady and isRunning, which change page only if that button reports isSelected and
	 * otherwise move focus.
	 */
	public final void onButtonClick(ButtonItem button) {
		super.onButtonClick(button);
		if (button.equals(this.backButton)) {
			TradeController.getCanvas().goBack(true);
			return;
		}

		if (button.equals(this.prevButton)) {
			this.isReady();
			return;
		}

		if (button.equals(this.nextButton)) {
			this.isRunning();
			return;
		}
	}

	/**
	 * Repaints just the given rectangle of the application canvas.
	 */
	public final void drawRegion(int left, int top, int width, int height) {
		((Canvas) TradeController.getCanvas()).repaint(left, top, width, height);
	}

	/**
	 * Reads the state from this screen's dialog field, not from the argument. State -1 closes the
	 * dialog and restarts the session; any other state only closes it.
	 */
	public final void onItemUpdated(PageDialog alertDialog) {
		if (this.dialog == null) {
			return;
		}
		if (((DialogItem) dialog).getState() == -1) {
			this.dialog.hide();
			this.dialog = null;
			TradeMenuPage.restartSession();
		} else {
			this.dialog.hide();
			this.dialog = null;
		}

		this.repaintScreen();
	}

	/**
	 * Closes the current dialog and runs the action for its state. States -1 and 0 only close it.
	 * State 2 calls restartSession, 4 clearLoginState, 5 returnToMain, 6 and 11 exitToStock, 10
	 * goBack(false), and 12 navigateHome. State 9 stops all primaryTimer requests, bumps its
	 * counter and clears the database dirty flag before navigateHome. Any other state leaves the
	 * dialog showing, but the screen is still repainted.
	 */
	public final void onItemLoaded(PageDialog alertDialog) {
		if (this.dialog == null) {
			return;
		}
		if (((DialogItem) dialog).getState() == -1) {
			this.dialog.hide();
			this.dialog = null;
		} else if (((DialogItem) dialog).getState() == 0) {
			this.dialog.hide();
			this.dialog = null;
		} else if (((DialogItem) dialog).getState() == 2) {
			this.dialog.hide();
			this.dialog = null;
			TradeMenuPage.restartSession();
		} else if (((DialogItem) dialog).getState() == 4) {
			this.dialog.hide();
			this.dialog = null;
			TradeMenuPage.clearLoginState();
		} else if (((DialogItem) dialog).getState() == 5) {
			this.dialog.hide();
			this.dialog = null;
			TradeController.getCanvas().returnToMain();
		} else if (((DialogItem) dialog).getState() == 6) {
			this.dialog.hide();
			this.dialog = null;
			TradeMenuPage.exitToStock();
		} else if (((DialogItem) dialog).getState() == 9) {
			this.dialog.hide();
			this.dialog = null;
			StockDatabase.getInstance().primaryTimer.stopAll();
			StockDatabase.getInstance().primaryTimer.incrementCounter();
			StockDatabase.getInstance().dirty = false;
			TradeMenuPage.navigateHome();
		} else if (((DialogItem) dialog).getState() == 10) {
			this.dialog.hide();
			this.dialog = null;
			TradeController.getCanvas().goBack(false);
		} else if (((DialogItem) dialog).getState() == 11) {
			this.dialog.hide();
			this.dialog = null;
			TradeMenuPage.exitToStock();
		} else if (((DialogItem) dialog).getState() == 12) {
			this.dialog.hide();
			this.dialog = null;
			TradeMenuPage.navigateHome();
		}

		this.repaintScreen();
	}

	/**
	 * Hides and drops the dialog, if there is one, with no further action.
	 */
	public final void onLoadFailed() {
		if (this.dialog == null) {
			return;
		}
		this.dialog.hide();
		this.dialog = null;
		this.repaintScreen();
	}
}
