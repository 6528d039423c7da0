package app.stock;

import static app.stock.ProgramRun.*;
import static app.stock.QuoteListJobsTest.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 我的自选 and 最近浏览, in order: the watchlist synced from the quote server (2903) on first entry, a stock viewed,
 * adding (3003), removing, moving and uploading, and syncing again; the demo user's list is that of users.txt.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WatchlistJobsTest {

    @BeforeClass
    public static void logIn() throws Exception {
        login();
        closeLivePush();
    }

    static String watchlist() {
        StringBuilder b = new StringBuilder();
        for (Object o : Strings.primaryHistory) {
            b.append(b.length() > 0 ? "," : "").append(((IntStringPair) o).number);
        }
        return b.toString();
    }

    /** The text of the prompt shown, once it has closed itself (a second later). */
    static String prompt() throws Exception {
        PromptScreen p = waitFor(PromptScreen.class);
        for (int i = 0; i < 40 && screen() == p; i++) {
            Thread.sleep(50);
        }
        return text(p, "items");
    }

    @Test
    public void job35MyWatchlistComesFromTheServerOnFirstEntry() throws Exception {
        assertFalse(SelfSelectSyncPage.synced);
        StockListScreen s = fromMainMenu("1");
        assertTrue(SelfSelectSyncPage.synced);
        assertEquals(12, s.category);
        assertEquals("上证指数 深证成指 招商银行 万科A 贵州茅台", names(s));
        assertEquals("57.54 -0.64%", cell(s, 2, 2) + " " + cell(s, 2, 42));
    }

    @Test
    public void job36RecentlyViewedListsTheStockLastViewed() throws Exception {
        mainMenu();
        type("002107"); // IF2107, whose row's 涨跌 is from its previous settlement, as in the 股指期货 list
        waitFor(TrendChart.class);
        mainMenu();
        type("601318");
        assertEquals(601318, waitFor(TrendChart.class).dataSet.contractId);
        fromMainMenu("1");
        StockListScreen s = tab(1);
        assertEquals(13, s.category);
        assertTrue(names(s).endsWith("中国平安"));
        assertEquals("70.46", cell(s, (Integer) field(s, "rowCount") - 1, 2));
        assertEquals("-47.4", cell(s, (Integer) field(s, "rowCount") - 2, 41));
    }

    @Test
    public void job37ACodeOfNoStockIsRefused() throws Exception {
        String before = watchlist();
        fromMainMenu("2"); // 板块资金, empty without 主力版: its row holds the code 0
        menu("加入到自选股");
        AccountScreen refusal = waitFor(AccountScreen.class);
        assertEquals("代码0错误2没有这个证券代码", text(refusal, "lines"));
        Thread.sleep(1500); // no 添加成功！ over it
        assertSame(refusal, screen());
        assertEquals(before, watchlist());
    }

    @Test
    public void job37AddToTheWatchlistButNotTwiceNorANameNotFoundNorBeyondFifty() throws Exception {
        fromMainMenu("3");
        key(Strings.codeMinus2);
        key(Strings.codeMinus2);
        menu("加入到自选股");
        assertEquals("添加成功！", prompt());
        assertTrue(watchlist().endsWith(",1000001"));

        fromMainMenu("1");
        menu("自选管理", "添加自选");
        type("600036");
        assertEquals("招商银行  在自选股中已经存在!", prompt());
        menu("自选管理", "添加自选");
        type("999998");
        assertEquals("无匹配股票", text(waitFor(WatchlistEditor.class), "lines"));
        key(Strings.codeMinus7);

        for (int i = Strings.primaryHistory.size(); i < StockListScreen.MAX_ROWS; i++) {
            Strings.primaryHistory.addElement(new IntStringPair(700000 + i, "股" + i));
        }
        fromMainMenu("1");
        menu("自选管理", "添加自选");
        type("601318");
        assertTrue(text(waitFor(AccountScreen.class), "lines").startsWith("手机可保存的自选股数量已满（最多容纳50只）！"));
        while (Strings.primaryHistory.size() > 6) {
            Strings.primaryHistory.removeElementAt(6);
        }
    }

    @Test
    public void job38RemoveFromTheWatchlist() throws Exception {
        fromMainMenu("3");
        key(Strings.codeMinus2);
        key(Strings.codeMinus2);
        menu("从自选股中删除");
        assertEquals("删除成功！", prompt());
        assertEquals("1,1399001,600036,1000002,600519", watchlist());
    }

    @Test
    public void job39MoveInTheWatchlistAndUpload() throws Exception {
        StockListScreen s = fromMainMenu("1");
        menu("自选管理", "移动自选");
        key(Strings.codeMinus2);
        key(Strings.codeMinus2);
        assertEquals("深证成指 招商银行 上证指数 万科A 贵州茅台", names(s));
        key(Strings.codeMinus5);
        key(Strings.codeMinus7);
        assertEquals("自选股更新成功！", prompt());
        assertEquals("1399001,600036,1,1000002,600519", watchlist());
    }

    @Test
    public void job40SyncFromTheServerPutsBackWhatWasOnlyRemovedHere() throws Exception {
        StockListScreen s = fromMainMenu("1");
        key(Strings.codeMinus2);
        key(Strings.codeMinus2);
        menu("自选管理", "删除自选");
        assertEquals("招商银行 上证指数 万科A 贵州茅台", names(s));
        menu("自选管理", "同步自选");
        Thread.sleep(500);
        assertNotSame(s, s = list());
        assertEquals("深证成指 招商银行 上证指数 万科A 贵州茅台", names(s));
    }
}
