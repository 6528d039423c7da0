package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Getting about: the main menu, the codes typed on any page, the stock search, the ticker (操盘精灵) and the 股市直播 push. */
public class NavigationJobsTest {
    private static PromptScreen push;
    private static ItemListScreen2 pushDetail;

    /** Logs in, then takes the 股市直播 push that comes some 12 s later: 详细, then back. */
    @BeforeClass
    public static void logInAndTakeTheLivePush() throws Exception {
        login();
        for (int i = 0; i < 300 && !(screen() instanceof PromptScreen); i++) {
            Thread.sleep(100);
        }
        push = waitFor(PromptScreen.class);
        key(Strings.codeMinus6);
        pushDetail = waitFor(ItemListScreen2.class);
        key(Strings.codeMinus7);
        waitFor(MenuScreen2.class);
    }

    @Test
    public void livePushShowsTheNewestNewsAndItsDetail() throws Exception {
        assertEquals("股市直播", field(push, "title"));
        assertEquals("午后市场情绪回暖午后券商板块拉升，带动市场情绪回暖，沪指翻红。", text(push, "items"));
        assertArrayEquals(new String[] { "详细", "关闭" }, (String[]) field(push, "labels"));
        assertEquals("股市直播", field(pushDetail, "message"));
        assertEquals("午后市场情绪回暖", text(pushDetail, "titleLines"));
        assertEquals(130000, NewsPage.latestId);
        RecordCache history = RecordCache.open("bengbenghis");
        assertNotNull(history.loadRecord("bengbeng"));
        history.close();
    }

    @Test
    public void mainMenuListsTwelveEntriesAndOpensOneByItsNumber() throws Exception {
        StringBuilder labels = new StringBuilder();
        for (Object entry : (Vector<?>) field(mainMenu(), "items")) {
            labels.append(((Option) entry).label).append(' ');
        }
        assertEquals("我的自选 主力统计 涨跌排名 股指期货 大盘板块 股市直播 精品资讯 牛博士 推荐好友 委托交易 A股大赛 系统功能 ", labels.toString());
        type("9");
        key(Strings.codeMinus5);
        waitFor(RecommendScreen.class);
    }

    @Test
    public void codesOpenIndexChartsTheConnectionInfoAndTheMainMenu() throws Exception {
        mainMenu();
        type("03");
        key(Strings.codeMinus5);
        assertEquals(1, waitFor(TrendChart.class).dataSet.contractId);
        type("04");
        key(Strings.codeMinus5);
        Thread.sleep(300);
        assertEquals(1399001, waitFor(TrendChart.class).dataSet.contractId);
        type("345678");
        String info = text(waitFor(AccountScreen.class), "lines");
        assertTrue(info, info.startsWith("data1.quotes.example:80Version=819J2ME_BEAUTY"));
        assertTrue(info, info.endsWith("session=" + Strings.magicNumber));
        type("0");
        key(Strings.codeMinus5);
        waitFor(MenuScreen2.class);
    }

    /** Types a code or pinyin initials (a six-digit code goes at once) and waits for the search's answer. */
    private static BasePage search(String keys) throws Exception {
        mainMenu();
        type(keys);
        if (keys.length() < 6) {
            key(Strings.codeMinus5);
        }
        for (int i = 0; i < 100 && screen() instanceof StockMatchPage && field(screen(), "items") == null; i++) {
            Thread.sleep(50);
        }
        return screen();
    }

    @Test
    public void searchListsTheMatchesOpensASingleOneAndFindsNoneForAWrongCode() throws Exception {
        StringBuilder names = new StringBuilder();
        for (IntStringPair match : (IntStringPair[]) field(search("600"), "items")) {
            names.append(match.text).append(' ');
        }
        assertEquals("贵州茅台 招商银行 长江电力 ", names.toString());
        search("ZSYH");
        assertEquals(600036, waitFor(TrendChart.class).dataSet.contractId);
        assertEquals(0, ((IntStringPair[]) field(search("999998"), "items")).length);
    }

    @Test
    public void aSecondSearchOnTheMatchPageListsItsOwnMatches() throws Exception {
        StockMatchPage page = (StockMatchPage) search("600");
        Object first = field(page, "items");
        type("6013");
        key(Strings.codeMinus5);
        StockKeys.until(() -> field(page, "items") != first && field(page, "items") != null);
        StringBuilder names = new StringBuilder();
        for (IntStringPair match : (IntStringPair[]) field(page, "items")) {
            names.append(match.text).append(' ');
        }
        assertEquals("中国平安 工商银行 ", names.toString());
    }

    @Test
    public void tickerScrollsTheServersTipsAndStarOpensThem() throws Exception {
        TickerScreen ticker = MainCanvas.instance.refresher;
        mainMenu();
        key('*');
        ItemListScreen2 tips = waitFor(ItemListScreen2.class);
        assertEquals("操盘精灵", field(tips, "message"));
        assertEquals("招商银行主力资金净流入，盘中放量上攻", ticker.entries[0].remark);
        for (int i = 0; i < ticker.entries.length && field(tips, "item") != ticker.entries[0]; i++) {
            key(Strings.codeMinus4);
        }
        assertSame(ticker.entries[0], field(tips, "item"));
        String body = "";
        for (int i = 0; i < 100 && !(body = text(tips, "bodyLines")).startsWith("招商银行开盘后"); i++) {
            Thread.sleep(50);
        }
        assertEquals("招商银行开盘后主力资金持续净流入，成交量明显放大，股价放量上攻。", body);
    }
}
