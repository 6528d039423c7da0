package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextPacket extends Packet {
	public String text;
	/** the cancel was refused; the gateway's error flag (Packet.hasError) stays clear, so the form gets the reply */
	public boolean hasError;
	
	public TextPacket() {
		this.command = 206;
		// A reply is expected; readBody sets hasError from its result code.
		setNeedsResponse(true);
	}

	public final void writeBody( DataOutputStream dataOutputStream ) throws IOException {
		// Always writes a 10-byte field, padded with byte 32 (ASCII space).
		StreamUtils.writeFixedString( dataOutputStream, padString( this.text, 10, (byte) 32, 2 ), 10 );
	}

	public final void readBody( DataInputStream dataInputStream ) {
		// a cancel's reply is read whatever its result code (Packet.parseResponse); a refused one is this packet's error
		hasError = resultCode != 0;
	}
}
