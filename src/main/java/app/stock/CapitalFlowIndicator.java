/*
 * A two-series indicator built on SeriesRenderer: series 0 is drawn as a histogram coloured by
 * sign, and series 1, when active, as a line over it. The period in ChartUtils.params[21] appears
 * in the second label and is written by writeState, which also sets seriesCount to 1 when that
 * period is 0, so drawing follows the count it leaves.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

final class CapitalFlowIndicator extends SeriesRenderer {
    CapitalFlowIndicator(ChartScreen owner) {
        super(owner);
        hasValue = true;
        seriesCount = 2;
        title = "\u8D44\u91D1\u6D41\u53D8";
        labels[0] = "\u51C0\u6D41=";
        // The period is read once here, so this label keeps the value current at construction.
        labels[1] = "\u7D2F\u8BA1(" + ChartUtils.params[21] + ")=";
    }

    final int getLabelCount() {
        return 3;
    }

    /**
     * The period is written as a short, so values outside 16 bits are truncated.
     */
    final void writeState(DataOutputStream stream) {
        try {
            stream.writeByte(1);
            stream.writeShort((short) ChartUtils.params[21]);
            if(ChartUtils.params[21] == 0)
                seriesCount = 1;
            else
                seriesCount = 2;
        }
        catch(Exception ex) { }
    }

    final void drawSeries(Graphics graphics, int y, int index) {
        int end = index;
        int start = y;
        int spare = 0;
        Graphics graphicsCopy = graphics;
        CapitalFlowIndicator self = this;
        drawHistogram(graphicsCopy, 0, start, end, ChartUtils.upColor, ChartUtils.downColor, ChartUtils.whiteColor2);
        if(seriesCount == 2)
            drawLineSeries(graphics, 1, y, index, ChartUtils.chartColors[1]);
    }

    /**
     * The x argument is ignored; the row always starts at x = 2.
     */
    final void drawLegend(Graphics graphics, int x, int y, int recordIndex, short type) {
        drawLegendRow(graphics, 2, y, recordIndex, type, ChartUtils.chartColors);
    }
}
