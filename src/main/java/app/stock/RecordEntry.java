/*
 * Plain holder for an entry's title, url, kind and count; the screen argument is not kept.
 */
package app.stock;

final class RecordEntry {
	public String title;
	public String url;
	public int kind;
	public int count;

	public RecordEntry(PointsScreen screen, String title, int kind, String url,
			int count) {
		this.title = title;
		this.kind = kind;
		this.url = url;
		this.count = count;
	}
}
