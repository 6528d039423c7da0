/*
 * Shows a tick list for the snapshot in dataSet. readFrom decodes a bit-packed batch into
 * StateRecords, trims the list and recomputes column edges from the widest values, and
 * paintContent draws the last visibleRows records. writeTo asks for the next batch with the
 * contract id, sortMode, the server count from the last matching response (0 before one) and a row
 * count. onDataReady resets records, counters and columns. pendingLogin marks that a response for
 * this contract has arrived and switches painting from the wait message to the list. detailMode is
 * chosen from the contract id and changes both the decoded fields and the layout, adding two
 * columns.
 */
package app.stock;

import app.codec.BitReader;
import app.codec.BitValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TickHistoryPage extends StockDetailMenu {
	private Vector records = new Vector();

	/**
	 * Right edges of the columns, drawn with RIGHT alignment. They are set by onDataReady and
	 * recomputed in every readFrom.
	 */
	private int priceColumnX = 0; // price
	private int changeColumnX = 0; // rise
	private int volumeColumnX = 0; // volume
	private int extraColumnX = 0;
	/**
	 * When true, records carry lastTime and timeStamp amplitudes instead of a count, and paint
	 * uses three cells after the change column.
	 */
	private boolean detailMode = false;

	/**
	 * Sent by writeTo. It starts at 1 and becomes 0 once a response carries header flag 8.
	 */
	private byte sortMode = 1;
	/**
	 * Decoded count from the last batch, echoed by writeTo only while pendingLogin is set.
	 */
	private int serverCount = 0;

	public TickHistoryPage(BasePage parent) {
		super(parent);
		onTick();
	}

	protected final void paintContent(Graphics g) {
		paintTitle(g);
		prevArrow.paint(g);
		nextArrow.paint(g);
		this.topBar.paint(g);

		g.setFont(ChartUtils.font);
		PriceCell pc = new PriceCell();
		pc.marketCode = this.dataSet.contractId;
		pc.precision = this.dataSet.prevClose;

		g.setColor(ChartUtils.whiteColor);
		int n = records.size();
		// pendingLogin stays false until readFrom accepts a response for this contract.
		if (!pendingLogin) {
			g.drawString("正在下载数据, 请稍等...", 0, this.clipRect.top,
					Graphics.LEFT | Graphics.TOP);
			return;
		}

		if (n == 0) {
			g.drawString("没有相关信息!", 0, this.clipRect.top, Graphics.LEFT
					| Graphics.TOP);
			return;
		}

		// Draws the tail of the list: with 30 records and 9 visible rows, records 21 to 29 are
		// shown.
		int ii = n - this.visibleRows;
		if (ii < 0)
			ii = 0;

		int iPrev = 0;// 上一条记录的时间信息
		int prevClose = 0;// 上一条记录的价格信息
		int startY = 0;

		// The record just above the visible block seeds prevClose, so the first visible row can
		// still get a trend marker.
		if (ii > 0) // 读出在当前页显示区域上方的一条记录
		{
			StateRecord prevRecord = (StateRecord) records.elementAt(ii - 1);
			prevClose = prevRecord.start;
		}

		int rW = ChartUtils.font.stringWidth("15:00");

		int trend;
		for (int i = ii; i < n; i++) {
			startY = this.clipRect.top + this.barHeight * (i - ii);
			StateRecord record = (StateRecord) records.elementAt(i);

			// 时间字段
			int t = record.index / 100;
			int m = record.index % 100;
			if (iPrev != 0 && iPrev == t) {
				String sDivider = ":" + ChartUtils.padNumber(m, 2);
				ChartUtils.drawText(g, sDivider, rW, startY
						+ (this.barHeight - ChartUtils.smallRowHeight) / 2,
						Graphics.RIGHT | Graphics.TOP, ChartUtils.whiteColor,
						Graphics.VCENTER);
			} else {
				g.setFont(ChartUtils.font);
				g.setColor(ChartUtils.whiteColor);
				g.drawString(ChartUtils.padNumber((t / 100), 2) + ':'
						+ ChartUtils.padNumber((t % 100), 2), rW, startY,
						Graphics.RIGHT | Graphics.TOP);
			}

			// 价格
			g.setFont(ChartUtils.font);
			pc.type = 2;
			pc.value = record.start;
			pc.draw(g, this.priceColumnX, startY, Graphics.RIGHT | Graphics.TOP);

			// A marker is drawn only when the previous price is known and differs: 1 (up) when
			// this price is higher, -1 (down) when lower.
			if (prevClose > 0 && prevClose != record.start) {
				if (prevClose < record.start)
					trend = 1;
				else
					trend = -1;
				g.setColor(ChartUtils.pickTrendColor(trend, 0));
				ChartUtils.drawFillMarker(g, (byte) trend, this.priceColumnX
						+ 5, startY + ChartUtils.fontHeight / 2 - 4);
			}

			// 涨跌
			pc.type = -8;
			// The change cell shows timeStamp, with flags giving its direction.
			pc.value = record.timeStamp;
			pc.direction = record.flags;
			pc.draw(g, this.changeColumnX, startY, Graphics.RIGHT
					| Graphics.TOP);

			// 手数/成交量
			if (!this.detailMode) {
				// Outside detail mode the count fills the last column, right-aligned at the screen
				// edge.
				pc.type = 7;
				pc.value = record.count;
				pc.draw(g, this.screenWidth, startY, Graphics.RIGHT
						| Graphics.TOP);
			} else {
				g.setColor(ChartUtils.whiteColor);
				pc.type = -9;
				// In detail mode the three cells share the same value, base and direction and
				// differ only by the type code.
				pc.value = record.lastTime;
				pc.baseValue = record.timeStamp;
				pc.direction = record.flags;
				pc.draw(g, this.volumeColumnX, startY, Graphics.RIGHT
						| Graphics.TOP);
				pc.type = -10;
				pc.draw(g, this.extraColumnX, startY, Graphics.RIGHT
						| Graphics.TOP);
				pc.type = -11;
				pc.draw(g, this.screenWidth, startY, Graphics.RIGHT
						| Graphics.TOP);
			}
			iPrev = t;
			prevClose = record.start;
		}
	}

	public final void relayout() {
		super.relayout();
		// One row fewer than fits in clipRect: with height 199 and barHeight 20, (199 + 1) / 20 -
		// 1 gives 9.
		this.visibleRows = (this.clipRect.height() + 1) / this.barHeight - 1;
	}

	/**
	 * 复位数据并重算列位置
	 */
	protected final void onDataReady() {
		// Uses the previous close and a zero volume as width samples. Example with screenWidth
		// 240, rW 30, pW 40, cW 20 and costW 6: priceColumnX = 354 / 3 - 8 = 110 and changeColumnX
		// = 558 / 3 = 186.
		this.pendingLogin = false;
		this.sortMode = 1;
		this.serverCount = 0;
		this.records.removeAllElements();

		// 重新算位置
		int rW = ChartUtils.font.stringWidth("15:00");
		int pW = ChartUtils.font.stringWidth(QuoteSnapshot.formatPrice(
				this.dataSet.prevClose, this.dataSet.contractId))
				+ 8;
		int cW = ChartUtils.font.stringWidth(QuoteSnapshot.formatVolume(0L,
				this.dataSet.contractId))
				+ 8;
		int costW = ChartUtils.font.stringWidth("0");

		this.priceColumnX = ((this.screenWidth + 2 * rW + 2 * pW - cW - costW) / 3)
				- 8;
		this.changeColumnX = ((2 * this.screenWidth + rW + pW + cW - 2 * costW) / 3);
	}

	protected final void handleCode(String sCode) {
		// "05" opens a TrendChart on the same snapshot; every other code goes to StockDetailMenu.
		if (sCode.equals("05")) {
			TrendChart tc = new TrendChart(this.parent, false);
			tc.restorePage(this.dataSet);
			MainCanvas.instance.setScreen(tc);
		} else
			super.handleCode(sCode);
	}

	protected final boolean handleNavKey(int i) {
		boolean done = false;
		// Only menuState 2 handles keys here; any other state returns false without passing the
		// key on. codeMinus5 with the flag disabled is turned into handleKey(169).
		if (this.menuState == 2) {
			if (i == ChartUtils.codeMinus5 && !ChartUtils.isFlagEnabled()) {
				this.handleKey(169);
				done = true;
			} else
				done = super.handleNavKey(i);
		}
		return done;
	}

	public final int getDefaultIndex() {
		return 5;
	}

	public final boolean readFrom(DataInputStream in, NetworkThread listener) {
		try {
			int pageCode = in.readInt();
			// A response for another contract changes nothing here except the trim and column
			// recalculation below.
			if (pageCode == this.dataSet.contractId) {
				this.detailMode = QuoteSnapshot.isOptionType(pageCode);
				byte flags = in.readByte();
				if ((flags & 1) != 0) // 结束标记
					this.waiting = true;
				// Bit 2 means a batch follows. Bit 8 adds a header with the previous close and the
				// title, records the contract in the recent list and sets sortMode to 0 for later
				// requests.
				if ((flags & 2) != 0) {
					if ((flags & 8) != 0) {
						this.sortMode = 0;
						this.dataSet.prevClose = in.readInt();
						this.dataSet.title = ChartUtils.readString(in);
						ChartUtils.addRecent(this.dataSet.contractId,
								this.dataSet.title);
					}

					// The rest is bit-packed in this order: server count, a clear bit, a unit bit
					// choosing scale 1 or 10, the record count, then per-record fields whose
					// layout depends on detailMode.
					BitReader codecReader = new BitReader(in);
					this.serverCount = codecReader.decodeInt(BitReader.INDEX, null, false);
					byte bClear = (byte) codecReader.readBits(1, true);
					if (bClear != 0)
						this.records.removeAllElements();
					byte bUnit = (byte) codecReader.readBits(1, true);// 存的1或10
					if (bUnit == 0)
						this.dataSet.scale = 1;
					else
						this.dataSet.scale = 10;
					int prevTime = 0;// 最后时间
					int prevRelative = 0;// 最后相对值
					BitValue prevPrice = new BitValue();
					BitValue prevVolume = new BitValue();
					int amount = codecReader.decodeInt(BitReader.INDEX, null, false);
					for (int record = 0; record < amount; record++) {
						StateRecord stateRecord = new StateRecord(this);
						/**
						 * The first record carries an absolute 18-bit time and an absolute price.
						 * Later records carry deltas: seconds added to the previous time, and a
						 * price decoded relative to prevRelative.
						 */
						if (record == 0) {
							stateRecord.index = codecReader.readBits(18, true);// 当天时间
							int absIndex = codecReader.decodeInt(
									BitReader.INT_A, null, false);
							prevRelative = absIndex;
						} else {
							stateRecord.index = ChartUtils.addSecondsToTime(
									prevTime, codecReader.decodeInt(
											BitReader.TIME30S, null, false));
							prevRelative = codecReader.decodeInt(BitReader.INT_B,
									new Integer(prevRelative), false);
						}
						/**
						 * The decoded price times scale: 1234 with the unit bit set is stored as
						 * 12340.
						 */
						stateRecord.start = prevRelative * this.dataSet.scale;

						if (!this.detailMode) {
							stateRecord.count = codecReader.decodeInt(
									BitReader.INT_C, null, false);
							stateRecord.timeStamp = codecReader
									.decodeAmplitude(BitReader.AMT_A, null, false)
									.value();
							stateRecord.flags = (byte) (codecReader.readBits(2,
									true) - 1);
						} else {
							stateRecord.timeStamp = codecReader
									.decodeAmplitude(BitReader.AMT_D, null, false)
									.value();
							stateRecord.flags = (byte) (codecReader.readBits(2,
									true) - 1);

							// The first record decodes two absolute amplitudes. Later records
							// decode only the second, relative to prevPrice, which holds the
							// previous record's second value, so lastTime is the difference
							// between consecutive values: 500 then 530 gives 30.
							if (record == 0)
							{
								prevPrice = codecReader.decodeAmplitude(
										BitReader.AMT_E, null, false);
								prevVolume = codecReader.decodeAmplitude(
										BitReader.AMT_E, null, false);
							} else {
								prevVolume = codecReader.decodeAmplitude(
										BitReader.AMT_E, prevPrice, false);
							}
							stateRecord.lastTime = prevVolume.value()
									- prevPrice.value();
						}
						this.records.addElement(stateRecord);
						prevTime = stateRecord.index;
						/**
						 * Carries this record's second amplitude forward as the base for the next
						 * record's delta.
						 */
						prevPrice = prevVolume;
					}
				}
				// Set even when the batch bit was absent, so painting switches from the wait
				// message as soon as this contract answers.
				this.pendingLogin = true;
			}
		} catch (Exception e) {
		}
		// 只保留最近的记录
		int n = records.size();
		// Removes the oldest records until at most pageSize + 1 remain: with 40 records and
		// pageSize 20, 19 removals leave 21.
		for (int i = 0; i < n - Screen.pageSize - 1; i++)
			this.records.removeElementAt(0);

		long maxVolume = 0;
		int maxCount = 0;
		long maxTurnover = 0;

			for (int i = 0, nn = records.size(); i < nn; i++) {
				StateRecord sr = (StateRecord) this.records.elementAt(i);
				// maxVolume and maxCount start from the first record. maxTurnover does so only in
				// detailMode; otherwise it only rises from zero.
				if (i == 0 || maxVolume < sr.timeStamp)
					maxVolume = sr.timeStamp;
				if (i == 0 || maxCount < sr.count)
					maxCount = sr.count;
				if ((this.detailMode && i == 0)
						|| maxTurnover < sr.lastTime)
					maxTurnover = sr.lastTime;
			}

		int rW = ChartUtils.font.stringWidth("15:00");
		int pW = ChartUtils.font.stringWidth(QuoteSnapshot.formatPrice(
				this.dataSet.prevClose, this.dataSet.contractId))
				+ 8;
		int cW = ChartUtils.font.stringWidth(QuoteSnapshot.formatVolume(maxVolume,
				this.dataSet.contractId))
				+ 8;

		// The same three-column layout as onDataReady, but using the widest count. Detail mode
		// spreads five edges, sizing costW from ten times the largest lastTime.
		if (!this.detailMode) {
			int costW = ChartUtils.font.stringWidth(String.valueOf(maxCount));
			this.priceColumnX = (this.screenWidth + 2 * rW + 2 * pW - cW - costW)
					/ 3 - 8;
			this.changeColumnX = (2 * this.screenWidth + rW + pW + cW - 2 * costW) / 3;
		} else {
			int costW = ChartUtils.font.stringWidth(String.valueOf(maxTurnover * 10L));
			this.priceColumnX = (this.screenWidth + rW + pW + (pW / 2) - cW - costW - costW)
					/ 3 - 8;
			this.changeColumnX = (2 * this.screenWidth + rW + pW + (pW / 2) + cW
					- 2 * costW - 2 * costW) / 4;
			this.volumeColumnX = (3 * this.screenWidth + rW + pW + pW + cW + costW - costW) / 5;
			this.extraColumnX = (4 * this.screenWidth + rW + pW + pW + cW + 2 * costW
					+ 2 * costW) / 6;
		}
		return true;
	}

	public final void writeTo(DataOutputStream out) {
		try {
			out.writeInt(this.dataSet.contractId);
			out.writeByte(this.sortMode); // 排序模式
			// Echoes serverCount only after a matching response; before that it asks from 0.
			if (this.pendingLogin)
				out.writeInt(this.serverCount);
			else
				out.writeInt(0); // nPrevCount
			// One more record than paintContent shows, so the record above the visible block can
			// seed the first trend marker.
			out.writeShort((short) (this.visibleRows + 1));
		} catch (Exception e) {

		}
	}

	public final int getKind() {
		// Byte size of what writeTo writes: int 4 + byte 1 + int 4 + short 2 = 11.
		return 11;
	}

	public final short getState() {
		return 21503;
	}

	/**
	 * Also run from the constructor. It sets an empty title, builds the tabs, puts the menu and
	 * back keys in slots 0 and 5, and selects tab 4.
	 */
	protected final void onTick() {
		this.listView.showing = true;
		this.listView.title = "";
		this.buildTabs();
		initMenu();
		this.setMenuItem(0, this.menuKey);
		this.setMenuItem(5, this.backKey);
		this.topBar.select(4);
		this.topBar.setStatus((short) 0);
	}
}
