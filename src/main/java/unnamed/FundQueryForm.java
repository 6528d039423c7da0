/*
 * Shows the result of a funds query as a paged list of text lines. buildLayout creates the list
 * view and four buttons, then loadResults sends a QueryResultPacket through the primary timer.
 * onResponse turns each returned row into one line per column, sizes a page by the wrapped height
 * of the first line and computes the page count. getString maps a row of the current page to its
 * line, while isReady and isRunning move backward and forward, all sharing pageIndex, pageCount
 * and resultLines. The three dialog callbacks close the open dialog and, for some dialog states,
 * reset the session or leave the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import cn.brilaria.TradeController;

// FundQueryForm
// 资金查询结果表单，继承TradeMenu浏览资金查询返回的逐行数据
public final class FundQueryForm extends TradeMenu implements Painter, ResultListener, DataCallback
{
	private ButtonItem backButton = null;
	private ButtonItem refreshButton = null;
	private ButtonItem prevButton = null;
	private ButtonItem nextButton = null;
	private ItemListView resultList = null;
	/**
	 * Zero-based page on show; each successful response resets it to 0.
	 */
	private int pageIndex;
	private int pageCount;
	/**
	 * Formatted lines from the last successful reply; null from the start of a reload until its
	 * reply arrives.
	 */
	private Vector resultLines;

	// 构建布局：创建按钮和列表视图，展示资金查询返回的逐行数据
	protected final void buildLayout()
	{
		setTitle("资金查询结果");

		setHint("为了资金安全,返回行情时,记得登出交易。");

		createButtons();

		if (fundsButton != null)
		{
			fundsButton.setDirty(true);
		}

		FundQueryForm self = this;

		if (resultList == null)
		{
			resultList = new ItemListView(self);
		}

		// The list sits below the title and one button row and ends above the footer, two bottom
		// margins and a further 14 pixels.
		Rect lr = new Rect();
		lr.set(bounds.left + 2, bounds.top + titleHeight + ButtonItem.getRowHeight() + 1, bounds.right - 2, bounds.bottom - getFooterHeight() - bottomMargin - bottomMargin - 14);
		resultList.setBounds2(lr.left, lr.top, lr.getWidth(), lr.getHeight());
		resultList.setTextWidth(lr.getWidth() - 30);

		// One item per page until onResponse works out the real count from the data.
		resultList.setItemCount(1);
		resultList.disableSelection();
		resultList.setSelectable(true);
		resultList.setTag(Keys.LIST_TAG);
		self.addComponent(resultList);

		self.relayout();

		// 底部按钮行的纵坐标
		int y = bounds.bottom - bottomMargin - bottomHeight - ButtonItem.getRowHeight() - 5;

		// Each of the four buttons gets a quarter of the list width less 9 pixels, but no less
		// than the width of a two-character label; a 209-pixel list gives 200 / 4 = 50.
		int w = (resultList.getBounds().getWidth() - 9) / 4;
		int w1 = Font2.stringWidth("上页");

		w = (w > w1 ? w : w1);

		// The row, taken as 4w + 12 pixels wide, is centred within the form.
		int x = bounds.left + (bounds.getWidth() - w * 4 - 12) / 2;
		int hh = Font2.getHeight() + 5;
		prevButton = new ButtonItem("上页", this);
		prevButton.setBounds(x, y, w, hh);
		prevButton.setTag(Keys.PREV_TAG);
		prevButton.setNormalColor(0x00ffffff);
		self.addComponent(prevButton);

		nextButton = new ButtonItem("下页", this);
		nextButton.setBounds(prevButton.getBounds().right + 3, y, w, hh);
		nextButton.setTag(Keys.NEXT_TAG);
		nextButton.setNormalColor(0x00ffffff);
		self.addComponent(nextButton);

		refreshButton = new ButtonItem("刷新", this);
		refreshButton.setBounds(nextButton.getBounds().right + 3, y, w, hh);
		refreshButton.setNormalColor(0x00ffffff);
		addComponent(refreshButton);

		backButton = new ButtonItem("返回", this);
		backButton.setBounds(refreshButton.getBounds().right + 3, y, w, hh);
		backButton.setNormalColor(0x00ffffff);
		addComponent(backButton);

		super.buildLayout();
		if (queryButton != null)
		{
			queryButton.setDirty(true);
		}
		// Every layout pass starts a new query.
		loadResults();
	}

	// 按钮点击：返回关闭资金查询，刷新重新查询资金数据，上页翻页，下页翻页
	public final void onButtonClick(ButtonItem button)
	{
		// The parent handles the click first; prev and next then page with the same code as the
		// keys, isReady going back and isRunning going forward.
		super.onButtonClick(button);
		if (backButton != null && backButton.equals(button))
		{
			TradeController.getCanvas().goBack(true);
		}
		else if (refreshButton != null && refreshButton.equals(button))
		{
			loadResults();
		}
		else if (button.equals(prevButton))
		{
			isReady();
		}
		else if (button.equals(nextButton))
		{
			isRunning();
		}
	}

	// 销毁按钮，释放皮肤资源
	public final void disposeButton(ButtonItem button)
	{
		if (button != null)
		{
			button.releaseSkin();
		}
	}

	// 释放组件资源
	public final void releaseComponents()
	{
		// Skins are released before the references are nulled; afterwards the back and refresh
		// checks in onButtonClick no longer match.
		disposeButton(prevButton);
		disposeButton(nextButton);
		disposeButton(backButton);
		disposeButton(refreshButton);
		prevButton = null;
		nextButton = null;
		backButton = null;
		refreshButton = null;
	}

	// 空事件处理
	public final void handleEvent(Object params)
	{
	}

	// 加载资金查询结果：创建数据包发送请求到服务器
	private void loadResults()
	{
		// Old lines are dropped first, so getString returns null until the new reply is processed.
		if (resultLines != null)
		{
			resultLines.removeAllElements();
			resultLines = null;
		}

		QueryResultPacket pkt = new QueryResultPacket();

		StockDatabase.getInstance().fillDefaultOption(pkt);
		try
		{
			StockDatabase.getInstance().primaryTimer.reopen(pkt, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 对话框取消：关闭对话框，状态为-1时重新开始会话
	public final void onItemUpdated(PageDialog source)
	{
		// Called by the dialog's cancel button; it does nothing with no dialog open, and a state
		// of -1 also restarts the session.
		if (currentDialog == null)
		{
			return;
		}

		if (((PageDialog) currentDialog).getState() == -1)
		{
			currentDialog.dismiss();
			currentDialog = null;
			TradeMenuPage.restartSession();
		}
		else
		{
			currentDialog.dismiss();
			currentDialog = null;
		}
		relayout();
	}

	// 对话框确认：关闭对话框，按对话框状态执行后续操作，刷新布局
	public final void onItemLoaded(PageDialog source)
	{
		// Called by the dialog's OK button. The state chooses the step: 2 restarts the session, 4
		// clears login state, 5 returns to main, 6 and 11 call exitToStock, 9 resets the primary
		// timer, bumps its counter and goes home, 10 goes back, 12 goes home, and -1 and 0 only
		// close. Any other state leaves the dialog open and only relays out.
		if (currentDialog == null)
		{
			return;
		}

		if (((PageDialog) currentDialog).getState() == -1)
		{
			currentDialog.dismiss();
			currentDialog = null;
		}
		else if (((PageDialog) currentDialog).getState() == 0)
		{
			currentDialog.dismiss();
			currentDialog = null;
		}
		else if (((PageDialog) currentDialog).getState() == 2)
		{
			currentDialog.dismiss();
			currentDialog = null;
			TradeMenuPage.restartSession();
		}
		else if (((PageDialog) currentDialog).getState() == 4)
		{
			currentDialog.dismiss();
			currentDialog = null;
			TradeMenuPage.clearLoginState();
		}
		else if (((PageDialog) currentDialog).getState() == 5)
		{
			currentDialog.dismiss();
			currentDialog = null;
			TradeController.getCanvas().returnToMain();
		}
		else if (((PageDialog) currentDialog).getState() == 6)
		{
			currentDialog.dismiss();
			currentDialog = null;
			TradeMenuPage.exitToStock();
		}
		else if (((PageDialog) currentDialog).getState() == 9)
		{
			currentDialog.dismiss();
			currentDialog = null;
			StockDatabase.getInstance().primaryTimer.reset();
			StockDatabase.getInstance().primaryTimer.incrementCounter();
			StockDatabase.getInstance().dirty = false;
			TradeMenuPage.navigateHome();
		}
		else if (((PageDialog) currentDialog).getState() == 10)
		{
			currentDialog.dismiss();
			currentDialog = null;
			TradeController.getCanvas().goBack(false);
		}
		else if (((PageDialog) currentDialog).getState() == 11)
		{
			currentDialog.dismiss();
			currentDialog = null;
			TradeMenuPage.exitToStock();
		}
		else if (((PageDialog) currentDialog).getState() == 12)
		{
			currentDialog.dismiss();
			currentDialog = null;
			TradeMenuPage.navigateHome();
		}
		relayout();
	}

	// 对话框加载失败：关闭对话框，刷新布局
	public final void onLoadFailed()
	{
		// Called by the dialog's middle button; it closes the dialog whatever its state.
		if (currentDialog == null)
		{
			return;
		}
		currentDialog.dismiss();
		currentDialog = null;

		relayout();
	}

	// 处理服务器响应：解析QueryResultPacket，将逐行数据格式化为字符串列表，计算分页
	public final void onResponse(Packet packet)
	{
		// Other packet types and a non-zero status are ignored, leaving resultLines as loadResults
		// left it.
		if (!(packet instanceof QueryResultPacket))
		{
			return;
		}

		QueryResultPacket response = (QueryResultPacket) packet;

		if (response.status != 0)
		{
			return;
		}
		this.resultLines = new Vector();

		// resultCode is taken as the row count, and each row Vector is read in the order of
		// columnNames.
		int rows = response.resultCode;
		int colCount = response.columnNames.size();

		for (int j = 0; j < rows; ++j)
		{
			Vector vec = (Vector) response.rows.elementAt(j);
			for (int k = 0; k < colCount; ++k)
			{
				String s = (String) response.columnNames.elementAt(k);
				String t = s + (String) vec.elementAt(k);
				// 列名加数值超出宽度时，列名和数值各占一行
				if (AppConfig.smallFont.stringWidth(t) >= bounds.getWidth())
				{
					// A line too wide becomes two: the column name alone, then the value alone.
					t = (String) response.columnNames.elementAt(k);
					this.resultLines.addElement(t);
					t = (String) vec.elementAt(k);
				}
				this.resultLines.addElement(t);
			}
		}

		pageIndex = 0;

		if (resultList != null)
		{
			// 按第一行文本换行后的高度重新计算每页能够显示的条数
			FundQueryForm self = (FundQueryForm) this;
			if (resultList != null && self.resultLines != null && !self.resultLines.isEmpty())
			{
				String title = (String) self.resultLines.elementAt(0);
				if (title != null && !("".equals(title)))
				{
					Vector titleLines = TextUtil.wrapText(title, AppConfig.smallFont, self.resultList.getTextWidth());
					// Every item is sized as tall as the first line once wrapped: a 200-pixel list
					// with 12-pixel lines and a first line wrapping to 2 gives 200 / (14 * 2 + 2)
					// = 6 items; a result of 0 is raised to 1.
					self.resultList.setItemCount(self.resultList.getBounds().getHeight() / ((self.resultList.getLineHeight() + 2) * titleLines.size() + 2));
					if (self.resultList.getItemCount() <= 0)
					{
						self.resultList.setItemCount(1);
					}
				}
				else if (title != null && "".equals(title))
				{
					// An empty first line counts as one line of text.
					self.resultList.setItemCount(self.resultList.getBounds().getHeight() / (self.resultList.getLineHeight() + 2 + 2));
					if (self.resultList.getItemCount() <= 0)
					{
						self.resultList.setItemCount(1);
					}
				}
			}

			resultList.refresh();
			// Rounds up: 13 lines at 6 per page give 2 + 1 = 3 pages.
			int yu = ((resultLines.size() % resultList.getItemCount() == 0) ? 0 : 1);
			pageCount = resultLines.size() / resultList.getItemCount() + yu; // 向上取整得到总页数
			resultList.resetSelection();
		}

		if (pageCount > 1)
		{
			setTitle("资金查询结果     " + (pageIndex + 1) + " / " + pageCount);
		}

		relayout();
	}

	// 返回当前页中指定行的文本
	public final String getString(int index)
	{
		int i = index;
		if (resultList != null)
		{
			i = pageIndex * resultList.getItemCount() + index;
		}

		if (resultLines != null && !resultLines.isEmpty() && i < resultLines.size())
		{
			return (String) resultLines.elementAt(i);
		}
		return null;
	}

	// 向上翻页，未选中上页按钮时移动焦点
	public final boolean isReady()
	{
		// Moves focus unless the previous-page button is selected; otherwise it wraps from page 0
		// to the last page and returns false without redrawing when that leaves pageIndex at 0, as
		// with a single page.
		if (!prevButton.isSelected())
		{
			moveSelection(-1);
		}
		else
		{
			if (pageIndex > 0)
			{
				pageIndex--;
			}
			else
			{
				pageIndex = (short) (pageCount - 1);
				if (pageIndex <= 0)
				{
					return false;
				}
			}
			// The list is cleared and its selection reset before refresh, so it redraws from the
			// rows of the new page.
			resultList.clear();
			resultList.resetSelection();
			resultList.refresh();

			if (pageCount > 1)
			{
				setTitle("资金查询结果　" + (pageIndex + 1) + " / " + pageCount);

				relayout();
			}
		}
		return true;
	}

	// 向下翻页，未选中下页按钮时移动焦点
	public final boolean isRunning()
	{
		// Moves focus unless the next-page button is selected; otherwise it advances and wraps
		// from the last page back to 0, and it always returns true.
		if (!nextButton.isSelected())
		{
			moveSelection(1);
		}
		else
		{
			if (pageIndex < pageCount - 1)
			{
				pageIndex++;
			}
			else
			{
				pageIndex = 0;
			}

			resultList.clear();
			resultList.resetSelection();
			resultList.refresh();

			if (pageCount > 1)
			{
				setTitle("资金查询结果　" + (pageIndex + 1) + " / " + pageCount);

				relayout();
			}
		}
		return true;
	}

	// 区域重绘
	public final void drawRegion(int x, int y, int w, int h)
	{
		((Canvas) TradeController.getCanvas()).repaint(x, y, w, h);
	}
}
