/*
 * Sets up a two-series indicator titled MTM with MTM and MTMMA labels. writeState emits byte 2 to
 * match the two shorts that follow, taken from Strings.params[47] and [48].
 */
package app.stock;

import java.io.DataOutputStream;

// MTM指标  动量指标
final class SubscribeRequest extends DmaIndicator {
	SubscribeRequest(ChartScreen screen) {
		super(screen);
		hasValue = true;
		seriesCount = 2;
		title = "MTM";
		labels[0] = "MTM=";
		labels[1] = "MTMMA=";
	}

	final int getLabelCount() {
		return 5;
	}

	final void writeState(DataOutputStream stream) {
		try {
			stream.writeByte(2);
			stream.writeShort((short) Strings.params[47]);
			stream.writeShort((short) Strings.params[48]);
		} catch (Exception e) {
		}
	}
}
