package app.stock;

import static app.stock.ProgramRun.*;
import static app.stock.StockKeys.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.QuoteServer;

/**
 * Jobs 51-61, a stock's pages reached from its popup menu after typing 招商银行 (600036) in: the quote panel, ticks,
 * ten levels, 龙虎看盘, tomorrow tips, 道破天机, financials, F10, its news, related sectors, and paging through the
 * watchlist. The expected values are those of stubs/data for 600036 on 2021-06-04. In name order: without 主力版
 * first, then (z) after the test grants it on the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StockPagesJobsTest {

    @BeforeClass
    public static void typeTheStock() throws Exception {
        openStock("600036");
    }

    private static long[] fields(BasePage page, int... codes) {
        long[] v = new long[codes.length];
        for (int i = 0; i < codes.length; i++) {
            v[i] = page.dataSet.getFieldValue((short) codes[i]);
        }
        return v;
    }

    @Test
    public void job51QuotePanelOfAStockAndOfAnIndex() throws Exception {
        menu("免费行情", "盘口");
        QuoteListScreen q = waitFor(QuoteListScreen.class);
        until(() -> q.dataSet.currentPrice == 57540);
        // 成交 均价 开盘 最高 最低 昨收 总手 换手 委差; 卖一, its shares; 买一, its shares
        assertArrayEquals(new long[] {57540, 57833, 58170, 58400, 56950, 57910, 68473700, 33, -82700, 57550, 67600, 57530, 21700},
                fields(q, 2, 39, 1, 3, 4, 0, 5, 91, -6, 60, 80, 61, 81));
        type("399001"); // 深证成指: 上涨, 平盘, 下跌 of its seven members
        waitFor(TrendChart.class);
        menu("免费行情", "盘口");
        QuoteListScreen index = waitFor(QuoteListScreen.class);
        until(() -> index.dataSet.currentPrice == 14870920);
        assertArrayEquals(new long[] {5, 0, 2}, fields(index, 97, 98, 99));
        assertEquals(true, field(index, "hasExtraRows")); // their three rows are shown
        key(Strings.codeMinus2); // down to the menu and up again: the short panel stays at its top
        key(Strings.codeMinus1);
        assertEquals(0, field(index, "scrollOffset"));
        type("600036");
        waitFor(TrendChart.class);
    }

    @Test
    public void job51QuotePanelAndIntradayChartOfAFutureShowItsAmountAndFuturesFiguresAsItsList() throws Exception {
        type("002107"); // IF2107, whose list shows 总额 429.4亿
        until(() -> screen() instanceof TrendChart && screen().dataSet.contractId == 4002107 && screen().dataSet.amount.getValue() != 0);
        assertEquals("429.4亿", amount(screen(), screen().dataSet.amount.getValue()));
        menu("免费行情", "盘口");
        QuoteListScreen q = waitFor(QuoteListScreen.class);
        until(() -> q.dataSet.time != 0);
        assertEquals("429.4亿", amount(q, q.dataSet.getFieldValue((short) 6)));
        assertEquals(52881, q.dataSet.getFieldValue((short) 39)); // 均价 5288.1: the amount over 27067 contracts of 300
        // 持仓, 日增, 增仓, 结算, 前结, 基差, 差幅, 涨跌 from 前结, as the 股指期货 list has them; 涨停 and 跌停
        assertArrayEquals(new long[] {41359, -1527, -20, 52580, 53074, -220, -42, -474, 58380, 47768},
                fields(q, 14, 13, 12, 16, 17, 18, 19, 41, 49, 50));
        type("600036");
        waitFor(TrendChart.class);
    }

    /** An amount as the page shows it (总额, 金额). */
    private static String amount(BasePage page, long value) {
        PriceCell c = new PriceCell();
        c.marketCode = page.dataSet.contractId;
        c.type = 6;
        c.value = value;
        return c.text();
    }

    @Test
    public void job52TickHistory() throws Exception {
        menu("免费行情", "分笔(01)");
        TickHistoryPage t = waitFor(TickHistoryPage.class);
        Vector ticks = (Vector) field(t, "records");
        until(() -> ticks.size() == 10);
        StateRecord last = (StateRecord) ticks.lastElement();
        assertArrayEquals(new long[] {145958, 57540, 21, 26300, 1}, // time, price, trades, shares, an active buy
                new long[] {last.index, last.start, last.count, last.timeStamp, last.flags});
    }

    @Test
    public void job53TenLevelsWithoutPremiumShowTheExpiredNotice() throws Exception {
        menu("主力行情", "买卖十档");
        assertTrue(tip().contains("主力版已于2021-03-31到期，“买卖十档”等特色功能已停止使用"));
        waitFor(TradeScreen.class);
    }

    @Test
    public void job54DragonTigerWithoutPremiumShowsTheExpiredNotice() throws Exception {
        type("600519"); // the tip comes once a stock: 600036 had its own for 买卖十档
        waitFor(TrendChart.class);
        menu("主力行情", "龙虎看盘");
        assertTrue(tip().contains("“龙虎看盘”等特色功能已停止使用"));
        assertEquals(0L, field(waitFor(StatsScreen.class), "buyTotal"));
        type("600036");
        waitFor(TrendChart.class);
    }

    @Test
    public void job55TomorrowTips() throws Exception {
        menu("操盘提示", "明日提示(02)");
        TimelineScreen t = waitFor(TimelineScreen.class);
        Vector lines = (Vector) field(t, "lines");
        until(() -> lines.size() == 8);
        StringBuilder s = new StringBuilder();
        for (Object line : lines) {
            s.append(((Tag) line).label.replace("　", ""));
        }
        assertEquals("【日线】6月03日，提示:招商银行放量站上5日均线，短线有望继续走强，可逢低关注。"
                + "6月04日，提示:招商银行主力资金净流入，明日关注52元压力位。", s.toString());
    }

    @Test
    public void job56InstitutionalHoldings() throws Exception {
        menu("个股资讯", "道破天机");
        StockListPage p = waitFor(StockListPage.class);
        long[] v = (long[]) field(p, "values");
        until(() -> v[8] != 0);
        // 持股市值 and 增量资金 at the close 57.54 (yuan, to the codec's precision), 持股增减, 占流通股 6.73%,
        // 持筹增减 7.42%, 持有基金, 基金增减, 更新时间
        assertEquals(799.37e8, v[0], 0.01e8);
        assertEquals(55.25e8, v[1], 0.01e8);
        assertArrayEquals(new long[] {96021550, 673, 742, 1207, 158, 20210331}, Arrays.copyOfRange(v, 3, 9));
    }

    @Test
    public void job57Financials() throws Exception {
        menu("个股资讯", "财务");
        QuoteTablePage p = waitFor(QuoteTablePage.class);
        Vector dividend = (Vector) field(p, "extraRows");
        until(() -> dividend.size() > 0);
        Object[] v = (Object[]) field(p, "columnValues");
        long[] shown = new long[v.length];
        for (int i = 0; i < v.length; i++) {
            shown[i] = ((app.codec.BitValue) v[i]).value();
        }
        // date, 每股收益 1.42, 每股净资产 31.05, 净资产收益 4.70%, 市盈率 10.13 (the quarter's ×4), 市净率 1.85,
        // ..., 限售流通 0, ..., 股东户数, 人均持股
        assertArrayEquals(new long[] {20210331, 1420000, 31050000, 470, 1013, 185},
                Arrays.copyOfRange(shown, 0, 6));
        assertArrayEquals(new long[] {0, 560377, 36812}, new long[] {shown[8], shown[11], shown[12]});
        assertTrue(text(dividend).startsWith("【分红】 2020年度每10股派12.53元(含税)"));
    }

    @Test
    public void job58F10CompanyData() throws Exception {
        menu("个股F10");
        InfoMenuScreen f10 = waitFor(InfoMenuScreen.class);
        Vector lines = (Vector) field(field(f10, "detailView"), "items");
        until(() -> text(lines).startsWith("公司名称"));
        assertEquals("公司名称：招商银行股份有限公司上市日期：2002-04-09主营业务：公司银行、零售银行、同业及资金业务"
                + "注册地址：广东省深圳市福田区深南大道7088号", text(lines));
        key(Strings.codeMinus4); // 财务指标
        key(Strings.codeMinus5);
        until(() -> text(lines).startsWith("2021一季报"));
    }

    @Test
    public void job59StockNewsInstantInfoAndInfoMines() throws Exception {
        String[] kinds = {"个股新闻", "即时信息", "信息地雷"};
        String[] first = {"1.招商银行：拟发行永续债", "1.招商银行盘中翻红，成交额超过20亿元", "1.招商银行：6月4日召开股东大会"};
        String[] body = {"拟发行不超过500亿元", "成交额超过20亿元。", "审议利润分配等议案。"};
        for (int k = 0; k < kinds.length; k++) {
            menu("个股资讯", kinds[k]);
            ItemListScreen list = waitFor(ItemListScreen.class);
            until(() -> list.items != null && list.items.length > 0);
            assertEquals(k == 0 ? 2 : 1, list.items.length);
            assertEquals(first[k], list.items[0].remark);
            key(Strings.codeMinus5);
            ItemListScreen2 article = waitFor(ItemListScreen2.class);
            until(() -> (Boolean) field(article, "received"));
            assertTrue(text(field(article, "bodyLines")).contains(body[k]));
            key(Strings.codeMinus7);
            key(Strings.codeMinus7);
            waitFor(StockDetailMenu.class);
        }
    }

    @Test
    public void job60RelatedSectors() throws Exception {
        menu("板块联想");
        AssociationScreen a = waitFor(AssociationScreen.class);
        Vector groups = (Vector) field(a, "groups");
        until(() -> groups.size() == 3);
        StringBuilder s = new StringBuilder();
        for (Object g : groups) {
            s.append(field(g, "caption")).append(Arrays.toString((String[]) field(g, "items")));
        }
        assertEquals("行业板块[银行]概念板块[沪股通]地区板块[广东板块]", s.toString());
        key(Strings.codeMinus7);
        waitFor(StockDetailMenu.class);
    }

    @Test
    public void job61PreviousAndNextStockOfTheWatchlist() throws Exception {
        key(Strings.codeMinus7);
        waitFor(MenuScreen2.class);
        key(Strings.codeMinus5); // 我的自选: 上证指数, 深证成指, 招商银行, 万科A, 贵州茅台
        waitFor(StockListScreen.class);
        key(Strings.codeMinus2);
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        until(() -> screen() instanceof TrendChart && screen().dataSet.contractId == 1);
        key(Strings.codeMinus4); // → the next row
        until(() -> screen().dataSet.contractId == 1399001);
        key(Strings.codeMinus4);
        until(() -> screen().dataSet.contractId == 600036);
        menu("翻页", "上翻股票"); // from the bottom of the stock's long menu
        until(() -> screen().dataSet.contractId == 1399001);
        assertEquals(0, field(screen().menuNode, "scrollOffset")); // the index's shorter menu shows from its top
    }

    @Test
    public void wrongCodeFindsNoStock() throws Exception {
        type("999999");
        StockMatchPage p = waitFor(StockMatchPage.class);
        until(() -> p.initialized);
        assertEquals(0, ((Object[]) field(p, "items")).length); // 没有匹配到相关股票!
        key(Strings.codeMinus7);
    }

    @Test
    public void zPremiumShowsTenLevelsAndDragonTiger() throws Exception {
        QuoteServer.grantPremium("13800138000");
        type("600036");
        waitFor(TrendChart.class);
        menu("主力行情", "买卖十档");
        TradeScreen t = waitFor(TradeScreen.class);
        until(() -> t.dataSet.getFieldValue((short) 51) == 57660);
        // 卖十 and its shares, 卖一, 买一, 买十
        assertArrayEquals(new long[] {57660, 150600, 57550, 67600, 57530, 21700, 57420, 35100},
                fields(t, 51, 71, 60, 80, 61, 81, 70, 90));
        menu("主力行情", "龙虎看盘");
        StatsScreen s = waitFor(StatsScreen.class);
        until(() -> (Integer) field(s, "buyCount") == 30144);
        // the buy orders of the day and their amounts (yuan) of small, medium, large and super-large orders
        assertArrayEquals(new long[] {930530000, 974790000, 910460000, 1144320000}, (long[]) field(s, "buyBuckets"));
        assertEquals(35648, field(s, "sellCount"));
    }
}
