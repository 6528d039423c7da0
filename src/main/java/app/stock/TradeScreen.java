package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TradeScreen extends StockDetailMenu {

    private int scrollOffset;
    private boolean dirty;
    private int sellCount;
    private int[] sellPrices;
    private int buyCount;
    private int[] buyPrices;
    private static int rowHeight;
    private Image buySellImage;
    private short[] slotCodes;
    private String[] slotLabels;

	public TradeScreen(final BasePage page) {
        super(page);
        scrollOffset = 0;
        dirty = false;
        sellCount = 0;
        sellPrices = new int[50];
        buyCount = 0;
        buyPrices = new int[50];
        // even slots hold codes 51..70, odd slots the paired codes 71..90
        slotCodes = new short[]{
                51, 71, 52, 72, 53, 73, 54, 74, 55, 75,
                56, 76, 57, 77, 58, 78, 59, 79, 60, 80,
                61, 81, 62, 82, 63, 83, 64, 84, 65, 85,
                66, 86, 67, 87, 68, 88, 69, 89, 70, 90
        };
        slotLabels = new String[]{
                "\u5341", "", "\u4e5d", "", "\u516b", "", "\u4e03", "", "\u516d",
                "", "\u4e94", "", "\u56db", "", "\u4e09", "", "\u4e8c", "", "\u4e00",
                "", "\u4e00", "", "\u4e8c", "", "\u4e09", "", "\u56db", "", "\u4e94",
                "", "\u516d", "", "\u4e03", "", "\u516b", "", "\u4e5d", "", "\u5341", ""
        };
        onTick();
        try {
            buySellImage = Image.createImage("/pic/buysell.png");
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    static {
        rowHeight = ChartUtils.tinyRowHeight + ChartUtils.scaleB;
    }

	public final void relayout() {
		super.relayout();
		visibleRows = (clipRect.width() + 1 - BasePage.barHeight) / rowHeight;
		updateSideMenuWidth(0, 20, visibleRows);
	}

	protected final void paintContent(final Graphics graphics) {
		prevArrow.onPaint(graphics);
		nextArrow.onPaint(graphics);
		topBar.onPaint(graphics);
		paintTitle(graphics);
		final PriceCell priceCell;
		(priceCell = new PriceCell()).marketCode = dataSet.contractId;
		priceCell.precision = dataSet.prevClose;
		graphics.setFont(ChartUtils.font);
		long maxBuyPrice = 1L;
		long maxSellPrice = 1L;
		int maxLabelWidth = 1;
		short code = (short) 71;
		while (code <= 90) {
			final long price = dataSet.priceOf(code);
			if (maxSellPrice < price) {
				maxSellPrice = price;
			}
			priceCell.type = (short) 80;
			priceCell.value = price;
			final int labelWidth;
			if ((labelWidth = ChartUtils.textWidth(priceCell.text(), 2) + 2) > maxLabelWidth) {
				maxLabelWidth = labelWidth;
			}
			++code;
		}
		for (short code2 = 51; code2 <= 70; ++code2) {
			final long price2 = dataSet.priceOf(code2);
			if (maxBuyPrice < price2) {
				maxBuyPrice = price2;
			}
		}
		final int zeroWidth = ChartUtils.textWidth("00", 2);
		final int gapWidth = ChartUtils.textWidth("00", 2);
		priceCell.type = (short) 60;
		priceCell.value = maxBuyPrice;
		final int maxWidth = ChartUtils.textWidth(priceCell.text(), 2) + 2;
		int splitY = clipRect.top + clipRect.width() / 2;
		int splitX = clipRect.left + clipRect.height() / 2;
		for (int rowsToDraw = 2 * visibleRows, row = 0; row < rowsToDraw; ++row) {
			final int slot = (scrollOffset << 1) + row;
			if (slot >= 40) {
				break;
			}
			final int rowY = BasePage.barHeight + barTop + TradeScreen.rowHeight * (row / 2);
			int y = rowY;
			final int leftX;
			int rightX;
			if (slot % 2 == 0) {
				rightX = (leftX = clipRect.right - maxWidth - maxLabelWidth - zeroWidth) + maxWidth;
			} else {
				rightX = (leftX = clipRect.right - maxLabelWidth - zeroWidth) + maxLabelWidth;
			}
			priceCell.type = slotCodes[slot];
			priceCell.value = dataSet.priceOf(priceCell.type);
			if (priceCell.value != 0L) {
				int color = ChartUtils.yellowColor2;
				if (priceCell.type >= 51 && priceCell.type <= 70) {
					color = ChartUtils.pickTrendColor((int) priceCell.value, priceCell.precision);
				}
				ChartUtils.drawText(graphics, priceCell.text(), rightX, y, 24, color, 1);
			} else {
				ChartUtils.drawText(graphics, "--", leftX + (rightX - leftX) / 2, y, 17, ChartUtils.whiteColor2, 1);
			}
			graphics.setColor(ChartUtils.whiteColor);
			final int labelX = clipRect.right - gapWidth - maxWidth - maxLabelWidth - zeroWidth;
			ChartUtils.drawText(graphics, slotLabels[slot], labelX, y, 20, ChartUtils.whiteColor, 1);
			if (slot == 20) {
				splitY = rowY;
				splitX = labelX - 2;
				graphics.setColor(ChartUtils.darkRedColor);
				graphics.drawLine(0, splitY + ChartUtils.scaleB, clipRect.right, splitY + ChartUtils.scaleB);
				graphics.setStrokeStyle(1);
				graphics.drawLine(0, splitY + ChartUtils.scaleB - TradeScreen.rowHeight, splitX, splitY
                        + ChartUtils.scaleB - TradeScreen.rowHeight);
				graphics.drawLine(0, splitY + ChartUtils.scaleB + TradeScreen.rowHeight, splitX, splitY
                        + ChartUtils.scaleB + TradeScreen.rowHeight);
			}
			if (slot >= 20) {
				graphics.setColor(ChartUtils.darkRedColor);
				graphics.setStrokeStyle(0);
				graphics.drawLine(splitX, clipRect.top + (TradeScreen.rowHeight - 3) * 3, splitX, y);
			}
			if (slot >= 0 && slot % 2 != 0 && priceCell.value > 0L) {
				graphics.setColor(ChartUtils.pickTrendColor((int) dataSet.priceOf((short) (priceCell.type - 20)),
                        priceCell.precision));
				final int right;
				final int barLeft = (right = clipRect.right) - (int) ((zeroWidth - 3L) * priceCell.value / maxSellPrice);
				graphics.fillRect(barLeft, y + TradeScreen.rowHeight / 3, right - barLeft + 1, TradeScreen.rowHeight / 3);
			}
		}
		final int baseY = splitY + 2;
		if (ChartUtils.inited) {
			final int top = BasePage.barHeight + barTop;
			final int bottom = BasePage.barHeight + barTop + visibleRows * TradeScreen.rowHeight;
			final int topY = baseY - (TradeScreen.rowHeight * 9 - (TradeScreen.rowHeight * 9 + 80 >> 1));
			final int midX = splitX + 80 >> 1;
			final int bottomY = baseY + (TradeScreen.rowHeight * 9 - (TradeScreen.rowHeight * 9 + 80 >> 1));
			graphics.setClip(splitX / 2 - 40, top, 80, baseY - top);
			graphics.drawImage(buySellImage, midX, topY, 40);
			graphics.setClip(splitX / 2 - 40, baseY, 80, bottom - baseY);
			graphics.drawImage(buySellImage, midX - 80, bottomY, 20);
		}
		graphics.setClip(0, 0, BasePage.screenWidth, BasePage.screenHeight + BasePage.barHeight);
		if (dataSet.counts[10] > 0) {
			final String label = "\u5356\u2460 ";
			final int prefixWidth = ChartUtils.textWidth(label, 1);
			ChartUtils.drawText(graphics, label, 0, baseY - TradeScreen.rowHeight, 20, ChartUtils.whiteColor, 1);
			priceCell.type = (short) 60;
			priceCell.value = dataSet.counts[10];
			final String priceText = priceCell.text();
			ChartUtils.drawText(graphics, new StringBuffer().append(priceText).append(" ").toString(), prefixWidth, baseY
                    - TradeScreen.rowHeight, 20,
                    ChartUtils.pickTrendColor((int) dataSet.priceOf(priceCell.type), priceCell.precision), 1);
			final String countText = String.valueOf(sellCount);
			final int unitWidth = ChartUtils.textWidth("\u5355", 1);
			ChartUtils.drawText(graphics, countText, splitX - unitWidth, baseY - TradeScreen.rowHeight, 24, ChartUtils.yellowColor2, 1);
			ChartUtils.drawText(graphics, "\u5355", splitX, baseY - TradeScreen.rowHeight, 24, ChartUtils.whiteColor, 1);
			priceCell.type = (short) 80;
			priceCell.value = dataSet.amounts[10].getValue();
			ChartUtils.drawText(graphics, priceCell.text(), splitX * 2 / 3 - unitWidth * 2 / 3, baseY
                    - TradeScreen.rowHeight, 24, ChartUtils.yellowColor2, 1);
			ChartUtils.drawText(graphics, "\u624b", splitX * 2 / 3 - unitWidth * 2 / 3, baseY - TradeScreen.rowHeight, 20,
                    ChartUtils.whiteColor, 1);
			if (sellCount > 0) {
				final int topRow;
				if ((topRow = baseY - TradeScreen.rowHeight * 10) >= BasePage.barHeight) {
					final long avgPrice;
					String avgText;
					if (((avgPrice = dataSet.amounts[10].getValue() / sellCount) + 5L) / 10L % 10L != 0L) {
						final String intPart = String.valueOf((int) ((avgPrice + 5L) / 100L));
						final String withDot = new StringBuffer().append(intPart).append(".").toString();
						final String withDec = new StringBuffer().append(withDot)
                                .append(String.valueOf((int) ((avgPrice + 5L) / 10L % 10L))).toString();
						avgText = new StringBuffer().append(withDec).append("\u624b/\u5355").toString();
					} else {
						final String intPart = String.valueOf((int) ((avgPrice + 5L) / 100L));
						avgText = new StringBuffer().append(intPart).append("\u624b/\u5355").toString();
					}
					final int avgWidth = ChartUtils.textWidth(avgText, 1);
					if (topRow >= BasePage.barHeight + barTop) {
						ChartUtils.drawText(graphics, avgText, splitX - avgWidth, topRow, 20, ChartUtils.whiteColor, 1);
					}
				}
				int rowY = baseY - TradeScreen.rowHeight;
				int x = splitX;
				for (int k = 0; k < sellCount; ++k) {
					if (k % 4 == 0) {
						x = splitX - splitX / 4 * 3 - 2;
						rowY -= TradeScreen.rowHeight;
					} else {
						x += splitX / 4;
					}
					if (rowY <= BasePage.barHeight + barTop) {
						break;
					}
					final String priceLabel = String.valueOf(sellPrices[k] / 100);
					if (k >= 31) {
						ChartUtils.drawText(graphics, "...", x, rowY, 24, ChartUtils.whiteColor, 2);
						break;
					}
					ChartUtils.drawText(graphics, priceLabel, x, rowY, 24, ChartUtils.downColor, 2);
				}
			}
		}
		if (dataSet.counts[9] > 0) {
			final String label = "\u4e70\u2460 ";
			final int prefixWidth = ChartUtils.textWidth(label, 1);
			ChartUtils.drawText(graphics, label, 0, baseY, 20, ChartUtils.whiteColor, 1);
			priceCell.type = (short) 61;
			priceCell.value = dataSet.counts[9];
			final String priceText = priceCell.text();
			ChartUtils.drawText(graphics, new StringBuffer().append(priceText).append(" ").toString(), prefixWidth, baseY, 20,
                    ChartUtils.pickTrendColor((int) dataSet.priceOf(priceCell.type), priceCell.precision), 1);
			final String countText = String.valueOf(buyCount);
			final int unitWidth = ChartUtils.textWidth("\u5355", 1);
			ChartUtils.drawText(graphics, countText, splitX - unitWidth, baseY, 24, ChartUtils.yellowColor2, 1);
			ChartUtils.drawText(graphics, "\u5355", splitX, baseY, 24, ChartUtils.whiteColor, 1);
			priceCell.type = (short) 81;
			priceCell.value = dataSet.amounts[9].getValue();
			ChartUtils.drawText(graphics, priceCell.text(), splitX * 2 / 3 - unitWidth * 2 / 3, baseY, 24,
                    ChartUtils.yellowColor2, 1);
			ChartUtils.drawText(graphics, "\u624b", splitX * 2 / 3 - unitWidth * 2 / 3, baseY, 20, ChartUtils.whiteColor, 1);
			if (buyCount > 0) {
				final long avgPrice;
				String avgText;
				if (((avgPrice = dataSet.amounts[9].getValue() / buyCount) + 5L) / 10L % 10L != 0L) {
					final String intPart = String.valueOf((int) ((avgPrice + 5L) / 100L));
					final String withDot = new StringBuffer().append(intPart).append(".").toString();
					final String withDec = new StringBuffer().append(withDot)
                            .append(String.valueOf((int) ((avgPrice + 5L) / 10L % 10L))).toString();
					avgText = new StringBuffer().append(withDec).append("\u624b/\u5355").toString();
				} else {
					final String intPart = String.valueOf((int) ((avgPrice + 5L) / 100L));
					avgText = new StringBuffer().append(intPart).append("\u624b/\u5355").toString();
				}
				final int avgWidth = ChartUtils.textWidth(avgText, 1);
				if (baseY + TradeScreen.rowHeight * 9 < BasePage.barHeight + barTop + visibleRows * TradeScreen.rowHeight) {
					ChartUtils.drawText(graphics, avgText, splitX - avgWidth, baseY + TradeScreen.rowHeight * 9, 20,
                            ChartUtils.whiteColor, 1);
				}
				int rowY = baseY;
				int x = splitX;
				for (int k = 0; k < buyCount; ++k) {
					if (k % 4 == 0) {
						x = splitX - splitX / 4 * 3 - 2;
						rowY += TradeScreen.rowHeight;
					} else {
						x += splitX / 4;
					}
					if (rowY >= BasePage.barHeight + barTop + visibleRows * TradeScreen.rowHeight) {
						break;
					}
					final String priceLabel = String.valueOf(buyPrices[k] / 100);
					if (k >= 31) {
						ChartUtils.drawText(graphics, "...", x, rowY, 24, ChartUtils.whiteColor, 2);
						break;
					}
					ChartUtils.drawText(graphics, priceLabel, x, rowY, 24, ChartUtils.upColor, 2);
				}
			}
		}
		graphics.setFont(ChartUtils.font);
	}

	protected final void onCancel() {
		menuState = 2;
		scrollOffset = Math.max(0, 20 - visibleRows);
		if (sideOpen) {
			sidePanel.setPosition(scrollOffset);
		}
	}

	protected final void backToIdle() {
		menuState = 2;
		scrollOffset = 0;
		if (sideOpen) {
			sidePanel.setPosition(scrollOffset);
		}
	}

	protected final boolean handleNavKey(final int key) {
		boolean scrolled = false;
		if (menuState == 2) {
			if (key == ChartUtils.codeMinus1 || key == ChartUtils.codeMinus2) {
				if (sideOpen) {
					final int previousOffset = scrollOffset;
					if (key == ChartUtils.codeMinus1) {
						--scrollOffset;
						if (scrollOffset < 0) {
							scrollOffset = 0;
							menuState = 1;
							topBar.setStatus((short) 1);
							scrolled = true;
						}
					} else {
						++scrollOffset;
						if (scrollOffset > 20 - visibleRows) {
							scrollOffset = 20 - visibleRows;
							menuState = 5;
							menu.setStatus((short) 1);
							scrolled = true;
						}
					}
					if (previousOffset != scrollOffset) {
						if (sideOpen) {
							sidePanel.setPosition(scrollOffset);
						}
						((Canvas) MainCanvas.instance).repaint();
					}
				} else {
					scrolled = super.handleNavKey(key);
				}
			} else if (key == ChartUtils.codeMinus5) {
				scrolled = true;
				handleKey(165);
			} else {
				scrolled = super.handleNavKey(key);
			}
		}
		return scrolled;
	}

	protected final void handleCode(final String code) {
		if (code.equals("01")) {
            final TickHistoryPage tickPage;
            (tickPage = new TickHistoryPage(parent)).restorePage(dataSet);
            MainCanvas.instance.setScreen(tickPage);
        }
		else if (code.equals("05")) {
            final TrendChart trendChart;
            (trendChart = new TrendChart(parent, false)).restorePage(dataSet);
            MainCanvas.instance.setScreen(trendChart);
        }
		else {
			super.handleCode(code);
		}
	}

	public final int getDefaultIndex() {
		return 12;
	}

	protected final void onDataReady() {
		super.onDataReady();
		scrollOffset = 0;
		updateSideMenuWidth(0, 20, visibleRows);
	}

	public final boolean readFrom(final DataInputStream stream, final NetworkThread networkThread) {
		try {
			int code;
			if ((code = stream.readInt()) == dataSet.contractId) {
				final byte flags;
				if (((flags = stream.readByte()) & 0x40) != 0) {
					ready = true;
				}
				else if (flags != 0) {
					ready = false;
					if ((flags & 0x2) != 0) {
						dataSet.prevClose = stream.readInt();
						dataSet.title = ChartUtils.readString(stream);
						ChartUtils.addRecent(dataSet.contractId, dataSet.title);
					}
					dataSet.time = stream.readInt();
					if ((flags & 0x10) != 0) {
						waiting = true;
					}
					int lowCount = stream.readInt();
					for (int i = 0; i < lowCount; ++i) {
						final int index = i + (10 - lowCount);
						final int count = stream.readInt();
						final long value = stream.readLong();
						if (index >= 0 && index < dataSet.counts.length && index < dataSet.amounts.length) {
							dataSet.counts[index] = count;
							dataSet.amounts[index].setValue(value);
						}
					}
					int highCount = stream.readInt();
					for (int i = 0; i < highCount; ++i) {
						final int index = i + 10;
						final int count = stream.readInt();
						final long value = stream.readLong();
						if (index < dataSet.counts.length && index < dataSet.amounts.length) {
							dataSet.counts[index] = count;
							dataSet.amounts[index].setValue(value);
						}
					}
					buyCount = stream.readInt();
					for (int i = 0; i < buyCount && i < 50; ++i) {
						buyPrices[i] = stream.readInt();
					}
					sellCount = stream.readInt();
					for (int i = 0; i < sellCount && i < 50; ++i) {
						sellPrices[i] = stream.readInt();
					}
				}
			}
		} catch (Exception e) {}
		return true;
	}

	public final void writeTo(final DataOutputStream stream) {
		try {
			stream.writeInt(dataSet.contractId);
			stream.writeInt(0);
		} catch (Exception e) {}
	}

	public final int getKind() {
		return 8;
	}

	public final short getState() {
		return 21803;
	}

	protected final void onSelect(final int index) {
		if (scrollOffset != index) {
			menuState = 2;
			scrollOffset = index;
			((Canvas) MainCanvas.instance).repaint();
		}
	}

	protected final void onTick() {
        listView.showing = true;
        listView.title = "";
		buildTabs();
		initMenu();
		setMenuItem(0, menuKey);
		setMenuItem(5, backKey);
		if (ChartUtils.isFlagEnabled()) {
            topBar.select(2);
        }
		topBar.setStatus((short) 0);
	}
}
