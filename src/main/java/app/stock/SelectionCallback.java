/*
 * Callbacks for a ProxyView: a changed text value, or a selection.
 */
package app.stock;

public interface SelectionCallback {
	void onValueChanged(ProxyView view, String value);

	void onSelected(ProxyView view);
}
