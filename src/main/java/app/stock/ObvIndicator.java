/*
 * Sets up a single-series OBV renderer that draws one white line and one white legend row, and
 * saves no parameters.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

class ObvIndicator extends SeriesRenderer {
   ObvIndicator(ChartScreen chart) {
      super(chart);
      this.hasValue = true;
      this.seriesCount = 1;
      this.title = "OBV";
      this.labels[0] = "OBV=";
   }

   int getLabelCount() {
      return 1;
   }

   void writeState(DataOutputStream out) {
      try {
         out.writeByte(0);
      } catch (Exception e) {
      }

   }

   void drawSeries(Graphics g, int pane, int startIndex) {
      // 16777215 is 0xFFFFFF, white, and series 0 is the only series.
      this.drawLineSeries(g, 0, pane, startIndex, 16777215);
   }

   void drawLegend(Graphics g, int x, int y, int recordIndex, short type) {
      // The x argument is not used, so the legend row always starts at x 2.
      this.drawLegendRow(g, 2, y, recordIndex, type, new int[]{16777215});
   }
}
