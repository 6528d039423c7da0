/*
 * A packet with command 401 that sends text and reads back a table. writeBody writes the text
 * length as an 8-character field and then the text. readBody reads a tagged length and that many
 * UTF-8 bytes, then parses two integers each ended by '|', skips the rest of that line, splits the
 * next line on '|' into headers, and splits each following CRLF-ended line into a row in rows. If
 * a delimiter is missing, parsing stops silently at that point, leaving headers or rows null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 数据应答包
 */
public final class TableDataPacket extends Packet {

    /**
     * 标题内容
     */
    public Vector headers;

    /**
     * 行内容
     */
    public Vector rows;

    /**
     * 文本内容
     */
    public String text;

    /**
     * 构造函数
     */
    public TableDataPacket() {
        this.command = 401;
        this.setFlag(true);
    }

    public void writeBody(DataOutputStream out) throws IOException {
        int strLen = 0;
        if (this.text == null) {
            strLen = 0;
        } else {
            // The length counts characters, not encoded bytes.
            strLen = this.text.length();
        }
        String strText = this.text;

        // 写字符
        String strTextLen = TextUtil.padLeft(8, strLen);
        StreamUtils.writeFixedString(out, strTextLen, 8);
        StreamUtils.writeFixedString(out, strText, strLen);
    }

    public void readBody(DataInputStream in) throws IOException {
        String strRead = "";
        strRead = ByteReader.readTag(in);

        // A tag that is not numeric throws NumberFormatException; a length of zero or less leaves
        // both vectors null.
        short wLen = Short.parseShort(strRead);

        if (wLen <= 0) {
            return;
        }
        // 读取正文
        String reply = "";
        byte[] array = ByteReader.readBytes(in, wLen);

        reply = new String(array, "UTF-8");

        if (reply.length() <= 0) {
            return;
        }

        int nIdx = reply.indexOf('|');
        if (nIdx < 0) {
            return;
        }
        // The parsed values are discarded; the call only checks that the field is an integer and
        // throws if it is not.
        Integer.parseInt(reply.substring(0, nIdx));

        reply = reply.substring(nIdx + 1);
        nIdx = reply.indexOf('|');
        if (nIdx < 0) {
            return;
        }
        Integer.parseInt(reply.substring(0, nIdx));

        reply = reply.substring(nIdx + 1);
        // Drops the remainder of the first line up to and including its CRLF.
        nIdx = reply.indexOf("\r\n");
        if (nIdx < 0) {
            return;
        }
        reply = reply.substring(nIdx + 2);

        // 正文
        nIdx = reply.indexOf("\r\n");
        if (nIdx < 0) {
            return;
        }

        // 列标题
        this.headers = TextUtil.split(reply.substring(0, nIdx), '|');
        reply = reply.substring(nIdx + 2);

        // 数据
        this.rows = new Vector();

        Vector column; // 列
        nIdx = reply.indexOf("\r\n");
        // Only lines ended by CRLF become rows, so "a|b\r\nc|d\r\n" gives two rows, and text after
        // the last CRLF is dropped.
        while (nIdx >= 0) {
            column = TextUtil.split(reply.substring(0, nIdx), '|');
            if (column != null) {
                this.rows.addElement(column);
            }
            reply = reply.substring(nIdx + 2);
            nIdx = reply.indexOf("\r\n");
        }
    }
}
