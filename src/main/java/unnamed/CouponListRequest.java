/*
 * Sends command 600 without the common body fields, carrying the session id in 15 characters and a
 * 4-character code. The reply is read as a short count followed by text split on '|'.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class CouponListRequest extends Packet {
	public int 		  count;
	public Vector    items;

	public CouponListRequest() {
		this.command = 600;
		this.setBodyEnabled(false);
	}

	public final void writeBody(final DataOutputStream stream) throws IOException {
		StreamUtils.writeFixedString(stream, StockDatabase.getInstance().sessionId, 15); //session ID
		StreamUtils.writeFixedString(stream, "0002", 4);
	}

	public final void readBody(final DataInputStream stream) throws IOException {
		count = stream.readShort();
		// Takes every available byte except the final 16 and decodes them as UTF-8 text.
		int cnt = stream.available() - 8 - 8;
		final byte[] data = StreamUtils.readBytes(stream, cnt);
		String s = new String(data, "UTF-8");
		items = new Vector();
		items = TextUtil.split(s, '|');
	}
}
