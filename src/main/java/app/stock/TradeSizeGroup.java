/*
 * Draws four line series and their legend row, coloring series i with entry i of
 * Strings.downGradientColors, and saves its state as a single zero byte with write failures
 * ignored.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

final class TradeSizeGroup extends SeriesRenderer {
   TradeSizeGroup(ChartScreen chart) {
      super(chart);
      this.hasValue = true;
      this.seriesCount = 4;
      this.title = "博弈";
      this.labels[0] = "超";
      this.labels[1] = "大";
      this.labels[2] = "中";
      this.labels[3] = "散";
   }

   final int getLabelCount() {
      return 1;
   }

   final void writeState(DataOutputStream stream) {
      try {
         stream.writeByte(0);
      } catch (Exception e) {
         ;
      }
   }

   final void drawSeries(Graphics graphics, int start, int end) {
      for(int series = 0; series < this.seriesCount; ++series) {
         this.drawLineSeries(graphics, series, start, end, Strings.downGradientColors[series]);
      }

   }

   final void drawLegend(Graphics graphics, int x, int y, int recordIndex, short type) {
      // The x argument is ignored; the legend row always starts at x 2 and uses the same color
      // array as the lines.
      this.drawLegendRow(graphics, 2, y, recordIndex, type, Strings.downGradientColors);
   }
}
