/*
 * A page that lists stocks matching a request and opens the detail view of the chosen one. writeTo
 * sends a state byte, a one-byte length and the payload bytes. readFrom fills an array of number
 * and name pairs, and a single match is opened directly. paintContent shows a loading text, an
 * empty notice, or the current page of rows. Each row shows its name and a PriceCell. Keys move
 * the selection through mode 0 for the list, 1 for the menu and 2 for the highlighted title. A
 * touch on a row selects it and opens it.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 股票匹配列表页
 *
 */
public final class StockMatchPage extends Screen
{

	/**
	 * 请求内容
	 */
	protected byte[] payload = null;

	/**
	 * 请求状态
	 */
	protected byte stateCode2 = (byte) -1;

	/**
	 * 项目表
	 */
	private IntStringPair[] items = null;

	/**
	 * 选中项行号
	 */
	private int selectedIndex7 = 0;

	/**
	 * 标题串
	 */
	private String title = "匹配股票";

	/**
	 * The mode values are 0 for list rows, 1 for the menu and 2 for the highlighted list title.
	 */
	private int mode = 0;

	/**
	 * 构造函数
	 *
	 * @param parent 父容器
	 */
	public StockMatchPage(final BasePage parent)
	{
		super(parent);

		// The side panel is paged, and the menu is built at once through onTick.
		this.sidePanel.paged = true;
		this.onTick();
	}

	/**
	 * 设置标题栏与菜单
	 */
	protected final void onTick()
	{
		this.listView.showing = true;
		this.listView.title = "";

		this.initMenu();
		this.setMenuItem(0, this.okKey);
		this.setMenuItem(5, this.backKey);
	}

	/**
	 * 控件绘制
	 * @param g 画笔
	 */
	protected final void paintContent(final Graphics g)
	{
		// A null items array is treated as an empty list.
		final int listSize = this.items != null ? this.items.length : 0;

		g.setColor(Strings.yellowColor);
		// The anchor 0x14 is Graphics.TOP | LEFT, which is 16 + 4.
		g.drawString(this.title, Screen.itemHeight, Strings.scaleB, 0x14);
		g.setColor(Strings.whiteColor);

		// Until a response has been read, only a loading text is shown.
		if (! this.initialized)
		{
			g.drawString("正在匹配股票, 请稍等...", 0, Screen.barHeight, 0x14);
			return;
		}

		if (listSize == 0)
		{
			g.drawString("没有匹配到相关股票!", 0, Screen.barHeight, 0x14);
			return;
		}

		if (listSize > 0)
		{
			// Painting starts at the page holding the selection. Selection 12 with 10 rows per
			// page gives scroll 10, so rows 10 to 19 are drawn.
			final int scroll = (this.selectedIndex7 / Screen.pageSize) * Screen.pageSize;

			final PriceCell item = new PriceCell();
			item.type = (short) -2;

			for (int i = 0; i < Screen.pageSize; i++)
			{
				final int rowIdx = i + scroll;
				if (rowIdx >= listSize)
				{
					break;
				}
				// Row i is drawn one bar lower than row i - 1, with the first row in the second
				// bar so the title line stays clear.
				final int y = Screen.barHeight * (i + 1);
				if (this.selectedIndex7 == rowIdx)
				{
					Screen.drawButton(g, 0, y, clipRect.right, Screen.barHeight, Screen.styleBlue, 0, 8, 8);
				}
				g.setColor(Strings.whiteColor);
				final int textY = y + Strings.scaleB;
				// A null entry stops painting the rest of the page. A partly failed read can leave
				// such entries.
				if (this.items[rowIdx] == null)
				{
					return;
				}
				g.drawString(this.items[rowIdx].text, 0, textY, 0x14);
				// The item number serves as both the cell value and its market code.
				item.value = this.items[rowIdx].number;
				item.marketCode = this.items[rowIdx].number;
				item.draw(g, clipRect.right, textY, 24);
			}
		}
	}

	/**
	 * 消息命令解释
	 *
	 * @param key 按键码
	 */
	protected final void handleKeyAction(final int key)
	{
		// Only in mode 0 do codeMinus1 to codeMinus4 move the selection. Every other key is
		// dispatched by mode, then codeMinus6 is tried, and then the base class.
		if ((this.mode != 0) || ((key != Strings.codeMinus1)
						&& (key != Strings.codeMinus2)
						&& (key != Strings.codeMinus3)
						&& (key != Strings.codeMinus4)))
		{
			if ((this.mode == 0) && (key == Strings.codeMinus5))
			{
				this.openSelected();
				return;
			}

			if ((this.mode == 1) && this.handleCommand(key))
			{
				return;
			}

			if ((this.mode == 2) && this.handleMenuCommand(key))
			{
				return;
			}

			// codeMinus6 opens the selection from any mode that did not consume the key.
			if (key == Strings.codeMinus6)
			{
				this.openSelected();
				return;
			}
			super.handleKeyAction(key);
			return;
		}

		final int listSize = this.items != null ? this.items.length : 0;
		// Navigation is ignored for 0 or 1 rows. A single match has already been opened in
		// readFrom.
		if (listSize <= 1)
		{
			return;
		}

		final int selected = this.selectedIndex7;
		if (key == Strings.codeMinus1)
		{
			this.selectedIndex7 -= 1;
			// Moving above the first row highlights the title in mode 2.
			if (this.selectedIndex7 < 0)
			{
				this.selectedIndex7 = 0;
				this.mode = 2;
				this.listView.highlighted = true;
			}
		}
		else if (key == Strings.codeMinus2)
		{
			this.selectedIndex7 += 1;
			// Moving past the last row clamps to it and hands focus to the menu.
			if (this.selectedIndex7 >= listSize)
			{
				this.selectedIndex7 = listSize - 1;
				this.mode = 1;
				this.menu.setStatus((short) 1);
			}
		}
		else if (key == Strings.codeMinus3)
		{
			// Paging back clamps at row 0 and keeps focus in the list.
			this.selectedIndex7 -= Screen.pageSize;
			if (this.selectedIndex7 < 0)
			{
				this.selectedIndex7 = 0;
			}
		}
		else
		{
			// Paging forward past the end behaves like stepping past the last row.
			this.selectedIndex7 += Screen.pageSize;
			if (this.selectedIndex7 >= listSize)
			{
				this.selectedIndex7 = listSize - 1;
				this.mode = 1;
				this.menu.setStatus((short) 1);
			}
		}

		// The side panel and the repaint update only if the selection changed.
		if (selected != this.selectedIndex7)
		{
			if (this.sideOpen)
			{
				this.sidePanel.setPosition(this.selectedIndex7);
			}
			MainCanvas.instance.repaintList();
		}
	}

	/**
	 * 被分离时的处理
	 */
	protected final void onBeforeSwitch()
	{
		this.mode = 1;
	}

	/**
	 * 撤销键
	 */
	protected final void onCancel()
	{
		// Cancel returns focus to the list at its last row, if the list has any rows.
		this.mode = 0;
		final int listSize = this.items != null ? this.items.length : 0;
		if (listSize > 0)
		{
			this.selectedIndex7 = listSize - 1;
			if (this.sideOpen)
			{
				this.sidePanel.setPosition(this.selectedIndex7);
			}
		}
	}

	protected final void resetMenuSelection()
	{
		this.menu.setStatus((short) 0);
		this.mode = 2;
		this.listView.highlighted = true;
	}

	/**
	 * 左方向键
	 */
	protected final void onLeftKey()
	{
		this.mode = 0;
		this.listView.highlighted = false;
		// The left key resets the selection to the first row.
		this.selectedIndex7 = 0;
		if (this.sideOpen)
		{
			this.sidePanel.setPosition(this.selectedIndex7);
		}
	}

	/**
	 * 右方向键
	 */
	protected final void onRightKey()
	{
		this.menu.setStatus((short) 1);
		this.mode = 1;
		this.listView.highlighted = false;
	}

	/**
	 * 打开选中项对应项目的详情页面
	 */
	private void openSelected()
	{
		if (this.items == null)
		{
			return;
		}

		final int listSize = this.items.length;
		// Nothing opens when the index is outside the list.
		if ((this.selectedIndex7 < 0) || (this.selectedIndex7 >= listSize))
		{
			return;
		}

		// The detail view receives a QuoteSnapshot built from the row's number as contract id and
		// its name as title.
		final QuoteSnapshot quote = new QuoteSnapshot();
		quote.contractId = this.items[this.selectedIndex7].number;
		quote.title = this.items[this.selectedIndex7].text;
		this.openDetail(quote);
	}

	/**
	 * 从流中读取数据
	 * @param is 数据流
	 * @param listener 监听器
	 */
	public final boolean readFrom(final DataInputStream is, final NetworkThread listener)
	{
		try
		{
			// The list is cleared first. If the size read fails, items stays null and initialized
			// stays false, so the loading text remains.
			this.items = null;
			final short size = is.readShort();
			this.items = new IntStringPair[size];
			for (short i = 0; i < size; i++)
			{
				this.items[i] = new IntStringPair(is.readInt(), Strings.readString(is));
				// Each match's name is also recorded under its number through Strings.updateName.
				Strings.updateName(this.items[i].number, this.items[i].text);
			}
			// With exactly one match, its detail opens at once without marking the page
			// initialized.
			if (size == 1)
			{
				this.selectedIndex7 = 0;
				this.openSelected();
				return true;
			}
			// The side menu is updated for the current selection and the new row count before the
			// page is marked loaded.
			this.updateSideMenu(this.selectedIndex7, size);
			this.initialized = true;
			this.waiting = true;
		}
		catch (Exception e)
		{
		}
		return true;
	}

	/**
	 * 把请求数据的内容写入参数输出流中
	 *
	 * @param os 输出流
	 */
	public final void writeTo(final DataOutputStream os)
	{
		try
		{
			// State 2 is sent as 3, and the stored value is changed as well.
			if (this.stateCode2 == 2)
			{
				this.stateCode2 = (byte) 3;
			}
			os.writeByte(this.stateCode2);
			int len = this.payload.length;

			// The length is written as a single byte. getKind counts this byte and the state byte
			// as its 2 + payload length.
			os.writeByte((byte) len);
			os.write(this.payload, 0, len);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 获取与请求数据相关的内容长度
	 *
	 * @return 需要上传到服务器的内容长度
	 */
	public final int getKind()
	{
		return 2 + this.payload.length;
	}

	/**
	 * 获取信息提交状态
	 *
	 * @return 0 或 25001
	 */
	public final short getState()
	{
		// The state is 25001 until a list has been read, and 0 after.
		return this.initialized ? (short) 0 : (short) 25001;
	}

	/**
	 * 选择栏目
	 * @param index 选项序号
	 */
	protected final void onSelect(final int index)
	{
		if (this.selectedIndex7 != index)
		{
			// A different index moves focus back to the list and repaints. The same index changes
			// nothing.
			this.mode = 0;
			this.selectedIndex7 = index;
			MainCanvas.instance.repaintList();
		}
	}

	/**
	 * 触屏点击事件
	 *
	 * @param x 坐标
	 * @param y 坐标
	 * @return 是否响应, 已处理了本事件
	 */
	protected final boolean onTouchUp(final int x, final int y)
	{
		if (super.onTouchUp(x, y))
		{
			return true;
		}

		// The row comes from y, minus the title bar. With y 45 and 20-pixel bars, 45 / 20 - 1
		// gives row 1.
		final int row = (y / Screen.barHeight) - 1;
		if ((row < 0) || (row >= Screen.pageSize))
		{
			return false;
		}

		// The page row becomes an absolute index by adding the start of the current page.
		final int absRow = row + (this.selectedIndex7 / Screen.pageSize) * Screen.pageSize;
		if ((this.items == null) || (absRow >= this.items.length))
		{
			return false;
		}
		// A touch on a valid row always opens it, even when it was already selected.
		this.mode = 0;
		if (this.selectedIndex7 != absRow)
		{
			this.selectedIndex7 = absRow;
			if (this.sideOpen)
			{
				this.sidePanel.setPosition(this.selectedIndex7);
			}
		}
		this.openSelected();
		return true;
	}
}
