/*
 * Shows buy and sell order statistics for one contract: a pie of sell and buy amounts split into
 * four size buckets, with the latest price, change and change percent beside it, and below it a
 * table per side with the order count, the average per order and each bucket's share and amount.
 * readFrom fills the counters from a reply matched to dataSet.contractId, and writeTo sends the
 * request. Content scrolls in whole rows, so the top row is -scrollOffset / barHeight. Moving past
 * either end hands focus to the top bar or the bottom menu.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class StatsScreen extends StockDetailMenu {
	/**
	 * Value from the reply (flag bit 4) that writeTo sends back with the next request.
	 */
	private int savedValue;
	private int buyCount;
	private long buyTotal;
	/**
	 * Amount per size bucket; index i matches sizeLabels[i], from small up to extra large.
	 */
	private long[] buyBuckets;
	private static int[] buyColors = { 5578784, 8335408, 0xaa4040, 0xff6060 };
	private int sellCount;
	private long sellTotal;
	private long[] sellBuckets;
	private static int[] sellColors = { 0x5555, 0x7f7f, 0xaaaa, 0xe0e0 };
	private String[] buyLabels;
	private String[] sellLabels;
	private String[] sizeLabels;
	private static int lineColor = 0xa00000;
	/**
	 * Always a row index times Screen.barHeight, negated, so content moves up as the index grows.
	 */
	private int scrollOffset;
	private int rowHeight;
	private int radius;
	private int maxScroll;

	public StatsScreen(BasePage parent) {
		super(parent);
		this.savedValue = 0;
		this.buyCount = 0;
		this.buyTotal = 0L;
		this.buyBuckets = new long[4];
		this.sellCount = 0;
		this.sellTotal = 0L;
		this.sellBuckets = new long[4];
		this.buyLabels = new String[] { "委", "买", "单", "" };
		this.sellLabels = new String[] { "委", "卖", "单", "" };
		this.sizeLabels = new String[] { "小单", "中单", "大单", "特大" };
		this.scrollOffset = 0;
		this.rowHeight = Screen.barHeight;
		this.radius = 0;
		this.maxScroll = 0;
		this.onTick();
	}

	public final void relayout() {
		super.relayout();
		this.radius = Math.min(this.clipRect.right - this.clipRect.left, this.clipRect.bottom - this.clipRect.top) / 4;
		// Total content rows: 11 table rows (header, 1 + 4 buy, 1 + 4 sell) plus the rows the pie
		// spans. With radius 40 and barHeight 16 that is 11 + 80 / 16 = 16.
		this.maxScroll = 0 + 11 + ((this.radius << 1) / Screen.barHeight);
		// One row fewer than fits, because paintContent clips off the bottom barHeight.
		this.visibleRows = (this.clipRect.height() + 1) / Screen.barHeight - 1;
		this.updateSideMenuWidth(0, this.maxScroll, this.visibleRows);
	}

	protected final void onSelect(int row) {
		int current;
		if ((current = -this.scrollOffset / Screen.barHeight) != row) {
			this.menuState = 2;
			this.scrollOffset = -row * Screen.barHeight;
			((Canvas) MainCanvas.instance).repaint();
		}

	}

	protected final void paintContent(Graphics g) {
		this.paintTitle(g);
		this.prevArrow.paint(g);
		this.nextArrow.paint(g);
		topBar.onPaint(g);
		g.setClip(0, this.clipRect.top, this.clipRect.right - this.clipRect.left,
				this.clipRect.bottom - this.clipRect.top - Screen.barHeight);
		int centerX = this.clipRect.right - this.radius - 1;
		int centerY = this.clipRect.top + this.radius + this.scrollOffset;
		int r = this.radius;
		long total = this.buyTotal + this.sellTotal;
		double angle;
		if (total > 0L) {
			angle = 90.0D;

			// sell slices first, then buy slices, going round from 90 degrees
			for (int half = 0; half < 2; ++half) {
				// Degrees per unit of amount; the *100 and /100 cancel, so this is 360 / total.
				double degreesPerUnit = 360.0D * 100.0D / total / 100.0D;

				for (int slice = 0; slice < 4; ++slice) {
					// Sell slices run from bucket 3 down to 0 and buy slices from 0 up to 3, going
					// counterclockwise from the top, so the two small buckets sit next to each
					// other.
					int color = half == 0 ? sellColors[3 - slice] : buyColors[slice];
					long amount = half == 0 ? this.sellBuckets[3 - slice] : this.buyBuckets[slice];
					double sweep = degreesPerUnit * (double) amount;
					g.setColor(color);
					g.fillArc(centerX - r, centerY - r, r << 1, r << 1, (int) angle,
							(int) Math.floor(sweep + 0.5D));
					// Advancing by the same rounded sweep that was drawn keeps the slices touching
					// without gaps. Rounding eight slices can leave the circle up to 4 degrees
					// short of or past 360; three equal amounts give 120 degrees each.
					angle += Math.floor(sweep + 0.5D);
				}
			}
		}

		g.setColor(lineColor);
		g.drawArc(centerX - r, centerY - r, r << 1, r << 1, 0, 360);
		int diameter = r << 1;
		// number of quote rows that fit beside the pie
		int rowsFit = (this.radius << 1) / Screen.barHeight;
		int topPadding = 0;
		if (rowsFit >= 3) {
			// Centers three rows inside the diameter: radius 40 and barHeight 16 give (80 - 48) /
			// 2 = 16 pixels of padding. With fewer than three rows fitting there is no padding,
			// and only the rows that fit are drawn.
			topPadding = ((this.radius << 1) - 3 * Screen.barHeight) >> 1;
		}

		// Labels are drawn right-aligned (anchor 24 = TOP|RIGHT) ending at this x, and values
		// left-aligned (20 = TOP|LEFT) starting from it.
		int labelRight = Strings.font.stringWidth("最新:");

		PriceCell cell;
		(cell = new PriceCell()).precision = this.dataSet.prevClose;
		cell.type = 2;
		cell.value = this.dataSet.getValue((short) 2);
		int rowY = topPadding + this.clipRect.top + this.scrollOffset;
		cell.draw(g, labelRight, rowY, 20);
		g.setFont(Strings.font);
		g.setColor(Strings.whiteColor);
		g.drawString("最新:", labelRight, rowY, 24);
		if (--rowsFit > 0) {
			rowY += Screen.barHeight;
			cell.type = 41;
			cell.value = this.dataSet.getValue((short) 41);
			cell.draw(g, labelRight, rowY, 20);
			g.setColor(Strings.whiteColor);
			g.drawString("涨跌:", labelRight, rowY, 24);
			if (--rowsFit > 0) {
				rowY += Screen.barHeight;
				cell.type = 42;
				cell.value = this.dataSet.getValue((short) 42);
				cell.draw(g, labelRight, rowY, 20);
				g.setColor(Strings.whiteColor);
				g.drawString("涨幅:", labelRight, rowY, 24);
			}
		}

		int tableTop = this.clipRect.top + diameter + this.scrollOffset;
		int textX = 0;
		PriceCell amountCell;
		(amountCell = new PriceCell()).precision = this.dataSet.prevClose;

		for (int section = 0; section < 3; ++section) {
			int y;
			int columnX;
			long count;
			long average;
			if (section == 0) {
				g.setColor(Strings.whiteColor);
				g.drawString("成交委托单统计-逐单(额)", textX, tableTop, 20);
				g.setColor(Strings.upColor);
				g.drawLine(textX, tableTop + this.rowHeight, this.clipRect.right, tableTop + this.rowHeight);
			} else {
				String countText;
				if (section == 1) {
					y = tableTop + this.rowHeight * section;
					count = (long) this.buyCount;
					average = this.buyCount != 0 ? this.buyTotal / (long) this.buyCount : 0L;
				} else {
					// The sell section starts at row 6 of the table: header row 0, buy heading row
					// 1, buy buckets rows 2 to 5.
					y = tableTop + this.rowHeight * (section + 4);
					count = (long) this.sellCount;
					average = this.sellCount != 0 ? this.sellTotal / (long) this.sellCount : 0L;
				}

				g.setColor(lineColor);
				g.drawLine(textX, y, this.clipRect.right, y);
				g.drawLine(textX + Strings.font.stringWidth("共") * 3 - 5, y,
						textX + Strings.font.stringWidth("共") * 3 - 5, y + this.rowHeight);
				// The value column starts three widths of 共 from the left, with a divider 5 pixels
				// before it.
				columnX = textX + Strings.font.stringWidth("共") * 3;
				g.setColor(Strings.whiteColor);
				g.drawString("共", textX + columnX, y, 20);
				textX += Strings.font.stringWidth("共");
				// Counts above 10000 are shown in units of 万 with two truncated decimals: 123456
				// gives 12 with fraction 3456 / 100 = 34, so "12.34万", and 120500 gives fraction
				// 5, padded to "12.05万". Exactly 10000 prints as is.
				if (count > 10000L) {
					int fraction = (int) (count - 10000L * (count / 10000L)) / 100;
					countText = String.valueOf(count / 10000L) + '.' + (fraction < 10 ? "0" : "") + fraction + '万';
				} else {
					countText = String.valueOf(count);
				}

				g.setColor(Strings.cyanColor2);
				int textOffsetY = (Screen.barHeight - Strings.tinyRowHeight) >> 1;
				Strings.drawText(g, countText, textX + columnX, y + textOffsetY, 20, Strings.cyanColor2, 1);
				textX += Strings.textWidth(countText, 1);
				g.setColor(Strings.whiteColor);
				g.drawString("单", textX + columnX, y, 20);
				textX += Strings.font.stringWidth("单");
				String text;
				if (average > 0L) {
					if (average > 10000L) {
						int fraction = (int) (average - 10000L * (average / 10000L)) / 100;
						text = String.valueOf(average / 10000L) + '.' + (fraction < 10 ? "0" : "") + fraction + '万';
					} else {
						text = String.valueOf(average);
					}

					g.setColor(Strings.yellowColor2);
					Strings.drawText(g, text, textX + columnX, y + textOffsetY, 20, Strings.yellowColor2, 1);
					textX += Strings.textWidth(text, 1);
					text = "元/单";
					g.setColor(Strings.whiteColor);
					g.drawString(text, textX + columnX, y, 20);
				}

				for (int bucket = 0; bucket < 4; ++bucket) {
					y += this.rowHeight;
					g.setColor(lineColor);
					g.drawLine(columnX - 5, y, columnX - 5, y + this.rowHeight);
					int color;
					long amount;
					long percent;
					if (section == 1) {
						color = buyColors[3 - bucket];
						amount = this.buyBuckets[3 - bucket];
						// Share in percent, rounded half up: 335 of 1000 gives 33.5 + 0.5, so 34.
						// A zero total with a zero amount gives NaN, which casts to 0.
						percent = (long) ((double) amount / (double) this.buyTotal * 100.0D + 0.5D);
						text = this.buyLabels[bucket];
					} else {
						color = sellColors[3 - bucket];
						amount = this.sellBuckets[3 - bucket];
						percent = (long) ((double) amount / (double) this.sellTotal * 100.0D + 0.5D);
						text = this.sellLabels[bucket];
					}

					g.setColor(Strings.whiteColor);
					// Anchor 17 is TOP|HCENTER, centering the single label character at columnX /
					// 3.
					g.drawString(text, columnX / 3, y, 17);
					g.setColor(color);
					g.fillRect(columnX, y + 1, 10, 10);
					// sizeLabels and the bucket arrays share index 3 - bucket, so the rows list
					// extra large first and small last.
					String cellText = this.sizeLabels[3 - bucket];
					Strings.drawText(g, cellText, columnX + 10 + 2, y, 20, Strings.whiteColor, 1);
					cellText = String.valueOf(percent);
					Strings.drawText(g, cellText + "%", this.clipRect.right, y, 24, Strings.yellowColor2, 1);
					amountCell.value = amount * 1000L;
					amountCell.type = 6;
					Strings.drawText(g, amountCell.text() + "元", this.clipRect.right - columnX - 10, y, 24,
							Strings.whiteColor, 1);
				}

				textX = 0;
			}
		}

		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight + Screen.footerHeight);
	}

	protected final void backToIdle() {
		this.menuState = 2;
		// Scrolls so that the last visibleRows rows show: maxScroll 16 and visibleRows 8 put row 8
		// at the top.
		this.scrollOffset = -(this.maxScroll - this.visibleRows) * Screen.barHeight;
		if (this.sideOpen) {
			this.sidePanel.setPosition(this.maxScroll - this.visibleRows);
		}

	}

	protected final void onCancel() {
		this.menuState = 2;
		this.scrollOffset = 0;
		if (this.sideOpen) {
			this.sidePanel.setPosition(0);
		}

	}

	protected final boolean handleNavKey(int key) {
		boolean handled = false;
		if (this.menuState == 2) {
			if (key == Strings.codeMinus1 || key == Strings.codeMinus2) {
				int row = -this.scrollOffset / Screen.barHeight;
				if (key == Strings.codeMinus1) {
					// Moving up past row 0 hands focus to the top bar (menuState 1). handled
					// becomes true only when focus leaves the content this way; an ordinary scroll
					// leaves it false.
					if (--row < 0) {
						row = 0;
						this.menuState = 1;
						topBar.setStatus((short) 1);
						handled = true;
					}
				} else if (++row > this.maxScroll - this.visibleRows) {
					row = this.maxScroll - this.visibleRows;
					this.menuState = 5;
					menu.setStatus((short) 1);
					handled = true;
				}

				if (-this.scrollOffset / Screen.barHeight != row) {
					this.scrollOffset = -row * Screen.barHeight;
					if (this.sideOpen) {
						this.sidePanel.setPosition(-this.scrollOffset / Screen.barHeight);
					}

					MainCanvas.instance.repaintList();
				}
			} else if (key == Strings.codeMinus5) {
				if (Strings.isFlagEnabled()) {
					this.handleKey(170);
				} else {
					this.handleKey(103);
				}

				handled = true;
			} else {
				handled = super.handleNavKey(key);
			}
		}

		return handled;
	}

	protected final void handleCode(final String code) {
		// Code "01" opens the tick history page and "05" the trend chart, both restored from this
		// screen's dataSet; other codes go to the base class.
		if (code.equals("01")) {
			TickHistoryPage tickPage;
			(tickPage = new TickHistoryPage(this.parent)).restorePage(this.dataSet);
			MainCanvas.instance.setScreen(tickPage);
		} else if (code.equals("05")) {
			TrendChart trendChart = new TrendChart(this.parent, false);
			trendChart.restorePage(this.dataSet);
			MainCanvas.instance.setScreen(trendChart);
		} else {
			super.handleCode(code);
		}

	}

	public final int getDefaultIndex() {
		return 13;
	}

	public final boolean readFrom(DataInputStream in, NetworkThread listener) {
		try {
			int id;
			// Replies for another contract are skipped but still return true.
			if ((id = in.readInt()) != this.dataSet.contractId) {
				return true;
			}

			byte flags;
			if (((flags = in.readByte()) & 0x40) != 0) {
				this.ready = true;
				return true;
			}

			if (flags == 0) {
				return true;
			}

			this.ready = false;
			if ((flags & 0x40) != 0) {
				this.pendingLogin = true;
				this.waiting = true;
				return true;
			}

			if ((flags & 2) != 0) {
				this.dataSet.title = Strings.readString(in);
				Strings.addRecent(this.dataSet.contractId, this.dataSet.title);
			}

			if ((flags & 4) != 0) {
				this.savedValue = in.readInt();
			}

			byte scaleFlag;
			int scale;
			// A scale byte of 1 multiplies both prices by 10; any other value leaves them as read.
			if ((scaleFlag = in.readByte()) == 1) {
				scale = 10;
			} else {
				scale = 1;
			}

			this.dataSet.currentPrice = in.readInt() * scale;
			this.dataSet.prevClose = in.readInt() * scale;
			if ((flags & 16) != 0) {
				this.waiting = true;
			}

			// Fixed order from here: buy count, buy total and four buy bucket amounts, then the
			// same for sell.
			this.buyCount = in.readInt();
			this.buyTotal = in.readLong();

			int i;
			for (i = 0; i < 4; ++i) {
				this.buyBuckets[i] = in.readLong();
			}

			this.sellCount = in.readInt();
			this.sellTotal = in.readLong();

			for (i = 0; i < 4; ++i) {
				this.sellBuckets[i] = in.readLong();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public final void writeTo(DataOutputStream out) {
		try {
			// Request: the contract id, the saved value from the last reply, and a zero byte.
			out.writeInt(this.dataSet.contractId);
			out.writeInt(this.savedValue);
			out.writeByte(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final int getKind() {
		return 9;
	}

	public final short getState() {
		return 21905;
	}

	/**
	 * Called from the constructor to build the tabs and menu keys. The top bar selects page 3 or
	 * 2, depending on Strings.isFlagEnabled.
	 */
	protected final void onTick() {
		listView.showing = true;
		listView.title = "";
		this.buildTabs();
		this.initMenu();
		this.setMenuItem(0, this.menuKey);
		this.setMenuItem(5, this.backKey);
		byte page;
		if (Strings.isFlagEnabled()) {
			page = 3;
		} else {
			page = 2;
		}

		topBar.select(page);
		topBar.setStatus((short) 0);
	}
}
