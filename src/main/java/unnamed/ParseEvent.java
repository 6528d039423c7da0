/*
 * Base parse event holding a type code, a text and an index that starts at -1.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {
	int type;
	private String text;
	int index = -1;
	
	public ParseEvent(int type, String text) {
		this.type = type;
		this.text = text;
	}
	
	public final int size() {
		Vector children;
		// A null child list counts as zero, but on this class getChildren throws, so size works
		// only where getChildren is overridden.
		if ((children = this.getChildren()) == null) {
			return 0;
		}
		
		return children.size();
	}
	
	public Vector getChildren() {
		throw new RuntimeException("Method not supported for the given event type!");
	}
	
	public String getValue() {
		return null;
	}
	
	public final String getText() {
		return this.text;
	}
	
	public String toString() {
		return new StringBuffer()
				.append("ParseEvent type=").append(this.type)
				.append(" text='").append(this.text).append("'")
				.toString();
	}
}
