/*
 * Expands per-pixel alpha bytes into ARGB ints: each alphaData byte times 0xFF000000 plus one
 * shared color, for length × bytesPerPixel entries.
 */
package app.stock;

public final class PixelBuffer
{
    public byte bytesPerPixel;

    public byte[] alphaData;

    final int[] toArgb(int color, int length)
    {
        int[] target = new int[length * bytesPerPixel];

        byte[] source = alphaData;
        for (int i = 0; i < target.length; i++)
        {
            target[i] = source[i] * 0xFF000000 + color;
        }
        return target;
    }
}
