/*
 * Shows a scrollable table for one contract: 13 named figures with right-aligned values, then
 * wrapped text rows. writeTo requests data by contract id. readFrom fills values and text when the
 * reply matches and flag bit 0 is set, and paintContent draws visibleRows rows from pageOffset.
 * Scrolling past either end moves focus to the top bar (menuState 1) or the bottom menu (5). 00002
 * is an octal literal equal to 2, the scrolling state.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.codec.BitValue;

// 个股财务指标表
final public class QuoteTablePage extends StockDetailMenu {
	private int pageOffset = 0;
	private String[] columnNames = { "日期", "每股收益", "每股净资产", "净资产收益", "市盈率", "市净率", "总股本",
			"实际流通", "限售流通", "流通市值", "总市值", "股东户数", "户均持股" };
	/**
	 * Holds one value per column name, so its length must stay at 13 to match columnNames.
	 */
	private BitValue[] columnValues = new BitValue[13];
	private Vector extraRows = new Vector();

	public QuoteTablePage(BasePage parent, QuoteSnapshot data) {
		super(parent);
		dataSet = data;
		pageOffset = 0;
		for (int i = 0; i < 13; i++) {
			columnValues[i] = new BitValue(0L);
		}
		inTradeTabs = true;
		onTick();
	}

	protected final void paintContent(Graphics g) {
		paintTitle(g);
		prevArrow.paint(g);
		nextArrow.paint(g);
		topBar.paint(g);
		int nameCount = columnNames.length;
		int total = nameCount + extraRows.size();
		PriceCell priceCell;
		(priceCell = new PriceCell()).marketCode = dataSet.contractId;
		priceCell.precision = dataSet.prevClose;
		g.setFont(Strings.font);
		g.setColor(Strings.yellowColor);
		for (int row = 0; row < visibleRows; row++) {
			int i;
			if ((i = this.pageOffset + row) >= total) {
				break;
			}
			// Row y is clipRect.top, plus one bar height per row, plus Strings.scaleB.
			int y = clipRect.top + barHeight * row + Strings.scaleB;
			if (i < nameCount) {
				g.setColor(Strings.whiteColor);
				g.drawString(columnNames[i], 0, y, 20);
				priceCell.extra = columnValues[0].getExtra();
				// Cell type is the row index plus 1000; anchor 24 (TOP|RIGHT) aligns the value to
				// clipRect.right.
				priceCell.type = (short) (i + 1000);
				priceCell.value = columnValues[i].get();
				if (i >= 15) {
					priceCell.draw(g,
							clipRect.right / 2 + Strings.fontHeight, y, 24);
					priceCell.type++;
					priceCell.value = dataSet.getFieldValue(priceCell.type);
					priceCell.draw(g, clipRect.right, y, 24);
				} else {
					priceCell.draw(g, clipRect.right, y, 24);
				}
			} else {
				// Rows past the 13 names come from extraRows.
				g.setColor(Strings.yellowColor2);
				g.drawString((String) extraRows.elementAt(i - nameCount), 0, y,
						20);
			}
		}
	}

	protected final void onCancel() {
		menuState = 00002;
		// Jumps to the last screenful: 13 names plus 3 text rows with 10 visible rows gives offset
		// 6, and the offset never drops below 0.
		pageOffset = Math.max(0, (columnNames.length + extraRows.size())
				- visibleRows);
		if (sideOpen) {
			sidePanel.setPosition(pageOffset);
		}
	}

	protected final void backToIdle() {
		menuState = 00002;
		pageOffset = 0;
		if (sideOpen) {
			sidePanel.setPosition(pageOffset);
		}
	}

	protected final boolean handleNavKey(int key) {
		boolean result = false;
		// Keys are handled only in the scrolling state; any other state returns false.
		if (menuState == 00002) {
			if ((key == Strings.codeMinus1) || (key == Strings.codeMinus2)) {
				int total = columnNames.length + extraRows.size();
				// With the side panel open, each key moves one row. Leaving the top or bottom
				// switches menuState, sets the top bar or menu status and reports the key handled.
				if (sideOpen) {
					int old = pageOffset;
					if (key == Strings.codeMinus1) {
						pageOffset--;
						if (pageOffset < 0) {
							pageOffset = 0;
							menuState = 1;
							topBar.setStatus((short) 1);
							result = true;
						}
					} else {
						pageOffset++;
						if (pageOffset > (total - visibleRows)) {
							pageOffset = total - visibleRows;
							menuState = 5;
							menu.setStatus((short) 1);
							result = true;
						}
					}
					if (old != pageOffset) {
						if (sideOpen) {
							sidePanel.setPosition(pageOffset);
						}
						((Canvas) MainCanvas.instance).repaint();
					}
				} else {
					result = super.handleNavKey(key);
				}
			} else if (key == Strings.codeMinus5) {
				// codeMinus5 is passed on as command 0XA7.
				handleKey(0XA7);
				result = true;
			} else {
				result = super.handleNavKey(key);
			}
		}
		return result;
	}

	protected final void handleCode(String code) {
		// Codes 01 and 05 open tick history and trend chart pages for the same data; any other
		// code goes to the superclass.
		if (code.equals("01")) {
			TickHistoryPage page;
			(page = new TickHistoryPage(parent)).restorePage(dataSet);
			MainCanvas.instance.setScreen(page);
		} else if (code.equals("05")) {
			TrendChart p;
			(p = new TrendChart(parent, false)).restorePage(dataSet);
			MainCanvas.instance.setScreen(p);
		} else
			super.handleCode(code);
	}

	public final int getDefaultIndex() {
		return 0X0006;
	}

	protected final void onDataReady() {
		busy = false;
		pendingLogin = false;
		int size = columnNames.length;
		// Clears every value and text row, so the side menu is sized to the 13 names alone.
		for (int i = 0; i < size; i++) {
			columnValues[i].set(0);
		}
		extraRows.removeAllElements();
		pageOffset = 0;
		updateSideMenuWidth(0, size + extraRows.size(), visibleRows);
	}

	public final boolean readFrom(DataInputStream stream, NetworkThread thread) {
		try {
			int streamContractId = stream.readInt();
			// A reply for another contract is skipped. Both that case and a read failure still
			// return true.
			if (streamContractId == dataSet.contractId) {
				byte streamFlags = stream.readByte();
				// Flag bit 0 marks a full body: title (also added to recents), 13 ints in column
				// order, then text that gets a label prefix and is wrapped into extraRows.
				if ((streamFlags & 0X01) != 0) {
					dataSet.title = Strings.readString(stream);
					Strings.addRecent(dataSet.contractId,
							dataSet.title);
					int size = columnNames.length;
					for (int i = 0; i < size; i++) {
						columnValues[i]
								.set(stream.readInt());
					}
					String contentText = Strings.readString(stream);
					contentText = new StringBuffer().append("【分红】 ")
							.append(contentText).toString();
					wrapText(contentText, extraRows);
					updateSideMenuWidth(0, columnNames.length + extraRows.size(),
							visibleRows);
					waiting = true;
				}
			}
			return true;
		} catch (Exception e) {
			return true;
		}
	}

	public final void writeTo(DataOutputStream stream) {
		try {
			busy = false;
			// The request body is only the contract id, matching the 4 bytes getKind reports.
			stream.writeInt(dataSet.contractId);
		} catch (Exception e) {
		}
	}

	public final int getKind() {
		return 0X0004;
	}

	public final short getState() {
		// Returns 0 while a login is pending, otherwise a fixed code.
		if (pendingLogin)
			return 0;
		return 0X5461;
	}

	protected final void onSelect(int index) {
		if (pageOffset != index) {
			menuState = 0X0002;
			pageOffset = index;
			MainCanvas.instance.repaintList();
		}
	}

	protected final void onTick() {
		listView.showing = true;
		listView.title = "";
		buildTabs();
		initMenu();
		// Menu slot 0 gets menuKey and slot 5 gets backKey, then the first tab is selected with
		// status 0.
		setMenuItem(0, menuKey);
		setMenuItem(5, backKey);
		topBar.select(0);
		topBar.setStatus((short) 0);
	}
}
