/*
 * Wraps a byte array in a DataInputStream so callers can read big-endian ints, shorts and UTF
 * strings in order and then close it. After a successful close, each read method throws
 * NullPointerException and available reports 0.
 */
package app.stock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class DataReader {
	private DataInputStream stream = null;

	public final void close() {
		try {
			if (this.stream != null) {
				this.stream.close();
			}
			this.stream = null;
		} catch (Exception e) {
		}
	}

	public DataReader(String res, byte[] resBytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(resBytes);
		this.stream = null;
		this.stream = new DataInputStream(bis);
	}

	public final int readInt() throws IOException {
		if (stream == null)
			throw new NullPointerException("readInt error.");

		return this.stream.readInt();
	}

	public final short readShort() throws IOException {
		if (stream == null)
			throw new NullPointerException("readShort error.");

		return this.stream.readShort();
	}

	public final String readString() throws IOException {
		if (stream == null)
			throw new NullPointerException("readString error.");

		// readUTF expects a two-byte length prefix followed by modified UTF-8 bytes, the layout
		// DataOutputStream.writeUTF and ByteDataWriter.writeUtf are expected to produce.
		return this.stream.readUTF();
	}

	public final int available() {
		if (stream != null) {
			try {
				return this.stream.available();
			} catch (IOException e) {
				return 0;
			}
		}

		return 0;
	}
}
