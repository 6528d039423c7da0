/*
 * Indicator titled 超级资金 with three labelled series. The first row is drawn by drawFirstRow, and
 * the second and third as legend rows coloured with selectColors[1] and selectColors[2].
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

class SuperCapitalScreen extends BigOrderRatioIndicator {

    SuperCapitalScreen(ChartScreen chart) {
        super(chart);
        title = "超级资金";
        labels[0] = "=";
        labels[1] = "累=";
        labels[2] = "均=";
    }

    void drawSeries(Graphics g, int padLeft, int areaWidth) {
        drawFirstRow(g, 0, padLeft, areaWidth);
        drawLegend(g, 1, padLeft, areaWidth, ChartUtils.selectColors[1]);
        drawLegend(g, 2, padLeft, areaWidth, ChartUtils.selectColors[2]);
    }

    final void drawLegend(Graphics g, int x, int y, int recordIndex, short type) {
        drawLegendRow(g, 2, y, recordIndex, type, ChartUtils.selectColors);
    }
}
