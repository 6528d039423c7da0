package app.stock;

import java.io.DataOutputStream;

// CCI, with the +100 and -100 levels that readFrom puts in the second and third series
final class CciOptionItem extends SeriesRenderer {
    CciOptionItem(ChartScreen chart) {
        super(chart);
        this.hasValue = true;
        this.seriesCount = 3;
        this.title = "CCI";
        this.labels[0] = "CCI=";
        this.labels[1] = "";
        this.labels[2] = "";
    }

    final int getLabelCount() {
        return 3;
    }

    final void writeState(DataOutputStream out) {
        try {
            out.writeByte(1);
            out.writeShort((short) ChartUtils.params[44]);
        } catch (Exception e) {
        }
    }
}
