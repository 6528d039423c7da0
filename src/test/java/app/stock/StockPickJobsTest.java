package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 选股: 特色选股, 形态选股 and 异动选股, the lists the stand-in computes from stubs/data/market (the day bars
 * of 2021-06-04 for xgjson.aspx, picks.txt for phjson.aspx), walked in this order from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StockPickJobsTest {

    @BeforeClass
    public static void logIn() throws Exception {
        login();
        closeLivePush();
    }

    @Test
    public void a_specialPicksListTheDaysSignals() throws Exception {
        mainMenu();
        type("4");
        key(Strings.codeMinus5);
        waitFor(SpecialStockScreen.class);
        key(Strings.codeMinus2);
        String[] lists = { "1000002 万科A 26.09 3.49% 2021-06-04", "601318 中国平安 70.46 -3.49% 2021-06-04",
                "1000858 五粮液 383.56 3.84% 2021-06-04", "600036 招商银行 57.54 -0.64% 2021-06-04" };
        for (int i = 0; i < lists.length; i++) {
            if (i > 0) {
                waitFor(SpecialStockScreen.class);
                key(Strings.codeMinus2);
            }
            key(Strings.codeMinus5);
            assertEquals(lists[i], rows(26, i));
            key(Strings.codeMinus7);
        }
    }

    @Test
    public void b_patternPicksListTheStocksOfEachPattern() throws Exception {
        waitFor(SpecialStockScreen.class);
        tab(1);
        waitFor(StockPickMenuA.class);
        key(Strings.codeMinus2);
        String[] lists = { "1000001 平安银行 26.36 3.98% 2021-06-04|1002415 海康威视 87.52 2.28% 2021-06-04",
                "1000001 平安银行 26.36 3.98% 2021-06-04|1000002 万科A 26.09 3.49% 2021-06-04|1000858 五粮液 383.56 3.84% 2021-06-04",
                "1000001 平安银行 26.36 3.98% 2021-06-04",
                "1000333 美的集团 91.09 0.39% 2021-06-04|1002415 海康威视 87.52 2.28% 2021-06-04",
                "600900 长江电力 21.43 0.94% 2021-06-04|1000333 美的集团 91.09 0.39% 2021-06-04" };
        for (int i = 0; i < lists.length; i++) {
            if (i > 0) {
                waitFor(StockPickMenuA.class);
                key(Strings.codeMinus2);
            }
            key(Strings.codeMinus5);
            assertEquals(lists[i], rows(25, i));
            key(Strings.codeMinus7);
        }
    }

    @Test
    public void c_unusualPicksListTheScoredStocksWithSixDigitCodes() throws Exception {
        waitFor(StockPickMenuA.class);
        tab(2);
        waitFor(StockPickMenuB.class);
        key(Strings.codeMinus2);
        String[] lists = { "600036 招商银行 +57.54 6|2415 海康威视 +87.52 4|300750 宁德时代 +419.00 3",
                "600519 贵州茅台 +2196.00 3|858 五粮液 +383.56 2",
                "600519 贵州茅台 +2196.00 1532|300750 宁德时代 +419.00 1207|601318 中国平安 +70.46 986|2594 比亚迪 +190.40 873",
                "600036 招商银行 +57.54 5|1 平安银行 +26.36 4", "600519 贵州茅台 +2196.00 93|600036 招商银行 +57.54 89|300750 宁德时代 +419.00 87" };
        for (int i = 0; i < lists.length; i++) {
            if (i > 0) {
                waitFor(StockPickMenuB.class);
                key(Strings.codeMinus2);
            }
            key(Strings.codeMinus5);
            assertEquals(lists[i], rows(24, i));
            key(Strings.codeMinus7);
        }
    }

    @Test
    public void d_aRowOpensItsStockAShenzhenCodeGainingItsMarketDigit() throws Exception {
        waitFor(StockPickMenuB.class);
        for (int i = 0; i < 4; i++) {
            key(Strings.codeMinus1);
        }
        key(Strings.codeMinus5);
        rows(24, 0);
        int[] opened = new int[2];
        for (int row = 1; row >= 0; row--) {
            key(Strings.codeMinus2);
            key(Strings.codeMinus2);
            if (row == 1) {
                key(Strings.codeMinus2);
            }
            key(Strings.codeMinus5);
            opened[row] = waitFor(TrendChart.class).dataSet.contractId;
            key(Strings.codeMinus7);
            rows(24, 0);
        }
        assertArrayEquals(new int[] { 600036, 1002415 }, opened);
    }

    @Test
    public void e_code619OpensTheStockPickingAndATapOfAnExpiredUserIsRefused() throws Exception {
        mainMenu();
        type("619");
        key(Strings.codeMinus5);
        SpecialStockScreen page = waitFor(SpecialStockScreen.class);
        assertFalse(Strings.isFlagEnabled());
        tap(((MenuItem[]) field(page, "items2"))[0].bounds);
        assertEquals("对不起，您的特色功能已过期！", text(waitFor(PromptScreen.class), "items"));
    }

    @Test
    public void f_aListTheServerCannotBeReachedForShowsTheNetworkError() throws Exception {
        mainMenu();
        type("4");
        key(Strings.codeMinus5);
        waitFor(SpecialStockScreen.class);
        key(Strings.codeMinus2);
        String port = System.getProperty("http.proxyPort");
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            key(Strings.codeMinus5);
            assertTrue(text(waitFor(AccountScreen.class), "lines").startsWith("网络连接失败, 请检查您的网络设置, 或稍候重试!"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** From a pick screen's buttons to its tab bar, then to the tab (0 特色, 1 形态, 2 异动) and open it. */
    private static void tab(int to) throws Exception {
        BasePage page = screen();
        for (int i = 0; i < 6 && (Integer) field(page, "mode") != 0; i++) {
            key(Strings.codeMinus1);
        }
        int at = page instanceof SpecialStockScreen ? 0 : page instanceof StockPickMenuA ? 1 : 2;
        for (; at < to; at++) {
            key(Strings.codeMinus4);
        }
        key(Strings.codeMinus5);
    }

    /** The list's rows once they have come: code, name, price, change and time (or score), '|' between rows. */
    private static String rows(int category, int variant) throws Exception {
        StockListScreen list = waitFor(StockListScreen.class);
        assertEquals((short) category, field(list, "category"));
        assertEquals(variant, field(list, "variant"));
        for (int i = 0; i < 100 && (Integer) field(list, "rowCount") == 0; i++) {
            Thread.sleep(50);
        }
        StringBuilder s = new StringBuilder();
        Object[] rows = (Object[]) field(list, "rows");
        for (int i = 0; i < (Integer) field(list, "rowCount"); i++) {
            StockQuote r = (StockQuote) rows[i];
            s.append(i > 0 ? "|" : "").append(r.contractId).append(' ').append(r.title).append(' ').append(r.subtitle).append(' ')
                    .append(r.note).append(category == 24 ? "" : " " + r.remark);
        }
        return s.toString();
    }
}
