/*
 * Holds an id and a label; the screen argument is not kept.
 */
package app.stock;

final class Tag {
	int id;
	String label;

	Tag(TimelineScreen screen, int id, String label) {
		this.id = id;
		this.label = label;
	}
}
