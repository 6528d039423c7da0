package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The server's texts: 其它 (用户协议, 软件说明, 关于), the 帮助 of the popup menus, and the tips of premium pages (9901). */
public class InfoJobsTest {

    @BeforeClass
    public static void logIn() throws Exception {
        login();
        closeLivePush();
    }

    @Test
    public void otherTabShowsTheAgreementTheNotesAndAbout() throws Exception {
        mainMenu();
        type("12");
        key(Strings.codeMinus5);
        waitFor(AccountScreen2.class);
        for (int i = 0; i < 4; i++) {
            key(Strings.codeMinus4);
        }
        key(Strings.codeMinus5);
        waitFor(MenuScreen.class);
        key(Strings.codeMinus2);
        String[] starts = { "操盘手软件用户协议", "软件说明：", "操盘手主力版java手机版版本:V3.0.0" };
        for (int i = 0; i < starts.length; i++) {
            if (i > 0) {
                key(Strings.codeMinus2);
            }
            key(Strings.codeMinus5);
            String text = text(waitFor(AccountScreen.class), "lines");
            assertTrue(text, text.startsWith(starts[i]));
            key(Strings.codeMinus7);
            waitFor(MenuScreen.class);
        }
    }

    @Test
    public void helpOfAPopupMenuShowsItsTopic() throws Exception {
        mainMenu();
        type("7");
        key(Strings.codeMinus5);
        Thread.sleep(300);
        key(Strings.codeMinus6);
        key(Strings.codeMinus2);
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        assertTrue(text(waitFor(AccountScreen.class), "lines").startsWith("精品资讯：提供资金通报"));
    }

    @Test
    public void premiumPageTipsOnceAndItsRenewalDialsTheServiceNumber() throws Exception {
        mainMenu();
        type("600036");
        waitFor(TrendChart.class);
        key(Strings.codeMinus5);
        waitFor(ChartScreen.class);
        key(Strings.codeMinus5);
        PromptScreen tip = waitFor(PromptScreen.class);
        assertTrue(field(tip, "parent") instanceof StatsScreen);
        assertTrue(text(tip, "items").startsWith("您的主力版已于2021-03-31到期，“龙虎看盘”等特色功能已停止使用"));
        assertArrayEquals(new String[] { "马上续费", "跳过" }, (String[]) field(tip, "labels"));
        key(Strings.codeMinus6);
        waitFor(StatsScreen.class);
        assertTrue(platformRequests.contains("tel:4005550100"));

        mainMenu();
        type("601318");
        waitFor(TrendChart.class);
        key(Strings.codeMinus5);
        waitFor(ChartScreen.class);
        key(Strings.codeMinus5);
        StatsScreen again = waitFor(StatsScreen.class);
        Thread.sleep(2000);
        assertSame(again, screen());
    }
}
