/*
 * Configures a two-series indicator titled EMV, labelled EMV= and EMVA=. Its state is written as
 * the byte 2 followed by shared params 42 and 43 truncated to shorts, and a write failure simply
 * stops the write.
 */
package app.stock;

import java.io.DataOutputStream;

final class EmvSaveRecord extends DmaIndicator {
    EmvSaveRecord(ChartScreen chart) {
        super(chart);
        hasValue = true;
        seriesCount = 2;
        title = "EMV";
        labels[0] = "EMV=";
        labels[1] = "EMVA=";
    }

    final int getLabelCount() {
        return 5;
    }

    final void writeState(DataOutputStream out) {
        try {
            out.writeByte(2);
            out.writeShort((short)ChartUtils.params[42]);
            out.writeShort((short)ChartUtils.params[43]);
        } catch(Exception e) {
            return;
        }
    }
}
