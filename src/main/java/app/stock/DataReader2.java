/*
 * Gives chart code access to the owning ChartScreen's data: record stamps by index and slot,
 * column x positions from its level table, and value-to-y conversion.
 */
package app.stock;

final class DataReader2 extends VolumeItem {

	private final ChartScreen owner;

	DataReader2(ChartScreen screen) {
		super(screen);
		this.owner = screen;
	}

	final long getValue(int index, int slot) {
		return ((ListState) ChartScreen.getRecords(owner)
				.elementAt(index)).stamps[slot];
	}

	final int getColumnX(int column) {
		return ChartScreen.getNeutralLevels(owner)[column];
	}

	final int toY(long value) {
		return owner.valueToY(value);
	}
}
