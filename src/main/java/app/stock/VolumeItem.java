/*
 * Draws the volume chart: bars for series 0 with two more series drawn as legends, labelled from
 * Strings.params[3] and [4], which writeState saves with a leading byte 2 and then the two values
 * as shorts.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

class VolumeItem extends SeriesRenderer
{

	VolumeItem(ChartScreen chart)
	{
		super(chart);
		seriesCount = 3;
		title = "VOL";
		labels[0] = "VOL=";
		for (int i = 0; i < 2; i++)
			labels[i + 1] = String.valueOf(Strings.params[i + 3]) + '=';

	}

	final int getLabelCount()
	{
		return 5;
	}

	final void writeState(DataOutputStream stream)
	{
		try
		{
			// Any write error is swallowed, so a failed save leaves the stream part written.
			stream.writeByte(2);
			for (int i = 0; i < 2; i++)
				stream.writeShort((short)Strings.params[i + 3]);
		}
		catch(Exception ignored) { }
	}

	final void updateRange(int start, int i)
	{
		super.updateRange(start, i);
	    // The lower bound is forced to 0 so bars rise from a zero baseline.
	    this.minValue = 0;
	}

	final void drawSeries(Graphics g, int left, int right)
	{
		drawLegend(g, 1, left, right, Strings.chartColors[1]);
		drawLegend(g, 2, left, right, Strings.chartColors[2]);
		drawBars(g, 0, left, right);
	}
}
