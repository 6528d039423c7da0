/*
 * Sets up the MACD indicator with three series (DIF, DEA, MACD); writeState sends a count of 3 and
 * then Strings.params[6..8], and drawSeries draws the first two as legends in Strings.chartColors
 * and the third with drawSignLines.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

final class MacdIndicator extends SeriesRenderer {
	MacdIndicator(ChartScreen chart) {
		super(chart);
		this.seriesCount = 3;
		this.title = "MACD";
		this.labels[0] = "DIF=";
		this.labels[1] = "DEA=";
		this.labels[2] = "MACD=";
	}

	final void writeState(DataOutputStream out) {
		try {
			out.writeByte(3);

			for (int i = 0; i < 3; ++i) {
				out.writeShort((short) Strings.params[i + 6]);
			}
		} catch (Exception e) {
			;
		}

	}

	final void drawSeries(Graphics g, int x, int y) {
		this.drawLegend(g, 0, x, y, Strings.chartColors[0]);
		this.drawLegend(g, 1, x, y, Strings.chartColors[1]);
		this.drawSignLines(g, 2, x, y);
	}
}
