/*
 * Packet with command 309 and its flag set: writeBody sends the account code padded with byte 32
 * (space) into 8 bytes and the encoded account name into 9 bytes, and readBody trims a
 * 10-character reply into replyText.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AccountQueryPacket extends Packet {
    public String accountCode;
    public String accountName;
    public String replyText;

    public AccountQueryPacket() {
        this.command = 309;
        setFlag(true);
    }

    public final void writeBody(DataOutputStream dataOutputStream) throws IOException {
        StreamUtils.writeFixedString(dataOutputStream, Packet.padField(this.accountCode, 8, (byte) 32, 2), 8);
        StreamUtils.writeFixedString(dataOutputStream, Packet.encodeField(this.accountName), 9);
    }

    public final void readBody(DataInputStream dataInputStream) throws IOException {
        this.replyText = Packet.trimField(StreamUtils.readString(dataInputStream, 10, false));
    }
}
