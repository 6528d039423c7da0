package app.stock;

import static app.stock.ProgramRun.*;
import static app.stock.QuoteListJobsTest.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import server.QuoteServer;

/** The capital lists (22007): 主力统计 of the sectors and of the watchlist, for 主力版 users only. */
public class CapitalListJobsTest {

    @BeforeClass
    public static void logIn() throws Exception {
        login();
        closeLivePush();
    }

    @Test
    public void sectorCapitalFlowIsForPremiumUsersAndTheWatchlistTogglesToIt() throws Exception {
        mainMenu();
        type("2");
        key(Strings.codeMinus5);
        StockListScreen s = waitFor(StockListScreen.class);
        assertEquals("板块资金", field(s, "title"));
        for (int i = 0; i < 100 && !(Boolean) field(s, "ready"); i++) {
            Thread.sleep(50);
        }
        assertTrue("not authorised (0x40)", (Boolean) field(s, "ready"));
        assertEquals(0, field(s, "rowCount"));

        QuoteServer.grantPremium("13800138000");
        s = fromMainMenu("2");
        assertEquals(2, field(s, "marketType"));
        assertEquals("深股通 电子信息 浙江板块 银行", names(s).substring(0, 16));
        assertEquals("22.49亿 49.87亿", cell(s, 0, 20) + " " + cell(s, 0, 21));

        s = fromMainMenu("1");
        menu("主力统计");
        s = list();
        assertEquals(2, field(s, "marketType"));
        assertEquals("上证指数 万科A 贵州茅台 招商银行 深证成指", names(s));
        assertEquals("-3.040亿", cell(s, 3, 20));
        menu("基本行情");
        s = list();
        assertEquals(1, field(s, "marketType"));
        assertEquals("57.54", cell(s, 2, 2));
    }
}
