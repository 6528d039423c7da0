package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SignRequest extends Packet {
	public byte[] payload;

	public SignRequest() {
		this.command = 108;
		setBodyEnabled(true);
	}

	public final void writeBody(final DataOutputStream dos) throws IOException {
		payload = new byte[] {
			(byte)0, (byte)0, (byte)0, (byte)0, (byte)11, (byte)49, (byte)0, (byte)0, (byte)0, (byte)72,
		};
		dos.write(payload, 0, payload.length);
	}
	
	public final void readBody(final DataInputStream dis) {
	}
}
