/*
 * Sets up a three-series K, D, J renderer with a fixed vertical scale, and saves three stored
 * parameters.
 */
package app.stock;

import java.io.DataOutputStream;

final class KdjIndicator extends SeriesRenderer {
   KdjIndicator(ChartScreen chart) {
      super(chart);
      this.seriesCount = 3;
      this.title = "KDJ";
      this.labels[0] = "K=";
      this.labels[1] = "D=";
      this.labels[2] = "J=";
   }

   final void writeState(DataOutputStream out) {
      try {
         out.writeByte(3);

         for(int i = 0; i < 3; ++i) {
            // Slots 9, 10 and 11 are written, which matches the KDJ entry in ParamSettingsScreen
            // (offset 9, count 3).
            out.writeShort((short)ChartUtils.params[i + 9]);
         }
      } catch (Exception e) {
      }

   }

   final void updateRange(int start, int end) {
      this.hasValue = true;
      // start and end are ignored, so the scale stays at 0 to 100000 whatever the data holds.
      this.maxValue = 100000L;
      this.minValue = 0L;
   }
}
