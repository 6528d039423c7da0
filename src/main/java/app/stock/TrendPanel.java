/*
 * Draws a four-line LTSH indicator in white, green, yellow and red. writeState sends a count byte
 * of 1 followed by the short 8. The legend uses the same four colours.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

final class TrendPanel
  extends ObvIndicator
{
  TrendPanel(ChartScreen parent)
  {
    super(parent);
    this.hasValue = true;
    this.seriesCount = 4;
    this.title = "LTSH";
    this.labels[0] = "LTSH";
    this.labels[1] = "H";
    this.labels[2] = "HT";
    this.labels[3] = "T";
  }

  final int getLabelCount()
  {
    return 3;
  }

  final void writeState(DataOutputStream out)
  {
    try
    {
      out.writeByte(1);
      out.writeShort(8);
    }
    catch (Exception e) {
    }
  }

  final void drawSeries(Graphics g, int start, int end) {
    int[] colors;
    (colors = new int[4])[0] = 16777215;
    colors[1] = 65280;
    colors[2] = 16776960;
    colors[3] = 16711680;
    for (int i = 0; i < this.seriesCount; i++)
      drawLineSeries(g, i, start, end, colors[i]);
  }

  final void drawLegend(Graphics g, int left, int top, int offset, short mask)
  {
    int[] colors;
    (colors = new int[4])[0] = 16777215;
    colors[1] = 65280;
    colors[2] = 16776960;
    colors[3] = 16711680;

    // The legend row always starts at x = 2; the left argument is not used.
    drawLegendRow(g, 2, top, offset, mask, colors);
  }
}
