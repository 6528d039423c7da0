/*
 * Configures a two-series ROC indicator with a moving-average label on top of the DMA renderer,
 * and saves parameters 45 and 46 after a count byte of 2, ignoring write errors.
 */
package app.stock;

import java.io.DataOutputStream;

final class RocIndicator extends DmaIndicator {
    RocIndicator(ChartScreen screen) {
        super(screen);
        this.hasValue = true;
        this.seriesCount = 2;
        this.title = "ROC";
        this.labels[0] = "ROC=";
        this.labels[1] = "ROCMA=";
    }

    final int getLabelCount() {
        return 5;
    }

    final void writeState(DataOutputStream stream) {
        try {
            stream.writeByte(2);
            stream.writeShort((short) ChartUtils.params[45]);
            stream.writeShort((short) ChartUtils.params[46]);
        } catch (Exception ignored) {
        }
    }
}
