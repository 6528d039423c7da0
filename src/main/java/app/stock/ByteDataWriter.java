/*
 * Collects big-endian binary fields in an in-memory byte buffer by writing through a
 * DataOutputStream wrapped around it, and hands the result out with toByteArray. After reset both
 * streams are null, so every write method throws NullPointerException while toByteArray returns an
 * empty array.
 */
package app.stock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteDataWriter {
	public ByteArrayOutputStream buffer = null;
	private DataOutputStream out;

	public final void reset() {
		try {
			// Close failures are ignored; a second reset hits the null fields here, and the catch
			// absorbs the NullPointerException.
			this.buffer.close();
			this.out.close();
		} catch (Exception e) {
			;
		}

		this.buffer = null;
		this.out = null;
	}

	public ByteDataWriter() {
		this.buffer = new ByteArrayOutputStream();
		this.out = null;
		this.out = new DataOutputStream(this.buffer);
	}

	public final byte[] toByteArray() {
		if (this.buffer == null) {
			return new byte[0];
		} else {
			byte[] bytes;
			return (bytes = this.buffer.toByteArray()) == null ? new byte[0] : bytes;
		}
	}

	public final void writeBytes(byte[] bytes) throws IOException {
		if (this.out == null) {
			throw new NullPointerException("{DataWriter} writeBytes error.");
		} else {
			this.out.write(bytes);
		}
	}

	public final void writeInt(int value) throws IOException {
		if (this.out == null) {
			throw new NullPointerException("{DataWriter} writeInt error, Stream is null");
		} else {
			this.out.writeInt(value);
		}
	}

	public final void writeShort(short value) throws IOException {
		if (this.out == null) {
			throw new NullPointerException("{DataWriter} writeInt error, Stream is null");
		} else {
			this.out.writeShort(value);
		}
	}

	public final void writeUtf(String value) throws IOException {
		if (this.out == null) {
			throw new NullPointerException("{DataWriter} writeInt error, Stream is null");
		} else {
			// writeUTF puts a two-byte length first, so text whose modified UTF-8 form exceeds
			// 65535 bytes throws UTFDataFormatException.
			this.out.writeUTF(value);
		}
	}
}
