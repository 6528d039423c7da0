/*
 * Sets up the TRIX indicator with two series, TRIX and TRMA. writeState emits a count byte, then
 * params[35] and params[36] as shorts, and drops any write exception.
 */
package app.stock;

import java.io.DataOutputStream;

// TRIX 指标
final class TrixOption extends DmaIndicator {
    TrixOption(ChartScreen screen) {
        super(screen);
        hasValue = true;
        seriesCount = 2;
        title = "TRIX";
        labels[0] = "TRIX";
        labels[1] = "TRMA";
    }

    final int getLabelCount() { return 5; }

    final void writeState(DataOutputStream stream) {
        try {
            stream.writeByte(2); // 参数个数
            stream.writeShort((short)Strings.params[35]); // 参数索引 35+0
            stream.writeShort((short)Strings.params[36]); // 参数索引 35+1
        } catch (Exception e) {
        }
    }
}
