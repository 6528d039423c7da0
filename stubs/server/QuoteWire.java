/*
 * Stand-in for the quote server: the wire primitives of its binary requests and replies
 * (big-endian numbers; strings as a short count and that many UTF-16 chars, as the program's
 * Strings.readString/writeString have them) and the phone-number encoder.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class QuoteWire {

    /** The signature of the 12-byte header of every request and reply. */
    static final int SIGNATURE = 0x3122;

    /**
     * The program's phone-number encoder: each char XOR the key's char at i % key.length(),
     * & 0x0F. It is its own inverse.
     */
    static String encode(String text, String key) {
        if (key == null || key.length() == 0) {
            return text;
        }
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) (c[i] ^ (key.charAt(i % key.length()) & 0x0F));
        }
        return new String(c);
    }

    /** A request body read field by field; past its end every field reads as 0 or "". */
    static final class In {
        private final byte[] b;
        private int p;

        In(byte[] b, int from) {
            this.b = b;
            this.p = from;
        }

        int left() {
            return Math.max(0, b.length - p);
        }

        int u8() {
            return p < b.length ? b[p++] & 0xFF : 0;
        }

        byte readByte() {
            return (byte) u8();
        }

        short readShort() {
            return (short) ((u8() << 8) | u8());
        }

        int readInt() {
            return (readShort() << 16) | (readShort() & 0xFFFF);
        }

        long readLong() {
            return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
        }

        String readString() {
            int n = readShort();
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < n && left() >= 2; i++) {
                s.append((char) readShort());
            }
            return s.toString();
        }
    }

    /** A reply body. */
    static final class Out {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private final DataOutputStream d = new DataOutputStream(buf);

        Out writeByte(int v) throws IOException {
            d.writeByte(v);
            return this;
        }

        Out writeShort(int v) throws IOException {
            d.writeShort(v);
            return this;
        }

        Out writeInt(int v) throws IOException {
            d.writeInt(v);
            return this;
        }

        Out writeLong(long v) throws IOException {
            d.writeLong(v);
            return this;
        }

        Out writeString(String s) throws IOException {
            if (s == null) {
                s = "";
            }
            d.writeShort(s.length());
            d.writeChars(s);
            return this;
        }

        Out write(byte[] b) throws IOException {
            d.write(b);
            return this;
        }

        byte[] bytes() {
            return buf.toByteArray();
        }
    }

    /** The 12-byte header (signature, code, session, body length) and the body. */
    static byte[] frame(int code, int session, byte[] body) throws IOException {
        Out o = new Out();
        o.writeShort(SIGNATURE).writeShort(code).writeInt(session).writeInt(body.length).write(body);
        return o.bytes();
    }
}
