/*
 * Holds one quote's prices, volume, turnover, timestamp and a four-slot history; equality compares
 * only the id.
 */
package app.stock;

final class QuoteRecord {
	short id;
	int openPrice;
	int closePrice;
	long volume;
	int turnover;
	long timestamp;
	long[] history;

	QuoteRecord(TrendChart chart) {
		super();
		this.history = new long[4];
	}

	public final boolean equals(Object other) {
		if(this == other) {
			return true;
		}

		if((other instanceof QuoteRecord) && this.id == ((QuoteRecord)other).id) {
			return true;
		}

		return false;
	}
}
