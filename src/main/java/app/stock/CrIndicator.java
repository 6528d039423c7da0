/*
 * Turns the DMI-derived renderer into a four-series CR indicator with three moving-average labels,
 * and saves parameters 38 to 41 as a count byte followed by shorts.
 */
package app.stock;

import java.io.DataOutputStream;

final class CrIndicator extends DmiIndicator {
    CrIndicator(ChartScreen screen) {
        super(screen);
        hasValue = true;
        seriesCount = 4;
        title = "CR";
        labels[0] = "CR";
        labels[1] = "MA1=";
        labels[2] = "MA2=";
        labels[3] = "MA3=";
    }

    final int getLabelCount() {
        return 9;
    }

    final void writeState(DataOutputStream stream) {
        try {
            // Count byte 4 matches the four shorts written; write errors are ignored.
            stream.writeByte(4);
            stream.writeShort((short) ChartUtils.params[38]);
            stream.writeShort((short) ChartUtils.params[39]);
            stream.writeShort((short) ChartUtils.params[40]);
            stream.writeShort((short) ChartUtils.params[41]);
        } catch (Exception ignored) {
        }
    }
}
