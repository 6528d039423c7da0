/*
 * Callbacks for the outcome of editing a NumericInputField: an accepted value or a cancelled edit.
 */
package unnamed;

public interface TextEditListener {
	void onValueChanged(NumericInputField setting, String newText, boolean isEmpty);
	void onEditCancelled(NumericInputField setting);
}
