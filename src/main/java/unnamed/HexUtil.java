/*
 * Converts between bytes and hex text by passing the work to a shared HexEncoder and collecting
 * its output in a ByteArrayOutputStream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// HexUtil
// 十六进制编解码工具
public final class HexUtil
{
    /**
     * One codec instance serves all calls.
     */
    private static final HexEncoder hexCodec = new HexEncoder();

    // 将字节数组编码为十六进制字节数组
    public static byte[] encode(byte[] data)
    {
        // Encodes the whole array; a null array throws NullPointerException at data.length.
        return encodeBytes(data, data.length);
    }

    // 内部编码方法
    private static byte[] encodeBytes(byte[] data, int length)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            hexCodec.encode(data, 0, length, out);
        }
        catch (IOException e)
        {
            // IOExceptions from the codec are rethrown unchecked, so callers need no throws
            // clause.
            throw new RuntimeException("exception encoding Hex string: " + e);
        }

        return out.toByteArray();
    }

    // 将十六进制字符串解码为字节数组
    public static byte[] decode(String data)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try
        {
            hexCodec.decode(data, out);
        }
        catch (IOException e)
        {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }

        return out.toByteArray();
    }
}
