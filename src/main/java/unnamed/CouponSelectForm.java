/*
 * Lets the user pick a broker from a paged list and then stores that broker's settings. init
 * either rebuilds the list from the favorites saved in StockDatabase or sends a CouponListRequest
 * through the secondary timer. onResponse receives that list, cuts each entry down to a display
 * name, saves the raw entries as favorites and repages. Picking a row sends a MerchantInfoPacket
 * built from the raw entry, and its reply copies many fields into the StockDatabase singleton,
 * saves the config and moves on. rawItems and displayItems are filled in the same order, so one
 * row index names the same broker in both.
 */
package unnamed;

import cn.brilaria.TradeCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import cn.brilaria.TradeController;

// CouponSelectForm
// 券商选择表单：获取券商列表，选择后请求并保存该券商的信息
public final class CouponSelectForm extends PagedScreen implements DataCallback
{
	// 服务器返回的券商原始条目
	private Vector rawItems;

	// 用于显示的券商名称
	private Vector displayItems = null;

	/**
	 * Set by the constructor; init acts only for 14 and 20 and does nothing more for any other
	 * value.
	 */
	private short mode;

	// 创建券商选择表单，初始化模式
	public CouponSelectForm(short mode)
	{
		this.mode = mode;
	}

	protected final void init()
	{
		setTitle("选择券商");
		setHint("上下键选择列表，方向键改变焦点。");
		super.init();

		// With mode 14 a non-empty saved favorites list is shown at once with no request; an empty
		// or null list falls back to fetching from the server, as mode 20 always does.
		if (mode == 14)
		{
			if (StockDatabase.getInstance().favorites == null || StockDatabase.getInstance().favorites.size() <= 0)
			{
				onShow();
			}
			else
			{
				updateList((CouponListRequest) null);
			}
		}
		else if (mode == 20)
		{
			onShow();
		}
	}

	// 空实现
	public final void reset()
	{

	}

	// 请求券商列表数据
	public final void onShow()
	{
		try
		{
			showNotice("正在连接...");
			CouponListRequest request = new CouponListRequest();

			// Default options are filled in before the request goes to the secondary timer, with
			// this form as its DataCallback.
			StockDatabase.getInstance().fillDefaultOption(request);

			StockDatabase.getInstance().secondaryTimer.reopen(request, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Turns a row on the current page into a global index: with 5 rows per page, row 2 on page 1
	 * is entry 7. Returns null past the last entry, for an empty list, or when padding exceeds the
	 * page list's column count.
	 */
	public final TaggedText getItemAt(int index, int padding)
	{
		int i = index;
		if (pageList != null)
		{
			i = index + pageIndex * pageList.getRowCount();
		}
		if (pageList != null && padding > pageList.getColumnCount())
		{
			return null;
		}

		if (displayItems == null || displayItems.size() == 0)
		{
			return null;
		}

		if (i < displayItems.size())
		{
			String title = (String) displayItems.elementAt(i);

			return new TaggedText(title, 0xfefe11);
		}

		return null;
	}

	// 翻到下一页券商，未选中下页按钮时移动焦点
	public final boolean hasNext()
	{
		// If the next-page button is not selected the key only moves focus; otherwise the page
		// advances and wraps from the last page back to 0, and the method always returns true.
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

			// The list is laid out again and its first row selected, so the selection starts at
			// the top of the new page.
			pageList.refreshLayout();
			pageList.selectFirstRow();
			pageList.updateLayout();

			if (pageCount > 1)
			{
				setTitle("券商列表　" + (pageIndex + 1) + " / " + pageCount);

				relayout();
			}
		}
		return true;
	}

	// 翻到上一页券商，未选中上页按钮时移动焦点
	public final boolean hasPrevious()
	{
		// Going back from page 0 wraps to the last page; with a single page that leaves pageIndex
		// at 0, and false is returned without redrawing.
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

			pageList.refreshLayout();
			pageList.selectFirstRow();
			pageList.updateLayout();

			if (pageCount > 1)
			{
				setTitle("券商列表　" + (pageIndex + 1) + " / " + pageCount);

				relayout();
			}
		}

		return true;
	}

	// 选择券商条目时发送券商信息请求
	public final void onItemSelected(int index)
	{
		// accountTypeIndex is reset to 0 before every merchant request.
		StockDatabase.getInstance().accountTypeIndex = 0;
		int i = index;

		if (pageList != null)
		{
			i = index + pageIndex * pageList.getRowCount();
		}

		// A negative global index sends nothing.
		if (i >= 0)
		{

			MerchantInfoPacket request = new MerchantInfoPacket();
			String merchantItem = (String) rawItems.elementAt(i);
			// The merchant number is the text after the first colon of the raw entry; with no
			// colon, indexOf gives -1 and the whole entry is sent.
			request.merchantNo = merchantItem.substring(merchantItem.indexOf(":") + 1, merchantItem.length());
			StockDatabase.getInstance().fillDefaultOption(request);

			try
			{
				StockDatabase.getInstance().secondaryTimer.reopen(request, this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// 区域重绘
	public final void repaintRegion(int x, int y, int width, int height)
	{
		((Canvas) TradeController.getCanvas()).repaint(x, y, width, height);
	}

	// 处理CouponListRequest和MerchantInfoPacket响应
	public final void onResponse(Packet response)
	{
		// A null response only resets the secondary timer and returns, skipping the onFinish call
		// at the end.
		if (response == null)
		{
			StockDatabase.getInstance().secondaryTimer.reset();
			return;
		}

		if (response instanceof CouponListRequest)
		{
			CouponListRequest couponListRequest = (CouponListRequest) response;

			// A count of zero shows a notice and moves focus to the back button, leaving any
			// earlier items in place.
			if (couponListRequest.count == 0)
			{
				TextUtil.showDialog(0, "系统提示", "对不起，没有券商在线", this);
				setFocus(backButton);
			}
			else
			{
				rawItems = couponListRequest.items;
				displayItems = new Vector();
				// Each display name is the first piece of the entry split at ':', cut at the first
				// CRLF, LF or tab if it ends with one; for example "Alpha\t" becomes "Alpha".
				for (int i = 0; i < couponListRequest.count; ++i)
				{
					String item = (String) rawItems.elementAt(i);
					Vector itemVec = TextUtil.split(item, ':');
					item = (String) itemVec.elementAt(0);
					int idx = 0;
					if (item.endsWith("\r\n"))
					{
						idx = item.indexOf("\r\n");
						item = item.substring(0, idx);
					}
					if (item.endsWith("\n"))
					{
						idx = item.indexOf("\n");
						item = item.substring(0, idx);
					}
					if (item.endsWith("\t"))
					{
						idx = item.indexOf("\t");
						item = item.substring(0, idx);
					}
					displayItems.addElement(item);
				}
				rawItems.toString().length();
				// The raw entries become the saved favorites and the current brokerId is kept as
				// savedBrokerId, then both are persisted so that a later mode-14 init can rebuild
				// this list without a request.
				StockDatabase.getInstance().favorites = rawItems;
				StockDatabase.getInstance().savedBrokerId = StockDatabase.getInstance().brokerId;
				try
				{
					StockDatabase.getInstance().saveConfig();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				updateList(couponListRequest);

			}

			relayout();
		}

		if (response instanceof MerchantInfoPacket)
		{
			MerchantInfoPacket merchantInfoPacket = (MerchantInfoPacket) response;

			// Each StockDatabase field takes the packet field assigned here; maxHoldings is set to
			// 1 whatever the reply holds.
			StockDatabase.getInstance().maxHoldings = 1;
			StockDatabase.getInstance().maxOrders = merchantInfoPacket.tradeType;
			StockDatabase.getInstance().lastOpenX = merchantInfoPacket.flag;
			StockDatabase.getInstance().lastOpenY = merchantInfoPacket.mode;
			StockDatabase.getInstance().level = merchantInfoPacket.seq;
			StockDatabase.getInstance().feeRate = merchantInfoPacket.version;
			StockDatabase.getInstance().taxRate = merchantInfoPacket.level;
			StockDatabase.getInstance().tagFour = merchantInfoPacket.level + "";

			String address = merchantInfoPacket.extraList.toString();
			// Drops the first and last characters of extraList's text, which for a
			// java.util.Vector are its brackets: "[a, b]" gives "a, b".
			StockDatabase.getInstance().address = address.substring(1, address.length() - 1).trim();

			// token is characters 8 through 263 of note, 256 characters in all; a note shorter
			// than 264 characters throws StringIndexOutOfBoundsException out of this method before
			// anything is saved.
			StockDatabase.getInstance().token = merchantInfoPacket.note.substring(8, 264);
			StockDatabase.getInstance().minLot = merchantInfoPacket.accountType;

			StockDatabase.getInstance().nickname = merchantInfoPacket.merName;
			StockDatabase.getInstance().email = merchantInfoPacket.batchNo;
			StockDatabase.getInstance().tradeMode = merchantInfoPacket.yzzzFlag;
			StockDatabase.getInstance().pageIndex = merchantInfoPacket.hisFlag;
			StockDatabase.getInstance().phone = merchantInfoPacket.remark;

			StockDatabase.getInstance();
			// The chained assignment sets accountId, userName and brokerCode to the same empty
			// string.
			StockDatabase.getInstance().accountId = StockDatabase.getInstance().userName = StockDatabase.getInstance().brokerCode = "";

			// The database is marked clean, a fresh session is started on the primary timer and
			// the secondary timer is reset before the config is saved.
			StockDatabase.getInstance().dirty = false;
			StockDatabase.getInstance().primaryTimer.initSession(true);
			StockDatabase.getInstance().secondaryTimer.reset();
			try
			{
				StockDatabase.getInstance().saveConfig();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			relayout();
			// With showTips off the trade session is reset; otherwise page 17 is shown.
			if (!StockDatabase.getInstance().showTips)
			{
				TradeCanvas.resetSession();
			}
			else
			{
				TradeController.getCanvas().showPage((short) 17, false, null);
			}
		}

		// Every non-null response, of any packet type, ends by calling onFinish on the secondary
		// timer when one exists.
		if (StockDatabase.getInstance().secondaryTimer != null)
		{
			StockDatabase.getInstance().secondaryTimer.onFinish();
		}
	}

	// 更新券商列表：从rawItems提取券商名称，更新分页列表
	private void updateList(CouponListRequest request)
	{
		// With a null request both lists are rebuilt from the saved favorites, each name being the
		// text before the first colon; an entry with no colon makes substring(0, -1) throw.
		int len;
		if (request == null)
		{
			if (displayItems != null && displayItems.size() > 0)
			{
				displayItems.removeAllElements();
			}
			displayItems = new Vector();
			for (int i = 0; i < StockDatabase.getInstance().favorites.size(); i++)
			{
				int k = ((String) StockDatabase.getInstance().favorites.elementAt(i)).indexOf(":");
				displayItems.insertElementAt(((String) StockDatabase.getInstance().favorites.elementAt(i)).substring(0, k), i);
			}
			len = StockDatabase.getInstance().favorites.size();
			rawItems = StockDatabase.getInstance().favorites;
		}
		else
		{
			len = request.count;
		}

		// pageCount is recomputed only when pageList exists; otherwise it keeps its old value.
		pageIndex = 0;
		if (pageList != null)
		{
			// Page count rounds up: 23 entries at 10 rows per page give 2 + 1 = 3 pages, while 20
			// give exactly 2.
			int yu = ((len % pageList.getRowCount() == 0) ? 0 : 1);

			pageCount = len / pageList.getRowCount() + yu; // 向上取整得到总页数
			pageList.updateLayout();
			pageList.selectFirstRow();
		}
		if (pageCount > 1)
		{
			setTitle("券商列表　" + (pageIndex + 1) + " / " + pageCount);
		}
	}
}
