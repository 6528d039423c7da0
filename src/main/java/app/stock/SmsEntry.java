/*
 * Plain holder for a type code, text, count and detail string.
 */
package app.stock;

final class SmsEntry {
	public short type;
	public String text;
	public int count;
	public String detail;

	SmsEntry(PointsScreen screen) {
		super();
	}
}
