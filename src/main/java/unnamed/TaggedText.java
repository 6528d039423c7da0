/*
 * Text paired with an integer code; the no-argument form starts with empty text and code 0.
 */
package unnamed;

public final class TaggedText {
	public int code = 0;
	public String text = null;
	
	public TaggedText() {
		this.text = new String();
	}
	
	public TaggedText(String text, int code) {
		this.text = text;
		this.code = code;
	}
}
