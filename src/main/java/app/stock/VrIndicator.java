/*
 * Configures a single-series VR indicator labeled with the numeric value of parameter 18 followed
 * by '=', and saves that parameter after a count byte of 1, ignoring write errors.
 */
package app.stock;

import java.io.DataOutputStream;

final class VrIndicator extends SeriesRenderer {
    VrIndicator(ChartScreen screen) {
        super(screen);
        this.seriesCount = 1;
        this.title = "VR ";
        this.labels[0] =
                new StringBuffer().append(String.valueOf(ChartUtils.params[18])).append('=').toString();
    }

    final int getLabelCount() {
        return 3;
    }

    final void writeState(DataOutputStream stream) {
        try {
            stream.writeByte(1);
            stream.writeShort((short) ChartUtils.params[18]);
        } catch (Exception ignored) {
        }
    }
}
