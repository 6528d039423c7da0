/*
 * Sets up a one-series indicator titled "WR " whose label comes from Strings.params[15].
 * writeState emits byte 1 to match the single short that follows it. updateRange fixes the bounds
 * without scanning the records.
 */
package app.stock;

import java.io.DataOutputStream;

// 威廉指数
final class HeartbeatRequest extends SeriesRenderer {
	HeartbeatRequest(ChartScreen screen) {
		super(screen);
		seriesCount = 1;
		title = "WR ";
		labels[0] = new StringBuffer()
				.append(String.valueOf(Strings.params[15])).append('=')
				.toString();
	}

	final int getLabelCount() {
		return 3;
	}

	final void writeState(DataOutputStream stream) {
		try {
			stream.writeByte(1);
			stream.writeShort((short) Strings.params[15]);
		} catch (Exception e) {
		}
	}

	final void updateRange(int start, int end) {
		hasValue = true;
		maxValue = 0;
		minValue = 100000;
	}
}
