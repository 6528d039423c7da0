package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextPacket extends Packet {
	public String text;
	
	public TextPacket() {
		this.command = 206;
		setNeedsResponse(true);
	}

	public final void writeBody( DataOutputStream dataOutputStream ) throws IOException {
		StreamUtils.writeFixedString( dataOutputStream, padString( this.text, 10, (byte) 32, 2 ), 10 );
	}

	public final void readBody( DataInputStream dataInputStream ) {
	}
}
