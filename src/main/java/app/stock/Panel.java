/*
 * Adds the retail-fund series panel to a ChartScreen. The inherited chart screen is given its
 * title and three series labels. drawSeries paints the first row and two coloured legend rows,
 * then overlays the chart's expired notice once the chart reports ready.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

//散户资金
final class Panel
        extends SuperCapitalScreen {
    private final ChartScreen chart;

    Panel(ChartScreen paramChartScreen) {
        super(paramChartScreen);
        this.chart = paramChartScreen;
        this.title = "散户资金";
        this.labels[0] = "";
        this.labels[1] = "累";
        this.labels[2] = "均";
    }

    final void drawSeries(Graphics paramGraphics, int paramInt1, int paramInt2) {
        drawFirstRow(paramGraphics, 0, paramInt1, paramInt2);
        drawLegend(paramGraphics, 1, paramInt1, paramInt2, ChartUtils.buttonColors[1]);
        drawLegend(paramGraphics, 2, paramInt1, paramInt2, ChartUtils.buttonColors[2]);
        // The notice is painted last so it sits above the legend rows.
        if (this.chart.ready) {
            this.chart.drawExpiredNotice(paramGraphics, paramInt1, paramInt2);
        }
    }
}
