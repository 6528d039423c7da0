package app.stock;

import java.io.DataOutputStream;

// BOLL: middle, upper and lower band
final class SarOptionItem extends SeriesRenderer {
    SarOptionItem(ChartScreen chart) {
        super(chart);
        this.hasValue = true;
        this.seriesCount = 3;
        this.title = "BOLL";
        this.labels[0] = "BOLL=";
        this.labels[1] = "UB=";
        this.labels[2] = "LB=";
    }

    final int getLabelCount() {
        return 5;
    }

    final void writeState(DataOutputStream out) {
        try {
            out.writeByte(2);
            out.writeShort((short) ChartUtils.params[53]);
            out.writeShort((short) ChartUtils.params[54]);
        } catch (Exception e) {
        }
    }
}
