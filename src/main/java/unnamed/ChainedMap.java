/*
 * A singly linked chain of key/value bindings, where each node points to its parent and lookups
 * walk toward the root.
 */
package unnamed;

public final class ChainedMap {
	private ChainedMap parent;
	private String key;
	private String value;

	public static final ChainedMap EMPTY = new ChainedMap(null, "", "");
	
	public ChainedMap(ChainedMap parent, String key, String value) {
		this.parent = parent;
		this.key = key;
		this.value = value;
	}

	public final String lookup(String key) {
		ChainedMap current = this;
		while (true) {
			// The nearest match wins, so a node hides the same key further up the chain; a null
			// key throws here.
			if (key.equals(current.key)) {
				return current.value;
			}
			if ((current = current.parent) == null) {
				return null;
			}
		}
	}
}
