/*
 * A packet with command 205 that sends one trade instruction and reads back a short reply.
 * writeBody writes the opType byte, then the account, the encoded code and the quantity, as
 * fixed-width fields of 8, 9 and 10. readBody takes exactly 10 bytes and stores them as UTF-8 text
 * in reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 交易请求包
 */
public final class TradeRequest extends Packet {

    /**
     * 交易类型
     */
    public byte opType;

    /**
     * 客户号
     */
    public String account;

    /**
     * 证券代码
     */
    public String code;

    /**
     * 委托数量
     */
    public String quantity;

    /**
     * 服务器应答
     */
    public String reply;

    public TradeRequest() {
        this.command = 205;
        this.setFlag(true);
    }

    public void writeBody(DataOutputStream out) throws IOException {
        out.writeByte(opType);
        // The account is padded with spaces and the quantity with '0', so each field fills its
        // fixed width.
        StreamUtils.writeFixedString(out, Packet.padString(account, 8, (byte) ' ', 2), 8);
        StreamUtils.writeFixedString(out, Packet.encode(code), 9);
        StreamUtils.writeFixedString(out, Packet.padString(quantity, 10, (byte) '0', 3), 10);
    }

    public void readBody(DataInputStream in) throws UnsupportedEncodingException {
        String num = "";
        // The reply is always read as exactly 10 bytes, whatever their content.
        byte[] array = StreamUtils.readBytes(in, 10);
        num = new String(array, "UTF-8");
        reply = num;
    }
}
