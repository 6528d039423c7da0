/*
 * Sets up a three-series indicator whose labels show tunable parameters 23 to 25, and draws the
 * first series as a histogram followed by two legend rows. It saves parameters 24 and 25 as a
 * record: one count byte, then one short per parameter.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

class BigOrderRatioIndicator extends SeriesRenderer {
    BigOrderRatioIndicator(ChartScreen screen) {
        super(screen);
        this.hasValue = true;
        this.seriesCount = 3;
        this.title = "大单比率";
        this.labels[0] = new StringBuffer().append("(").append(ChartUtils.params[23]).append(")=").
                toString();
        this.labels[1] = new StringBuffer().append("(").append(ChartUtils.params[24]).append(")=").
                toString();
        this.labels[2] = new StringBuffer().append("(").append(ChartUtils.params[25]).append(")=").
                toString();
    }

    final int getLabelCount() {
        return 5;
    }

    final void writeState(DataOutputStream stream) {
        try {
            // The leading byte counts the shorts that follow; each parameter is cast to 16 bits
            // and write errors are ignored.
            stream.writeByte(2);
            stream.writeShort((short) ChartUtils.params[24]);
            stream.writeShort(
                    (short) ChartUtils.params[25]);
        } catch (Exception ignored) {
        }
    }

    final void drawFirstRow(Graphics g, int titleLength, int y, int lineHeight) {
        this.drawHistogram(g, 0, y, lineHeight, ChartUtils.gridColor,
                ChartUtils.axisColor, ChartUtils.whiteColor2);
    }

    void drawSeries(Graphics g, int start, int end) {
        // start and end are passed on as the row position and height arguments of drawFirstRow and
        // drawLegend.
        this.drawFirstRow(g, 0, start, end);
        this.drawLegend(g, 1, start, end, ChartUtils.chartColors[1]);
        this.drawLegend(g, 2, start, end, ChartUtils.chartColors[2]);
    }

    void drawLegend(Graphics g, int x, int y, int recordIndex, short type) {
        // Ignores x and always asks drawLegendRow for row 2 with the whole color table.
        this.drawLegendRow(g, 2, y, recordIndex, type, ChartUtils.chartColors);
    }
}
