package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.galvizo.StockMlet;

/**
 * 精品资讯 (browse style, then classic), 操盘精灵, 基金与理财, 牛博士课堂, 股市直播 and the style kept in
 * "MySets", in this order, against stubs/data/quote (news.txt, ticker.txt, live.txt, texts.txt).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsJobsTest {

    @BeforeClass
    public static void logIn() throws Exception {
        login();
        closeLivePush();
    }

    @Test
    public void a_browseStyleShowsTheNewestHeadlinesOfEachCategoryAndTheArticle() throws Exception {
        mainMenu();
        type("7");
        key(Strings.codeMinus5);
        MenuScreen2 page = headlines("主力资金净流入银行板块");
        assertEquals(80002, Strings.pageId);
        assertEquals("白酒板块遭主力减仓", headline(page, 1));
        assertEquals("央行开展100亿元逆回购操作", headline(page, 2));
        key(Strings.codeMinus5);
        assertEquals("今日两市主力资金合计净流出42亿元。银行板块逆市获主力净流入8.6亿元，其中招商银行净流入2.1亿元居首；白酒板块净流出5.3亿元。",
                article(waitFor(ItemListScreen2.class)));
    }

    @Test
    public void b_classicStyleListsTheCategoriesAndTheirArticles() throws Exception {
        key(Strings.codeMinus7);
        waitFor(MenuScreen2.class);
        style(0);
        assertEquals(80001, Strings.pageId);
        key(Strings.codeMinus5);
        ItemListScreen list = items("1.主力资金净流入银行板块");
        assertEquals(2, ((ListItem[]) field(list, "items")).length);
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        assertEquals("白酒板块连续两日遭主力资金净流出，贵州茅台单日净流出3.2亿元。", article(waitFor(ItemListScreen2.class)));
        key(Strings.codeMinus7);
        waitFor(ItemListScreen.class);
        key(Strings.codeMinus7);
    }

    @Test
    public void c_tickerListShowsTheTickerItemsTheirTextAndHelp() throws Exception {
        MenuScreen2 menu = waitFor(MenuScreen2.class);
        assertEquals(106, field(menu, "pageType"));
        type("12");
        key(Strings.codeMinus5);
        key(Strings.codeMinus5);
        ItemListScreen list = waitFor(ItemListScreen.class);
        ListItem[] items = (ListItem[]) field(list, "items");
        String[] titles = { "招商银行主力资金净流入，盘中放量上攻", "贵州茅台大单卖出，注意短线风险", "银行板块整体走强，主力净买8.6亿元" };
        String[] texts = { "招商银行开盘后主力资金持续净流入，成交量明显放大，股价放量上攻。", "贵州茅台盘中出现连续大单卖出，短线注意回调风险。",
                "银行板块整体走强，主力资金净买入8.6亿元，中国平安跟涨。" };
        assertEquals(3, items.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], items[i].remark);
        }
        int selected = (Integer) field(list, "selected");
        key(Strings.codeMinus6);
        key(Strings.codeMinus5);
        assertEquals(texts[selected], article(waitFor(ItemListScreen2.class)));
        key(Strings.codeMinus7);
        waitFor(ItemListScreen.class);
        key(Strings.codeMinus6);
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        assertTrue(text(waitFor(AccountScreen.class), "lines").startsWith("操盘精灵：屏幕底部滚动显示盘中提示"));
        key(Strings.codeMinus7);
        waitFor(ItemListScreen.class);
        key(Strings.codeMinus7);
    }

    @Test
    public void d_fundsAndFinanceOpensTheFundListAndTheNewsLists() throws Exception {
        waitFor(MenuScreen2.class);
        type("13");
        key(Strings.codeMinus5);
        key(Strings.codeMinus5);
        Thread.sleep(300);
        MenuScreen2 menu = waitFor(MenuScreen2.class);
        assertEquals(10620, field(menu, "pageType"));
        Vector<?> options = (Vector<?>) field(menu, "items");
        assertEquals(5, options.size());
        assertEquals("理财产品信息", ((Option) options.elementAt(4)).label);
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        items("1.国际金价小幅回落");
        key(Strings.codeMinus7);
        waitFor(MenuScreen2.class);
        key(Strings.codeMinus1);
        key(Strings.codeMinus5);
        assertEquals((short) 17, field(waitFor(StockListScreen.class), "category"));
    }

    @Test
    public void e_doctorClassListsTheCoursesAndItsBrowseStyleItsOwnHeadlines() throws Exception {
        mainMenu();
        type("8");
        key(Strings.codeMinus5);
        key(Strings.codeMinus5);
        items("1.新手入门：怎样看分时走势图");
        key(Strings.codeMinus5);
        assertTrue(article(waitFor(ItemListScreen2.class)).startsWith("分时走势图中白线是每分钟的成交价"));
        key(Strings.codeMinus7);
        waitFor(ItemListScreen.class);
        key(Strings.codeMinus7);
        waitFor(MenuScreen2.class);
        // the headlines held from 精品资讯 (test a) are not shown as 牛博士's
        style(1);
        MenuScreen2 page = headlines("新手入门：怎样看分时走势图");
        assertEquals(115, field(page, "pageType"));
        assertEquals(5, ((Vector<?>) field(page, "stockList")).size());
        assertEquals("博士答疑：换手率高好不好？", headline(page, 4));
    }

    @Test
    public void f_liveListShowsTheNewestFirstAndFiltersByCategory() throws Exception {
        mainMenu();
        type("6");
        key(Strings.codeMinus5);
        waitFor(NewsMenuPage.class);
        ItemListScreen live = items("1.午后市场情绪回暖");
        ListItem[] all = (ListItem[]) field(live, "items");
        assertEquals(4, all.length);
        assertEquals("4.沪指低开后震荡", all[3].remark);
        key(Strings.codeMinus6);
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        Thread.sleep(500);
        assertEquals(1, ((ListItem[]) field(items("1.沪指低开后震荡"), "items")).length);
        key(Strings.codeMinus6);
        key(Strings.codeMinus1);
        key(Strings.codeMinus5);
        assertEquals("两市低开，沪指开盘报3582点，随后在3580点附近震荡。", article(waitFor(ItemListScreen2.class)));
    }

    @Test
    public void g_anotherTabsHeadlinesBringTheCursorIntoTheirList() throws Exception {
        mainMenu();
        type("7");
        key(Strings.codeMinus5);
        waitFor(MenuScreen2.class);
        style(1);
        MenuScreen2 page = headlines("主力资金净流入银行板块");
        for (int i = 0; i < 8; i++) {
            key(Strings.codeMinus2);
        }
        tap(((Component) ((Component) field(page, "topBar")).children.elementAt(1)).bounds);
        headlines("新手入门：怎样看分时走势图");
        assertEquals(4, field(page, "cursor"));
        key(Strings.codeMinus5);
        assertEquals("博士答疑：换手率高好不好？", text(waitFor(ItemListScreen2.class), "titleLines"));
    }

    @Test
    public void h_theMainMenuHasItsTitleAgainAfterABrowsePage() throws Exception {
        mainMenu();
        type("7");
        key(Strings.codeMinus5);
        headlines("主力资金净流入银行板块");
        type("0");
        key(Strings.codeMinus5);
        MenuScreen2 menu = waitFor(MenuScreen2.class);
        assertEquals(1, field(menu, "pageType"));
        assertEquals("操盘手主力版", field(field(menu, "listView"), "title"));
    }

    @Test
    public void i_styleIsKeptInMySetsOverARestart() throws Exception {
        mainMenu();
        type("7");
        key(Strings.codeMinus5);
        headlines("主力资金净流入银行板块");
        style(0);
        assertEquals(80001, Strings.pageId);
        StockMlet.exitApp();
        Strings.pageId = 80002;
        restart();
        assertEquals(80001, Strings.pageId);
    }

    /** The page menu's 样式, then 经典样式 (0) or 浏览样式 (1). */
    private static void style(int which) throws Exception {
        key(Strings.codeMinus6);
        key(Strings.codeMinus2);
        key(Strings.codeMinus4);
        if (which == 1) {
            key(Strings.codeMinus2);
        }
        key(Strings.codeMinus5);
    }

    private static String headline(MenuScreen2 page, int i) throws Exception {
        return ((ListItem) ((Vector<?>) field(page, "stockList")).elementAt(i)).remark;
    }

    /** The browse-style page once its first headline is the given one. */
    private static MenuScreen2 headlines(String first) throws Exception {
        MenuScreen2 page = waitFor(MenuScreen2.class);
        for (int i = 0; i < 100; i++) {
            Vector<?> l = (Vector<?>) field(page, "stockList");
            if ((Integer) field(page, "dataMode") == 0 && l != null && l.size() > 0 && headline(page, 0).equals(first)) {
                return page;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("first headline " + headline(page, 0));
    }

    /** The list page once its first item is the given one. */
    private static ItemListScreen items(String first) throws Exception {
        ItemListScreen page = waitFor(ItemListScreen.class);
        String shown = null;
        for (int i = 0; i < 100; i++) {
            ListItem[] l = (ListItem[]) field(page, "items");
            if (l != null && l.length > 0 && (shown = l[0].remark).equals(first)) {
                return page;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("first item " + shown);
    }

    /** The article's text once it has come. */
    private static String article(ItemListScreen2 page) throws Exception {
        String s = "";
        for (int i = 0; i < 100 && ((s = text(page, "bodyLines")).startsWith("正在下载") || s.length() == 0); i++) {
            Thread.sleep(50);
        }
        return s;
    }
}
