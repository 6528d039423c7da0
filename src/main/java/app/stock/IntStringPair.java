/*
 * Mutable holder pairing an int with a string; both fields are public.
 */
package app.stock;

final public class IntStringPair {
	public int number;
	public String text;

	public IntStringPair(int number, String text) {
		this.number = number;
		this.text = text;
	}
}
