/*
 * Sets up the DMA indicator as two legend series, DDD and AMA, drawn in white and yellow, and
 * serializes its three period settings from Strings.params[32..34] after a count byte.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

class DmaIndicator extends SeriesRenderer {
	DmaIndicator(ChartScreen chart) {
		super(chart);
		this.hasValue = true;
		this.seriesCount = 2;
		this.title = "DMA";
		this.labels[0] = "DDD";
		this.labels[1] = "AMA";
	}

	int getLabelCount() {
		return 7;
	}

	void writeState(DataOutputStream out) {
		try {
			out.writeByte(3);
			out.writeShort((short) Strings.params[32]);
			out.writeShort((short) Strings.params[33]);
			out.writeShort((short) Strings.params[34]);
		} catch (Exception e) {
			;
		}

	}

	final void drawSeries(Graphics g, int x, int y) {
		// Indexed by series number, so it needs at least seriesCount entries.
		int[] colors = new int[] { 16777215, 16776960 };

		int series;
		for (series = 0; series < this.seriesCount; ++series) {
			this.drawLegend(g, series, x, y, colors[series]);
		}

	}

	final void drawLegend(Graphics g, int x, int y, int recordIndex, short type) {
		int[] colors = new int[] { 16777215, 16776960 };
		// The x argument is not used; rows always start at x = 2.
		this.drawLegendRow(g, 2, y, recordIndex, type, colors);
	}
}
