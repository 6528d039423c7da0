/*
 * A packet that sends three padded eight-character fields and a type byte, and reads back a status
 * and a '|'-separated text table. writeBody formats the fields with formatField before writing
 * them at a fixed width. readBody skips a run of numeric header fields and a line, then stores the
 * next line as header and each later CRLF-ended line as a row.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ServerReply extends Packet {

	private String suffix = "";
	public String code = "";
	public String title = "";

	private byte typeChar = 49;
	private short status;
	public Vector header;
	public Vector rows;

	public ServerReply() {
		this.command = 307;
		setChecked(true);
	}

	public final void writeBody(DataOutputStream stream) throws IOException {
		StreamUtils.writeFixedString(stream, formatField(this.code, 8, (byte) 48,
				3), 8);
		StreamUtils.writeFixedString(stream, formatField(this.title, 8,
				(byte) 48, 3), 8);
		StreamUtils.writeFixedString(stream, formatField(this.suffix, 8,
				(byte) 32, 2), 8);
		stream.writeByte(this.typeChar);
	}

	public final void readBody(DataInputStream stream) throws IOException {
		// Status is a three-character decimal. Only 0 leads to parsing, so on a fresh object
		// header and rows stay null for any other status.
		this.status = Short.parseShort(StreamUtils.readString(stream, 3, false));
		if (this.status == 0) {
			int length;
			// The length is a four-character decimal byte count. Like parseShort above, non-digit
			// text throws NumberFormatException, which reaches the caller.
			if ((length = Integer.parseInt(StreamUtils.readString(stream, 4,
					false))) > 0) {
				byte[] bytes = StreamUtils.readBytes(stream, length);
				String text;
				if ((text = new String(bytes, "UTF-8")).length() > 0) {
					// Leading '|'-separated numeric fields are parsed and skipped
					int index;
					if ((index = text.indexOf('|')) < 0) {
						return;
					}
					Integer.parseInt(text.substring(0, index));
					text = text.substring(index + 1);
					if ((index = text.indexOf('|')) < 0) {
						return;
					}
					Integer.parseInt(text.substring(0, index));
					text = text.substring(index + 1);
					if ((index = text.indexOf('|')) < 0) {
						return;
					}
					Integer.parseInt(text.substring(0, index));
					text = text.substring(index + 1);

					if ((index = text.indexOf('|')) < 0) {
						return;
					}
					Integer.parseInt(text.substring(0, index));
					text = text.substring(index + 1);
					if ((index = text.indexOf('|')) < 0) {
						return;
					}
					Integer.parseInt(text.substring(0, index));
					text = text.substring(index + 1);

					// Two more numeric fields follow only when the text does not go on with a
					// carriage return; an empty remainder makes charAt throw.
					if (text.charAt(0) != '\r') {
						if ((index = text.indexOf('|')) < 0) {
							return;
						}
						Integer.parseInt(text.substring(0, index));
						text = text.substring(index + 1);
						if ((index = text.indexOf('|')) < 0) {
							return;
						}
						Integer.parseInt(text.substring(0, index));
						text = text.substring(index + 1);
					}

					// The rest of the current line, up to its CRLF, is skipped.
					if ((index = text.indexOf("\r\n")) < 0) {
						return;
					}
					text = text.substring(index + 2);

					if ((index = text.indexOf("\r\n")) < 0) {
						return;
					}

					this.header = TextUtil.split(text.substring(0, index), '|');
					text = text.substring(index + 2);

					// Only lines that end in CRLF become rows, so text after the last CRLF is
					// dropped; for example, "a|b\r\nc" gives one row.
					this.rows = new Vector();
					while ((index = text.indexOf("\r\n")) >= 0) {
						Vector row;
						if ((row = TextUtil.split(text.substring(0, index),
								'|')) != null) {
							this.rows.addElement(row);
						}
						text = text.substring(index + 2);
					}
				}
			}
		}
	}
}
