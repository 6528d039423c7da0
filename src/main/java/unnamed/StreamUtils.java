/*
 * Static helpers for fixed-width binary fields on Data streams. One writes a string into a
 * zero-padded byte field, one reads a zero-terminated string from a fixed-width field of single
 * bytes or two-byte chars, and one reads a raw block of bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class StreamUtils 
{
    /**
     * Writes exactly n bytes. Each char is cast to byte, which keeps only its low 8 bits, and
     * longer strings are cut off at n. A null string writes n zeros. Example: "AB" with n = 4
     * writes 0x41 0x42 0x00 0x00.
     */
    public static void writeFixedString(final DataOutputStream dataOutputStream, final String s, final int n) throws IOException {
        int length;
        if (s == null) {
            length = 0;
        }
        else {
            length = s.length();
        }
        final byte[] b = new byte[n];
        final int min = Math.min(n, length);
        for (int i = 0; i < min; ++i) {
            b[i] = (byte)s.charAt(i);
        }
        for (int j = min; j < n; ++j) {
            b[j] = 0;
        }
        dataOutputStream.write(b);
    }
    
    // Reads a zero-terminated string from a fixed-width field of n bytes and skips the unread rest.
    public static String readString(final DataInputStream dataInputStream, final int n, final boolean b) throws IOException {
        final StringBuffer sb = new StringBuffer();
        int n2;
        if (b) {
            // In char mode n counts bytes, so n = 10 reads at most 5 two-byte chars.
            n2 = n / 2;
        }
        else {
            n2 = n;
        }
        int consumed = 0;
        for (int i = 0; i < n2; ++i) {
            char char1;
            if (b) {
                char1 = dataInputStream.readChar();
                consumed += 2;
            }
            else {
                char1 = (char)dataInputStream.readByte();
                ++consumed;
            }
            if (char1 == '\0') {
                break;
            }
            sb.append(char1);
        }
        // Skips the unread rest so the stream ends at the start of the next field. Example: byte
        // mode with n = 8 and a zero at index 2 consumes 3 bytes and skips 5.
        dataInputStream.skip(n - consumed);
        return sb.toString();
    }
    
    /**
     * Returns null instead of throwing when any read fails, so callers must check for null. n = 0
     * gives an empty array.
     */
    public static byte[] readBytes(final DataInputStream dataInputStream, final int n) {
        byte[] array = null;
        try {
            array = new byte[n];
            for (int i = 0; i < n; ++i) {
                array[i] = dataInputStream.readByte();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            array = null;
        }
        return array;
    }
}
