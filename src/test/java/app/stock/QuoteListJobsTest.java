package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The quote lists (StockListScreen): 大盘 and 重点指数, 涨跌排名 sorted, scrolled and paged, 市场选择, 板块 with its
 * members and its index, 基金 and 股指; the values are those of stubs/data/market.
 */
public class QuoteListJobsTest {

    @BeforeClass
    public static void logIn() throws Exception {
        login();
        closeLivePush();
    }

    /** The list shown, once the rows of its last request have come. */
    static StockListScreen list() throws Exception {
        StockListScreen s = waitFor(StockListScreen.class);
        for (int i = 0; i < 100 && ((Integer) field(s, "refreshStamp") == 0 || (Integer) field(s, "rowCount") == 0); i++) {
            Thread.sleep(50);
        }
        return s;
    }

    /** The names of the rows shown. */
    static String names(StockListScreen s) throws Exception {
        StringBuilder b = new StringBuilder();
        StockQuote[] rows = (StockQuote[]) field(s, "rows");
        for (int i = 0; i < (Integer) field(s, "rowCount"); i++) {
            b.append(i > 0 ? " " : "").append(rows[i].title);
        }
        return b.toString();
    }

    /** A cell of a row as the list draws it (PriceCell of the column's field). */
    static String cell(StockListScreen s, int row, int column) throws Exception {
        StockQuote q = ((StockQuote[]) field(s, "rows"))[row];
        PriceCell c = new PriceCell();
        c.marketCode = q.contractId;
        c.type = (short) column;
        c.value = q.getFieldValue(c.type);
        return c.text();
    }

    /** Down the open menu (or popup) by the labels of its items, and fire each. */
    static void walk(MenuNode node, String... labels) throws Exception {
        for (String label : labels) {
            int i = 0;
            while (!label.equals(field(node.children.elementAt(i), "label"))) {
                i++;
            }
            for (int k = 0; k < 2 * node.children.size() && node.selectedIndex != i; k++) {
                key(Strings.codeMinus2);
            }
            assertEquals(label, i, node.selectedIndex);
            key(Strings.codeMinus5);
            node = (MenuNode) node.children.elementAt(i);
        }
    }

    /** The left soft key's menu, then its items by label. */
    static void menu(String... labels) throws Exception {
        for (int i = 0; i < 20 && !screen().menuNode.isExpanded(); i++) {
            key(Strings.codeMinus6);
        }
        walk(screen().menuNode, labels);
    }

    /** From the tabs down to the list's title, which opens its popup, then the item. */
    static void popup(String label) throws Exception {
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        walk((MenuNode) field(screen(), "popupMenu"), label);
    }

    /** The n-th tab to the right of the one focused on a list just opened. */
    static StockListScreen tab(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            key(Strings.codeMinus4);
        }
        key(Strings.codeMinus5);
        Thread.sleep(300);
        return list();
    }

    static StockListScreen fromMainMenu(String number) throws Exception {
        mainMenu();
        type(number);
        key(Strings.codeMinus5);
        Thread.sleep(300);
        return list();
    }

    @Test
    public void marketIndicesAndKeyIndices() throws Exception {
        StockListScreen s = fromMainMenu("5");
        assertEquals(11, s.category);
        assertEquals("上证指数 深证成指 创业板指 沪深300", names(s));
        menu("板块监测", "概念板块");
        assertEquals(14, list().category);
        key(Strings.codeMinus7);
        s = list();
        assertEquals("3591.84 -0.18% -6.61", cell(s, 0, 2) + " " + cell(s, 0, 42) + " " + cell(s, 0, 41));
        popup("重点指数");
        s = list();
        assertEquals(22, s.category);
        assertEquals("1976 15.32 21.43亿 47.52万亿 55.31% 17.05",
                cell(s, 0, 990) + " " + cell(s, 0, 991) + " " + cell(s, 0, 992) + " " + cell(s, 0, 993) + " " + cell(s, 0, 994) + " " + cell(s, 0, 995));
        s = fromMainMenu("999");
        assertEquals(22, s.category);
        assertEquals("沪深300", ((StockQuote[]) field(s, "rows"))[3].title);
        menu("板块监测", "行业板块");
        s = list();
        assertEquals(15, s.category);
        assertEquals("电子信息", ((StockQuote[]) field(s, "rows"))[0].title);
    }

    @Test
    public void rankingsSortByAColumnScrollTheColumnsAndPage() throws Exception {
        StockListScreen s = fromMainMenu("3");
        assertEquals("平安银行 五粮液 万科A 海康威视 长江电力 美的集团 工商银行", names(s));
        assertEquals(12, field(s, "totalCount"));
        menu("排列顺序", "换手");
        assertEquals("平安银行 比亚迪 万科A 宁德时代 海康威视 美的集团 五粮液", names(list()));
        key(Strings.codeMinus2);
        key(Strings.codeMinus4);
        key(Strings.codeMinus4);
        key(Strings.codeMinus5);
        assertEquals((short) 42, field(s, "sortKey"));
        list();
        key(Strings.codeMinus4);
        key(Strings.codeMinus4);
        key(Strings.codeMinus5);
        assertEquals((short) -42, field(s, "sortKey"));
        assertEquals("中国平安 宁德时代 贵州茅台 比亚迪 招商银行 工商银行 美的集团", names(list()));
        key(Strings.codeMinus2);
        key(Strings.codeMinus4);
        key(Strings.codeMinus4);
        assertEquals(2, field(s, "firstColumn"));
        key(Strings.codeMinus3);
        assertEquals(1, field(s, "firstColumn"));
        for (int i = 0; i < 7; i++) {
            key(Strings.codeMinus2);
        }
        key(Strings.codeMinus5);
        Thread.sleep(300);
        assertEquals(7, field(list(), "pageOffset"));
        assertEquals("长江电力 海康威视 万科A 五粮液 平安银行", names(s));
        menu("排列顺序", "涨幅");
        assertEquals((short) 42, field(list(), "sortKey"));
    }

    @Test
    public void marketSelectionByPopupMenuAndCode() throws Exception {
        fromMainMenu("3");
        popup("上证A股(61)");
        StockListScreen s = list();
        assertEquals(1, s.category);
        assertEquals("长江电力 工商银行 招商银行 贵州茅台 中国平安", names(s));
        menu("市场选择", "深圳基金(66)");
        assertEquals("兴全趋势 富国天惠", names(list()));
        type("69");
        key(Strings.codeMinus5);
        Thread.sleep(300);
        s = list();
        assertEquals(9, s.category);
        assertEquals("海康威视 比亚迪", names(s));
    }

    @Test
    public void sectorsOpenTheirMembersAndTheirIndex() throws Exception {
        fromMainMenu("3");
        StockListScreen s = tab(3);
        assertEquals(18, s.category);
        assertEquals("17.15% 3.13%", cell(s, 0, 93) + " " + cell(s, 0, 92));
        for (int i = 0; i < 5; i++) {
            key(Strings.codeMinus2);
        }
        assertEquals("银行", ((StockQuote[]) field(s, "rows"))[(Integer) field(s, "selectedRow")].title);
        int close = ((StockQuote[]) field(s, "rows"))[3].currentPrice;
        key(Strings.codeMinus5);
        StockListScreen members = list();
        assertEquals(-15, members.category);
        assertEquals("平安银行 工商银行 招商银行", names(members));
        key(Strings.codeMinus7);
        menu("板块指数");
        StockKeys.tip(); // the sector's 分时博弈: without 主力版 its flows are withheld
        TrendChart trend = waitFor(TrendChart.class);
        assertEquals(2002001, trend.dataSet.contractId);
        for (int i = 0; i < 100 && trend.dataSet.currentPrice == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(close, trend.dataSet.currentPrice);
        key(Strings.codeMinus7);
        menu("板块切换", "地区板块");
        assertEquals("浙江板块 四川板块 广东板块 北京板块 贵州板块 福建板块", names(list()));
    }

    @Test
    public void openFundsAndIndexFutures() throws Exception {
        fromMainMenu("3");
        StockListScreen s = tab(5);
        assertEquals(19, s.category);
        assertEquals("IF2106", ((StockQuote[]) field(s, "rows"))[3].title);
        StringBuilder row = new StringBuilder();
        for (short column : (short[]) field(s, "columnKeys")) {
            row.append(cell(s, 3, column)).append(' ');
        }
        assertEquals("5276.4 -0.91% -48.6 16 8388 175903 -5.6 -0.11% 5325.0 5275.8 IF2106 11.53万 1835亿 ", row.toString());

        fromMainMenu("3");
        s = tab(4);
        assertEquals(17, s.category);
        assertEquals("300ETF 富国天惠 兴全趋势", names(s));
        assertEquals("5.272 -0.83% -0.044 510300", cell(s, 0, 2) + " " + cell(s, 0, 42) + " " + cell(s, 0, 41) + " " + cell(s, 0, -2));
        menu("净值曲线");
        assertEquals(510300, waitFor(TrendChart.class).dataSet.contractId);
    }
}
