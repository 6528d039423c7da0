package app.stock;

/**
 * One row of a quote list: a QuoteSnapshot under the name the list screen uses.
 */
final class StockQuote extends QuoteSnapshot {
}
