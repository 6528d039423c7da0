/*
 * Feeds a five-series MA overlay to SeriesRenderer for a ChartScreen. Its labels come from
 * ChartUtils.params 55–59, its values from each row's ListState.codes, its x positions from the
 * screen's sell levels and its y positions from valueToY.
 */
package app.stock;

import java.io.DataOutputStream;

final class QuoteFields extends SeriesRenderer {
    private final ChartScreen quoteTable;

    QuoteFields(ChartScreen page) {
        super(page);
        this.quoteTable = page;
        this.seriesCount = 5;
        this.title = "MA ";
        this.labels = new String[5];
        int i = 0;
        for (i = 0; i < 5; i++)
			this.labels[i] = String.valueOf(ChartUtils.params[i + 55]) + '=';
    }

    final long getValue(int row, int col) {
        ListState record = (ListState) ChartScreen.getRecords(quoteTable).elementAt(row);
        return record.codes[col];
    }

    final int getColumnX(int index) {
        return ChartScreen.getSellLevels(quoteTable)[index];
    }

    final void writeState(DataOutputStream out) {
        try {
            // Writes the series count and then the same five params as shorts, in the same order
            // as the labels.
            out.writeByte(5);
			for (int i = 0; i < 5; i++)
				out.writeShort((short) ChartUtils.params[i + 55]);
        } catch (Exception e) {
        }
    }

    final int getLabelCount() {
        return 11;
    }

    final int toY(long value) {
        return this.quoteTable.valueToY((int) value);
    }
}
