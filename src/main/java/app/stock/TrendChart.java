/*
 * Shows one contract's intraday minute chart. readFrom decodes a bit-packed update into
 * QuoteRecord entries kept in ticks, merging repeats and appending new minutes, and updateRanges
 * then recomputes the price, volume, net-flow and order-size scales from them. paintContent walks
 * ticks once to draw price lines and volume bars. When showAxis is set it also draws a net-flow
 * line in the price panel and four size-group lines in a lower panel, then calls paintOverlay2 for
 * the header totals, legend and cursor box. buildMenu must run after showAxis is chosen, because
 * it lays out the panels the painters use.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TrendChart extends KLineView {
	/**
	 * Minute records in the order readFrom first saw them; a repeat found by Vector.indexOf, which
	 * relies on QuoteRecord.equals, replaces or updates the existing entry instead of growing the
	 * list.
	 */
	private Vector ticks = new Vector();
	/**
	 * Read as one bit per update, so 0 or 1; when nonzero the turnover bars and an extra row in
	 * the cursor box are drawn.
	 */
	private byte flowMode = 0;
	
	/**
	 * Time of day as hhmm, e.g. 1345 for 13:45; readFrom converts it to minuteIndex.
	 */
	private int timeCode = 930;
	/**
	 * Position of timeCode on the 0-based minute axis, where the star marker is drawn and where a
	 * nearby cursor snaps.
	 */
	private int minuteIndex = 0;
	/**
	 * Only ever set to true, by readFrom when a positive holding arrives; it gates the order list
	 * in handleNavKey.
	 */
	private boolean hasHolding = false;
	/**
	 * Largest absolute net flow from the last updateRanges; 0 makes paintContent draw the flow on
	 * the midline.
	 */
	private long flowScale = 0L;
	
	/**
	 * Height of the font that drew the star marker; it stays 0 until a star is painted, which
	 * leaves onTouchUp's hit band empty.
	 */
	private int fontHeight;

	/**
	 * Splits the area between the header and the time-label row into panels. Without the axis the
	 * price panel takes about two thirds: panelTop 30 and panelBottom 300 give splitY (30+600)/3 =
	 * 210. With the axis, splitY = (30+1200)/8 = 153 and the volume panel is three tiny rows tall.
	 * The lower panel then starts one tiny row plus 2 below it, leaving room for the legend that
	 * paintOverlay2 draws at volumeBottom.
	 */
	protected final void buildMenu() {
		computeLayout();

		// The header is tall enough for one large row or two tiny rows, whichever is bigger, plus
		// padding.
		int headerHeight = Math.max(ChartUtils.largeRowHeight + 2 * ChartUtils.scaleB, 2 * ChartUtils.tinyRowHeight + 2 * ChartUtils.scaleB);
		panelTop = barTop + Screen.barHeight + headerHeight;
		panelBottom = Screen.screenHeight - Screen.barHeight - ChartUtils.smallRowHeight - 1;

		int splitY;
		if (!showAxis) {
			splitY = (panelTop + (panelBottom << 1)) / 3;
			priceTop = panelTop + 1;
			priceBottom = splitY - 1;
			volumeTop = splitY + 1;
			volumeBottom = panelBottom - 1;
		} else {
			splitY = (panelTop + (panelBottom << 2)) / 8;
			priceTop = panelTop + 1;
			priceBottom = splitY - 1;
			volumeTop = splitY + 1;
			volumeBottom = splitY + ChartUtils.tinyRowHeight * 3;
			subTop = volumeBottom + ChartUtils.tinyRowHeight + 2;
			subBottom = panelBottom - 1;
		}
	}

	/**
	 * Renders an hhmm value: 930 gives "9:30" and 1305 gives "13:05", with the minutes going
	 * through padNumber with width 2.
	 */
	protected final String formatTime(int time) {
		return new StringBuffer().append(String.valueOf(time / 100)).append(':').append(ChartUtils.padNumber(time % 100, 2)).toString();
	}

	/**
	 * showAxis must be set before buildMenu because the panel split depends on it; 240 is the slot
	 * count until setPage or restorePage replaces it.
	 */
	public TrendChart(BasePage parent, boolean detail) {
		super(parent);
		showAxis = detail;
		dottedGrid = false;
		sampleCount = 240;
		buildMenu();
		onTick();
		menuState = 2;
	}

	/**
	 * Draws on top of the plotted lines: the header totals, the star at minuteIndex, the
	 * size-group legend and, while a cursor is active, a boxed readout of that minute.
	 */
	protected final void paintOverlay2(Graphics g) {
		int ticksCount = ticks.size();
		PriceCell price;
		(price = new PriceCell()).showSign = 1;
		price.marketCode = dataSet.contractId;
		// Values are drawn left-anchored at x (anchor 20 is TOP|LEFT) and their labels
		// right-anchored at x (24 is TOP|RIGHT), so x is set back from the right edge by the width
		// of a wide sample value.
		int x = Screen.screenWidth - ChartUtils.textWidth("88.88亿", 1) - 1;
		int y = barTop + Screen.barHeight;
		price.type = 5;
		price.value = dataSet.volume.getValue();
		price.draw(g, x, y, 20);
		ChartUtils.drawText(g, "总手:", x, y, 24, ChartUtils.lightGrayColor, 1);
		y += ChartUtils.tinyRowHeight;
		// With the axis, the second header row shows the latest minute's net flow, or 0 when there
		// are no ticks; otherwise it shows the total amount.
		if(showAxis){
			QuoteRecord ti = null;
			if (ticks.size() > 0) {
				ti = (QuoteRecord) ticks.elementAt(ticks.size() - 1);
			}
			price.type = -105;
			if(ti != null){
				price.value = ti.timestamp;
			}else{
				price.value = 0;
			}
			price.draw(g, x, y, 20);
			ChartUtils.drawText(g, "净流:", x, y, 24, ChartUtils.lightGrayColor, 1);

		}else {
			price.type = 6;
			price.value = dataSet.amount.getValue();
			price.draw(g, x, y, 20);
			ChartUtils.drawText(g, "总额:", x, y, 24, ChartUtils.lightGrayColor, 1);
		}
		
		// The star marks the minute of the last timeCode while the holding is positive; the font
		// height is kept so onTouchUp can hit-test the row the star occupies.
		if (ticksCount > 0 && dataSet.extraAmount.getValue() > 0) {
			g.setColor(0xffff00);
			g.drawString("*", indexToX(minuteIndex), this.priceTop, Graphics.TOP|Graphics.HCENTER);
			fontHeight = g.getFont().getHeight();
		}

		int labelX;
		// Legend for the four size groups, taken from the cursor minute or, with no valid cursor,
		// from the last one. It is laid out left to right by advancing labelX by each text's
		// width, in the same colors as the lines in paintContent.
		if (showAxis && ticksCount > 0) {
			QuoteRecord q = null;
			if (selectedIndex3 >= 0 && selectedIndex3 < ticksCount) {
				q = (QuoteRecord) ticks.elementAt(selectedIndex3);
			}else{
				q = (QuoteRecord) ticks.elementAt(ticksCount - 1);
			}

			price.showSign = 1;
			price.precision = dataSet.prevClose;
			price.type = 0;
			labelX = 0;
			
			for (int i = 0; i < 4; i++) {
				price.type = -104;
				price.value = q.history[i];
				String text = null;
				if(i == 0){
					text = "超=";
				}else if(i == 1){
					text = "大=";
				}else if(i == 2){
					text = "中=";
				}else {
					text = "散=";
				}
				text = new StringBuffer().append(text).append(price.text()).toString();
				text = new StringBuffer().append(text).append(" ").toString();
				ChartUtils.drawText(g, text, labelX, volumeBottom + ChartUtils.scaleB, 20, ChartUtils.upGradientColors[i], 1);
				labelX += ChartUtils.textWidth(text, 1);
			}
		}
		
		if (selectedIndex3 >= 0 && selectedIndex3 < ticksCount) {
			QuoteRecord ti = (QuoteRecord) ticks.elementAt(selectedIndex3);
			int cursorX = indexToX(selectedIndex3);
			g.setColor(ChartUtils.lightGrayColor);
			g.drawLine(cursorX, priceTop, cursorX, priceBottom);
			g.drawLine(cursorX, volumeTop, cursorX, volumeBottom);
			if (subBottom > subTop) {
				g.drawLine(cursorX, subTop, cursorX, subBottom);
			}

			int rowY = priceTop + 1;
			// Five fixed rows (time, openPrice, closePrice, change, volume), plus one for the
			// flow-mode row and one for net flow.
			int rowCount = 5;
			
			if (flowMode != 0) ++rowCount;
			if (this.showAxis) ++rowCount;
			
			// the info box goes to the side away from the cursor
			int boxX = cursorX > plotRight + plotLeft >> 1 ? plotLeft : plotRight - plotLeft;
			// Since >> binds tighter than > but looser than +, boxX compares cursorX with
			// (plotRight+plotLeft)>>1. The box is plotLeft-1 wide, and each row pair takes a tiny
			// row and a small row plus 2 pixels.
			g.setColor(0);
			g.fillRect(boxX, rowY - 1, plotLeft - 1, (ChartUtils.tinyRowHeight + ChartUtils.smallRowHeight + 2) * rowCount);
			g.setColor(ChartUtils.darkRedColor);
			g.drawRect(boxX, rowY - 1, plotLeft - 1, (ChartUtils.tinyRowHeight + ChartUtils.smallRowHeight + 2) * rowCount);
			ChartUtils.drawText(g, "时间", boxX + 2, rowY, 20, ChartUtils.lightGrayColor, 1);
			rowY += ChartUtils.tinyRowHeight + 1;
			ChartUtils.drawText(g, formatTime(ti.id), boxX + plotLeft - 1, rowY, 24, ChartUtils.lightGrayColor, 2);
			rowY += ChartUtils.smallRowHeight + 1;
			
			price.showSign = 2;
			price.precision = dataSet.prevClose;
			price.type = 0;
			ChartUtils.drawText(g, "价格", boxX + 2, rowY, 20, ChartUtils.lightGrayColor, 1);
			rowY += ChartUtils.tinyRowHeight + 1;
			price.value = ti.openPrice;
			price.draw(g, boxX + plotLeft - 1, rowY, 24);
			rowY += ChartUtils.smallRowHeight + 1;
			ChartUtils.drawText(g, "均价", boxX + 2, rowY, 20, ChartUtils.lightGrayColor, 1);
			rowY += ChartUtils.tinyRowHeight + 1;
			price.value = ti.closePrice;
			price.draw(g, boxX + plotLeft - 1, rowY, 24);
			rowY += ChartUtils.smallRowHeight + 1;
			ChartUtils.drawText(g, "涨跌", boxX + 2, rowY, 20, ChartUtils.lightGrayColor, 1);
			rowY += ChartUtils.tinyRowHeight + 1;
			// Change is in hundredths of a percent of prevClose: prevClose 1000 and openPrice 1025
			// give 10000*25/1000 = 250. A zero or negative prevClose shows 0 instead of dividing.
			price.type = 42;
			if (price.precision > 0) {
				price.value = (int)(10000L * (ti.openPrice - price.precision) / price.precision);
			} else {
				price.value = 0;
			}
			price.draw(g, boxX + plotLeft - 1, rowY, 24);
			rowY += ChartUtils.smallRowHeight + 1;
			ChartUtils.drawText(g, "现手", boxX + 2, rowY, 20, ChartUtils.lightGrayColor, 1);
			rowY += ChartUtils.tinyRowHeight + 1;
			price.type = 5;
			price.value = ti.volume;
			price.draw(g, boxX + plotLeft - 1, rowY, 24);
			rowY += ChartUtils.smallRowHeight + 1;
			if(this.showAxis){
				ChartUtils.drawText(g, "净流", boxX + 2, rowY-2, 20, ChartUtils.lightGrayColor, 1);
				rowY += ChartUtils.tinyRowHeight + 1;
				price.type = -105;
				price.value = ti.timestamp;
				// Any exception while drawing the net flow is swallowed, so the rest of the box is
				// still drawn.
				try{
				price.draw(g, boxX + plotLeft - 1, rowY, 24);
				}catch(Exception e){
				}
				rowY += ChartUtils.smallRowHeight + 1;
			}
			// flowMode is a single bit, so this row appears exactly when rowCount was raised for
			// it.
			if (flowMode == 1) {
				ChartUtils.drawText(g, "多空", boxX + 2, rowY, 20, ChartUtils.lightGrayColor, 1);
				rowY += ChartUtils.tinyRowHeight + 1;
				price.type = 1004;
				price.value = ti.turnover;
				price.draw(g, boxX + plotLeft - 1, rowY, 24);
			}
		}
	}

	/**
	 * Draws each minute as segments from the previous x (currentX) to this one. For i == 0 every
	 * previous y is seeded with the current y, so the first segment is a single point. Time labels
	 * and overlays are drawn last so they sit above the lines.
	 */
	protected final void paintContent(Graphics g) {
		super.paintContent(g);
		g.setStrokeStyle(0);
		int currentX = 0;
		int prevPriceY = 0;
		int prevVolY = 0;
		int prevSubValY = 0;
		int[] prevAmountsY = new int[4];
		int prevOpenPrice = 0;
		int ticksCount = ticks.size();
		QuoteRecord ti;
		int x2;
		for (int i = 0; i < ticksCount; ++i) {
			int x = this.indexToX(i);
			if (i == 0) {
				currentX = x;
			}
			ti = (QuoteRecord) ticks.elementAt(i);
			// Turnover bars grow from the middle of the price panel, in upColor when positive and
			// downColor when negative.
			if (flowMode != 0 && ti.turnover != 0) {
				if (ti.turnover >= 0) {
					g.setColor(ChartUtils.upColor);
				} else {
					g.setColor(ChartUtils.downColor);
				}
				int turnover = ti.turnover;
				// Maps turnover in -10000..10000 linearly onto priceBottom..priceTop, using long
				// to avoid overflow: priceTop 20, priceBottom 220 and turnover 5000 give
				// (20*15000+220*5000)/20000 = 70, so a bar from 120 up to 70.
				int barY = (int) (((long) this.priceTop * (long)(turnover + 10000) + (long) this.priceBottom * (long)(10000 - turnover)) / 20000L);
				g.drawLine(x, (this.priceTop + this.priceBottom) / 2, x, barY);
			}
			
			// closePrice is drawn in yellow and openPrice in white.
			g.setColor(ChartUtils.yellowColor3);
			x2 = priceToY(ti.closePrice);
			if (i == 0) {
				prevPriceY = x2;
			}
			g.drawLine(currentX, prevPriceY, x, x2);
			prevPriceY = x2;
			g.setColor(ChartUtils.whiteColor3);
			x2 = priceToY(ti.openPrice);
			if (i == 0) {
				prevSubValY = x2;
			}
			g.drawLine(currentX, prevSubValY, x, x2);
			prevSubValY = x2;
			// Volume bars are colored by comparing openPrice with the previous minute's; the first
			// minute compares with kPrices[2], which updateRanges sets to prevClose.
			if (ti.volume > 0L) {
				if (i == 0) {
					prevOpenPrice = kPrices[2];
				}
				if (ti.openPrice >= prevOpenPrice) {
					g.setColor(ChartUtils.upColor);
				} else {
					g.setColor(ChartUtils.downColor);
				}
				x2 = volumeToY(ti.volume);
				g.drawLine(x, volumeBottom, x, x2);
			}
			// Updated even for zero-volume minutes, so the next bar compares with this minute.
			prevOpenPrice = ti.openPrice;
			
			if (showAxis) {
				g.setColor(ChartUtils.panelColor);
				// net flow scaled around the middle of the price panel
				long flow = ti.timestamp;
				long flowMax;
				// Half the panel height is scaled by |flow|/flowScale and clamped, with positive
				// flow going up and negative going down: priceTop 20, priceBottom 220, flow -3000
				// and flowScale 6000 give offset 50 and y = 120+50 = 170.
				if ((flowMax = flowScale) == 0L) {
					x2 = priceBottom / 2 + priceTop / 2;
				} else {
					int flowOffset;
					if ((flowOffset = (int) ((priceBottom - priceTop) / 2 * Math.abs(flow) / flowMax)) < 0) {
						flowOffset = 0;
					} else if (flowOffset > (priceBottom - priceTop) / 2) {
						flowOffset = (priceBottom - priceTop) / 2;
					}
					x2 = flow < 0L ? priceBottom / 2 + priceTop / 2 + flowOffset : priceBottom / 2 + priceTop / 2 - flowOffset;
				}
				if (i == 0) {
					prevVolY = x2;
				}
				g.drawLine(currentX, prevVolY, x, x2);
				// A second line one pixel lower thickens the net-flow line.
				g.drawLine(currentX, prevVolY + 1, x, x2 + 1);
				prevVolY = x2;
				for(int j = 0; j < 4; j++){
					g.setColor(ChartUtils.upGradientColors[j]);
					// order size flows scaled around the middle of the lower panel
					long amount = ti.history[j];
					long amountMax;
					// bollPrices[0] holds the largest absolute amount across all four groups, so
					// the four lines share one scale.
					if ((amountMax = bollPrices[0]) == 0L) {
						x2 = subBottom / 2 + subTop / 2;
					} else {
						int amountOffset;
						if ((amountOffset = (int) ((subBottom - subTop) / 2 * Math.abs(amount) / amountMax)) < 0) {
							amountOffset = 0;
						} else if (amountOffset > (subBottom - subTop) / 2) {
							amountOffset = (subBottom - subTop) / 2;
						}
						x2 = amount < 0L ? subBottom / 2 + subTop / 2 + amountOffset : subBottom / 2 + subTop / 2 - amountOffset;
					}
					if (i == 0) {
						prevAmountsY[j] = x2;
					}
					g.drawLine(currentX, prevAmountsY[j], x, x2);
					prevAmountsY[j] = x2;
				}
			}
			currentX = x;
		}

		// The separator tick is drawn at the plot midpoint, before midX is moved for equities
		// below.
		int midX = (this.plotLeft + this.plotRight)/2;
		
		g.setColor(ChartUtils.darkRedColor);
		g.drawLine(midX, panelBottom + 1, midX, panelBottom + ChartUtils.smallRowHeight);
		
		// Labels for the left edge, each side of midX and the right edge, chosen by contract type
		// and, for equities, by QuoteSnapshot.marketType.
		String[] timeLabels = new String[]{"9:30","11:30","13:00","15:00"};
		if (QuoteSnapshot.isOptionType(dataSet.contractId)) {
			timeLabels = new String[]{"9:15","11:30","13:00","15:15"};
		}else if (QuoteSnapshot.isEquityType(dataSet.contractId)) {
			if (QuoteSnapshot.marketType == 2) {
				timeLabels = new String[]{"9:30","12:00","13:00","16:00"};
			}else if (QuoteSnapshot.marketType == 1) {
				timeLabels = new String[]{"9:30","12:00","13:30","16:00"};
			}else {
				timeLabels = new String[]{"10:00","12:30","14:30","16:00"};
			}
		}
		
		// midX is where the second and third labels meet: with plotLeft 40 and plotRight 240,
		// marketType 2 gives (1200+240)/11 = 130, and types other than 1 and 2 give (1200+120)/8 =
		// 165.
		if (QuoteSnapshot.isEquityType(dataSet.contractId)) {
			if (QuoteSnapshot.marketType == 1 ) {
				midX = (this.plotLeft + this.plotRight)/2;
			}else if (QuoteSnapshot.marketType == 2) {
				midX = (5*this.plotRight + 6*this.plotLeft)/11;
			}else {
				midX = (5*this.plotRight + 3*this.plotLeft)/8;
			}
		}
		
		// The first and third labels are left-anchored and the second and last right-anchored, so
		// the middle pair sits on either side of midX.
		ChartUtils.drawText(g, timeLabels[0], this.plotLeft + 1, panelBottom + 1, 20, ChartUtils.lightGrayColor, 2);
		ChartUtils.drawText(g, timeLabels[1], midX - 1, panelBottom + 1, 24, ChartUtils.lightGrayColor, 2);
		ChartUtils.drawText(g, timeLabels[2], midX + 1, panelBottom + 1, 20, ChartUtils.lightGrayColor, 2);
		ChartUtils.drawText(g, timeLabels[3], this.plotRight - 1, panelBottom + 1, 24, ChartUtils.lightGrayColor, 2);
		paintOverlay2(g);
	}

	/**
	 * Once the base class declines the touch, a release within the star's row at the top of the
	 * price panel snaps a cursor within 2 minutes of minuteIndex onto it and replays codeMinus5 as
	 * a key. While a cursor is shown, any release in that row is consumed.
	 */
	protected final boolean onTouchUp(int x, int y) {
		if(super.onTouchUp(x,y))
			return true;
		if (selectedIndex3 >= 0) {
			if(y>priceTop && y<priceTop+fontHeight){
				if(selectedIndex3 >= minuteIndex-2 && selectedIndex3 <= minuteIndex+2){
					selectedIndex3 = minuteIndex;
					handleKeyAction(ChartUtils.codeMinus5);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Acts only in menuState 2. codeMinus5 on the marked minute with a holding opens a one-item
	 * order list; otherwise it sends key 103 for option and equity contracts, or 169 or 105
	 * depending on ChartUtils.isFlagEnabled. Other keys reach the base class only while no cursor
	 * is shown, and return false otherwise.
	 */
	protected final boolean handleNavKey(int keyCode) {
		boolean inited = false;
		if (menuState == 2 && handleKey2(keyCode)){
			return true;
		}
		if (menuState == 2 && keyCode == ChartUtils.codeMinus5){
			if(hasHolding && selectedIndex3 >= 0 && selectedIndex3 == minuteIndex){
				OrderEntry[] m = new OrderEntry[1];
				// The OrderEntry receives 500, the contract id, the holding, 0 and an empty
				// remark, which it forwards unchanged to ListItem.
				m[0] = new OrderEntry((short) 500, dataSet.contractId, dataSet.extraAmount.getValue(), 0, "");
				ItemListScreen2 q = new ItemListScreen2(this,m, 0);
				// restorePage is given the current snapshot before the screen is shown.
				q.restorePage(dataSet);
				MainCanvas.instance.setScreen(q);
				inited = true;
			}else{
				if(QuoteSnapshot.isOptionType(dataSet.contractId) || QuoteSnapshot.isEquityType(dataSet.contractId)){
					inited = true;
					handleKey(103);
				}else{
					inited = true;
					if(ChartUtils.isFlagEnabled()){
						handleKey(169);
					}else{
						handleKey(105);
					}
				}
			}
		} else if (menuState == 2 && selectedIndex3 < 0) {
			inited = super.handleNavKey(keyCode);
			((Canvas) MainCanvas.instance).repaint();
		}
		return inited;
	}

	/**
	 * Clears the minute records and flow mode before the base reset, then recomputes the scales so
	 * an empty chart gets its ranges from prevClose and the bid and ask fields alone.
	 */
	protected final void onDataReady() {
		this.ticks.removeAllElements();
		this.flowMode = 0;
		super.onDataReady();
		updateRanges();
	}

	/**
	 * Derives every axis from ticks and the snapshot; it runs after each decoded payload and on
	 * reset.
	 */
	private void updateRanges() {
		long maxVolume = 0L;
		int prevClose = this.dataSet.prevClose;
		// bidVolume and askVolume seed the high and low of the price range, and closes outside
		// [askVolume/5, bidVolume*5] are left out of it.
		int rangeHigh = this.dataSet.bidVolume;
		int rangeLow = this.dataSet.askVolume;

		int maxClose = rangeHigh;
		int minClose = rangeLow;
		long maxFlow = 0L;
		long minFlow = 0L;
		
		long maxHistory = 0L;
		long minHistory = 0L;
		int ticksCount = ticks.size();
		for (int i = 0; i < ticksCount; ++i) {
			QuoteRecord record = (QuoteRecord)ticks.elementAt(i);
			if (i == 0 || maxVolume < record.volume) {
				maxVolume = record.volume;
			}
			if (record.closePrice >= rangeLow / 5 && record.closePrice <= rangeHigh * 5) {
				if (maxClose < record.closePrice) {
					maxClose = record.closePrice;
				}
				if (minClose > record.closePrice) {
					minClose = record.closePrice;
				}
			}
			if (maxFlow < Math.abs(record.timestamp)) {
				maxFlow = Math.abs(record.timestamp);
			}
			if (minFlow > record.timestamp) {
				minFlow = record.timestamp;
			}
			
			if (maxHistory < Math.abs(record.history[0])) {
				maxHistory = Math.abs(record.history[0]);
			}
			if (minHistory > record.history[0]) {
				minHistory = record.history[0];
			}
			
			if (maxHistory < Math.abs(record.history[1])) {
				maxHistory = Math.abs(record.history[1]);
			}
			if (minHistory > record.history[1]) {
				minHistory = record.history[1];
			}
			
			if (maxHistory < Math.abs(record.history[2])) {
				maxHistory = Math.abs(record.history[2]);
			}
			if (minHistory > record.history[2]) {
				minHistory = record.history[2];
			}
			
			if (maxHistory < Math.abs(record.history[3])) {
				maxHistory = Math.abs(record.history[3]);
			}
			if (minHistory > record.history[3]) {
				minHistory = record.history[3];
			}
		}
		
		this.kPrices[2] = prevClose;
		int span;
		// Span is the larger deviation of the kept closes from prevClose, at least 20 and rounded
		// up to even so span/2 is exact: prevClose 1000, maxClose 1037 and minClose 990 give 37,
		// then 38, and kPrices 1038, 1019, 1000, 981, 962.
		if ((span = maxClose - prevClose) < prevClose - minClose) {
			span = prevClose - minClose;
		}
		if (span < 20) {
			span = 20;
		} else if (span % 2 != 0) {
			++span;
		}
		
		this.kPrices[0] = prevClose + span;
		this.kPrices[4] = prevClose - span;
		this.kPrices[1] = prevClose + span / 2;
		this.kPrices[3] = prevClose - span / 2;
		
		// maPrices take the flow range first and are overwritten below with the volume scale;
		// flowScale keeps the flow maximum for paintContent.
		this.maPrices[0] = maxFlow;
		this.flowScale = maxFlow;
		this.maPrices[1] = (maxFlow + minFlow) / 2L;
		this.maPrices[2] = minFlow;
		
		this.bollPrices[0] = maxHistory;
		this.bollPrices[1] = (maxHistory + minHistory) / 2L;
		this.bollPrices[2] = minHistory;
		
		// A floor of 2 keeps maPrices[1], half of the maximum, at least 1.
		if (maxVolume < 2L) {
			maxVolume = 2L;
		}
		this.maPrices[0] = maxVolume;
		this.maPrices[1] = this.maPrices[0] / 2L;
		this.maPrices[2] = 0L;
		// plotLeft depends on the width of the axis labels, so it is recomputed together with the
		// ranges.
		this.plotLeft = this.getMaxLabelWidth() + 1;
		this.plotRight = Screen.screenWidth - 2;
	}

	public final int getDefaultIndex() {
		if(this.showAxis){
			return 23;
		} else {
			return 3;
		}
	}

	/**
	 * Applies one server update. The contract id is read first, and the rest is ignored unless it
	 * matches dataSet. Flag 4 carries the payload, 8 a new prevClose and title, 0x20 a time and
	 * holding, 0x40 sets ready, 16 asks for a retry and 2 sets waiting. Any exception ends parsing
	 * silently, and the method always returns true.
	 */
	public final boolean readFrom(DataInputStream os, NetworkThread networkThread) {
		try {
			int contractId = os.readInt();
			boolean preFlag = ready;
			if (contractId == dataSet.contractId) {
				byte flags;
				if ((flags = os.readByte()) != 0) {
					if ((flags & 4) != 0) {
						if ((flags & 8) != 0) {
							phase = 0;
							dataSet.prevClose = os.readInt();
							dataSet.title = ChartUtils.readString(os);
							ChartUtils.addRecent(dataSet.contractId, dataSet.title);
						}

						if ((flags & 0x20) != 0) {
							timeCode = os.readInt();
							long holding;
							if((holding = os.readLong()) > 0){
								hasHolding = true; 
							}
							dataSet.extraAmount.setValue(holding);
							// map the time of day to a minute index, skipping the midday break
							if(timeCode >= 930 && timeCode <=1500){
								if(timeCode > 1130 && timeCode < 1300){
									timeCode = 1130;
								}
								minuteIndex = (int) (timeCode % 100);
								if(timeCode / 100 >= 13){
									minuteIndex += ((timeCode / 100) - 13)*60+120;
								}else{
									minuteIndex += ((timeCode / 100) - 9)*60 - 30;
								}
							}else if(timeCode < 930){
								minuteIndex = 0;
							}else if(timeCode > 1500){
								minuteIndex = 240 - 1;
							}
						}

						if ((flags & 0x40) != 0) {
							ready = true;
						} else {
							ready = false;
						}

						// If minutes already exist and ready flipped, preFlag forces subPhase 0
						// further down.
						if (ticks.size() > 0 && ready != preFlag) {
							preFlag = true;
						}

						Codec.BitReader reader;
						byte bit;
						// One bit chooses a price step of 1 or 10; prices are coded in that step,
						// with prevClose/scale as the reference for bid and ask.
						if((bit = (byte)(reader = new Codec.BitReader(os)).readBits(1, true)) == 0){
							dataSet.scale = 1;
						}else{
							dataSet.scale = 10;
						}
						int scale = (dataSet.prevClose / dataSet.scale);

						if ((bit = (byte)reader.readBits(1, true)) == 1) {
							int value;
							value = reader.decodeInt(Codec.BitReader.codeTable02, new Integer(scale), false);
							dataSet.bidVolume = value * dataSet.scale;
						}

						if ((bit = (byte)reader.readBits(1, true)) == 1) {
							int value;
							value = reader.decodeInt(Codec.BitReader.codeTable02, new Integer(scale), false);
							dataSet.askVolume = value * dataSet.scale;
						}

						if ((bit = (byte)reader.readBits(1, true)) == 1) {
							dataSet.volume = reader.decodeAmplitude(Codec.BitReader.codeTable05, dataSet.volume, false);
							dataSet.amount = reader.decodeAmplitude(Codec.BitReader.codeTable07, dataSet.amount, false);
						}

						// The record count and then one bit for flowMode come before the records.
						int count = reader.decodeInt(Codec.BitReader.codeTable13, null, false);
						flowMode = (byte) reader.readBits(1, true);

						// Times are delta-coded from the previous record through addMinutesToTime,
						// starting at 0. The first open is absolute and its close is relative to
						// it. Later opens and closes are each relative to their own previous
						// value, and so is turnover.
						short time = 0;
						int open = 0;
						int close = 0;
						int prevTurnover = 0;
						QuoteRecord record;
						for(int i = 0; i < count; ++i) {
							(record = new QuoteRecord(this)).id = ChartUtils.addMinutesToTime(time, (short) reader.decodeInt(Codec.BitReader.codeTable14, null, false));
							time = record.id;
							if (i == 0) {
								open = reader.decodeInt(Codec.BitReader.codeTable15, null, false);
								close = reader.decodeInt(Codec.BitReader.codeTable16, new Integer(open), false);
							} else {
								open = reader.decodeInt(Codec.BitReader.codeTable16, new Integer(open), false);
								close = reader.decodeInt(Codec.BitReader.codeTable16, new Integer(close), false);
							}

							record.openPrice = open * dataSet.scale;
							record.closePrice = close * dataSet.scale;
							record.volume = reader.decodeAmplitude(Codec.BitReader.codeTable18, null, false).getValue();
							if (flowMode != 0) {
								if (i == 0) {
									record.turnover = reader.decodeInt(Codec.BitReader.codeTable19, null, false);
								} else {
									record.turnover = reader.decodeInt(Codec.BitReader.codeTable20, new Integer(prevTurnover), false);
								}
								prevTurnover = record.turnover;
							}

							// A record equal to an existing one replaces it in place, so resent
							// minutes are not duplicated.
							int pos;
							if ((pos = ticks.indexOf(record)) >= 0) {
								ticks.setElementAt(record, pos);
							} else {
								ticks.addElement(record);
							}
						}

						// Flow data follows only when ready is not set, with its own count and a
						// time chain restarting at 0. Net flow and the four amounts are absolute
						// in the first record and delta-coded after it.
						if (!ready) {
							short flowTime = 0;
							Codec.BitValue prevFlow = new Codec.BitValue();
							Codec.BitValue[] prevHistory = new Codec.BitValue[4];
							int flowCount = reader.decodeInt(Codec.BitReader.codeTable13, null, false);
							for(int i = 0; i < flowCount; ++i) {
								QuoteRecord flowRecord;
								(flowRecord = new QuoteRecord(this)).id = ChartUtils.addMinutesToTime(flowTime, (short)reader.decodeInt(Codec.BitReader.codeTable14, null, false));
								flowTime = flowRecord.id;
								Codec.BitValue flow = new Codec.BitValue();
								if(i == 0){
									flow = reader.decodeAmplitude(Codec.BitReader.codeTable07, null, false);
								}else{
									flow = reader.decodeAmplitude(Codec.BitReader.codeTable08, prevFlow, false);
								}
								flowRecord.timestamp = flow.getValue();
								prevFlow = flow;
								for(int k = 0; k < 4; k++){
									Codec.BitValue amount = new Codec.BitValue();
									if(i == 0){
										amount = reader.decodeAmplitude(Codec.BitReader.codeTable07, null, false);
										prevHistory[k] = new Codec.BitValue();
									}else{
										amount = reader.decodeAmplitude(Codec.BitReader.codeTable08, prevHistory[k], false);
									}
									flowRecord.history[k] = amount.getValue();
									prevHistory[k] = amount;
								}

								// A matching minute keeps its prices and takes only the flow
								// fields; an unmatched one is appended with no price fields set
								// here.
								int pos;
								if ((pos = ticks.indexOf(flowRecord)) >= 0) {
									QuoteRecord existing;
									(existing = (QuoteRecord)ticks.elementAt(pos)).timestamp = flowRecord.timestamp;
									for(int k = 0; k < 4; k++){
										existing.history[k] = flowRecord.history[k];
									}
								} else {
									ticks.addElement(flowRecord);
								}
							}
						}

						// Scales are rebuilt only after a payload has been decoded.
						this.updateRanges();
					}

					// Flag 16 restarts at subPhase 0 and asks the network thread to retry.
					// Otherwise subPhase is 1 unless preFlag was forced, and the last minute's
					// openPrice and net flow are copied into the snapshot.
					if ((flags & 16) != 0) {
						this.subPhase = 0;
						networkThread.retryPending = true;
					} else {
						this.subPhase = 1;
						if (preFlag) {
							this.subPhase = 0;
						}

						if ((flags & 2) != 0) {
							this.waiting = true;
						}

						QuoteRecord last;
						if (ticks.size() > 0 && (last = (QuoteRecord)ticks.lastElement()) != null) {
							this.dataSet.currentPrice = last.openPrice;
							this.dataSet.unusedG = last.timestamp;
						}
					}
				}
				// Set for every message that matches the contract, even one with flags 0.
				this.pendingLogin = true;
			}
		} catch (Exception e) {
		}

		return true;
	}

	/**
	 * Writes the request fields in a fixed order, with unusedG cut to int and the record count cut
	 * to short; errors are printed, not rethrown.
	 */
	public final void writeTo(DataOutputStream os) {
		try {
			os.writeInt(dataSet.contractId);
			os.writeByte(phase);
			os.writeByte(subPhase);
			os.writeInt(dataSet.bidVolume);
			os.writeInt(dataSet.askVolume);
			os.writeInt(dataSet.volume.getIntValue());
			os.writeInt(dataSet.amount.getIntValue());
			os.writeInt((int) dataSet.unusedG);
			os.writeShort((short) ticks.size());
		} catch (Exception e) {
			Exception e2 = e;
			e.printStackTrace();
		}
	}

	public final int getKind() {
		return 28;
	}

	public final short getState() {
		return 21305;
	}
	
	protected final int getItemCount(){
		return ticks.size();
	}
	/**
	 * Rebuilds the list view, tabs and menu keys; the top bar selects tab 0 when ChartUtils.offset
	 * is 0 and tab 1 otherwise.
	 */
	protected final void onTick(){
		listView.showing = true;
		listView.title = "";
		buildTabs();
		initMenu();
		setMenuItem(0, menuKey);
		setMenuItem(5, backKey);
		if (ChartUtils.offset == 0) {
			topBar.select(0);
		} else {
			topBar.select(1);
		}
		topBar.setStatus((short) 0);
	}
	
	/**
	 * For option or equity contracts, once ChartUtils.ready is set, the menus are rebuilt and
	 * showAxis is turned off after onTick. sampleCount comes from the digits of the id above the
	 * lowest six, e.g. 12345678 gives 12.
	 */
	public final void setPage(int id) {
		super.setPage(id);
		if((QuoteSnapshot.isOptionType(id) || QuoteSnapshot.isEquityType(id)) && ChartUtils.ready ){
			onTick();
			this.showAxis = false;
		}
		sampleCount = QuoteSnapshot.getSessionMinutes((short) (id/1000000));
	}
	
	/**
	 * Applies the same adjustment as setPage, keyed by the restored snapshot's contract id.
	 */
	protected final void restorePage(QuoteSnapshot quote) {
		super.restorePage(quote);
		if((QuoteSnapshot.isOptionType(quote.contractId) || QuoteSnapshot.isEquityType(quote.contractId)) && ChartUtils.ready ){
			onTick();
			this.showAxis = false;
		}
		sampleCount = QuoteSnapshot.getSessionMinutes((short) (quote.contractId/1000000));
	}


}
