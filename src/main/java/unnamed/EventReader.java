/*
 * Pull-style event source: next consumes the current event, while peek shows it without consuming
 * it.
 */
package unnamed;

import java.io.IOException;

public abstract class EventReader {
	protected boolean active = true;
	
	public abstract ParseEvent next() throws IOException;
	
	public final void skipEvents() throws IOException {
		int type;
		while (true) {
			// Skips events of types 1, 2, 32 and 256, stopping at the first other type, which
			// stays unread.
			type = peek().type;
			if (type != 1 && type != 2 
					&& type != 32 && type != 256) {
				return;
			}
			
			this.next();
		}
	}
	
	public abstract ParseEvent peek() throws IOException;
}
