package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class DateQueryPacket extends Packet {
	public String code;
	public String name;
	public byte flag;
	private short status;
	public int level;
	public int[] values;
	public Vector headers;
	public Vector rows;

	public DateQueryPacket() {
		this.values = new int[4];

		this.command = 305;
		this.enable(true);
		
	}

	public final void writeBody(DataOutputStream out) throws IOException {
		StreamUtils.writeFixedString(out, Packet.padField((String)null, 8, (byte)32, 2), 8);
		StreamUtils.writeFixedString(out, Packet.padField((String)null, 10, (byte)32, 2), 10);
		StreamUtils.writeFixedString(out, Packet.padField(this.code, 8, (byte)48, 3), 8);
		StreamUtils.writeFixedString(out, Packet.padField(this.name, 8, (byte)48, 3), 8);
		out.writeByte(this.flag);
		
	}

	public final void readBody(DataInputStream dataIn) throws IOException {
		this.status = Short.parseShort(StreamUtils.readString(dataIn, 3, false));
		if(this.status == 0) {
			int length = Integer.parseInt(StreamUtils.readString(dataIn, 4, false));
			if(length <= 0) {
				return;
			}

			byte[] rawData = StreamUtils.readBytes(dataIn, length);
			String content = new String(rawData, "UTF-8");
			if(content.length() > 0) {
				// the two leading fields are only validated, their values are not kept
				int fieldEnd = content.indexOf(124);
				String fieldData = content.substring(0, fieldEnd);
				Integer.parseInt(fieldData);
				if(fieldEnd < 0) {
					return;
				}

				content = content.substring(fieldEnd + 1);
				fieldEnd = content.indexOf(124);
				fieldData = content.substring(0, fieldEnd);
				Integer.parseInt(fieldData);
				if(fieldEnd < 0) {
					return;
				}

				content = content.substring(fieldEnd + 1);

				for(int index = 0; index < 4; ++index) {
					fieldEnd = content.indexOf(124);
					if(fieldEnd < 0) {
						return;
					}

					fieldData = content.substring(0, fieldEnd);
					this.values[index] = Integer.parseInt(fieldData);
					content = content.substring(fieldEnd + 1);
				}

				if(content.charAt(0) == 13) {
					this.level = -1;
				} else {
					fieldEnd = content.indexOf(124);
					if(fieldEnd < 0) {
						return;
					}

					fieldData = content.substring(0, fieldEnd);
					this.level = Integer.parseInt(fieldData);
					content = content.substring(fieldEnd + 1);
					if(content.charAt(0) != 13) {
						fieldEnd = content.indexOf(124);
						if(fieldEnd < 0) {
							return;
						}

						fieldData = content.substring(0, fieldEnd);
						Integer.parseInt(fieldData);
						content = content.substring(fieldEnd + 1);
					}
				}

				fieldEnd = content.indexOf("\r\n");
				if(fieldEnd < 0) {
					return;
				}

				content = content.substring(fieldEnd + 2);
				fieldEnd = content.indexOf("\r\n");
				if(fieldEnd < 0) {
					return;
				}

				fieldData = content.substring(0, fieldEnd);
				this.headers = TextUtil.split(fieldData, '|');
				content = content.substring(fieldEnd + 2);

				this.rows = new Vector();
				while((fieldEnd = content.indexOf("\r\n")) >= 0) {
					fieldData = content.substring(0, fieldEnd);
					Vector rowFields = TextUtil.split(fieldData, '|');
					this.rows.addElement(rowFields);
					content = content.substring(fieldEnd + 2);

				}
			}
		}
	}
}
