/*
 * An unchecked exception with an optional message and nothing more.
 */
package unnamed;

public final class Label extends RuntimeException {
	public Label() {
	}

	public Label(String text) {
		super(text);
	}
}
