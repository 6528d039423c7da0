/*
 * Builds a request packet (command 402, response expected) whose body carries a length-prefixed
 * name, and parses the reply into a header vector and a vector of row vectors. The reply is UTF-8
 * text whose fields are separated by '|' and whose lines end in CRLF.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ConfigPacket extends Packet {
	public String name;
	public Vector header;
	public Vector rows;
	
	public ConfigPacket() {
		this.command = 402;
		this.setResponseExpected(true);
	}
	
	public final void writeBody(DataOutputStream out) throws IOException {
		int nameLen = (this.name == null) ? 0 : this.name.length();
		String nameStr = this.name;
		
		// The name's length goes into a fixed 8-character field ahead of the name itself; a null
		// name sends length 0 and no text.
		StreamUtils.writeFixedString(out, TextUtil.padLeft(8, nameLen), 8);
		StreamUtils.writeFixedString(out, nameStr, nameLen);
	}
	
	public final void readBody(DataInputStream in) throws IOException {
		// A tag that is not numeric throws NumberFormatException, and a length of zero or less
		// leaves header and rows unset.
		short len = Short.parseShort(ByteReader.readTag(in));
		if (len <= 0) {
			return;
		}
		byte[] data = ByteReader.readBytes(in, len);
		String str = new String(data, "UTF-8");
		
		if (str.length() <= 0) {
			return;
		}
		
		// two numeric fields, a skipped line, the header line, then one row per line
		int sep1 = str.indexOf('|');
		if (sep1 < 0) {
			return;
		}
		// Both leading numbers are parsed only to check them; a non-numeric one throws.
		Integer.parseInt(str.substring(0, sep1));
		str = str.substring(sep1 + 1);
		
		int sep2 = str.indexOf('|');
		if (sep2 < 0) {
			return;
		}
		Integer.parseInt(str.substring(0, sep2));
		str = str.substring(sep2 + 1);
		
		int sep3 = str.indexOf("\r\n");
		if (sep3 < 0) {
			return;
		}
		// Everything up to and including the first CRLF is skipped.
		str = str.substring(sep3 + 2);
		
		int sep4 = str.indexOf("\r\n");
		if (sep4 < 0) {
			return;
		}
		
		this.header = TextUtil.split(str.substring(0, sep4), '|');
		str = str.substring(sep4 + 2);
		
		this.rows = new Vector();
		
		int sep;
		// Only lines that end in CRLF become rows. For example, the tail "1|2\r\n3" adds one row
		// [1,2] and drops "3".
		while ((sep = str.indexOf("\r\n")) >= 0) {
			Vector row = TextUtil.split(str.substring(0, sep), '|');
			if (row != null) {
				this.rows.addElement(row);
			}
			str = str.substring(sep + 2);
		}
	}
}
