package app.stock;

import static org.junit.Assert.*;

import org.junit.Test;

/** At its start StockMlet reads the shipped bitmap fonts into the glyph tables the charts draw with. */
public class FontTest {

    @Test
    public void startLoadsTheBitmapFonts() throws Exception {
        ProgramRun.start();
        assertEquals(12, Strings.tinyRowHeight);
        assertEquals(8, Strings.smallRowHeight);
        assertEquals(16, Strings.largeRowHeight);
        assertEquals(12, Strings.labelHeight);
        assertEquals(125, Strings.smallGlyphs.size());
        assertEquals(17, Strings.largeGlyphs.size());
        assertEquals(219, Strings.labelGlyphs.size());
        PixelBuffer digit = (PixelBuffer) Strings.smallGlyphs.get(new Character('8'));
        assertEquals(digit.bytesPerPixel * 8, digit.alphaData.length);
        PixelBuffer yi = (PixelBuffer) Strings.smallGlyphs.get(new Character('亿'));
        assertEquals(yi.bytesPerPixel * 12, yi.alphaData.length);
        assertNotNull(Strings.labelGlyphs.get(new Character('股')));
        assertTrue(Strings.textWidth("88.88亿", 1) > 0);
    }
}
