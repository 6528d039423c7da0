package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.galvizo.StockMlet;
import unnamed.ErrorScreen;
import unnamed.TradeRun;

/**
 * 系统功能 → 设置: 字体, 网络 and 股票首页, kept in the "MySets" and "Setting" records over an exit (退出) and a new
 * start, which logs in by itself with the remembered phone and password.
 */
public class SettingsJobsTest {

    @BeforeClass
    public static void logIn() throws Exception {
        login();
        closeLivePush();
    }

    /** 系统功能 → 设置 tab → the n-th button (0 字体设置, 1 网络设置, 2 股票首页), then down into its fields. */
    private static SettingsScreen settings(int n) throws Exception {
        mainMenu();
        type("12");
        key(Strings.codeMinus5);
        waitFor(AccountScreen2.class);
        key(Strings.codeMinus4);
        key(Strings.codeMinus4);
        key(Strings.codeMinus5);
        waitFor(SettingsPage.class);
        for (int i = 0; i <= n; i++) {
            key(Strings.codeMinus2);
        }
        key(Strings.codeMinus5);
        SettingsScreen page = waitFor(SettingsScreen.class);
        key(Strings.codeMinus2);
        return page;
    }

    @Test
    public void settingsAreKeptOverARestart() throws Exception {
        settings(0);
        key(Strings.codeMinus4);
        key(Strings.codeMinus2);
        key(Strings.codeMinus4);
        key(Strings.codeMinus4);
        key(Strings.codeMinus2);
        key(Strings.codeMinus3);
        key(Strings.codeMinus6);
        settings(1);
        key(Strings.codeMinus3);
        key(Strings.codeMinus2);
        key(Strings.codeMinus7);
        type("30");
        key(Strings.codeMinus6);
        settings(2);
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        key(Strings.codeMinus6);
        waitFor(SettingsPage.class);

        mainMenu();
        key(Strings.codeMinus7);
        assertEquals("您确认要退出系统?", text(waitFor(PromptScreen.class), "items"));
        key(Strings.codeMinus7);
        waitFor(MenuScreen2.class);
        key(Strings.codeMinus7);
        waitFor(PromptScreen.class);
        key(Strings.codeMinus6);
        assertNull(StockMlet.instance);

        Strings.scaleA = Strings.scaleB = Strings.scaleC = Strings.level = 1;
        Strings.offset = 0;
        Strings.minLimit = 10;
        Strings.hostText = Strings.statusText = "";
        restart();
        waitFor(MenuScreen2.class);
        assertEquals("13800138000", Strings.hostText);
        assertEquals(Font.SIZE_SMALL, Strings.font.getSize());
        assertEquals(3, Strings.scaleB);
        assertEquals(0, Strings.scaleC);
        assertEquals(0, Strings.level);
        assertEquals(30, Strings.minLimit);
        RecordCache ads = RecordCache.open("eadimg");
        assertNotNull("the welcome ad (3101) stored", ads.loadRecord("adimgdata"));
        ads.close();
        type("600036");
        assertEquals(600036, waitFor(ChartScreen.class).dataSet.contractId);
    }

    @Test
    public void savedSettingsAndTheStocksLastSeenStayOverAVisitToTrading() throws Exception {
        settings(1);
        key(Strings.codeMinus3);
        key(Strings.codeMinus2);
        key(Strings.codeMinus7);
        type("45");
        key(Strings.codeMinus6);
        waitFor(SettingsPage.class);
        int level = Strings.level;
        type("601318");
        StockKeys.until(() -> Strings.indexOfCode(Strings.recentHistory, 601318) >= 0);
        mainMenu();
        type("10");
        key(Strings.codeMinus5);
        TradeRun.waitPage(ErrorScreen.class);
        TradeRun.press("closeButton"); // the disclaimer's 拒绝 goes back to the quotes
        StockKeys.until(() -> Display.getDisplay(StockMlet.getInstance()).getCurrent() instanceof MainCanvas);
        waitFor(MenuScreen2.class);
        assertEquals(level, Strings.level);
        assertEquals(45, Strings.minLimit);
        assertTrue(Strings.indexOfCode(Strings.recentHistory, 601318) >= 0);
        Strings.level = 1; // as the other tests find it
    }

    @Test
    public void fontIsPutBackByCancelAndTheRefreshIntervalHeldFrom5To999() throws Exception {
        int font = Strings.scaleA;
        settings(0);
        key(Strings.codeMinus3);
        assertEquals(font > 0 ? font - 1 : font, Strings.scaleA);
        key(Strings.codeMinus7);
        waitFor(SettingsPage.class);
        assertEquals(font, Strings.scaleA);
        settings(1);
        key(Strings.codeMinus2);
        key(Strings.codeMinus7);
        type("3");
        key(Strings.codeMinus6);
        waitFor(SettingsPage.class);
        assertEquals(5, Strings.minLimit);
        settings(1);
        key(Strings.codeMinus2);
        key(Strings.codeMinus7);
        type("2000");
        key(Strings.codeMinus6);
        waitFor(SettingsPage.class);
        assertEquals(999, Strings.minLimit);
    }
}
