/*
 * Reply-only packet for command 302: writeBody sends nothing. readBody parses a 3-digit code; when
 * that code is 0 and a following 4-digit length is positive, it reads that many bytes of UTF-8
 * text holding a line of column names and rows ending in CRLF, split on '|'.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class QueryResultPacket extends Packet {
    public int resultCode;
    /** the reply's 3-digit status (0 = ok); resultCode then counts the rows */
    public int status;
    public Vector columnNames;
    public Vector rows;

    public QueryResultPacket() {
        this.command = 302;
        this.setFlag(true);
    }

    public final void writeBody(DataOutputStream dataOutputStream) {
    }

    public final void readBody(DataInputStream dataInputStream) throws IOException {
        this.resultCode = Integer.parseInt(StreamUtils.readString(dataInputStream, 3, false));
        this.status = this.resultCode;
        int length;
        // A missing '|' or CRLF returns early, leaving columnNames or rows null. For
        // "5|1|t\r\nA|B\r\n1|2\r\n", the two leading numbers are parsed and passed over and the
        // line "t" is skipped. The columns are then [A, B], one row [1, 2] is stored and
        // resultCode becomes 1; any text after the last CRLF is dropped.
        if (this.resultCode == 0 && (length = Integer.parseInt(StreamUtils.readString(dataInputStream, 4, false))) > 0) {
            byte[] bytes = StreamUtils.readBytes(dataInputStream, length);
            String string = new String(bytes, "UTF-8");
            if (string.length() > 0) {
                int n = string.indexOf('|');
                if (n < 0) {
                    return;
                }
                Integer.parseInt(string.substring(0, n));
                string = string.substring(n + 1);
                n = string.indexOf('|');
                if (n < 0) {
                    return;
                }
                Integer.parseInt(string.substring(0, n));
                string = string.substring(n + 1);
                if ((n = string.indexOf("\r\n")) < 0) {
                    return;
                }
                string = string.substring(n + 2);
                if ((n = string.indexOf("\r\n")) < 0) {
                    return;
                }
                this.columnNames = TextUtil.split(string.substring(0, n), '|');
                string = string.substring(n + 2);
                this.rows = new Vector();
                while ((n = string.indexOf("\r\n")) >= 0) {
                    Vector v = TextUtil.split(string.substring(0, n), '|');
                    this.rows.addElement(v);
                    string = string.substring(n + 2);
                    ++this.resultCode;
                }
            }
        }
    }
}
