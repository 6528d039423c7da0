/*
 * Builds images for drawing from raw ARGB pixel arrays: a nearest-neighbour rescale of an existing
 * image, a translucent dark grey rectangle, and a gradient button whose colours come from a type
 * code. Each static method works on its own pixel array or mutable image and returns a new image,
 * so the methods share no state and can be called in any order.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {
    public short code;
    public String[] items;
    public String caption;

    ImageUtil(AssociationScreen owner) {}

    public ImageUtil() {}

    /**
     * Nearest-neighbour scaling. Two accumulator loops build rowMap and colMap, which hold the
     * source row or column for each destination row or column. Each loop runs max(source,
     * destination) + 1 steps. It advances the source index whenever the accumulator for the source
     * size passes that maximum, and advances the destination index the same way.
     */
    public static Image resizeImage(Image src, int dstW, int dstH) {
        int w0 = src.getWidth();
        int h0 = src.getHeight();
        int[] srcPixels = new int[w0 * h0];
        src.getRGB(srcPixels, 0, w0, 0, 0, w0, h0);

        int[] rowMap = new int[dstH];
        int[] colMap = new int[dstW];

        int a = 0, b = 0;
        int srcRow = 0, dstRow = 0;
        int maxH = (h0 > dstH) ? h0 : dstH;
        // Example: h0 = 2 and dstH = 4 give rowMap [0, 0, 1, 1], while h0 = 4 and dstH = 2 give
        // [1, 3].
        for (int i = 0; i <= maxH; i++) {
            rowMap[dstRow] = srcRow;
            a += h0; b += dstH;
            if (a > maxH) { a -= maxH; srcRow++; }
            if (b > maxH) { b -= maxH; dstRow++; }
        }

        a = 0; b = 0; int srcCol = 0, dstCol = 0;
        int maxW = (w0 > dstW) ? w0 : dstW;
        for (int i = 0; i <= maxW; i++) {
            colMap[dstCol] = (short) srcCol;
            a += w0; b += dstW;
            if (a > maxW) { a -= maxW; srcCol++; }
            if (b > maxW) { b -= maxW; dstCol++; }
        }

        int[] dstPixels = new int[dstW * dstH];
        int idx = 0;
        int srcIdx = 0;

        int curRow = -1;
        // curRow holds the source row used for the previous destination row, so a row that repeats
        // it costs one array copy instead of a per-pixel lookup.
        for (int y = 0; y < dstH; y++) {
            if (curRow == rowMap[y]) {
                // same source row as the previous line: copy it
                System.arraycopy(dstPixels, idx - dstW, dstPixels, idx, dstW);
            } else {
                int cx = 0;
                srcIdx = rowMap[y] * w0;
                for (int x = 0; x < dstW; x++) {
                    dstPixels[idx + cx++] = srcPixels[srcIdx + colMap[x]];
                }
            }
            curRow = rowMap[y];
            idx += dstW;
        }

        // With the true flag the alpha byte of each pixel is kept rather than forced opaque.
        return Image.createRGBImage(dstPixels, dstW, dstH, true);
    }

    /**
     * A mutable image reads back fully opaque, so subtracting from each pixel's top byte lowers
     * its alpha from 0xFF to 0x94, about 58% opaque, while the grey stays unchanged.
     */
    public static Image createShadowImage(int w, int h, int a, int b) {
        Image dummy = Image.createImage(w, h);
        Graphics g = dummy.getGraphics();
        g.setColor(0x3F3F3F);
        g.fillRect(0, 0, w, h);

        int len = w * h;
        int[] px = new int[len];
        dummy.getRGB(px, 0, w, 0, 0, w, h);
        // lower the alpha channel to make the image translucent
        for (int i = 0; i < len; i++)
            px[i] -= 0x6B000000;

        return Image.createRGBImage(px, w, h, true);
    }

    /**
     * Picks four gradient colours by type, fills the image black, then paints the gradient over
     * it. Types 0, 3 and 4 use the same grey pair, and any unlisted type leaves all four colours
     * at 0.
     */
    public static Image createButtonImage(int w, int h, int type) {
        int c1 = 0, c2 = 0, c3 = 0, c4 = 0;
        int border = -1;

        switch (type) {
        case 6:
            c1 = ChartUtils.packRgb(241, 114, 0);
            c2 = ChartUtils.packRgb(246, 133, 0);
            c3 = c2;
            c4 = ChartUtils.packRgb(241, 114, 0);
            break;
        case 3:
            c1 = 0x686C6B;
            c2 = 0x21211F;
            c3 = c2; c4 = c2;
            // Only type 3 sets border to 0, which draws black along the left edge after the
            // gradient. Every other type keeps -1 and gets no border.
            border = 0;
            break;
        case 1:
            c1 = 0xF66057;
            c2 = 0xEC292E;
            c3 = 0xD72025;
            c4 = 0x9D1418;
            break;
        case 2:
            c1 = ChartUtils.packRgb(96, 114, 152);
            c2 = ChartUtils.packRgb(23, 59, 117);
            c3 = ChartUtils.packRgb(39, 78, 141);
            c4 = ChartUtils.packRgb(31, 63, 123);
            break;
        case 5:
            c1 = ChartUtils.packRgb(96, 7, 3);
            c2 = ChartUtils.packRgb(122, 9, 10);
            c3 = ChartUtils.packRgb(128, 24, 6);
            c4 = ChartUtils.packRgb(232, 26, 33);
            break;
        case 7:
            c1 = 0xDF35E4;
            c2 = 0xC416C9;
            c3 = 0xC416C9;
            c4 = 0x960199;
            break;
        case 0:
            c1 = 0x686C6B;
            c2 = 0x21211F;
            c3 = c2; c4 = c2;
            break;
        case 4:
            c1 = 0x686C6B;
            c2 = 0x21211F;
            c3 = c2; c4 = c2;
            break;
        default:
            break;
        }

        Rect r = new Rect(0, 0, w, h);
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        ChartUtils.fillGradient(g, r, c1, c2, c3, c4, 0, 8, 8);

        if (border > 0) {
            g.setColor(border);
            g.drawRect(0, 0, w - 1, h - 1);
        } else if (border == 0) {
            g.setColor(border);
            g.drawRect(0, 0, 0, h);
            g.drawRect(w, 0, w, h);
        }
        return img;
    }
}
