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

import cn.galvizo.StockMlet;
import server.QuoteServer;

/**
 * Jobs 42-50 on 招商银行 (600036), typed in after logging in from the start: the intraday chart and its capital
 * game, the K-line and its periods, 操盘线, the indicators and their parameters, the K-line's news marks. The
 * expected values are those of stubs/data/market for 600036 (day bars to 2021-06-04, minute bars of that day).
 * The tests run in name order: without 主力版 first, then (y) after the test grants it on the stand-in, and (z) the
 * exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChartJobsTest {

    @BeforeClass
    public static void typeTheStock() throws Exception {
        openStock("600036");
    }

    private static ChartScreen chart() throws Exception {
        return waitFor(ChartScreen.class);
    }

    private static ListState lastBar(ChartScreen c) {
        Vector bars = ChartScreen.getRecords(c);
        return (ListState) bars.lastElement();
    }

    /** Shows a page of the K-line's popup menu and waits for the indicator's lines. */
    private static ChartScreen indicator(int type, String... labels) throws Exception {
        menu(labels);
        final ChartScreen c = chart();
        until(() -> c.indicatorType2 == type && ChartScreen.getRecords(c).size() > 0 && lastBar(c).times[0] != 0);
        return c;
    }

    @Test
    public void job42IntradayChart() throws Exception {
        TrendChart t = waitFor(TrendChart.class);
        Vector minutes = (Vector) field(t, "ticks");
        until(() -> minutes.size() == 240);
        QuoteRecord last = (QuoteRecord) minutes.lastElement();
        assertEquals(1500, last.id);
        assertEquals(57540, last.openPrice);
        assertEquals(57910, t.dataSet.prevClose);
        assertEquals(58400, t.dataSet.bidVolume);
        assertEquals(56950, t.dataSet.askVolume);
        assertEquals(68473700L, t.dataSet.volume.getValue());
        key(Strings.codeMinus3); // the cross-hair on the last minute
        assertEquals(239, t.selectedIndex3);
        key(Strings.codeMinus7);
    }

    @Test
    public void job42IntradayChartOfAnyStock() throws Exception {
        type("601398"); // 工商银行, whose 分时博弈 job43 opens
        until(() -> screen() instanceof TrendChart && screen().dataSet.contractId == 601398);
        Vector minutes = (Vector) field(screen(), "ticks");
        until(() -> minutes.size() == 240);
        assertEquals(5040, ((QuoteRecord) minutes.lastElement()).openPrice); // the day's close, as the lists show it
    }

    @Test
    public void job43IntradayCapitalGameWithoutPremiumShowsTheTipAndNoFlows() throws Exception {
        menu("主力行情", "分时博弈");
        assertTrue(tip().contains("“分时博弈”等特色功能已停止使用"));
        TrendChart t = waitFor(TrendChart.class);
        assertTrue(t.showAxis);
        Vector minutes = (Vector) field(t, "ticks");
        until(() -> minutes.size() == 240);
        assertEquals(0, ((QuoteRecord) minutes.lastElement()).timestamp);
        type("600036"); // back from 工商银行: a stock's tip shows once, 600036 keeps 操盘线's
        until(() -> screen() instanceof TrendChart && screen().dataSet.contractId == 600036);
    }

    @Test
    public void job44KlineAndItsPeriods() throws Exception {
        menu("免费行情", "Ｋ线(05)");
        ChartScreen c = chart();
        assertEquals(1, c.viewMode);
        String[] periods = {"周线", "月线", "5分钟线", "15分钟线", "30分钟线", "60分钟线", "日线"};
        int[] bars = {26, 7, 48, 16, 8, 4, 120};
        long[] lastVolume = {358068800L, 287542800L, 1835700L, 5615700L, 10827000L, 18405200L, 68473700L};
        for (int p = 0; p < periods.length; p++) {
            menu("周期(08)", periods[p]);
            int n = bars[p];
            until(() -> ChartScreen.getRecords(c).size() == n);
            assertEquals(periods[p], lastVolume[p], lastBar(c).stamps[0]);
            assertEquals(57540, lastBar(c).size);
        }
        assertEquals(20210604, lastBar(c).kind);
        assertEquals(56510, lastBar(c).codes[0]); // MA5
        key(Strings.codeMinus1); // ↑ widens the bars
        assertEquals(10, ChartScreen.getBarWidth(c));
    }

    @Test
    public void job45TradeLinesWithoutPremiumShowTheExpiredNotice() throws Exception {
        menu("操盘提示", "操盘线(05)");
        assertTrue(tip().contains("主力版已于2021-03-31到期，“操盘线”等特色功能已停止使用"));
        ChartScreen c = chart();
        until(() -> ChartScreen.getRecords(c).size() == 120);
        assertEquals(0, c.viewMode);
        assertTrue(c.loading); // restricted: the bars after the limit date carry the expired notice
        assertEquals(20210331, ChartScreen.getLimitDate(c));
        menu("操盘提示", "短期操盘线");
        ChartScreen s = chart();
        until(() -> ChartScreen.getRecords(s).size() == 8);
        assertTrue(s.shortTerm);
        assertEquals(102, s.periodType);
        assertEquals(2103311500, ChartScreen.getLimitDate(s));
    }

    @Test
    public void job46EachOfTheTechnicalIndicators() throws Exception {
        menu("免费行情", "Ｋ线(05)");
        String[] names = {"成交量均线", "MACD", "KDJ", "RSI", "WR", "VR", "ASI", "BOLL", "BRAR", "CCI", "CR", "DMA", "DMI",
                "EMV", "FSL", "MTM", "OBV", "PSY", "ROC", "SAR", "TRIX"};
        int[] types = {2, 3, 4, 5, 6, 7, 19, 25, 16, 22, 17, 14, 13, 20, 27, 24, 18, 26, 23, 21, 15};
        Class[] renderers = {VolumeItem.class, MacdIndicator.class, KdjIndicator.class, RsiState.class,
                HeartbeatRequest.class, VrIndicator.class, AsiParamQuery.class, SarOptionItem.class, BrarIndicator.class,
                CciOptionItem.class, CrIndicator.class, DmaIndicator.class, DmiIndicator.class, EmvSaveRecord.class,
                FslIndicator.class, SubscribeRequest.class, ObvIndicator.class, PsyIndicator.class, RocIndicator.class,
                SarIndicator.class, TrixOption.class};
        for (int k = 0; k < names.length; k++) {
            ChartScreen c = indicator(types[k], "指标(07)", names[k]);
            assertSame(names[k], renderers[k], field(c, "indicatorPanel").getClass());
            if (types[k] == 3) { // MACD(26, 12, 9): DIF, DEA and the bar the program derives
                assertArrayEquals(new long[] {166, 21, 290}, Arrays.copyOf(lastBar(c).times, 3));
            } else if (types[k] == 25) { // BOLL(26, 2.0σ): middle, upper, lower
                assertArrayEquals(new long[] {56104, 57659, 54550}, Arrays.copyOf(lastBar(c).times, 3));
            }
        }
    }

    @Test
    public void job47MainForceCapitalIndicatorsWithoutPremium() throws Exception {
        String[] names = {"资金博弈", "大单比率", "资金流变", "超级资金", "筹码聚散", "散户资金"};
        int[] types = {9, 10, 8, 12, 11, 32};
        long[] first = {152475, 557, -30401, -16721, -15, 15790}; // the last day's value of the first line
        for (int k = 0; k < names.length; k++) {
            ChartScreen c = indicator(types[k], "主力行情", names[k]);
            assertEquals(names[k], first[k], lastBar(c).times[0]);
            assertEquals(20210331, ChartScreen.getLimitDate(c));
            if (k == 0) { // the capital lines stop at the limit date: past it the pane says 过期
                int last = ChartScreen.getRecords(c).size() - 1;
                assertTrue(ChartScreen.isOverlayIndicator(c, last, (SeriesRenderer) field(c, "indicatorPanel")));
            }
        }
    }

    @Test
    public void job48ClassicIndicators() throws Exception {
        ChartScreen c = indicator(29, "经典指标", "按部就班");
        assertEquals(277230, lastBar(c).times[0]);
        c = indicator(30, "经典指标", "龙腾四海");
        assertArrayEquals(new long[] {73061, 20000, 50000, 80000}, Arrays.copyOf(lastBar(c).times, 4));
        c = indicator(31, "经典指标", "趋势顶底");
        assertArrayEquals(new long[] {57105, 74829, 80417, 10000, 20000, 80000, 90000}, lastBar(c).times);
    }

    @Test
    public void job50KlineNewsMarks() throws Exception {
        menu("免费行情", "Ｋ线(05)");
        ChartScreen c = chart();
        until(() -> ChartScreen.getRecords(c).size() == 120);
        key(Strings.codeMinus3); // the cross-hair on the last bar, 2021-06-04
        key(Strings.codeMinus3); // 2021-06-03, marked "*": the news of that evening
        ListState bar = (ListState) ChartScreen.getRecords(c).elementAt(c.selectedIndex3);
        assertEquals(20210603, bar.kind);
        assertEquals("202106031800", bar.entries.elementAt(0));
        key(Strings.codeMinus5);
        ItemListScreen2 news = waitFor(ItemListScreen2.class);
        until(() -> (Boolean) field(news, "received"));
        assertEquals("招商银行：拟发行永续债", text(field(news, "titleLines")));
        assertTrue(text(field(news, "bodyLines")).contains("拟发行不超过500亿元无固定期限资本债券"));
        key(Strings.codeMinus7);
    }

    @Test
    public void yPremiumShowsTheBuyAndSellPoints() throws Exception {
        QuoteServer.grantPremium("13800138000");
        menu("操盘提示", "操盘线(05)");
        ChartScreen c = chart();
        until(() -> ChartScreen.getRecords(c).size() == 120 && !c.loading);
        assertEquals(0, ChartScreen.getLimitDate(c));
        // the 操盘线 of the day bars: a B point on 2021-06-02 after the S point of 2021-05-27
        Vector bars = ChartScreen.getRecords(c);
        assertEquals(1, ((ListState) bars.elementAt(bars.size() - 3)).status);
        assertEquals(-1, ((ListState) bars.elementAt(bars.size() - 7)).status);
    }

    @Test
    public void yPremiumShowsTheCapitalGameFlows() throws Exception {
        QuoteServer.grantPremium("13800138000");
        menu("主力行情", "分时博弈");
        Vector minutes = (Vector) field(waitFor(TrendChart.class), "ticks");
        until(() -> minutes.size() == 240 && ((QuoteRecord) minutes.lastElement()).timestamp != 0);
        QuoteRecord last = (QuoteRecord) minutes.lastElement();
        assertEquals(-30401, last.timestamp); // 净流: main-force net buy of the day, 10k yuan
        assertArrayEquals(new long[] {-167210, -136800, 146110, 157900}, last.history); // 超 大 中 散, 1000 yuan
    }

    @Test
    public void zJob49IndicatorParametersKeptInMySetsAtTheExit() throws Exception {
        menu("免费行情", "Ｋ线(05)");
        indicator(3, "指标(07)", "MACD");
        menu("设置参数");
        waitFor(ParamSettingsScreen.class);
        key(Strings.codeMinus2); // 指标参数1 (the long average): cleared, 20
        key(Strings.codeMinus7);
        type("20");
        key(Strings.codeMinus2); // 指标参数2 (the short one): 10
        key(Strings.codeMinus7);
        type("10");
        key(Strings.codeMinus3); // ← steps it down to 9
        key(Strings.codeMinus1);
        key(Strings.codeMinus1);
        for (int i = 0; i < 6; i++) {
            key(Strings.codeMinus4); // → from MACD参数 to 大单比率: its first parameter is its first average's
        }
        key(Strings.codeMinus2);
        key(Strings.codeMinus7);
        type("3");
        key(Strings.codeMinus6); // 保存
        ChartScreen c = chart();
        until(() -> lastBar(c).times[0] == 220); // MACD(20, 9, 9) of the day bars: DIF 220, DEA 27
        assertEquals(27, lastBar(c).times[1]);
        assertArrayEquals(new int[] {20, 9, 9}, Arrays.copyOfRange(Strings.params, 6, 9));
        assertArrayEquals(new int[] {0, 3, 10}, Arrays.copyOfRange(Strings.params, 23, 26));

        StockMlet.getInstance().destroyApp(true); // the exit keeps them
        DataReader mySets = new DataReader("MySets", RecordCache.open("emstock").loadRecord("MySets"));
        assertEquals("MySets", mySets.readString());
        mySets.readInt();
        assertEquals("x", mySets.readString());
        mySets.readInt();
        int[] kept = new int[26];
        for (int i = 0; i < kept.length; i++) {
            kept[i] = mySets.readInt();
        }
        assertArrayEquals(new int[] {20, 9, 9}, Arrays.copyOfRange(kept, 6, 9));
        assertEquals(3, kept[24]);
    }
}
