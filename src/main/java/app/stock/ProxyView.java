/*
 * Wraps the InputField in view, forwarding focus, text and several of its fields, so view must be
 * set before any call. hitTest focuses the field and calls listener on a hit, and unfocuses it
 * otherwise.
 */
package app.stock;

public class ProxyView extends Widget {
	protected InputField view;
	public SelectionCallback listener = null;

	public final void setFocused(boolean value) {
		super.setFocused(value);
		view.setFocused(value);
	}

	public final String getText() {
		return view.getText();
	}

	public final void setText(String value) {
		view.setText(value);
	}

	public final int getValue() {
		return view.capacity;
	}

	public final int getAltValue() {
		return view.length;
	}

	public final void setHint(String text) {
		view.hint = text;
	}

	public final boolean isEnabled() {
		return view.upperCase;
	}

	public final boolean isSelected() {
		return view.secure;
	}

	public static byte getStyle() {
		return InputField.keyboardMode;
	}

	public final boolean isFlagged() {
		return (view.flags & 0X0004) != 0;
	}

	public final void setStyle(byte value) {
		// The shared keyboard mode changes only when the field's 0X0010 flag is set.
		if ((view.flags & 0X0010) != 0)
			InputField.keyboardMode = value;
	}

	public final boolean hitTest(int x, int y) {
		if (bounds.contains(x, y)) {
			setFocused(true);
			listener.onSelected(this);
			return true;
		}
		setFocused(false);
		return false;
	}
}
