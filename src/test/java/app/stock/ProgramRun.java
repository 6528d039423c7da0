package app.stock;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import server.StandIn;

/**
 * Starts the program as MicroEmulator does, with no window, against the stand-ins on 127.0.0.1,
 * and presses its keys. Each test class runs in a JVM of its own (the pom forks one per class).
 */
public class ProgramRun {
    /** The URLs the program asked the phone to open (platformRequest). */
    public static final List<String> platformRequests = new Vector<String>();
    public static File records;
    private static Common emulator;

    public static synchronized void start() throws Exception {
        if (emulator != null) {
            return;
        }
        records = new File("target/standin-" + System.nanoTime());
        System.setProperty("standin.records", records.getPath());
        System.setProperty("standin.sms", new File(records, "sms.log").getPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandIn.start(0)));
        System.setProperty("microedition.pim.version", "1.0");
        emulator = new Common(new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return ProgramRun.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        });
        List<String> params = new ArrayList<String>();
        params.add("--usesystemclassloader");
        params.add("--rms");
        params.add("memory");
        params.add("cn.galvizo.StockMlet");
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        waitFor(BasePage.class);
    }

    /** From the start: the welcome prompt's 登录, then the demo user's phone and password, to the main menu. */
    public static MenuScreen2 login() throws Exception {
        enterLogin("123456");
        return waitFor(MenuScreen2.class);
    }

    /** From the start: the welcome prompt's 登录, then the demo user's phone and this password, and 登录. */
    public static void enterLogin(String password) throws Exception {
        start();
        waitFor(PromptScreen.class);
        key(Strings.codeMinus4);
        key(Strings.codeMinus5);
        waitFor(LoginScreen.class);
        type("13800138000");
        key(Strings.codeMinus2);
        type(password);
        key(Strings.codeMinus6);
    }

    public static BasePage screen() {
        return MainCanvas.instance == null ? null : MainCanvas.instance.currentScreen;
    }

    /** Waits until the shown page is of this class, and returns it. */
    public static <T> T waitFor(Class<T> type) throws InterruptedException {
        Object shown = null;
        for (int i = 0; i < 300 && !type.isInstance(shown = screen()); i++) {
            Thread.sleep(50);
        }
        if (!type.isInstance(shown)) {
            throw new AssertionError("expected " + type.getSimpleName() + ", shown: " + shown);
        }
        Thread.sleep(100);
        return type.cast(shown);
    }

    /** A field of the program's object, private or not, as it stands now. */
    public static Object field(Object of, String name) throws Exception {
        for (Class<?> c = of.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(of);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Presses and releases one key, as the phone's keypad does. */
    public static void key(int code) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        Thread.sleep(150);
    }

    /** Taps the screen just inside this control's top left corner, as a touch screen's pointer does. */
    public static void tap(Rect bounds) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(bounds.left + 2, bounds.top + 2);
        display.pointerReleased(bounds.left + 2, bounds.top + 2);
    }

    /** Types digits (and * or #) on the keypad. */
    public static void type(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            key(keys.charAt(i));
        }
    }

    /**
     * Ends the program as its 退出 does (StockMlet.exitApp), unless it has ended already, and starts it again
     * in this JVM on the same record store (the memory RMS stays). Statics a new JVM would not keep stay too:
     * a test clobbers those it checks between exitApp and restart.
     */
    public static void restart() throws Exception {
        if (cn.galvizo.StockMlet.instance != null) {
            cn.galvizo.StockMlet.exitApp();
        }
        emulator.initMIDlet(true);
        waitFor(BasePage.class);
    }

    /** Waits for the 股市直播 push (1507), which comes some 12 s after the login (DelayedInitThread), and closes it (关闭). */
    public static PromptScreen closeLivePush() throws Exception {
        for (int i = 0; i < 300 && !(screen() instanceof PromptScreen); i++) {
            Thread.sleep(100);
        }
        PromptScreen push = waitFor(PromptScreen.class);
        key(Strings.codeMinus7);
        return push;
    }

    /** Back to the main menu, as the code "0" goes there (BasePage.handleCode). */
    public static MenuScreen2 mainMenu() throws Exception {
        MainCanvas.instance.model.loadPage(1);
        MainCanvas.instance.setScreen(null);
        return waitFor(MenuScreen2.class);
    }

    /** A page's wrapped text (a Vector of lines) as one string, once it has some. */
    public static String text(Object page, String field) throws Exception {
        Vector<?> lines = (Vector<?>) field(page, field);
        for (int i = 0; i < 200 && lines.isEmpty(); i++) {
            Thread.sleep(50);
        }
        StringBuilder s = new StringBuilder();
        for (Object line : lines) {
            s.append(line);
        }
        return s.toString();
    }
}
