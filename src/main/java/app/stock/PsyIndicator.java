/*
 * Configures a single-series PSY indicator on top of the OBV renderer and saves parameter 49 as
 * one count byte and one short, ignoring write errors.
 */
package app.stock;

import java.io.DataOutputStream;

final class PsyIndicator extends ObvIndicator {
    PsyIndicator(ChartScreen screen) {
        super(screen);
        this.hasValue = true;
        this.seriesCount = 1;
        this.title = "PSY";
        this.labels[0] = "PSY=";
    }

    final int getLabelCount() {
        return 3;
    }

    final void writeState(DataOutputStream stream) {
        try {
            stream.writeByte(1);
            stream.writeShort((short) ChartUtils.params[49]);
        } catch (Exception ignored) {
        }
    }
}
