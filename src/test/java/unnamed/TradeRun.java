package unnamed;

import static app.stock.ProgramRun.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.stock.MenuScreen2;
import app.stock.ProgramRun;
import app.stock.PromptScreen;
import app.stock.Strings;
import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

/**
 * The steps the trade tests share: from the program's start into trading as the main menu's 委托交易 does,
 * through the disclaimer, the notice and the broker list to the broker login with the demo account, and the
 * reading of what the trade pages show. Keys go to the shown Displayable, as the phone's keypad sends them.
 */
public class TradeRun {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** The trade page shown now, or null while the trade canvas is not on the display. */
    public static BaseScreen page() {
        TradeCanvas canvas = TradeController.getCanvas();
        return canvas == null || !canvas.isShown() ? null : canvas.getCurrentPage();
    }

    /** Waits until the trade canvas shows a page of this class with no loading notice over it, and returns it. */
    public static <T> T waitPage(Class<T> type) throws InterruptedException {
        BaseScreen shown = null;
        for (int i = 0; i < 400; i++) {
            shown = page();
            if (type.isInstance(shown) && !TradeController.getCanvas().loading
                    && (shown.overlay == null || !shown.overlay.isShowing())) {
                Thread.sleep(150);
                return type.cast(shown);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("expected " + type.getSimpleName() + ", shown: " + shown + " " + screenText());
    }

    /** The dialog shown over the current page, or null. */
    public static PageDialog dialog() {
        BaseScreen p = page();
        return p != null && p.parent instanceof PageDialog && p.parent.isVisible() ? (PageDialog) p.parent : null;
    }

    /** Waits for a dialog over the current page (once the page's request has come back) and returns "title: text". */
    public static String waitDialog() throws Exception {
        for (int i = 0; i < 400 && (dialog() == null || page().overlay != null && page().overlay.isShowing()); i++) {
            Thread.sleep(50);
        }
        PageDialog d = dialog();
        if (d == null) {
            throw new AssertionError("no dialog over " + page() + ": " + screenText());
        }
        Thread.sleep(100);
        StringBuffer text = new StringBuffer(d.titleText + ": ");
        Vector lines = (Vector) field(field(d, "textArea"), "lines");
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i));
        }
        return text.toString();
    }

    /** Presses the dialog's button that has the focus (at first its OK button). */
    public static void closeDialog() throws Exception {
        key(FIRE);
        if (dialog() != null) {
            throw new AssertionError("the dialog stays: " + waitDialog());
        }
    }

    /** Moves the focus with the down key until the page's control (or its dialog's) of this name has it. */
    public static void focus(String control) throws Exception {
        Object owner = dialog() != null ? dialog() : page();
        UiComponent c = (UiComponent) field(owner, control);
        for (int i = 0; i < 60 && !c.isSelected(); i++) {
            key(DOWN);
        }
        if (!c.isSelected()) {
            throw new AssertionError(control + " takes no focus on " + owner);
        }
    }

    /** Moves the focus to the control of this name and presses fire on it. */
    public static void press(String control) throws Exception {
        focus(control);
        key(FIRE);
    }

    /** Moves the focus to the input field of this name, deletes what it holds and types the keys ('*' is the decimal point). */
    public static void enter(String control, String keys) throws Exception {
        focus(control);
        NumericInputField f = (NumericInputField) field(page(), control);
        for (int i = 0; i < 20 && f.getText() != null && f.getText().length() > 0; i++) {
            key(LEFT);
        }
        if (!f.isSelected()) {
            focus(control);
        }
        type(keys);
    }

    /** The texts the trade canvas draws now, as it paints its page, joined by '|'. */
    public static String screenText() {
        TradeCanvas canvas = TradeController.getCanvas();
        if (canvas == null || !canvas.isShown()) {
            return "";
        }
        Recorder g = new Recorder(canvas.getWidth(), canvas.getHeight());
        canvas.paint(g);
        return g.text.toString();
    }

    /** The rows of the page's result table, as the page keeps them: one Vector of texts a row. */
    public static Vector rows() throws Exception {
        return (Vector) field(page(), "rows");
    }

    /** What the sign-in server and the gateway recorded in this run (trade.txt of the records folder). */
    public static String records() throws Exception {
        File f = new File(ProgramRun.records, "trade.txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Waits for the quote page of this class; a live-news popup (股市直播) that comes over it meanwhile is closed. */
    public static <T> T quotes(Class<T> type) throws Exception {
        for (int i = 0; i < 300 && !type.isInstance(screen()); i++) {
            if (screen() instanceof PromptScreen && "股市直播".equals(field(screen(), "title"))) {
                key(Strings.codeMinus7);
            }
            Thread.sleep(50);
        }
        return waitFor(type);
    }

    /** From the start: the quote login, then the main menu's 委托交易 (its number typed into the code box), to the trade canvas. */
    public static void enterFromMenu() throws Exception {
        ProgramRun.login();
        quotes(MenuScreen2.class);
        type("10");
        key(Strings.codeMinus5);
        for (int i = 0; i < 300 && TradeController.getCanvas() == null; i++) {
            Thread.sleep(50);
        }
    }

    /** From the start into trading, then the disclaimer's 同意, the notice, the first broker and its login page. */
    public static TradeLoginForm toLoginPage() throws Exception {
        enterFromMenu();
        return firstEntry();
    }

    /** On the first entry into trading: the disclaimer's 同意, the notice, the first broker, to its login page. */
    public static TradeLoginForm firstEntry() throws Exception {
        waitPage(ErrorScreen.class);
        press("agreeButton");
        waitPage(NoticeScreen.class);
        press("closeButton");
        waitPage(CouponSelectForm.class);
        key(DOWN);
        key(FIRE);
        return waitPage(TradeLoginForm.class);
    }

    /** Types this account and trade password into the login page and presses its 登录. */
    public static void logIn(String account, String password) throws Exception {
        enter("accountField", account);
        enter("tradePwdField", password);
        press("login");
    }

    /** From the start to the order page, logged in with the demo account 880001 / 123456. */
    public static StockOrderForm loggedIn() throws Exception {
        toLoginPage();
        logIn("880001", "123456");
        return waitPage(StockOrderForm.class);
    }

    /** A Graphics that keeps the texts drawn on it, for reading what a page shows. */
    static final class Recorder extends Graphics {
        final StringBuffer text = new StringBuffer();
        private int cx, cy, cw, ch, tx, ty, color;
        private Font font = Font.getDefaultFont();

        Recorder(int w, int h) {
            cw = w;
            ch = h;
        }

        private void add(String s) {
            if (s.trim().length() > 0) {
                text.append(s).append('|');
            }
        }

        public void drawString(String s, int x, int y, int a) { add(s); }
        public void drawSubstring(String s, int o, int l, int x, int y, int a) { add(s.substring(o, o + l)); }
        public void drawChars(char[] d, int o, int l, int x, int y, int a) { add(new String(d, o, l)); }
        public void drawChar(char c, int x, int y, int a) { add(String.valueOf(c)); }
        public void clipRect(int x, int y, int w, int h) { }
        public void setClip(int x, int y, int w, int h) { cx = x; cy = y; cw = w; ch = h; }
        public int getClipX() { return cx; }
        public int getClipY() { return cy; }
        public int getClipWidth() { return cw; }
        public int getClipHeight() { return ch; }
        public void translate(int x, int y) { tx += x; ty += y; }
        public int getTranslateX() { return tx; }
        public int getTranslateY() { return ty; }
        public void setColor(int rgb) { color = rgb; }
        public int getColor() { return color; }
        public void setFont(Font f) { font = f; }
        public Font getFont() { return font; }
        public void drawArc(int x, int y, int w, int h, int s, int a) { }
        public void drawImage(Image i, int x, int y, int a) { }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void fillArc(int x, int y, int w, int h, int s, int a) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { }
        public void drawRegion(Image i, int xs, int ys, int w, int h, int t, int xd, int yd, int a) { }
        public void drawRGB(int[] d, int o, int s, int x, int y, int w, int h, boolean a) { }
        public void copyArea(int xs, int ys, int w, int h, int xd, int yd, int a) { }
        public void setStrokeStyle(int s) { }
        public int getStrokeStyle() { return SOLID; }
        public void setGrayScale(int g) { }
        public int getGrayScale() { return 0; }
        public int getDisplayColor(int c) { return c; }
    }
}
