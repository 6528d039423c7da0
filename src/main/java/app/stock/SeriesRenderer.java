/*
 * Base renderer for one indicator of a ChartScreen. Values come from the owner's record list as
 * ListState.times[series], and each series' first valid record index comes from the owner's
 * buy-levels array. indexToX and valueToY on the owner map records and values to screen
 * coordinates. updateRange gathers minValue and maxValue over a record window; the draw methods
 * paint records start to end - 1 as lines, bars or histograms. Subclasses set seriesCount, title
 * and labels and may override drawSeries, drawLegend, writeState and getLabelCount.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

class SeriesRenderer {
    private final ChartScreen owner;
    /**
     * Number of series drawn and ranged; indexes labels, colours and buy levels.
     */
    int seriesCount;
    long maxValue;
    long minValue;
    boolean hasValue;
    String title;
    String[] labels;

    SeriesRenderer(ChartScreen owner) {
        this.owner = owner;
        seriesCount = 0;
        maxValue = 0L;
        minValue = 0L;
        hasValue = false;
        title = "";
        // Seven slots, matching the default getLabelCount.
        labels = new String[7];
    }

    long getValue(int index, int series) {
        return ((ListState) ChartScreen.getRecords(owner).elementAt(index)).times[series];
    }

    /**
     * First record index with data for the series; a negative value skips the series in drawing
     * and ranging and drops its value from the legend.
     */
    int getColumnX(int series) {
        return ChartScreen.getBuyLevels(owner)[series];
    }

    int getLabelCount() {
        return 7;
    }

    void writeState(DataOutputStream stream) {
    }

    int toY(long value) {
        return owner.valueToY(value);
    }

    /**
     * Default drawing: one line per series, coloured by its index.
     */
    void drawSeries(Graphics graphics, int y, int index) {
        for(int series = 0; series < seriesCount; series++) {
            drawLineSeries(graphics, series, y, index, ChartUtils.chartColors[series]);
        }
    }

    void drawLegend(Graphics graphics, int x, int y, int recordIndex, short type) {
        drawLegendRow(graphics, 2, y, recordIndex, type, ChartUtils.chartColors);
    }

    // with a colour instead of a field type: one line of the series
    final void drawLegend(Graphics graphics, int series, int start, int end, int color) {
        drawLineSeries(graphics, series, start, end, color);
    }

    /**
     * Only the title "MA " is drawn; any other title is not drawn but still reserves its width
     * plus tinyRowHeight. Each label gets the formatted value at index, or 0 outside the record
     * list, and the next label starts 2 pixels after it. The PriceCell uses market code 1 for type
     * 5, otherwise the owner's contract id.
     */
    void drawLegendRow(Graphics graphics, int x, int y, int index, short type, int[] colors) {
        int cursorX;
        if(title.equals("MA ")) {
            ChartUtils.drawText(graphics, title, x, y, 36, ChartUtils.yellowColor, 2);
            cursorX = x + ChartUtils.textWidth(title, 1);
        } else {
            cursorX = x + (ChartUtils.textWidth(title, 2) + ChartUtils.tinyRowHeight);
        }
        PriceCell cell = new PriceCell();
        cell.showSign = 2;
        if(type == 5)
            cell.marketCode = 1;
        else
            cell.marketCode = owner.dataSet.contractId;
        cell.precision = owner.dataSet.prevClose;
        cell.type = type;
        int size = ChartScreen.getRecords(owner).size();
        for(int k = 0; k < seriesCount; k++) {
            String text = labels[k];
            if(getColumnX(k) >= 0) {
                if(index >= 0 && index < size)
                    cell.value = getValue(index, k);
                else
                    cell.value = 0L;
                String valueText = cell.text();
                text = text + valueText;
            }
            ChartUtils.drawText(graphics, text, cursorX, y - ChartUtils.tinyRowHeight + 2, 20, colors[k], 1);
            cursorX += ChartUtils.textWidth(text, 1) + 2;
        }
    }

    /**
     * A record with size >= key gets an outlined bar in upColor, any other a filled one in
     * focusColor; a value at the zero line draws a flat line. Half width is barWidth / 2 - 1, so
     * barWidth 7 spans x - 2 to x + 2.
     */
    final void drawBars(Graphics graphics, int index, int start, int end) {
        int column;
        if((column = getColumnX(0)) < 0)
            return;
        int halfWidth = ChartScreen.getBarWidth(owner) / 2 - 1;
        int zeroY = toY(0L);
        for(int k = start; k < end; k++) {
            ListState record = (ListState) ChartScreen.getRecords(owner).elementAt(k);
            int x = owner.indexToX(k - start);
            int top = toY(getValue(k, 0));
            if(record.size >= record.key) {
                graphics.setColor(ChartUtils.upColor);
                if(top == zeroY)
                    graphics.drawLine(x - halfWidth, zeroY, x + halfWidth, zeroY);
                else
                    graphics.drawRect(x - halfWidth, top, halfWidth << 1, zeroY - top);
            } else {
                graphics.setColor(ChartUtils.focusColor);
                if(top == zeroY)
                    graphics.drawLine(x - halfWidth, zeroY, x + halfWidth, zeroY);
                else
                    graphics.fillRect(x - halfWidth, top, (halfWidth << 1) + 1, zeroY - top + 1);
            }
        }
    }

    /**
     * Stops at the first record the owner reports as an overlay indicator and skips records before
     * the series' first index. The first point drawn joins back to the previous record when that
     * record is in the window and not before the first index; otherwise it starts with a
     * zero-length segment.
     */
    final void drawLineSeries(Graphics graphics, int series, int start, int end, int color) {
        int column;
        if((column = getColumnX(series)) < 0)
            return;
        graphics.setColor(color);
        int prevX = -1;
        int prevY = -1;
        for(int k = start; k < end && !ChartScreen.isOverlayIndicator(owner, k, this); k++) {
            if(k < column)
                continue;
            int x = owner.indexToX(k - start);
            int y = toY(getValue(k, series));
            if(prevX < 0 || prevY < 0)
                if(k - start > 0 && k > column) {
                    prevX = owner.indexToX(k - start - 1);
                    prevY = toY(((ListState) ChartScreen.getRecords(owner).elementAt(k - 1)).times[series]);
                } else {
                    prevX = x;
                    prevY = y;
                }

            // The first record whose kind exceeds the limit date while pendingTouch is 0 stores x
            // and prevX on the owner and sets pendingTouch to 1, so later records skip this step.
            if(ChartScreen.getPendingTouch(owner) == 0 && ((ListState) ChartScreen.getRecords(owner).elementAt(k)).kind > ChartScreen.getLimitDate(owner)) {
                ChartScreen.setTouchX(owner, x);
                ChartScreen.setTouchY(owner, prevX);
                ChartScreen.setPendingTouch(owner, 1);
            }
            graphics.drawLine(prevX, prevY, x, y);
            prevX = x;
            prevY = y;
        }
    }

    /**
     * Draws series 2 as vertical lines from the zero line, upColor for values of 0 or more and
     * downColor below 0.
     */
    final void drawSignLines(Graphics graphics, int index, int start, int end) {
        int column;
        if((column = getColumnX(2)) < 0)
            return;
        int zeroY = toY(0L);
        for(int k = start; k < end; k++) {
            long value = getValue(k, 2);
            int x = owner.indexToX(k - start);
            int y = toY(value);
            if(value >= 0L)
                graphics.setColor(ChartUtils.upColor);
            else
                graphics.setColor(ChartUtils.downColor);
            graphics.drawLine(x, zeroY, x, y);
        }

    }

    /**
     * Positive values rise above the zero line in up, negative ones hang below it in down, and
     * zero gives a flat line in zero. Each bar is outlined and then filled one pixel wider and
     * taller, so both edges are covered.
     */
    final void drawHistogram(Graphics graphics, int series, int start, int end, int up, int down, int zero) {
        int column;
        if((column = getColumnX(series)) < 0)
            return;
        int halfWidth = ChartScreen.getBarWidth(owner) / 2 - 1;
        int zeroY = toY(0L);
        for(int k = start; k < end && !ChartScreen.isOverlayIndicator(owner, k, this); k++) {
            long value = getValue(k, series);
            int x = owner.indexToX(k - start);
            int y = toY(value);
            if(value > 0L) {
                graphics.setColor(up);
                graphics.drawRect(x - halfWidth, y, halfWidth << 1, zeroY - y);
                graphics.fillRect(x - halfWidth, y, (halfWidth << 1) + 1, zeroY - y + 1);
            } else
            if(value < 0L) {
                graphics.setColor(down);
                graphics.drawRect(x - halfWidth, zeroY, halfWidth << 1, y - zeroY);
                graphics.fillRect(x - halfWidth, zeroY, (halfWidth << 1) + 1, y - zeroY + 1);
            } else {
                graphics.setColor(zero);
                graphics.drawLine(x - halfWidth, zeroY, x + halfWidth, zeroY);
            }
        }

    }

    /**
     * Resetting hasValue lets the first value seed both bounds; if no series contributes, the
     * previous bounds stay. The span is forced to at least 100, e.g. min 40 and max 90 become 40
     * and 140.
     */
    void updateRange(int start, int end) {
        hasValue = false;
        for(int series = 0; series < seriesCount; series++)
            if(getColumnX(series) >= 0)
                accumulateRange(series, start, end);

        if(maxValue - minValue < 100L)
            maxValue = minValue + 100L;
    }

    final void accumulateRange(int series, int start, int end) {
        for(int k = start; k < end; k++) {
            if(k < getColumnX(series))
                continue;
            long value = getValue(k, series);
            if(!hasValue) {
                minValue = value;
                maxValue = value;
                hasValue = true;
            } else {
                if(maxValue < value)
                    maxValue = value;
                if(minValue > value)
                    minValue = value;
            }
        }

    }
}
