/*
 * Wraps a byte array as a ByteSource by copying the input in the constructor, so getData returns a
 * copy separate from the caller's array.
 */
package unnamed;

public final class ByteArraySource implements ByteSource
{
    private byte[] data;

    public ByteArraySource( byte[] bytes )
    {
        this( bytes, bytes.length );
    }

    private ByteArraySource( byte[] bytes, int length )
    {
        data = new byte[length];
        System.arraycopy( bytes, 0, data, 0, length );
    }

    public final byte[] getData()
    {
        return data;
    }
}
