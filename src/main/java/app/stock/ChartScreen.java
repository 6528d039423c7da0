/*
 * Draws a candlestick chart for one contract. It has a price area for the bars and a second area
 * for a selectable indicator, plus date ticks, a cross-hair info box and two drop-down buttons for
 * period and indicator. readFrom decodes a bit-packed server response through Floor into ListState
 * records kept sorted by their kind field. updateRange then derives the price scale, gridline
 * prices and mark entries that paintContent reads, and writeTo serialises the request state a
 * reload sends. onDataReady or resetIndicatorData, followed by startLoading, run together whenever
 * a period, indicator or zoom change makes the held data stale. Input goes first to an open menu,
 * then to the base view, then to the buttons, while menuState records whether the period button
 * (2), the chart (3) or the indicator button (4) has key focus.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.codec.Amplitude;
import app.codec.Floor;

public final class ChartScreen extends KLineView {

    /**
     * Bars in ascending kind order with no two sharing a kind, because insertRecord replaces a bar
     * of equal kind. findIndex's binary search depends on this order. paintContent draws each
     * candle from key and size as body ends and from total and version as wick ends, the same
     * roles readFrom's decoding gives them.
     */
    private Vector records = new Vector();
    /**
     * Pixel width of one bar slot. handleNavKey only moves it through 2, 4, 6 and 10, and the
     * visible bar count and indexToX are both derived from it.
     */
    private int barWidth = 6;
    /**
     * Bar width at the last onDataReady or narrowing zoom. writeTo asks for Screen.screenWidth /
     * lastBarWidth bars, so zooming narrower than this value triggers a reload for the extra bars
     * that now fit.
     */
    private int lastBarWidth = 6;
    /**
     * Values below 100 are day-based periods whose kind is a plain date number. Values 100 to 103
     * are intraday, read by readFrom as 5, 15, 30 and 60 minutes per bar, with kind packing date
     * and time together. handleKey maps menu commands onto these values.
     */
    public byte periodType = (byte) 0;
    /**
     * 0 draws candles coloured by their decoded status with buy and sell markers; any other value
     * draws them through drawBar. getDefaultIndex returns 4 when it is 1.
     */
    public int viewMode = 0;
    private QuoteFields volumePanel;
    /**
     * Indicator code last passed to openTradeOrder. It picks the renderer, the command issued by
     * the select key in handleNavKey, the parameter screen in handleKey and the byte written by
     * writeTo.
     */
    public byte indicatorType2 = (byte) 0;
    /**
     * Set when one of the indicator menu's last entries is remapped onto codes 29 to 31. On the
     * next menu pick, handleKey first turns those codes into -1 before comparing.
     */
    private boolean shortCycle = false;
    /**
     * Renderer for the indicator area, or null for codes openTradeOrder has no case for; each use
     * in this class checks for null first.
     */
    private SeriesRenderer indicatorPanel = null;
    /**
     * Created by the first openTradeOrder and kept across indicator changes. writeTo and getKind
     * use it without a null check, so openTradeOrder must have run, as the constructor ensures.
     */
    private SeriesRenderer auxPanel = null;
    private byte pendingState = (byte) 0;
    /**
     * Only the first five slots are filled, from readFrom's non-compact header, each left 0 when
     * its presence bit is clear. onDataReady zeroes them too. Renderers reach the array through
     * getSellLevels.
     */
    private int[] sellLevels = new int[7];
    /**
     * Holds up to indicatorCount header values per response. resetIndicatorData sets the first
     * four to -1 and readFrom sets them to 0 before decoding, so -1 marks values not yet received
     * since the last indicator reset.
     */
    private int[] buyLevels = new int[7];
    /**
     * First three slots decoded after the sell levels, 0 when a slot's presence bit is clear.
     */
    private int[] neutralLevels = new int[7];
    /**
     * Smallest and largest kind decoded from non-compact responses since the last
     * resetIndicatorData; 0 means none yet. writeTo sends both back with every request.
     */
    private int minDate = 0;
    private int maxDate = 0;
    public boolean shortTerm = false;
    /**
     * Filled through setTouchX, setTouchY and setPendingTouch. paintContent draws the expired
     * notice once from these values and then clears pendingTouch.
     */
    private int touchX;
    private int touchY;
    private int pendingTouch;
    /**
     * Read from a response only when its loading or ready flag is set. Bars whose kind lies past
     * it are drawn plain by drawBar while loading, and isOverlayIndicator compares against it.
     */
    private int limitDate;
    /**
     * Parallel arrays of mark kinds and values from the latest response. updateRange copies each
     * value whose kind matches a visible bar into that bar's entries as a decimal string, and
     * handleNavKey parses those strings back with Long.parseLong.
     */
    private int[] markDates;
    private long[] markValues;
    /**
     * Font height recorded when a '*' is drawn over a bar. onTouchUp treats a tap within this
     * height below priceTop as hitting that mark row.
     */
    private int labelHeight;
    private MenuItem periodButton = null;
    private MenuItem indicatorButton = null;
    private String indicatorName = "";
    /**
     * Each menu is filled once, on the first build of its button, and reports choices to this
     * screen as its listener.
     */
    private MenuNode periodMenu = new MenuNode();
    private MenuNode indicatorMenu = new MenuNode();

    /**
     * buildMenu must run first: buildIndicatorButton, called from openTradeOrder, places its
     * button from volumeTop, and buildPeriodButton uses priceTop. The period comes from
     * ChartUtils.scaleD, where handleKey stores each menu choice. For tab below 2, the top bar
     * selects 1 when ChartUtils.offset is 0 and 0 otherwise. Key focus starts on the chart
     * (menuState 3).
     */
    public ChartScreen(BasePage screen, byte indicator, int tab) {
        super(screen);
        dottedGrid = true;
        showAxis = false;
        buildMenu();
        openTradeOrder(indicator);
        periodType = (byte) ChartUtils.scaleD;
        buildPeriodButton();
        onTick();
        if (tab < 2) {
            if (ChartUtils.offset == 0) {
                topBar.select(1);
            } else {
                topBar.select(0);
            }
        } else {
            topBar.select(tab);
        }
        topBar.setStatus((short) 0);
        periodMenu.setListener(this);
        indicatorMenu.setListener(this);
        menuState = 3;
    }

    /**
     * Places the panel between barTop plus a bar height plus a header tall enough for one large
     * row or two tiny rows, and the bottom bar height plus a small row kept for date labels. With
     * showAxis false, which the constructor sets, the area splits at two thirds: panelTop 40 and
     * panelBottom 280 give split (40 + 560) / 3 = 200. Prices then use rows up to 199 and the
     * indicator area begins a tiny row below 200. Each area keeps a tiny row at its top for its
     * legend.
     */
    protected final void buildMenu() {
        computeLayout();
        int header = Math.max(ChartUtils.largeRowHeight + 2 * ChartUtils.scaleB, 2 * ChartUtils.tinyRowHeight + 2 * ChartUtils.scaleB);
        panelTop = barTop + Screen.barHeight + header;
        panelBottom = Screen.screenHeight - Screen.barHeight - ChartUtils.smallRowHeight - 1;
        if (!showAxis) {
            // price area takes two thirds, the indicator area the rest
            int split = (panelTop + (panelBottom << 1)) / 3;
            priceTop = panelTop + ChartUtils.tinyRowHeight + 2;
            priceBottom = split - 1;
            volumeTop = split + ChartUtils.tinyRowHeight + 2;
            volumeBottom = panelBottom - 1;
            return;
        }
        // The three-area layout cuts at (panelTop + 4 * panelBottom) / 8 and (panelTop + 6 *
        // panelBottom) / 8. With 40 and 280 these give 145 and 215, for prices, the indicator and
        // the lower subTop..subBottom area.
        int split = (panelTop + (panelBottom << 2)) / 8;
        priceTop = panelTop + ChartUtils.tinyRowHeight + 2;
        priceBottom = split - 1;
        volumeTop = split + ChartUtils.smallRowHeight + 2;
        volumeBottom = (panelTop + panelBottom * 6) / 8 - 1;
        subTop = volumeBottom + ChartUtils.tinyRowHeight + 2;
        subBottom = panelBottom - 1;
    }

    /**
     * Splits a four-digit value into its top two and bottom two digits, joined by '/' for day
     * periods and ':' for intraday ones, with the bottom part zero-padded: 1305 gives "13:05" and
     * 905 gives "9:05". paintOverlay2 passes kind modulo 10000, which is hhmm for intraday kinds
     * and the last four date digits for day kinds.
     */
    protected final String handleTabSelect(int value) {
        if (periodType < 100) {
            return Integer.toString(value / 100) + '/' + ChartUtils.padNumber(value % 100, 2);
        } else {
            return Integer.toString(value / 100) + ':' + ChartUtils.padNumber(value % 100, 2);
        }
    }

    /**
     * Draws the contract totals at the top right and the legends of both areas for one bar. When a
     * visible bar is selected, it also draws a cross-hair and an info box. The legend bar is the
     * selected one if it is on screen, else the last record; with no records idx is -1 and the
     * legends receive that.
     */
    protected final void paintOverlay2(Graphics graphics) {
        int count = records.size();
        int idx = count - 1;
        if (selectedIndex3 >= scrollOffset && selectedIndex3 < count) {
            idx = selectedIndex3;
        }
        PriceCell cell = new PriceCell();
        cell.showSign = 1;
        cell.marketCode = dataSet.contractId;
        // textX is chosen so the sample string, the widest expected figure, fits between it and
        // the right edge. Values are drawn left-anchored at textX (anchor 20 is TOP|LEFT) and
        // their labels right-anchored ending there (24 is TOP|RIGHT).
        int textX = Screen.screenWidth - ChartUtils.textWidth("88.88亿", 1) - 1;
        int rowY = barTop + Screen.barHeight;
        cell.type = 6;
        cell.value = dataSet.amount.value();
        cell.draw(graphics, textX, rowY, 20);
        ChartUtils.drawText(graphics, "\u603b\u989d:", textX, rowY, 24, ChartUtils.lightGrayColor, 1);
        int rowY2 = rowY + ChartUtils.tinyRowHeight;
        cell.type = 5;
        cell.value = dataSet.volume.value();
        cell.draw(graphics, textX, rowY2, 20);
        ChartUtils.drawText(graphics, "\u603b\u624b:", textX, rowY2, 24, ChartUtils.lightGrayColor, 1);
        // Each legend sits just above the top of its area, in the row buildMenu reserved there.
        volumePanel.drawLegend(graphics, 2, priceTop - 3, idx, (short) 2);
        if (indicatorPanel != null) {
            indicatorPanel.drawLegend(graphics, 2, volumeTop - 3, idx, indicatorType);
        }
        if (selectedIndex3 >= scrollOffset && selectedIndex3 < count) {
            // cross-hair through the selected bar
            int barX = indexToX(selectedIndex3 - scrollOffset);
            graphics.setColor(ChartUtils.lightGrayColor);
            graphics.drawLine(barX, priceTop, barX, priceBottom);
            graphics.drawLine(barX, volumeTop, barX, volumeBottom);
            int boxY = priceTop + 1;
            // info box goes to the side away from the selected bar
            int boxLeft = barX > plotLeft + plotRight >> 1 ? plotLeft : plotRight - plotLeft;
            graphics.setColor(0);
            // The box is six label-plus-value rows high, one pair for each field drawn below it.
            graphics.fillRect(boxLeft, (boxY - 1), plotLeft - 1, (ChartUtils.tinyRowHeight + ChartUtils.smallRowHeight + 2) * 6);
            graphics.setColor(ChartUtils.darkRedColor);
            graphics.drawRect(boxLeft, (boxY - 1), plotLeft - 1, (ChartUtils.tinyRowHeight + ChartUtils.smallRowHeight + 2) * 6);
            if (periodType < 100) {
                ChartUtils.drawText(graphics, "\u65e5\u671f", boxLeft + 2, boxY, 20, ChartUtils.lightGrayColor, 1);
            } else {
                ChartUtils.drawText(graphics, "\u65f6\u95f4", boxLeft + 2, boxY, 20, ChartUtils.lightGrayColor, 1);
            }
            int valueY = boxY + ChartUtils.tinyRowHeight + 1;
            // The test above keeps selectedIndex3 inside the held bars, so this read stays in
            // range.
            ListState record = (ListState) records.elementAt(selectedIndex3);
            // kind is masked to unsigned before the modulo, so intraday kinds beyond the int range
            // still yield their hhmm digits.
            ChartUtils.drawText(graphics, handleTabSelect((int) ((record.kind & 0xFFFFFFFFL) % 10000)), boxLeft + plotLeft - 1, valueY, 24, ChartUtils.lightGrayColor, 2);
            int openY = valueY + ChartUtils.smallRowHeight + 1;
            cell.showSign = 2;
            // reference price: previous close, or own open for the first bar
            if (selectedIndex3 > 0) {
                cell.precision = ((ListState) records.elementAt(selectedIndex3 - 1)).size;
            } else {
                cell.precision = record.key;
            }
            // The same cell then draws open, high, low and close in turn, with only its value
            // changing between rows.
            cell.type = 0;
            ChartUtils.drawText(graphics, "\u5f00", boxLeft + 2, openY, 20, ChartUtils.lightGrayColor, 1);
            int openValueY = openY + ChartUtils.tinyRowHeight + 1;
            cell.value = record.key;
            cell.draw(graphics, boxLeft + plotLeft - 1, openValueY, 24);
            int highY = openValueY + ChartUtils.smallRowHeight + 1;
            ChartUtils.drawText(graphics, "\u9ad8", boxLeft + 2, highY, 20, ChartUtils.lightGrayColor, 1);
            int highValueY = highY + ChartUtils.tinyRowHeight + 1;
            cell.value = record.total;
            cell.draw(graphics, boxLeft + plotLeft - 1, highValueY, 24);
            int lowY = highValueY + ChartUtils.smallRowHeight + 1;
            ChartUtils.drawText(graphics, "\u4f4e", boxLeft + 2, lowY, 20, ChartUtils.lightGrayColor, 1);
            int lowValueY = lowY + ChartUtils.tinyRowHeight + 1;
            cell.value = record.version;
            cell.draw(graphics, boxLeft + plotLeft - 1, lowValueY, 24);
            int closeY = lowValueY + ChartUtils.smallRowHeight + 1;
            ChartUtils.drawText(graphics, "\u6536", boxLeft + 2, closeY, 20, ChartUtils.lightGrayColor, 1);
            int closeValueY = closeY + ChartUtils.tinyRowHeight + 1;
            cell.value = record.size;
            cell.draw(graphics, boxLeft + plotLeft - 1, closeValueY, 24);
            int changeY = closeValueY + ChartUtils.smallRowHeight + 1;
            ChartUtils.drawText(graphics, "\u6da8\u8dcc", boxLeft + 2, changeY, 20, ChartUtils.lightGrayColor, 1);
            int changeValueY = changeY + ChartUtils.tinyRowHeight + 1;
            cell.type = 42;
            // change in hundredths of a percent
            if (cell.precision > 0) {
                // With reference 1000 and close 1050 the value is 10000 * 50 / 1000 = 500. The
                // product is formed in long so large prices cannot overflow int, and a reference
                // of 0 or below shows 0 instead of dividing by it.
                cell.value = (int) (10000L * (record.size - cell.precision) / cell.precision);
            } else {
                cell.value = 0L;
            }
            cell.draw(graphics, boxLeft + plotLeft - 1, changeValueY, 24);
        }
    }

    /**
     * Shows the newest bars that fit. With plotLeft 30, plotRight 238 and barWidth 6, (238 - 30) /
     * 6 = 34 bars fit, so 100 records give scrollOffset 66 and records 66 to 99 are drawn. The
     * scrollOffset set here is what paintOverlay2 and the selection tests use afterwards.
     */
    protected final void paintContent(Graphics graphics) {
        super.paintContent(graphics);
        graphics.setStrokeStyle(0);
        // barWidth 6 gives 2, so bodies span barX - 2 to barX + 2; barWidth 2 gives 0 and the body
        // collapses to a line.
        int halfWidth = barWidth / 2 - 1;
        int count = records.size();
        sampleCount = (plotRight - plotLeft) / barWidth;
        scrollOffset = count - sampleCount;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        // The series are drawn before the candles, so the bars paint over them.
        volumePanel.drawSeries(graphics, scrollOffset, count);
        if (indicatorPanel != null) {
            indicatorPanel.drawSeries(graphics, scrollOffset, count);
        }
        if (scrollOffset > 0) {
            records.elementAt(scrollOffset - 1);
        }
        graphics.setColor(ChartUtils.whiteColor3);
        for (int index = scrollOffset; index < count; ++index) {
            ListState record = (ListState) records.elementAt(index);
            int barX = indexToX(index - scrollOffset);
            int yOpen = priceToY(record.key);
            int yHigh = priceToY(record.total);
            int yLow = priceToY(record.version);
            int yClose = priceToY(record.size);
            // A candle gets the coloured, marked drawing when viewMode is 0 and either the bar is
            // not past limitDate or no loading flag is set; otherwise drawBar draws it plain.
            if (viewMode == 0 && (record.kind <= limitDate || !loading)) {
                // Decoded status is ±1 or ±2. With a positive status, a rising bar (close at or
                // above open) is an outlined body with one wick from the high and one from the
                // low. A falling bar is outlined as well and filled inside in focusColor when
                // yClose lies more than a pixel below yOpen.
                if (record.status > 0) {
                    if (record.size >= record.key) {
                        graphics.setColor(ChartUtils.upColor);
                        if (yClose == yOpen) {
                            graphics.drawLine(barX - halfWidth, yClose, barX + halfWidth, yClose);
                        } else {
                            graphics.drawRect(barX - halfWidth, yClose, halfWidth << 1, yOpen - yClose);
                        }
                        graphics.drawLine(barX, yHigh, barX, yClose);
                        graphics.drawLine(barX, yLow, barX, yOpen);
                    } else {
                        graphics.setColor(ChartUtils.upColor);
                        if (yClose == yOpen) {
                            graphics.drawLine(barX - halfWidth, yOpen, barX + halfWidth, yOpen);
                        } else {
                            graphics.drawRect(barX - halfWidth, yOpen, halfWidth << 1, yClose - yOpen);
                        }
                        graphics.drawLine(barX, yHigh, barX, yOpen);
                        graphics.drawLine(barX, yLow, barX, yClose);
                        graphics.setColor(ChartUtils.focusColor);
                        if (yClose > yOpen) {
                            graphics.fillRect(barX - halfWidth + 1, yOpen + 1, (halfWidth << 1) - 1, yClose - yOpen - 1);
                        }
                    }
                } else {
                    // A non-positive status draws the same shapes in focusColor, with falling
                    // bodies filled solid; a flat body becomes one horizontal line.
                    graphics.setColor(ChartUtils.focusColor);
                    if (record.size >= record.key) {
                        if (yClose == yOpen) {
                            graphics.drawLine(barX - halfWidth, yClose, barX + halfWidth, yClose);
                        } else {
                            graphics.drawRect(barX - halfWidth, yClose, halfWidth << 1, yOpen - yClose);
                        }
                        graphics.drawLine(barX, yHigh, barX, yClose);
                        graphics.drawLine(barX, yLow, barX, yOpen);
                    } else {
                        if (yClose == yOpen) {
                            graphics.drawLine(barX - halfWidth, yClose, barX + halfWidth, yClose);
                        } else {
                            graphics.fillRect(barX - halfWidth, yOpen, (halfWidth << 1) + 1, yClose - yOpen + 1);
                        }
                        graphics.drawLine(barX, yHigh, barX, yOpen);
                        graphics.drawLine(barX, yLow, barX, yClose);
                    }
                }
                // buy / sell markers
                if (record.status == 1) {
                    // Status exactly 1 puts a 'B' with an up marker just below the low. Status
                    // exactly -1 puts an 'S' just above the high, anchored at its bottom (36 is
                    // BOTTOM|LEFT). Shifting x by half the string width centres each letter, and
                    // status ±2 gets no marker.
                    graphics.setFont(ChartUtils.font);
                    graphics.setColor(ChartUtils.yellowColor);
                    ChartUtils.drawUpMarker(graphics, record.status, barX, yLow + 2);
                    graphics.drawString("B", barX - ChartUtils.font.stringWidth("B") / 2, yLow + 6, 20);
                } else if (record.status == -1) {
                    graphics.setFont(ChartUtils.font);
                    graphics.setColor(ChartUtils.downColor);
                    ChartUtils.drawUpMarker(graphics, record.status, barX, yHigh - 2);
                    graphics.drawString("S", barX - ChartUtils.font.stringWidth("S") / 2, yHigh - 6, 36);
                }
            } else {
                drawBar(record, barX, halfWidth, yOpen, yHigh, yLow, yClose, graphics);
            }
            // A '*' centred at the top of the price area (anchor 17 is TOP|HCENTER) flags bars
            // that hold mark entries.
            if (record.entries.size() > 0) {
                int oldColor = graphics.getColor();
                graphics.setColor(16776960);
                graphics.drawString("*", barX, priceTop, 17);
                graphics.setColor(oldColor);
                labelHeight = graphics.getFont().getHeight();
            }
        }
        // x-axis date labels
        int lastLabel = 0;
        // A tick and label are drawn where labelState changes. labelState is kind / 100 for day
        // periods and kind / 10000 for intraday ones, and yearState drops two more digits. The
        // first label after a yearState change shows both parts joined by '/', later ones only the
        // last two digits. nextX keeps labels from overlapping, and the loop ends at the first
        // label that would not fit before the screen edge.
        int lastYear = 0;
        int nextX = plotLeft;
        for (int index = scrollOffset; index < count; ++index) {
            ListState record = (ListState) records.elementAt(index);
            int barX = indexToX(index - scrollOffset);
            int labelState;
            if (periodType < 100) {
                labelState = record.kind / 100;
            } else {
                labelState = (int) ((record.kind & 0xFFFFFFFFL) / 10000);
            }
            if (lastLabel != labelState) {
                if (barX >= nextX) {
                    graphics.setColor(ChartUtils.darkRedColor);
                    graphics.drawLine(barX, panelBottom + 1, barX, panelBottom + ChartUtils.smallRowHeight);
                    nextX = barX + 1;
                    String label;
                    int yearState = labelState / 100;
                    if (lastYear != yearState) {
                        label = Integer.toString(yearState) + '/' + ChartUtils.padNumber(labelState % 100, 2);
                        lastYear = yearState;
                    } else {
                        label = ChartUtils.padNumber(labelState % 100, 2);
                    }
                    if (nextX + ChartUtils.textWidth(label, 2) < Screen.screenWidth) {
                        // drawText's return value is added to nextX, so the next tick must lie
                        // past this label's end.
                        nextX += ChartUtils.drawText(graphics, label, nextX, panelBottom + 1, 20, ChartUtils.lightGrayColor, 2);
                        lastLabel = labelState;
                    } else {
                        break;
                    }
                }
            }
        }
        periodButton.onPaint(graphics);
        indicatorButton.onPaint(graphics);
        paintOverlay2(graphics);
        // The expired notice appears once per touch recorded through setPendingTouch, and only
        // when a limitDate came with the data.
        if (pendingTouch > 0 && limitDate > 0) {
            drawExpiredNotice(graphics, touchX, touchY);
            pendingTouch = 0;
        }
        // An expanded menu not yet drawn since it was opened is painted and flagged. Both menus
        // are then painted last, so they sit above the chart and the overlay.
        if (periodMenu.isExpanded() && !periodMenu.needsRedraw) {
            periodMenu.paint(graphics);
            periodMenu.needsRedraw = true;
        }
        if (indicatorMenu.isExpanded() && !indicatorMenu.needsRedraw) {
            indicatorMenu.paint(graphics);
            indicatorMenu.needsRedraw = true;
        }
        periodMenu.paint(graphics);
        indicatorMenu.paint(graphics);
    }

    /**
     * Plain candle drawing with no status or markers. Rising bars (close at or above open) are
     * outlined in upColor with wicks to the body ends. Falling bars are a solid focusColor block
     * one pixel wider and taller than the outline case, and a flat body is a single line.
     */
    private static void drawBar(ListState record, int x, int halfWidth, int yOpen, int yHigh, int yLow, int yClose, Graphics graphics) {
        if (record.size >= record.key) {
            graphics.setColor(ChartUtils.upColor);
            if (yClose == yOpen) {
                graphics.drawLine(x - halfWidth, yClose, x + halfWidth, yClose);
            } else {
                graphics.drawRect(x - halfWidth, yClose, halfWidth << 1, yOpen - yClose);
            }
            graphics.drawLine(x, yHigh, x, yClose);
            graphics.drawLine(x, yLow, x, yOpen);
        } else {
            graphics.setColor(ChartUtils.focusColor);
            if (yClose == yOpen) {
                graphics.drawLine(x - halfWidth, yClose, x + halfWidth, yClose);
            } else {
                graphics.fillRect(x - halfWidth, yOpen, (halfWidth << 1) + 1, yClose - yOpen + 1);
            }
            graphics.drawLine(x, yHigh, x, yOpen);
            graphics.drawLine(x, yLow, x, yClose);
        }
    }

    /**
     * Centre of an on-screen slot: plotLeft 30 and barWidth 6 put slot 2 at 30 + 12 + 3 = 45.
     */
    protected final int indexToX(int index) {
        return plotLeft + barWidth * index + (barWidth / 2);
    }

    /**
     * An open menu takes every down event, repainting when it reports a change, before the base
     * view or the buttons see it. A press on either button only sets its pressed look (status 1);
     * its menu opens on release in onTouchUp.
     */
    protected final boolean onTouchDown(int x, int y) {
        if (periodMenu.isExpanded()) {
            if (periodMenu.handlePointerRelease(x, y)) {
                MainCanvas.instance.repaintList();
            }
            return true;
        }
        if (indicatorMenu.isExpanded()) {
            if (indicatorMenu.handlePointerRelease(x, y)) {
                MainCanvas.instance.repaintList();
            }
            return true;
        }
        if (super.onTouchDown(x, y)) {
            return true;
        }
        if (periodButton.contains(x, y)) {
            periodButton.status = 1;
            periodButton.type = 0;
            MainCanvas.instance.repaintList();
            return true;
        }
        if (indicatorButton.contains(x, y)) {
            indicatorButton.status = 1;
            indicatorButton.type = 0;
            MainCanvas.instance.repaintList();
            return true;
        }
        return false;
    }

    /**
     * Checks in the same order as onTouchDown. Releasing over a button clears its pressed look and
     * expands its menu.
     */
    protected final boolean onTouchUp(int x, int y) {
        if (periodMenu.isExpanded()) {
            if (periodMenu.handlePointerPress(x, y)) {
                MainCanvas.instance.repaintList();
            }
            return true;
        }
        if (indicatorMenu.isExpanded()) {
            if (indicatorMenu.handlePointerPress(x, y)) {
                MainCanvas.instance.repaintList();
            }
            return true;
        }
        if (super.onTouchUp(x, y)) {
            return true;
        }
        if (periodButton.contains(x, y)) {
            periodButton.status = 0;
            periodButton.type = 0;
            periodMenu.setExpanded(true);
            MainCanvas.instance.repaintList();
            return true;
        }
        if (indicatorButton.contains(x, y)) {
            indicatorButton.status = 0;
            indicatorButton.type = 0;
            indicatorMenu.setExpanded(true);
            MainCanvas.instance.repaintList();
            return true;
        }
        // tap on the "*" mark row of a bar with entries
        if (selectedIndex3 >= 0 && ((ListState) records.elementAt(selectedIndex3)).entries.size() > 0 && y > priceTop && y < priceTop + labelHeight) {
            handleKeyAction(ChartUtils.codeMinus5);
            return true;
        }
        return false;
    }

    /**
     * Moves key focus to the indicator button (state 4) and shows it highlighted.
     */
    protected final void onCancel() {
        menuState = 4;
        indicatorButton.status = 1;
        indicatorButton.type = 0;
        MainCanvas.instance.repaintList();
    }

    /**
     * Moves key focus to the period button (state 2) and shows it highlighted.
     */
    protected final void backToIdle() {
        menuState = 2;
        periodButton.status = 1;
        periodButton.type = 0;
        MainCanvas.instance.repaintList();
    }

    /**
     * While either menu is open, keys navigate that menu only.
     */
    protected final void handleKeyAction(int key) {
        if (periodMenu.isExpanded()) {
            periodMenu.handleKey(key);
            MainCanvas.instance.repaintList();
            return;
        }
        if (indicatorMenu.isExpanded()) {
            indicatorMenu.handleKey(key);
            MainCanvas.instance.repaintList();
            return;
        }
        super.handleKeyAction(key);
    }

    protected final void enterSelectMode() {
        menuState = 3;
    }

    /**
     * Key focus state machine. codeMinus1 and codeMinus2 move focus along the top bar (1), period
     * button (2), chart (3), indicator button (4) and bottom menu (5), and codeMinus5 activates
     * the focused item. It returns true only for handled moves and zooms; opening a menu from a
     * button returns false.
     */
    protected final boolean handleNavKey(int key) {
        boolean handled = false;
        switch (menuState) {
            case 2: // period button focused
                if (key == ChartUtils.codeMinus5) {
                    periodButton.status = 1;
                    periodButton.type = 0;
                    periodMenu.setExpanded(true);
                    MainCanvas.instance.repaintList();
                } else if (key == ChartUtils.codeMinus1) {
                    periodButton.status = 0;
                    periodButton.type = 0;
                    menuState = 1;
                    topBar.setStatus((short) 1);
                    if (!highlightSelection) {
                        highlightSelection = true;
                    }
                    MainCanvas.instance.repaintList();
                    handled = true;
                } else if (key == ChartUtils.codeMinus2) {
                    periodButton.status = 0;
                    periodButton.type = 0;
                    menuState = 3;
                    if (!highlightSelection) {
                        highlightSelection = true;
                    }
                    MainCanvas.instance.repaintList();
                    handled = true;
                }
                break;
            case 3: // chart focused
                // handleKey2 gets the key first. Select then either opens the selected bar's
                // orders or issues a command chosen from the indicator code, the contract type,
                // shortTerm and ChartUtils.isFlagEnabled(), tested in the order below.
                if (handleKey2(key)) {
                    handled = true;
                } else if (key == ChartUtils.codeMinus5) {
                    if (selectedIndex3 >= 0 && ((ListState) records.elementAt(selectedIndex3)).entries.size() > 0) {
                        ListState record = (ListState) records.elementAt(selectedIndex3);
                        int entryCount = record.entries.size();
                        // One OrderEntry per mark value on the selected bar, parsed back from the
                        // decimal strings updateRange stored.
                        OrderEntry[] orders = new OrderEntry[entryCount];
                        for (int i = 0; i < entryCount; ++i) {
                            long id = Long.parseLong((String) record.entries.elementAt(i));
                            orders[i] = new OrderEntry((short) 500, dataSet.contractId, id, 0, "");
                        }
                        ItemListScreen2 list;
                        list = new ItemListScreen2(this, orders, 0);
                        list.restorePage(dataSet);
                        MainCanvas.instance.setScreen(list);
                    } else if (indicatorType2 == 2 && !ChartUtils.isFlagEnabled()) {
                        handleKey(165);
                    } else if (indicatorType2 == 9 && !ChartUtils.isFlagEnabled()) {
                        handleKey(104);
                    } else if (QuoteSnapshot.isOptionType(dataSet.contractId)) {
                        handleKey(104);
                    } else if (shortTerm) {
                        handleKey(101);
                    } else if (indicatorType2 == 9) {
                        handleKey(173);
                    } else if (indicatorType2 == 12) {
                        if (QuoteSnapshot.isSpotType(dataSet.contractId)) {
                            handleKey(165);
                        } else {
                            handleKey(163);
                        }
                    } else if (indicatorType2 == 10) {
                        handleKey(168);
                    } else if (indicatorType2 == 8) {
                        handleKey(174);
                    } else if (indicatorType2 == 11) {
                        handleKey(103);
                    } else {
                        handleKey(102);
                    }
                    handled = true;
                } else if ((key == ChartUtils.codeMinus1 || key == ChartUtils.codeMinus2) && selectedIndex3 < 0) {
                    // zoom the bars; past the widest/narrowest step focus moves to a button
                    int oldWidth = barWidth;
                    // Widening steps 2 → 4 → 6 → 10 and narrowing the reverse. At 10, codeMinus1
                    // hands focus to the period button instead, and at 2 codeMinus2 hands it to
                    // the indicator button, without changing the width. Zoom applies only while no
                    // bar is selected.
                    if (key == ChartUtils.codeMinus1) {
                        if (barWidth == 2) {
                            barWidth = 4;
                        } else if (barWidth == 4) {
                            barWidth = 6;
                        } else if (barWidth == 6) {
                            barWidth = 10;
                        } else if (barWidth == 10) {
                            menuState = 2;
                            periodButton.status = 1;
                            periodButton.type = 0;
                        }
                        handled = true;
                    } else if (key == ChartUtils.codeMinus2) {
                        if (barWidth == 10) {
                            barWidth = 6;
                        } else if (barWidth == 6) {
                            barWidth = 4;
                        } else if (barWidth == 4) {
                            barWidth = 2;
                        } else if (barWidth == 2) {
                            menuState = 4;
                            indicatorButton.status = 1;
                            indicatorButton.type = 0;
                        }
                        handled = true;
                    }
                    // After loading at width 6, narrowing to 4 fits more bars than were requested,
                    // so lastBarWidth becomes 4 and a reload starts with subPhase 0. Widening back
                    // to 6 only recomputes the range from the bars already held.
                    if (barWidth != oldWidth) {
                        if (lastBarWidth > barWidth) {
                            lastBarWidth = barWidth;
                            subPhase = 0;
                            pendingLogin = false;
                            startLoading();
                        }
                        updateRange();
                        ((Canvas) MainCanvas.instance).repaint();
                    }
                }
                break;
            case 4: // indicator button focused
                if (key == ChartUtils.codeMinus5) {
                    indicatorButton.status = 1;
                    indicatorButton.type = 0;
                    indicatorMenu.setExpanded(true);
                    MainCanvas.instance.repaintList();
                } else if (key == ChartUtils.codeMinus1) {
                    indicatorButton.status = 0;
                    indicatorButton.type = 0;
                    menuState = 3;
                    MainCanvas.instance.repaintList();
                    handled = true;
                } else if (key == ChartUtils.codeMinus2) {
                    indicatorButton.status = 0;
                    indicatorButton.type = 0;
                    menuState = 5;
                    menu.setStatus((short) 1);
                    MainCanvas.instance.repaintList();
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    protected final void handleCode(String code) {
        if (code.equals("08")) {
            // cycle through the periods
            if (periodType == 2) {
                // Cycles 0, 1, 2, 100, 101, 102, 103 and back to 0. onDataReady drops the old bars
                // before startLoading asks for the new period. Unlike handleKey, this path does
                // not store the period in ChartUtils.scaleD.
                periodType = 100;
            } else if (periodType == 103) {
                periodType = 0;
            } else {
                ++periodType;
            }
            buildPeriodButton();
            onDataReady();
            startLoading();
            ((Canvas) MainCanvas.instance).repaint();
            return;
        }
        if (code.equals("07")) {
            // cycle through the indicators
            byte next = (byte) (indicatorType2 + 1);
            // Codes run up to 10 and wrap to 2. resetIndicatorData keeps the price bars and clears
            // only the indicator values before the reload.
            if (next > 10) {
                next = 2;
            }
            openTradeOrder(next);
            buildIndicatorButton();
            resetIndicatorData();
            startLoading();
            ((Canvas) MainCanvas.instance).repaint();
            return;
        }
        super.handleCode(code);
    }

    /**
     * Full reset before a new period or indicator. lastBarWidth is taken from the current zoom for
     * writeTo's bar count, and the bars and selection are dropped. Indicator state is cleared by
     * resetIndicatorData after the base class reset.
     */
    protected final void onDataReady() {
        lastBarWidth = barWidth;
        sellLevels[4] = sellLevels[3] = sellLevels[2] = sellLevels[1] = sellLevels[0] = 0;
        records.removeAllElements();
        selectedIndex3 = -1;
        super.onDataReady();
        resetIndicatorData();
    }

    /**
     * Clears only indicator state: subPhase becomes 0, the first four buyLevels -1, and the date
     * range and the first four indicator values of every held bar 0. The view is then rescaled,
     * and the price fields of the bars are kept.
     */
    protected final void resetIndicatorData() {
        subPhase = 0;
        buyLevels[3] = buyLevels[2] = buyLevels[1] = buyLevels[0] = -1;
        minDate = 0;
        maxDate = 0;
        int count = records.size();
        for (int i = 0; i < count; ++i) {
            ListState record = (ListState) records.elementAt(i);
            record.times[3] = record.times[2] = record.times[1] = record.times[0] = 0L;
        }
        updateRange();
    }

    /**
     * Recomputes the scales from the newest sampleCount bars, the ones that will be visible. The
     * price range spans their highs and lows, widened by the price-area panel's range when it has
     * values, and is never narrower than 40 units. High 1000 and low 980 thus become 1020 and 980,
     * giving gridline prices 1020, 1010, 1000, 990 and 980. With no records the range becomes
     * 0..40, and the indicator range stays 0..100 unless the indicator panel has values.
     */
    private void updateRange() {
        int high = 0;
        int low = 0;
        long indicatorMax = 100L;
        long indicatorMin = 0L;
        int count = records.size();
        sampleCount = (plotRight - plotLeft + 1) / barWidth;
        int first = count - sampleCount;
        if (first < 0) {
            first = 0;
        }
        for (int i = first; i < count; ++i) {
            ListState record = (ListState) records.elementAt(i);
            if (i == first || high < record.total) {
                high = record.total;
            }
            if (i == first || low > record.version) {
                low = record.version;
            }
            // Mark entries are rebuilt for the visible bars only; a bar that scrolls out keeps the
            // entries it had last.
            record.entries.removeAllElements();
            for (int m = 0; m < markDates.length; ++m) {
                if (record.kind == markDates[m]) {
                    record.entries.addElement("" + markValues[m]);
                }
            }
        }
        volumePanel.updateRange(first, count);
        if (volumePanel.hasValue) {
            if (high < (int) volumePanel.maxValue) {
                high = (int) volumePanel.maxValue;
            }
            if (low > (int) volumePanel.minValue) {
                low = (int) volumePanel.minValue;
            }
        }
        if (auxPanel != null) {
            auxPanel.updateRange(first, count);
        }
        if (indicatorPanel != null) {
            indicatorPanel.updateRange(first, count);
            if (indicatorPanel.hasValue) {
                indicatorMax = indicatorPanel.maxValue;
                indicatorMin = indicatorPanel.minValue;
            }
        }
        if (high - low < 40) {
            high = low + 40;
        }
        kPrices[0] = high;
        kPrices[1] = (high * 3 + low) / 4;
        kPrices[2] = (high + low) / 2;
        kPrices[3] = (high + low * 3) / 4;
        kPrices[4] = low;
        maPrices[0] = indicatorMax;
        maPrices[2] = indicatorMin;
        maPrices[1] = (maPrices[0] + maPrices[2]) / 2L;
        // plotLeft follows the widest axis label for the new range, and plotRight sits two pixels
        // from the screen edge.
        plotLeft = getMaxLabelWidth() + 1;
        plotRight = Screen.screenWidth - 2;
    }

    /**
     * Checked in order: 4 for viewMode 1, 1 for shortTerm, 20 when ChartUtils.isFlagEnabled() is
     * true, else 0.
     */
    public final int getDefaultIndex() {
        if (viewMode == 1) {
            return 4;
        }
        if (shortTerm) {
            return 1;
        }
        if (ChartUtils.isFlagEnabled()) {
            return 20;
        }
        return 0;
    }

    /**
     * Reads one chart response: contract id and period, a flag byte and, when flag bit 4 is set,
     * optional header fields, the mark list and a Floor bit stream of totals, level headers and
     * delta-coded bars. A response whose contract or period differs from the current screen is
     * skipped. Every exception is printed and swallowed and true is returned regardless, so a
     * broken response leaves whatever was decoded up to that point.
     */
    public final boolean readFrom(DataInputStream in, NetworkThread listener) {
        try {
            int contractId = in.readInt();
            byte period = in.readByte();
            // reload starts as the previous ready flag and turns true when bars are held and the
            // ready flag flips. A true reload makes the final subPhase 0 instead of 1.
            boolean reload = ready;
            if (contractId == dataSet.contractId && period == periodType) {
                // minutes per bar for intraday periods
                int step = 1;
                // Minutes added per intraday bar when the stream gives no explicit gap; day
                // periods keep 1 and never use it.
                switch (periodType) {
                    case 100:
                        step = 5;
                        break;
                    case 101:
                        step = 15;
                        break;
                    case 102:
                        step = 30;
                        break;
                    case 103:
                        step = 60;
                        break;
                    default:
                        break;
                }
                byte flags = in.readByte();
                if (flags != 0) {
                    // Flag bits as used below: 8 sets phase 0 and carries prevClose and the title,
                    // 128 sets loading, and 64 sets ready. 32 selects the compact form without
                    // level headers, ranges, averages or indicator values, 16 asks the listener to
                    // retry, and 2 sets the page's waiting flag.
                    if ((flags & 4) != 0) {
                        if ((flags & 8) != 0) {
                            phase = 0;
                            dataSet.prevClose = in.readInt();
                            dataSet.title = ChartUtils.readString(in);
                            ChartUtils.addRecent(dataSet.contractId, dataSet.title);
                        }
                        if ((flags & 128) != 0) {
                            loading = true;
                        } else {
                            loading = false;
                        }
                        if ((flags & 64) != 0) {
                            ready = true;
                        } else {
                            ready = false;
                        }
                        if (records.size() > 0 && reload != ready) {
                            reload = true;
                        }
                        if (loading || ready) {
                            limitDate = in.readInt();
                        }
                        int markCount = in.readInt();
                        if (markCount < 0) {
                            throw new IOException();
                        }
                        // each mark takes 12 bytes; the arrays grow only as marks actually arrive
                        int[] dates = new int[Math.min(markCount, in.available() / 12)];
                        long[] values = new long[dates.length];
                        for (int i = 0; i < markCount; ++i) {
                            if (i == dates.length) {
                                int grown = (int) Math.min((long) markCount, (long) i * 2L + 1L);
                                int[] moreDates = new int[grown];
                                long[] moreValues = new long[grown];
                                System.arraycopy(dates, 0, moreDates, 0, i);
                                System.arraycopy(values, 0, moreValues, 0, i);
                                dates = moreDates;
                                values = moreValues;
                            }
                            dates[i] = in.readInt();
                            values[i] = in.readLong();
                        }
                        markDates = dates;
                        markValues = values;
                        int compact = 0;
                        if ((flags & 32) != 0) {
                            compact = 1;
                        }
                        // From here the response is read bit by bit. readBits fields are presence
                        // or choice flags, and decodeInt or decodeAmplitude read values coded with
                        // the named table, against a base value when one is passed.
                        Floor decoder = new Floor(in);
                        // When present, volume and amount totals are decoded against the values
                        // already held in dataSet.
                        byte hasTotals = (byte) decoder.readBits(1, true);
                        if (hasTotals == 1) {
                            dataSet.volume = decoder.decodeAmplitude(Floor.codeTable05, dataSet.volume, false);
                            dataSet.amount = decoder.decodeAmplitude(Floor.codeTable07, dataSet.amount, false);
                        }
                        // All level arrays are zeroed before the header, so absent fields read 0
                        // rather than the previous response's values.
                        sellLevels[4] = sellLevels[3] = sellLevels[2] = sellLevels[1] = sellLevels[0] = 0;
                        neutralLevels[4] = neutralLevels[3] = neutralLevels[2] = neutralLevels[1] = neutralLevels[0] = 0;
                        buyLevels[3] = buyLevels[2] = buyLevels[1] = buyLevels[0] = 0;
                        byte indicatorKind = 0;
                        int indicatorCount = 0;
                        // In compact form no level headers are sent and indicatorCount stays 0, so
                        // no indicator values are read per bar either.
                        if (compact == 0) {
                            for (int i = 0; i < 5; ++i) {
                                byte present = (byte) decoder.readBits(1, true);
                                if (present != 0) {
                                    sellLevels[i] = decoder.decodeInt(Floor.codeTable21, (Integer) null, false);
                                }
                            }
                            if (21211 >= 21209) {
                                for (int i = 0; i < 3; ++i) {
                                    byte present = (byte) decoder.readBits(1, true);
                                    if (present != 0) {
                                        neutralLevels[i] = decoder.decodeInt(Floor.codeTable21, (Integer) null, false);
                                    }
                                }
                            }
                            indicatorKind = (byte) decoder.readBits(8, true);
                            if (indicatorKind != 0) {
                                // Three bits plus one give 1 to 8 indicator lines.
                                indicatorCount = decoder.readBits(3, true) + 1;
                                for (int i = 0; i < indicatorCount; ++i) {
                                    byte present = (byte) decoder.readBits(1, true);
                                    if (present != 0) {
                                        buyLevels[i] = decoder.decodeInt(Floor.codeTable21, (Integer) null, false);
                                    }
                                }
                            }
                        }

                        int recordCount = decoder.decodeInt(Floor.codeTable21, (Integer) null, false);
                        if (recordCount > 0) {
                            // When set, the scale bit multiplies every decoded price by 10, so a
                            // close coded as 1234 becomes 12340.
                            byte scaleFlag = (byte) decoder.readBits(1, true);
                            int scale;
                            if (scaleFlag == 0) {
                                scale = 1;
                            } else {
                                scale = 10;
                            }

                            int prevDay = 0;
                            short prevTime = 0;
                            int lastClose = 0;
                            int[] lastAverages = new int[5];
                            Amplitude[] indicatorBases = new Amplitude[5];
                            Amplitude[] extraBases = new Amplitude[5];

                            for (int n = 0; n < recordCount; ++n) {
                                ListState record = new ListState(this);
                                // dates and prices are delta-coded against the previous record
                                if (periodType < 100) {
                                    int day = decoder.decodeInt(Floor.codeTable22, new Integer(prevDay), false);
                                    record.kind = ChartUtils.dateAfterDays(day);
                                    prevDay = day;
                                } else {
                                    int day = decoder.decodeInt(Floor.codeTable23, new Integer(prevDay), false);
                                    int date = ChartUtils.dateAfterDays(day);
                                    // A new day restarts the time at 0, so that day's first bar is
                                    // computed from time 0 plus its gap.
                                    if (day != prevDay) {
                                        prevDay = day;
                                        prevTime = 0;
                                    }
                                    short minutes = (short) step;
                                    if ((byte) decoder.readBits(1, true) != 0) {
                                        minutes = (short) decoder.decodeInt(Floor.codeTable24, (Integer) null, false);
                                    }
                                    short time = ChartUtils.addMinutesToTime(prevTime, minutes);
                                    // yymmddhhmm: from 2022 on it passes Integer.MAX_VALUE, so it is shown as unsigned
                                    record.kind = (date - 20000000) * 10000 + time;
                                    prevTime = time;
                                }
                                byte updateOnly = (byte) decoder.readBits(1, true);
                                // Bit 0 marks a full bar with prices; bit 1 marks an update
                                // carrying only indicator values for a bar already held.
                                if (updateOnly == 0) {
                                    int close;
                                    // The first close is absolute; later closes are coded against
                                    // the previous bar's close.
                                    if (n == 0) {
                                        close = decoder.decodeInt(Floor.codeTable15, (Integer) null, false);
                                    } else {
                                        close = decoder.decodeInt(Floor.codeTable16, new Integer(lastClose), false);
                                    }
                                    record.size = close * scale;
                                    lastClose = close;
                                    // Kind bit 1 gives magnitude 1 and 0 gives 2, and a sign bit
                                    // of 0 negates it. Sign 0 with kind 1 thus gives -1, which
                                    // paintContent marks with 'S'.
                                    byte signBit = (byte) decoder.readBits(1, true);
                                    byte kindBit = (byte) decoder.readBits(1, true);
                                    if (kindBit == 0) {
                                        record.status = (byte) 2;
                                    } else {
                                        record.status = (byte) 1;
                                    }
                                    if (signBit == 0) {
                                        record.status = (byte) -record.status;
                                    }
                                    if (compact == 0) {
                                        byte hasRange = (byte) decoder.readBits(1, true);
                                        if (hasRange != 0) {
                                            // The high is coded against the close, the low also
                                            // against the close, and the open against the low.
                                            // Without the range bit, all four prices equal the
                                            // close.
                                            record.total = decoder.decodeInt(Floor.codeTable17, new Integer(close), false) * scale;
                                            int low = decoder.decodeInt(Floor.codeTable17, new Integer(close), true);
                                            record.version = low * scale;
                                            record.key = decoder.decodeInt(Floor.codeTable17, new Integer(low), false) * scale;
                                        } else {
                                            record.key = record.version = record.total = record.size;
                                        }
                                        // Five averages per bar go into codes. The first bar's are
                                        // coded against its close, later ones against the same
                                        // average of the previous bar.
                                        for (int k = 0; k < 5; ++k) {
                                            int average;
                                            if (n == 0) {
                                                average = decoder.decodeInt(Floor.codeTable17, new Integer(close), false);
                                            } else {
                                                average = decoder.decodeInt(Floor.codeTable16, new Integer(lastAverages[k]), false);
                                            }
                                            lastAverages[k] = average;
                                            record.codes[k] = average * scale;
                                        }
                                        if (21211 >= 21209) {
                                            // Three amplitude values per bar go into stamps, each
                                            // coded against the same slot of the previous bar.
                                            for (int k = 0; k < 3; ++k) {
                                                new Amplitude();
                                                Amplitude value;
                                                if (n == 0) {
                                                    value = decoder.decodeAmplitude(Floor.codeTable25, (Amplitude) null, false);
                                                    extraBases[k] = new Amplitude();
                                                } else {
                                                    value = decoder.decodeAmplitude(Floor.codeTable25, extraBases[k], false);
                                                }
                                                extraBases[k] = value;
                                                record.stamps[k] = value.value();
                                            }
                                        }
                                    }
                                }
                                // Only non-compact responses widen minDate and maxDate.
                                if (compact == 0) {
                                    if (minDate == 0 || minDate > record.kind) {
                                        minDate = record.kind;
                                    }
                                    if (maxDate < record.kind) {
                                        maxDate = record.kind;
                                    }
                                    // Each indicator line k is coded against line k of the
                                    // previous bar. The table depends on indicatorKind, and for
                                    // kinds other than 2 and 3 the first bar uses a different
                                    // table from later ones.
                                    for (int k = 0; k < indicatorCount; ++k) {
                                        new Amplitude();
                                        Amplitude value;
                                        if (n == 0) {
                                            if (indicatorKind == 2) {
                                                value = decoder.decodeAmplitude(Floor.codeTable25, (Amplitude) null, false);
                                            } else if (indicatorKind == 3) {
                                                value = decoder.decodeAmplitude(Floor.codeTable26, (Amplitude) null, false);
                                            } else if (indicatorKind == 7) {
                                                value = decoder.decodeAmplitude(Floor.codeTable29, (Amplitude) null, false);
                                            } else if (indicatorKind == 8) {
                                                value = decoder.decodeAmplitude(Floor.codeTable37, (Amplitude) null, false);
                                            } else if (indicatorKind == 9) {
                                                value = decoder.decodeAmplitude(Floor.codeTable37, (Amplitude) null, false);
                                            } else if (indicatorKind != 10 && indicatorKind != 11 && indicatorKind != 12 && indicatorKind != 32) {
                                                value = decoder.decodeAmplitude(Floor.codeTable27, (Amplitude) null, false);
                                            } else {
                                                value = decoder.decodeAmplitude(Floor.codeTable37, (Amplitude) null, false);
                                            }
                                            indicatorBases[k] = new Amplitude();
                                        } else {
                                            if (indicatorKind == 2) {
                                                value = decoder.decodeAmplitude(Floor.codeTable25, indicatorBases[k], false);
                                            } else if (indicatorKind == 3) {
                                                value = decoder.decodeAmplitude(Floor.codeTable26, indicatorBases[k], false);
                                            } else if (indicatorKind == 7) {
                                                value = decoder.decodeAmplitude(Floor.codeTable30, indicatorBases[k], false);
                                            } else if (indicatorKind == 8) {
                                                value = decoder.decodeAmplitude(Floor.codeTable38, indicatorBases[k], false);
                                            } else if (indicatorKind == 9) {
                                                value = decoder.decodeAmplitude(Floor.codeTable38, indicatorBases[k], false);
                                            } else if (indicatorKind != 10 && indicatorKind != 11 && indicatorKind != 12 && indicatorKind != 32) {
                                                value = decoder.decodeAmplitude(Floor.codeTable28, indicatorBases[k], false);
                                            } else {
                                                value = decoder.decodeAmplitude(Floor.codeTable38, indicatorBases[k], false);
                                            }
                                        }
                                        record.times[k] = value.value();
                                        indicatorBases[k] = value;

                                        // derived lines and fixed reference levels of some indicators
                                        if (indicatorKind == 3) {
                                            record.times[2] = record.times[0] - record.times[1] << 1;
                                        } else if (indicatorKind == 4) {
                                            record.times[2] = record.times[0] * 3L - (record.times[1] << 1);
                                        } else if (indicatorKind == 22) {
                                            record.times[1] = 100000L;
                                            record.times[2] = -100000L;
                                        } else if (indicatorKind == 30) {
                                            if (21211 >= 21209) {
                                                record.times[1] = 20000L;
                                                record.times[2] = 50000L;
                                                record.times[3] = 80000L;
                                            }
                                        } else if (indicatorKind == 31) {
                                            if (21211 >= 21209) {
                                                record.times[6] = 90000L;
                                                record.times[5] = 80000L;
                                                record.times[4] = 20000L;
                                                record.times[3] = 10000L;
                                            }
                                        }
                                    }
                                }
                                if (updateOnly == 0) {
                                    insertRecord(record);
                                } else {
                                    // only the indicator values of an existing record are updated
                                    int found = findIndex(record);
                                    if (found >= 0) {
                                        ListState existing = (ListState) records.elementAt(found);
                                        int length = 0;
                                        if (existing.times != null) {
                                            length = existing.times.length;
                                        }
                                        for (int k = 0; k < length; ++k) {
                                            existing.times[k] = record.times[k];
                                        }
                                    }
                                }
                            }
                            // The last held bar's close becomes the current price.
                            ListState last = (ListState) records.lastElement();
                            if (last != null) {
                                dataSet.currentPrice = last.size;
                            }
                            updateRange();
                        }
                    }
                    // Bit 16 keeps subPhase 0 and sets the listener's retryPending; otherwise
                    // subPhase becomes 1, or 0 again when reload is set.
                    if ((flags & 16) != 0) {
                        subPhase = 0;
                        listener.retryPending = true;
                    } else {
                        subPhase = 1;
                        if (reload) {
                            subPhase = 0;
                        }
                        if ((flags & 2) != 0 && listener != null && listener.page != null) {
                            listener.page.waiting = true;
                        }
                    }
                }
                // Set after any response for the current contract and period, including one whose
                // flag byte is 0.
                pendingLogin = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes the request in a fixed order: contract, phase, subPhase, the raw volume and amount
     * totals and a zero byte. Then come the period, the number of lastBarWidth bars that fit the
     * screen width, the first and last held kinds (0 with no bars) and a zero byte. The panel
     * states, the indicator code and the decoded date range follow. Width 240 at lastBarWidth 6
     * asks for 40 bars, and exceptions are ignored, so a failed write leaves a partial request.
     */
    public final void writeTo(DataOutputStream out) {
        try {
            out.writeInt(dataSet.contractId);
            out.writeByte(phase);
            out.writeByte(subPhase);
            out.writeInt(dataSet.volume.rawValue());
            out.writeInt(dataSet.amount.rawValue());
            out.writeByte(0);
            out.writeByte(periodType);
            out.writeShort((short) (Screen.screenWidth / lastBarWidth));
            int first = 0;
            int last = 0;
            int size;
            if ((size = records.size()) > 0) {
                first = ((ListState) records.firstElement()).kind;
                last = ((ListState) records.lastElement()).kind;
            }
            out.writeInt(first);
            out.writeInt(last);
            out.writeByte(0);
            volumePanel.writeState(out);
            if (21211 >= 21209) {
                auxPanel.writeState(out);
            }
            out.writeByte(indicatorType2);
            if (indicatorPanel != null) {
                indicatorPanel.writeState(out);
            }
            out.writeInt(minDate);
            out.writeInt(maxDate);
        } catch (Exception e) {
        }
    }

    /**
     * Adds up in step with writeTo. Its fields before volumePanel's state take
     * 4+1+1+4+4+1+1+2+4+4+1 = 27 bytes, the indicator byte takes 1 and the two dates take 8. The
     * 11 and the panels' label counts stand where the panel states are written.
     */
    public final int getKind() {
        int size = 27 + 11;
        if (21211 >= 21209) {
            size += auxPanel.getLabelCount();
        }
        size++;
        if (indicatorPanel != null) {
            size += indicatorPanel.getLabelCount();
        }
        size += 8;
        return size;
    }

    public final short getState() {
        return 21211;
    }

    /**
     * Installs the renderer for an indicator code with its legend type, middle-line setting and
     * button name, then rebuilds the indicator button. volumePanel is recreated on every call,
     * while auxPanel is kept once made. Codes without a case, such as 0, 1, 28 or -1, leave
     * indicatorPanel null and keep the previous name and legend type. It loads nothing; handleKey
     * and handleCode follow it with a data reset and startLoading.
     */
    public final void openTradeOrder(byte indicator) {
        volumePanel = new QuoteFields(this);
        indicatorType2 = indicator;
        if (auxPanel == null) {
            auxPanel = new DataReader2(this);
        }
        switch (indicatorType2) {
            case 2:
                showMiddleLine = true;
                indicatorType = 5;
                indicatorPanel = new VolumeItem(this);
                indicatorName = "VOL";
                break;
            case 3:
                showMiddleLine = false;
                indicatorType = -100;
                indicatorPanel = new MacdIndicator(this);
                indicatorName = "MACD";
                break;
            case 4:
                showMiddleLine = true;
                indicatorType = -100;
                indicatorPanel = new KdjIndicator(this);
                indicatorName = "KDJ";
                break;
            case 5:
                showMiddleLine = true;
                indicatorType = -100;
                indicatorPanel = new RsiState(this);
                indicatorName = "RSI";
                break;
            case 6:
                showMiddleLine = true;
                indicatorType = -100;
                indicatorPanel = new HeartbeatRequest(this);
                indicatorName = "WR";
                break;
            case 7:
                showMiddleLine = false;
                indicatorType = -100;
                indicatorPanel = new VrIndicator(this);
                indicatorName = "VR";
                break;
            case 8:
                showMiddleLine = false;
                indicatorType = -101;
                indicatorPanel = new CapitalFlowIndicator(this);
                indicatorName = "\u8d44\u91d1\u6d41\u53d8";
                break;
            case 9:
                showMiddleLine = false;
                indicatorType = -102;
                indicatorPanel = new TradeSizeGroup(this);
                indicatorName = "\u535a\u5f08";
                break;
            case 10:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new BigOrderRatioIndicator(this);
                indicatorName = "\u5927\u5355\u6bd4\u7387";
                break;
            case 11:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new ScatterOptionItem(this);
                indicatorName = "\u7b79\u7801\u805a\u6563";
                break;
            case 12:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new SuperCapitalScreen(this);
                indicatorName = "\u8d85\u7ea7\u8d44\u91d1";
                break;
            case 13:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new DmiIndicator(this);
                indicatorName = "DMI";
                break;
            case 14:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new DmaIndicator(this);
                indicatorName = "DMA";
                break;
            case 15:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new TrixOption(this);
                indicatorName = "TRIX";
                break;
            case 16:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new BrarIndicator(this);
                indicatorName = "BRAR";
                break;
            case 17:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new CrIndicator(this);
                indicatorName = "CR";
                break;
            case 18:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new ObvIndicator(this);
                indicatorName = "OBV";
                break;
            case 19:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new AsiParamQuery(this);
                indicatorName = "ASI";
                break;
            case 20:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new EmvSaveRecord(this);
                indicatorName = "EMV";
                break;
            case 21:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new SarIndicator(this);
                indicatorName = "SAR";
                break;
            case 22:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new CciOptionItem(this);
                indicatorName = "CCI";
                break;
            case 23:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new RocIndicator(this);
                indicatorName = "ROC";
                break;
            case 24:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new SubscribeRequest(this);
                indicatorName = "MTM";
                break;
            case 25:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new SarOptionItem(this);
                indicatorName = "BOLL";
                break;
            case 26:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new PsyIndicator(this);
                indicatorName = "PSY";
                break;
            case 27:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new FslIndicator(this);
                indicatorName = "FSL";
                break;
            default:
                indicatorPanel = null;
                break;
            case 29:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new AbjbOptionItem(this);
                indicatorName = "ABJB";
                break;
            case 30:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new TrendPanel(this);
                indicatorName = "LTSH";
                break;
            case 31:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new IndicatorPainter(this);
                indicatorName = "QSDD";
                break;
            case 32:
                showMiddleLine = false;
                indicatorType = -103;
                indicatorPanel = new Panel(this);
                indicatorName = "SHZJ";
                break;
        }
        buildIndicatorButton();
    }

    protected final int getItemCount() {
        return records.size();
    }

    /**
     * Covers the given area with a shadow image of its size, drawn from its top-left corner,
     * behind the notice text.
     */
    private static void drawIcon(Graphics graphics, int x, int y, int width, int height) {
        graphics.drawImage(ImageUtil.createShadowImage(width, height, 4144959, -1795162112), x, y, 20);
    }

    /**
     * Shades the price and indicator areas from left, the midpoint of the two arguments, to
     * plotRight, and writes the longest message whose wrapped lines fit the area's rows.
     * fixedWidth is set only while wrapping, so wrapText breaks at the shaded width, and is then
     * reset to 0.
     */
    protected final void drawExpiredNotice(Graphics graphics, int from, int to) {
        int oldColor = graphics.getColor();
        graphics.setColor(2490368);
        int left = from + to >> 1;
        super.fixedWidth = plotRight - left;
        // messages from longest to shortest; the first that fits is drawn
        String[] messages = new String[]{"\u7279\u8272\u529f\u80fd\u5df2\u8fc7\u671f\uff0c\u8bf7\u62e8400-555-0100\u4ed8\u8d39\u5f00\u901a",
                "\u7279\u8272\u529f\u80fd\u5df2\u8fc7\u671f\uff0c\u54a8\u8be2400-555-0100", "\u8fc7\u671f", "\u8fc7\u671f"};
        // Each message is wrapped once into its own list. Drawing picks the first list whose line
        // count does not exceed the rows, and falls back to the last string centred in the area.
        // An area 100 pixels tall with bar height 20 has 5 rows, so a message wrapping to 6 lines
        // is passed over for the next one.
        Vector longLines = new Vector();
        Vector mediumLines = new Vector();
        Vector shortLines = new Vector();
        wrapText(messages[0], longLines);
        wrapText(messages[1], mediumLines);
        wrapText(messages[2], shortLines);
        super.fixedWidth = 0;
        int skipPrice = 0;
        // The indicator area gets the notice only for indicator codes above 7 while ready is set.
        // When it already shows the notice during loading in viewMode 0, the price area is shaded
        // but left without text.
        if (indicatorType2 > 7 && ready && loading && viewMode == 0) {
            skipPrice = 1;
        }
        if (indicatorType2 > 7 && ready) {
            int rows = (volumeBottom - volumeTop) / Screen.barHeight;
            drawIcon(graphics, left, volumeTop, plotRight - left, volumeBottom - volumeTop);
            graphics.setColor(ChartUtils.yellowColor);
            if (longLines.size() <= rows) {
                drawLines(graphics, longLines, volumeTop, left, rows);
            } else if (mediumLines.size() <= rows) {
                drawLines(graphics, mediumLines, volumeTop, left, rows);
            } else if (shortLines.size() <= rows) {
                drawLines(graphics, shortLines, volumeTop, left, rows);
            } else {
                int textWidth = ChartUtils.font.stringWidth(messages[3]);
                // + and - bind before >>, so x is (left + plotRight - textWidth) / 2, which
                // centres the text between left and plotRight.
                graphics.drawString(messages[3], left + plotRight - textWidth >> 1, volumeBottom + volumeTop >> 1, 20);
            }
        }
        // The price area is covered only while loading in viewMode 0.
        if (loading && viewMode == 0) {
            int rows = (priceBottom - priceTop) / Screen.barHeight;
            drawIcon(graphics, left, priceTop, plotRight - left, priceBottom - priceTop);
            graphics.setColor(ChartUtils.yellowColor);
            if (skipPrice <= 0) {
                if (longLines.size() <= rows) {
                    drawLines(graphics, longLines, priceTop, left, rows);
                } else if (mediumLines.size() <= rows) {
                    drawLines(graphics, mediumLines, priceTop, left, rows);
                } else if (shortLines.size() <= rows) {
                    drawLines(graphics, shortLines, priceTop, left, rows);
                } else {
                    int textWidth = ChartUtils.font.stringWidth(messages[3]);
                    graphics.drawString(messages[3], left + plotRight - textWidth >> 1, priceBottom + priceTop >> 1, 20);
                }
            }
        }
        graphics.setColor(oldColor);
    }

    private static void drawLines(Graphics graphics, Vector lines, int top, int x, int rows) {
        // lines are aligned to the bottom of the area
        int y = top + (rows - lines.size()) * Screen.barHeight;
        int count = lines.size();
        for (int i = 0; i < count; ++i) {
            String line = (String) lines.elementAt(i);
            if (line.charAt(0) == '\uff0c') { // fullwidth comma
                line = line.substring(1);
            }
            graphics.drawString(line, x, y, 20);
            y += Screen.barHeight;
        }
    }

    /**
     * Both this and restorePage refresh the tabs and menu through refreshIfReady after the base
     * class changes page or snapshot.
     */
    public final void setPage(int page) {
        super.setPage(page);
        refreshIfReady();
    }

    protected final void restorePage(QuoteSnapshot snapshot) {
        super.restorePage(snapshot);
        refreshIfReady();
    }

    /**
     * Runs onTick only for option or equity contracts, and only once ChartUtils.ready is set.
     */
    private void refreshIfReady() {
        if ((QuoteSnapshot.isOptionType(dataSet.contractId) || QuoteSnapshot.isEquityType(dataSet.contractId)) && ChartUtils.ready) {
            onTick();
        }
    }

    /**
     * Rebuilds the list header, tabs and menu, binding slot 0 to menuKey and slot 5 to backKey.
     */
    protected final void onTick() {
        listView.showing = true;
        listView.title = "";
        buildTabs();
        initMenu();
        setMenuItem(0, menuKey);
        setMenuItem(5, backKey);
    }

    /**
     * Builds the button showing the current period's label at the right edge, just above the price
     * area, with a down arrow and a gradient hover image; a failed image load leaves those images
     * null. With shortTerm on, period 102 gets a different label. The period menu is filled once,
     * below the button, with commands 15201 to 15203 and 15207 to 15210, which handleKey maps to
     * periods 0 to 2 and 100 to 103.
     */
    protected final void buildPeriodButton() {
        Image arrow = null;
        Image background = null;
        int rowHeight = ChartUtils.tinyRowHeight;
        String label;
        byte period = this.periodType;
        if (period == 1) {
            label = "\u5468\u7ebf";
        } else if (period == 2) {
            label = "\u6708\u7ebf";
        } else if (period == 3) {
            label = "\u5b63\u7ebf";
        } else if (period == 4) {
            label = "\u534a\u5e74\u7ebf";
        } else if (period == 5) {
            label = "\u5e74\u7ebf";
        } else if (period == 100) {
            label = "5\u5206\u949f\u7ebf";
        } else if (period == 101) {
            label = "15\u5206\u949f\u7ebf";
        } else if (period == 102) {
            if (shortTerm) {
                label = "\u77ed\u7ebf-30\u5206\u949f";
            } else {
                label = "30\u5206\u949f\u7ebf";
            }
        } else if (period == 103) {
            label = "60\u5206\u949f\u7ebf";
        } else {
            label = "\u65e5\u7ebf";
        }

        int textWidth = ChartUtils.textWidth(label, 2);
        try {
            arrow = Image.createImage("/icons/downarrow.png");
            arrow = ImageUtil.resizeImage(arrow, rowHeight - 3, rowHeight - 3);
            // Wide enough for the label plus one row height of space for the arrow.
            background = Image.createImage(textWidth + rowHeight, rowHeight);
            Graphics graphics = background.getGraphics();
            graphics.setColor(0);
            graphics.fillRect(0, 0, textWidth + rowHeight, rowHeight);
            ChartUtils.fillGradient(graphics, new Rect(0, 0, textWidth + rowHeight, rowHeight), 16146519, 15477038, 14098469, 10294296, 0, 0, 0);
            graphics.setColor(11769705);
            graphics.drawRect(0, 0, textWidth + rowHeight - 1, rowHeight - 1);
        } catch (IOException e) {
        }

        periodButton = new MenuItem(null, label, arrow, 1330, 1);
        periodButton.hoverImage = background;
        periodButton.setBounds(Screen.screenWidth - rowHeight - textWidth, priceTop - rowHeight, textWidth + rowHeight, rowHeight);
        if (periodMenu.children.size() == 0) {
            int left = Screen.screenWidth - rowHeight - textWidth;
            int right = Screen.screenWidth - 1;
            int top = priceTop;
            int bottom = Screen.screenHeight - Screen.barHeight - 1;
            periodMenu.addChild(new MenuNode(15201, "\u65e5\u7ebf"));
            periodMenu.addChild(new MenuNode(15202, "\u5468\u7ebf"));
            periodMenu.addChild(new MenuNode(15203, "\u6708\u7ebf"));
            periodMenu.addChild(new MenuNode(15207, "5\u5206\u949f\u7ebf"));
            periodMenu.addChild(new MenuNode(15208, "15\u5206\u949f\u7ebf"));
            periodMenu.addChild(new MenuNode(15209, "30\u5206\u949f\u7ebf"));
            periodMenu.addChild(new MenuNode(15210, "60\u5206\u949f\u7ebf"));
            periodMenu.layoutAt(left, right, top, bottom, false);
        }
    }

    /**
     * Builds the indicator button at the left edge just above the indicator area. Its hover image
     * has the arrow drawn at the right end (anchor 24 is TOP|RIGHT). The menu is filled once and
     * opens to the right of the button. Entries 168 to 174 reach the base class through handleKey,
     * while 15101 to 15125 are mapped onto indicator codes.
     */
    private void buildIndicatorButton() {
        int rowHeight = ChartUtils.tinyRowHeight;
        Image arrow = null;
        try {
            arrow = Image.createImage("/icons/right.png");
            arrow = ImageUtil.resizeImage(arrow, rowHeight - 2, rowHeight - 2);
        } catch (IOException e) {
        }

        int textWidth = ChartUtils.textWidth(indicatorName, 2);
        Image background = Image.createImage(textWidth + rowHeight, rowHeight);
        Graphics graphics = background.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, textWidth + rowHeight, rowHeight);
        ChartUtils.fillGradient(graphics, new Rect(0, 0, textWidth + rowHeight, rowHeight), 16146519, 15477038, 14098469, 10294296, 0, 0, 0);
        graphics.drawImage(arrow, textWidth + rowHeight, 0, 24);
        graphics.setColor(11769705);
        graphics.drawRect(0, 0, textWidth + rowHeight - 1, rowHeight - 1);
        indicatorButton = new MenuItem(null, indicatorName, arrow, 1340, 1);
        indicatorButton.hoverImage = background;
        indicatorButton.setBounds(0, volumeTop - rowHeight, textWidth + rowHeight, rowHeight);
        if (indicatorMenu.children.size() == 0) {
            int menuTop = barTop + Screen.barHeight + 1;
            int bottom = Screen.screenHeight - Screen.barHeight - 1;
            int top = menuTop;
            int right = textWidth * 2 + rowHeight;
            int left = textWidth + rowHeight;
            indicatorMenu.addChild(new MenuNode(169, "\u8d44\u91d1\u535a\u5f08"));
            indicatorMenu.addChild(new MenuNode(170, "\u5927\u5355\u6bd4\u7387"));
            indicatorMenu.addChild(new MenuNode(168, "\u8d44\u91d1\u6d41\u53d8"));
            indicatorMenu.addChild(new MenuNode(173, "\u8d85\u7ea7\u8d44\u91d1"));
            indicatorMenu.addChild(new MenuNode(174, "\u7b79\u7801\u805a\u6563"));
            indicatorMenu.addChild(new MenuNode(15101, "\u6210\u4ea4\u91cf\u5747\u7ebf"));
            indicatorMenu.addChild(new MenuNode(15102, "MACD"));
            indicatorMenu.addChild(new MenuNode(15103, "KDJ"));
            indicatorMenu.addChild(new MenuNode(15104, "RSI"));
            indicatorMenu.addChild(new MenuNode(15105, "WR"));
            indicatorMenu.addChild(new MenuNode(15106, "VR"));
            indicatorMenu.addChild(new MenuNode(15113, "ASI"));
            indicatorMenu.addChild(new MenuNode(15119, "BOLL"));
            indicatorMenu.addChild(new MenuNode(15110, "BRAR"));
            indicatorMenu.addChild(new MenuNode(15116, "CCI"));
            indicatorMenu.addChild(new MenuNode(15111, "CR"));
            indicatorMenu.addChild(new MenuNode(15108, "DMA"));
            indicatorMenu.addChild(new MenuNode(15107, "DMI"));
            indicatorMenu.addChild(new MenuNode(15114, "EMV"));
            indicatorMenu.addChild(new MenuNode(15121, "FSL"));
            indicatorMenu.addChild(new MenuNode(15118, "MTM"));
            indicatorMenu.addChild(new MenuNode(15112, "OBV"));
            indicatorMenu.addChild(new MenuNode(15120, "PSY"));
            indicatorMenu.addChild(new MenuNode(15117, "ROC"));
            indicatorMenu.addChild(new MenuNode(15115, "SAR"));
            indicatorMenu.addChild(new MenuNode(15109, "TRIX"));
            indicatorMenu.addChild(new MenuNode(15122, "\u6309\u90e8\u5c31\u73ed"));
            indicatorMenu.addChild(new MenuNode(15123, "\u9f99\u817e\u56db\u6d77"));
            indicatorMenu.addChild(new MenuNode(15124, "\u8d8b\u52bf\u9876\u5e95"));
            indicatorMenu.addChild(new MenuNode(15125, "\u6563\u6237\u8d44\u91d1"));
            indicatorMenu.layoutAt(left, right, top, bottom, true);
        }
    }

    /**
     * Handles the parameter command 53 and both menus' commands; everything else goes to the base
     * class. A menu choice that changes the period or indicator resets the data and starts a
     * reload, and choosing the current one does nothing.
     */
    public final boolean handleKey(int command) {
        if (command == 53) {
            // open the parameter settings; only some indicators have parameters
            byte indicator = 0;
            // Indicators outside these codes open the settings screen with code 0.
            if (this.indicatorType2 == 0 || this.indicatorType2 == 10
                    || this.indicatorType2 >= 2 && this.indicatorType2 <= 8
                    || this.indicatorType2 >= 13 && this.indicatorType2 <= 17
                    || this.indicatorType2 >= 20 && this.indicatorType2 <= 26) {
                indicator = this.indicatorType2;
            }
            MainCanvas.instance.setScreen(new ParamSettingsScreen(this, (short) indicator));
            return true;
        }
        // period menu entries
        if (command >= 15201 && command <= 15210) {
            // 15203 gives period 2 and 15209 gives 102. 15204 to 15206 would give 3 to 5, but the
            // menu has no such entries.
            byte period;
            if (command <= 15206) {
                period = (byte) (command - 15201);
            } else {
                period = (byte) (command - 15207 + 100);
            }
            if (this.periodType != period) {
                this.periodType = period;
                ChartUtils.scaleD = this.periodType;
                this.buildPeriodButton();
                this.onDataReady();
                this.startLoading();
            }
            return true;
        }
        // indicator menu entries
        if (command >= 15101 && command <= 15126) {
            // The code is command − 15101 + 2, plus 5 from 8 up, which skips codes 8 to 12: 15106
            // gives 7, 15107 gives 13 and 15121 gives 27. Entries 15122 to 15125 land on 28 to 31
            // and are shifted up by one below, to 29 to 32, with the first three setting
            // shortCycle.
            byte indicator = (byte) (command - 15101 + 2);
            if (indicator >= 8) {
                indicator += 5;
            }
            // Clearing a shifted code to -1 stops a raw code from matching it by chance. With 29
            // showing (from 15122), choosing 15123 yields raw 29, which would equal the stored
            // code and be skipped; after the reset the choice goes on and becomes 30.
            if (this.shortCycle) {
                if (this.indicatorType2 == 29) {
                    this.indicatorType2 = -1;
                } else if (this.indicatorType2 == 30) {
                    this.indicatorType2 = -1;
                } else if (this.indicatorType2 == 31) {
                    this.indicatorType2 = -1;
                }
                this.shortCycle = false;
            }
            if (this.indicatorType2 != indicator) {
                if (indicator == 28) {
                    indicator = 29;
                    this.shortCycle = true;
                } else if (indicator == 29) {
                    indicator = 30;
                    this.shortCycle = true;
                } else if (indicator == 30) {
                    indicator = 31;
                    this.shortCycle = true;
                } else if (indicator == 31) {
                    indicator = 32;
                }
                this.openTradeOrder(indicator);
                this.onDataReady();
                this.startLoading();
            }
            return true;
        }
        return super.handleKey(command);
    }

    public final void clearRecords() {
        this.records.removeAllElements();
    }

    // binary search by kind
    private int findIndex(ListState record) {
        // Binary search over the sorted records; returns -1 when no bar has this kind.
        int low = 0;
        int high = this.records.size() - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            ListState candidate = (ListState) this.records.elementAt(mid);
            if (record.kind == candidate.kind) return mid;
            if (record.kind > candidate.kind) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return -1;
    }

    // inserts sorted by kind, replacing a record with the same kind
    private int insertRecord(ListState record) {
        // Checks both ends before bisecting, so bars arriving in order are appended after one
        // comparison at each end. With kinds 10, 20 and 30 held, 40 is added at index 3, 5 is
        // inserted at 0, and 20 replaces the bar at index 1. Returns the position used.
        int low = 0;
        int high = this.records.size() - 1;
        if (high < 0) {
            this.records.addElement(record);
            return 0;
        }
        while (low <= high) {
            ListState candidate = (ListState) this.records.elementAt(low);
            if (record.kind == candidate.kind) {
                this.records.setElementAt(record, low);
                return low;
            }
            if (record.kind < candidate.kind) {
                this.records.insertElementAt(record, low);
                return low;
            }
            candidate = (ListState) this.records.elementAt(high);
            if (record.kind == candidate.kind) {
                this.records.setElementAt(record, high);
                return high;
            }
            if (record.kind > candidate.kind) {
                this.records.insertElementAt(record, high + 1);
                return high + 1;
            }
            int mid = (low + high) / 2;
            ListState middle = (ListState) this.records.elementAt(mid);
            if (record.kind == middle.kind) {
                this.records.setElementAt(record, mid);
                return mid;
            }
            if (record.kind > middle.kind) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return -1;
    }

    /**
     * These static accessors give helper classes in the package access to private fields;
     * getRecords hands out the live vector itself.
     */
    static Vector getRecords(ChartScreen kline) {
        return kline.records;
    }

    static int[] getBuyLevels(ChartScreen kline) {
        return kline.buyLevels;
    }

    /**
     * True only for one of the five listed renderer classes, for a bar whose kind lies past
     * limitDate, while the indicator code is 8 to 12 and ready is set. The record is read only
     * after the class test passes.
     */
    static boolean isOverlayIndicator(ChartScreen kline, int index, SeriesRenderer renderer) {
        boolean fundIndicator = renderer instanceof TradeSizeGroup || renderer instanceof CapitalFlowIndicator
                || renderer instanceof SuperCapitalScreen || renderer instanceof ScatterOptionItem
                || renderer instanceof BigOrderRatioIndicator;
        return fundIndicator
                && ((ListState) kline.records.elementAt(index)).kind > kline.limitDate
                && kline.indicatorType2 > 7
                && kline.indicatorType2 < 13
                && kline.ready;
    }

    static int getPendingTouch(ChartScreen kline) {
        return kline.pendingTouch;
    }

    static int getLimitDate(ChartScreen kline) {
        return kline.limitDate;
    }

    static int setTouchX(ChartScreen kline, int x) {
        kline.touchX = x;
        return x;
    }

    static int setTouchY(ChartScreen kline, int y) {
        kline.touchY = y;
        return y;
    }

    /**
     * Sets pendingTouch to 1 whatever value is passed and returns 1; paintContent clears it after
     * drawing the notice.
     */
    static int setPendingTouch(ChartScreen kline, int value) {
        kline.pendingTouch = 1;
        return 1;
    }

    static int getBarWidth(ChartScreen kline) {
        return kline.barWidth;
    }

    static int[] getSellLevels(ChartScreen kline) {
        return kline.sellLevels;
    }

    static int[] getNeutralLevels(ChartScreen kline) {
        return kline.neutralLevels;
    }

    // indicator values go into the indicator area, prices (the MA lines) into the price area
    final int valueToY(long value) {
        // The overload is picked by the argument's static type: a long goes to the indicator
        // area's scale, an int to the price area's.
        return volumeToY(value);
    }

    final int valueToY(int price) {
        return priceToY(price);
    }

    /**
     * Installs the indicator without clearing data or starting a reload.
     */
    public final void setIndicatorType(byte indicator) {
        openTradeOrder(indicator);
    }
}
