/*
 * Sets up a two-series DmaIndicator titled BRAR with AR and BR labels, and saves one stored
 * parameter.
 */
package app.stock;

import java.io.DataOutputStream;

final class BrarIndicator extends DmaIndicator {
   BrarIndicator(ChartScreen chart) {
      super(chart);
      this.hasValue = true;
      this.seriesCount = 2;
      this.title = "BRAR";
      this.labels[0] = "AR";
      this.labels[1] = "BR";
   }

   final int getLabelCount() {
      return 3;
   }

   final void writeState(DataOutputStream out) {
      try {
         out.writeByte(1);
         // A leading byte of 1 matches the single short that follows, taken from parameter slot
         // 37; write failures are ignored.
         out.writeShort((short)ChartUtils.params[37]);
      } catch (Exception e) {
      }

   }
}
