package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 十六进制编码 (小写字母), 解码时接受大小写并跳过空白.
 */
public final class HexEncoder {
    private static final byte[] DIGITS = {
        (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
        (byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
    };

    /** 编码 data[off, off+len), 返回写出的字节数. */
    public final int encode(byte[] data, int off, int len, OutputStream out) throws IOException {
        for (int i = off; i < off + len; i++) {
            int v = data[i] & 0xff;
            out.write(DIGITS[v >>> 4]);
            out.write(DIGITS[v & 0xf]);
        }
        return len * 2;
    }

    /** 解码十六进制文本, 返回写出的字节数. */
    public final int decode(String data, OutputStream out) throws IOException {
        int length = 0;
        int end = data.length();
        while (end > 0 && isSpace(data.charAt(end - 1))) {
            end--;
        }
        int i = 0;
        while (i < end) {
            while (i < end && isSpace(data.charAt(i))) {
                i++;
            }
            int b1 = digit(data.charAt(i++));
            while (i < end && isSpace(data.charAt(i))) {
                i++;
            }
            int b2 = digit(data.charAt(i++));
            out.write((b1 << 4) | b2);
            length++;
        }
        return length;
    }

    private static boolean isSpace(char c) {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }

    private static int digit(char c) throws IOException {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        throw new IOException("invalid hex digit: " + c);
    }
}
