/*
 * Sets up a two-series DmaIndicator titled FSL with SWL and SWS labels; its saved state carries no
 * parameters.
 */
package app.stock;

import java.io.DataOutputStream;

final class FslIndicator extends DmaIndicator {
   FslIndicator(ChartScreen chart) {
      super(chart);
      this.hasValue = true;
      this.seriesCount = 2;
      this.title = "FSL";
      this.labels[0] = "SWL=";
      this.labels[1] = "SWS=";
   }

   final int getLabelCount() {
      return 1;
   }

   final void writeState(DataOutputStream out) {
      try {
         // A zero byte records that no parameter shorts follow; any exception from the stream is
         // swallowed.
         out.writeByte(0);
      } catch (Exception e) {
      }

   }
}
