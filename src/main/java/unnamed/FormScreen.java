package unnamed;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

import java.util.Vector;

// 帐号管理 (page 23)：列出保存过的券商帐号，选中后载入该帐号的券商信息并回到登录页；“清空”删除全部保存的帐号
public final class FormScreen extends PagedScreen
{
	// 保存的帐号 (BrokerRecord)
	private Vector brokers = null;

	private ButtonItem clearButton = null;

	protected final void init()
	{
		setTitle("帐号管理");
		setHint("上下键选择帐号，确定键登录。");
		super.init();

		// 底行四个按钮：上页 下页 清空 返回
		int buttonWidth = TradeCanvas.screenWidth / 4;
		Rect prev = prevButton.getBounds();
		prevButton.setBounds(prev.left, prev.top, buttonWidth, prev.getHeight());
		nextButton.setBounds(prevButton.getBounds().right, prev.top, buttonWidth, prev.getHeight());
		clearButton = new ButtonItem("清空", this);
		clearButton.setBounds(nextButton.getBounds().right, prev.top, buttonWidth, prev.getHeight());
		clearButton.setNormalColor(0xffffff);
		addComponent(clearButton);
		backButton.setBounds(clearButton.getBounds().right, prev.top, buttonWidth, prev.getHeight());

		loadBrokers();
	}

	// 读取保存的帐号并分页
	private void loadBrokers()
	{
		try
		{
			brokers = StockDatabase.getInstance().loadBrokerList();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			brokers = new Vector();
		}

		pageIndex = 0;
		pageCount = 1;
		if (pageList != null)
		{
			int len = brokers.size();
			int rest = ((len % pageList.getRowCount() == 0) ? 0 : 1);
			pageCount = len / pageList.getRowCount() + rest;
			pageList.updateLayout();
			pageList.selectFirstRow();
		}
		showTitle();
	}

	private void showTitle()
	{
		if (brokers == null || brokers.isEmpty())
		{
			setTitle("帐号管理（无保存的帐号）");
		}
		else if (pageCount > 1)
		{
			setTitle("帐号管理　" + (pageIndex + 1) + " / " + pageCount);
		}
		else
		{
			setTitle("帐号管理");
		}
		relayout();
	}

	public final void reset()
	{
		activate(clearButton);
		clearButton = null;
		brokers = null;
	}

	public final TaggedText getItemAt(int index, int column)
	{
		int i = index;
		if (pageList != null)
		{
			i = index + pageIndex * pageList.getRowCount();
		}
		if (brokers == null || i >= brokers.size())
		{
			return null;
		}

		BrokerRecord broker = (BrokerRecord) brokers.elementAt(i);
		return new TaggedText(broker.nickname + "  " + broker.accountId, 0xfefe11);
	}

	// 翻到下一页，未选中下页按钮时移动焦点
	public final boolean hasNext()
	{
		if (!nextButton.isSelected())
		{
			moveFocus(1);
			return true;
		}
		if (pageIndex < pageCount - 1)
		{
			pageIndex++;
		}
		else
		{
			pageIndex = 0;
		}
		turnToPage();
		return true;
	}

	// 翻到上一页，未选中上页按钮时移动焦点
	public final boolean hasPrevious()
	{
		if (!prevButton.isSelected())
		{
			moveFocus(-1);
			return true;
		}
		if (pageIndex > 0)
		{
			pageIndex--;
		}
		else
		{
			pageIndex = Math.max(pageCount - 1, 0);
		}
		turnToPage();
		return true;
	}

	private void turnToPage()
	{
		pageList.refreshLayout();
		pageList.selectFirstRow();
		pageList.updateLayout();
		showTitle();
	}

	// 选中帐号：载入其券商信息，回到登录页
	public final void onItemSelected(int index)
	{
		int i = index;
		if (pageList != null)
		{
			i = index + pageIndex * pageList.getRowCount();
		}
		if (brokers == null || i < 0 || i >= brokers.size())
		{
			return;
		}

		StockDatabase.getInstance().loadBrokerInfo(((BrokerRecord) brokers.elementAt(i)).accountId);
		try
		{
			StockDatabase.getInstance().saveConfig();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		TradeController.getCanvas().reloadPage();
	}

	public final void onButtonClicked(ButtonItem button)
	{
		super.onButtonClicked(button);
		if (clearButton != null && button.equals(clearButton))
		{
			StockDatabase.getInstance().deleteBrokerStore();
			loadBrokers();
		}
	}
}
