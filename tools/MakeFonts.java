import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap fonts that cn.galvizo.StockMlet.loadFont reads:
 * /font_z.png, /font.png, /fontm1.png and /fontm2.png (data files, not images).
 *
 * File format, as loadFont reads it: two row-height bytes, two glyph counts
 * (signed bytes, at most 127 glyphs in all), then per glyph a UTF-16 char,
 * a width byte and width*rows bits, row by row, most significant bit first
 * (at most 32 bytes a glyph).
 *
 * Glyphs are rendered once with Java2D, without anti-aliasing, from
 * "WenQuanYi Zen Hei Sharp" (Debian package fonts-wqy-zenhei; its 12 px
 * bitmap strike) for the Chinese and from "DejaVu Sans" (fonts-dejavu-core)
 * for digits, letters and signs.
 *
 *   javac -encoding UTF-8 -d /tmp/makefonts tools/MakeFonts.java
 *   java -Djava.awt.headless=true -cp /tmp/makefonts MakeFonts src/main/resources
 */
public class MakeFonts {

    static final String CJK_FONT = "WenQuanYi Zen Hei Sharp";
    static final String LATIN_FONT = "DejaVu Sans";

    /** Digits, letters and signs of the chart font (types 1 and 2 of Strings.drawText). */
    static final String CHART_ASCII = " %()+,-./0123456789:=#ABCDEFGHIJKLMNOPQRSTUVWXYZw";

    /** Chinese the charts write with the chart font: labels, units, period and indicator names. */
    static final String CHART_CJK =
        "总额手日期时间开高低收涨跌亿价格均净流现多空超大中散"   // chart headers and cross-hair box
        + "周月季半年线分钟短"                                   // K-line period button
        + "资金变博弈单比率筹码聚级"                             // indicator button and legends
        + "累计万小特元"                                         // legends, 龙虎看盘
        + "十九八七六五四三二一卖买①②③④"                     // 买卖十档
        + "股指双平换键切";                                      // price cells, code entry

    /** Digits and signs of the large font (only its row height is used by the layout). */
    static final String LARGE_ASCII = " %+-./0123456789:";

    /** Chinese of the label font (type 13): tabs, menu bar, F10 grid, main-menu lists. */
    static final String LABEL_CJK =
        "\u3000上与业东个中主买事于交产人今付件份体信修债值充免入公关其册况净出分到券力功务动十升协单博卡友反发"
        + "取口司合名告品回围场块培基堂士外大天好委字它定家密局州市年开录态息情成我户手托扩投报持指据排控推提"
        + "播操改放数新日时明易最有期本机权板构查标档概款汇油注浏消涨灵点版牛理用申疑登的监盘直短石码研破确示"
        + "神票究笔答精系红级线组结络统缴网置股能自荐菜营虎行要览计训议讯论设证评询课财账货购费资赎赛跌跑软达"
        + "近返退选通道邮配金银门闻雷页额馈首马高黄龙";

    /** Letters in label-font tabs ("A股大赛", "K线"). */
    static final String LABEL_ASCII = "AK";

    static final int TINY_ROWS = 12;   // Strings.tinyRowHeight: Chinese of the chart font
    static final int SMALL_ROWS = 8;   // Strings.smallRowHeight: digits and letters (drawText draws chars < 256 8 rows high)
    static final int LARGE_ROWS = 16;  // Strings.largeRowHeight
    static final int LARGE_GAP = 2;    // Strings.largeGap
    static final int LABEL_ROWS = 12;  // Strings.labelHeight (layout takes labelHeight per char)
    static final int LABEL_GAP = 6;    // Strings.labelGap: advance for a char the font lacks

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        Font cjk = font(CJK_FONT, 12);
        Font latin = font(LATIN_FONT, 9);
        Font large = font(LATIN_FONT, 14);

        // font_z: heights tiny, small; counts tiny, small; the small glyphs come first
        Glyph[] small = render(latin, CHART_ASCII, SMALL_ROWS, 0, "0123456789");
        Glyph[] tiny = render(cjk, CHART_CJK, TINY_ROWS, TINY_ROWS, null);
        write(new File(dir, "font_z.png"), TINY_ROWS, SMALL_ROWS, tiny.length, small.length, small, tiny);

        Glyph[] big = render(large, LARGE_ASCII, LARGE_ROWS, 0, "0123456789");
        write(new File(dir, "font.png"), LARGE_ROWS, LARGE_GAP, big.length, 0, big, new Glyph[0]);

        // the label font is split in two files of at most 127 glyphs
        Glyph[] label = concat(render(cjk, LABEL_ASCII, LABEL_ROWS, 0, null),
                render(cjk, LABEL_CJK, LABEL_ROWS, LABEL_ROWS, null));
        int first = Math.min(127, label.length);
        Glyph[] m1 = new Glyph[first];
        Glyph[] m2 = new Glyph[label.length - first];
        System.arraycopy(label, 0, m1, 0, m1.length);
        System.arraycopy(label, first, m2, 0, m2.length);
        write(new File(dir, "fontm1.png"), LABEL_ROWS, LABEL_GAP, m1.length, 0, m1, new Glyph[0]);
        write(new File(dir, "fontm2.png"), LABEL_ROWS, LABEL_GAP, m2.length, 0, m2, new Glyph[0]);
    }

    static final class Glyph {
        char ch;
        int width;
        int rows;
        boolean[] bits;
    }

    static Font font(String family, int size) {
        Font f = new Font(family, Font.PLAIN, size);
        if (!f.getFamily().equals(family)) {
            throw new IllegalStateException("font not installed: " + family);
        }
        return f;
    }

    /**
     * Renders each char of text into rows rows. width 0 takes the char's advance.
     * The baseline is placed so that the ink of the chars in fit (or of all, when
     * null) is centred in the rows, or ends on the last row when it is taller.
     */
    static Glyph[] render(Font font, String text, int rows, int width, String fit) {
        int pad = 8;
        int size = font.getSize() * 2 + 2 * pad;
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        int base = pad + fm.getAscent();
        // ink extent over the chars that decide the vertical place
        int top = Integer.MAX_VALUE;
        int bottom = -1;
        String f = fit != null ? fit : text;
        for (int i = 0; i < f.length(); i++) {
            BufferedImage img = draw(font, f.charAt(i), size, size, pad, base);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (img.getRGB(x, y) == 0xFF000000) {
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
        }
        int ink = bottom - top + 1;
        int shift = ink <= rows ? top - (rows - ink) / 2 : bottom - rows + 1;

        Glyph[] glyphs = new Glyph[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            Glyph g = new Glyph();
            g.ch = c;
            g.rows = rows;
            g.width = width != 0 ? width : fm.charWidth(c);
            if (g.width * rows > 256) {
                throw new IllegalStateException("glyph over 32 bytes: " + c);
            }
            BufferedImage img = draw(font, c, size, size, pad, base);
            g.bits = new boolean[g.width * rows];
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < g.width; x++) {
                    int sy = y + shift;
                    g.bits[y * g.width + x] = sy >= 0 && sy < size && img.getRGB(pad + x, sy) == 0xFF000000;
                }
            }
            glyphs[i] = g;
        }
        return glyphs;
    }

    static BufferedImage draw(Font font, char c, int w, int h, int x, int base) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.drawString(String.valueOf(c), x, base);
        g.dispose();
        return img;
    }

    static Glyph[] concat(Glyph[] a, Glyph[] b) {
        Glyph[] all = new Glyph[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static void write(File file, int h1, int h2, int n1, int n2, Glyph[] a, Glyph[] b) throws IOException {
        if (n1 + n2 > 127) {
            throw new IllegalStateException(file + ": more than 127 glyphs");
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeByte(h1);
        out.writeByte(h2);
        out.writeByte(n1);
        out.writeByte(n2);
        Glyph[] all = concat(a, b);
        for (int i = 0; i < all.length; i++) {
            Glyph g = all[i];
            out.writeChar(g.ch);
            out.writeByte(g.width);
            byte[] bytes = new byte[(g.bits.length + 7) / 8];
            for (int k = 0; k < g.bits.length; k++) {
                if (g.bits[k]) {
                    bytes[k / 8] |= 0x80 >> (k % 8);
                }
            }
            out.write(bytes);
        }
        out.close();
        System.out.println(file + ": " + all.length + " glyphs, " + file.length() + " bytes");
    }
}
