/*
 * Reply-only packet (command 904) whose body writes nothing; reading takes an entry count, then
 * that many CRLF-terminated UTF-8 lines.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class EntryListPacket extends Packet {
	public int count;
	public Vector entries;
	
	public EntryListPacket() {
		super();
		this.command = 904;
		this.setResponseExpected(true);
	}
	
	public final void writeBody(DataOutputStream out) {}
	
	public final void readBody(DataInputStream in) throws IOException {
		this.count = in.readInt();
		
		// The text is every available byte but the last 16. Each counted line needs a CRLF and
		// three '|', or indexOf gives -1 and substring throws.
		byte[] data = StreamUtils.readBytes(in, in.available() - 16);
		String str = new String(data, "UTF-8");
		
		this.entries = new Vector();
		
		// each line holds pipe-separated fields; the third is cut at its first ':'
		for (int i = 0; i < this.count; i++) {
			int newlinePos = str.indexOf("\r\n");
			String entry = str.substring(0, newlinePos);
			
			int pipe1 = entry.indexOf("|");
			String field1 = entry.substring(0, pipe1);
			entry = entry.substring(pipe1 + 1);
			
			int pipe2 = entry.indexOf("|");
			String field2 = entry.substring(0, pipe2);
			entry = entry.substring(pipe2 + 1);
			
			int pipe3 = entry.indexOf("|");
			String field3 = entry.substring(0, pipe3);
			
			Vector parts = TextUtil.split(field3, ':');
			String name = (String) parts.elementAt(0);
			
			// Each stored string ends with '|', and any fields after the third are dropped.
			this.entries.addElement(new StringBuffer(String.valueOf(field1))
					.append("|").append(field2).append("|").append(name).append("|")
					.toString());
			
			str = str.substring(newlinePos + 2);
		}
	}
}
