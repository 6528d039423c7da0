package app.stock;

import java.io.DataOutputStream;

// 按部就班: the line and its 5 and 10 record averages; no parameters
final class AbjbOptionItem extends SeriesRenderer {
    AbjbOptionItem(ChartScreen chart) {
        super(chart);
        this.hasValue = true;
        this.seriesCount = 3;
        this.title = "ABJB";
        this.labels[0] = "ABJB=";
        this.labels[1] = "MA5=";
        this.labels[2] = "MA10=";
    }

    final int getLabelCount() {
        return 1;
    }

    final void writeState(DataOutputStream out) {
        try {
            out.writeByte(0);
        } catch (Exception e) {
        }
    }
}
