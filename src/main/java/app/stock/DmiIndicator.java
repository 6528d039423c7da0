/*
 * Sets up the DMI indicator as four legend series (PDI, MDI, ADX, ADXR), each with its own colour,
 * and serializes its two settings from Strings.params[30] and [31] after a count byte of 2.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

class DmiIndicator extends SeriesRenderer {
	DmiIndicator(ChartScreen chart) {
		super(chart);
		this.hasValue = true;
		this.seriesCount = 4;
		this.title = "DMI";
		this.labels[0] = "PDI";
		this.labels[1] = "MDI";
		this.labels[2] = "ADX";
		this.labels[3] = "ADXR";
	}

	int getLabelCount() {
		return 5;
	}

	void writeState(DataOutputStream out) {
		try {
			out.writeByte(2);
			out.writeShort((short) Strings.params[30]);
			out.writeShort((short) Strings.params[31]);
		} catch (Exception e) {
			;
		}

	}

	final void drawSeries(Graphics g, int x, int y) {
		// One RGB colour per series, in label order; the array must cover seriesCount.
		int[] colors = new int[] { 16777215, 16776960, 16736511, 16736352 };

		int series;
		for (series = 0; series < this.seriesCount; ++series) {
			this.drawLegend(g, series, x, y, colors[series]);
		}

	}

	final void drawLegend(Graphics g, int x, int y, int recordIndex, short type) {
		int[] colors = new int[] { 16777215, 16776960, 16736511, 16736352 };
		// x is ignored here; each row starts at x = 2.
		this.drawLegendRow(g, 2, y, recordIndex, type, colors);
	}
}
