package unnamed;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;
import static unnamed.TradeRun.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.stock.ChartScreen;
import app.stock.Strings;
import app.stock.TrendChart;

/**
 * Jobs 73 and 94 from a stock page: 快速买入 and 快速卖出 of its menu open the order page for the stock, the
 * bottom bar's 交易 re-enters trading at the holdings while logged in, and 行情 goes back to the stock page
 * (from the login page with the action record).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeQuickEntryTest {

    /** Opens the stock page's menu and picks the entry with this id. */
    private static void menu(int id) throws Exception {
        quotes(ChartScreen.class);
        key(Strings.codeMinus6);
        Object root = field(screen(), "menuNode");
        for (int i = 0; i < 20 && !id(root).equals(id); i++) {
            key(DOWN);
        }
        assertEquals(id, id(root));
        key(FIRE);
    }

    private static Object id(Object node) throws Exception {
        java.util.Vector children = (java.util.Vector) field(node, "children");
        return field(children.elementAt((Integer) field(node, "selectedIndex")), "itemId");
    }

    private static void orderPage(String shown) throws Exception {
        waitPage(StockOrderForm.class);
        for (int i = 0; i < 100 && !screenText().contains(shown); i++) {
            Thread.sleep(50);
        }
        assertTrue(screenText(), screenText().contains(shown));
    }

    @Test
    public void s01_j73_quickBuyFromAStockPageAfterTheFirstLogin() throws Exception {
        login();
        type("600036");
        quotes(TrendChart.class); // the search's one match opens its page; fire there opens the K-line
        key(Strings.codeMinus5);
        quotes(ChartScreen.class);
        menu(11201);
        firstEntry();
        logIn("880001", "123456");
        // the last price the stock page shows (days/600036.txt) and ask 1 / bid 1 of the market data (books.txt)
        orderPage("|代码|600036|名称|招商银行|价格|57.540|现价|57.540|数量|0|可买|1700|卖一:价格:57.550| 数量:67600股|买一:价格:57.530|");
        assertTrue(screenText().startsWith("买入委托|"));
    }

    @Test
    public void s02_j73_quickSellWhileLoggedIn() throws Exception {
        press("quoteButton");
        quotes(ChartScreen.class);
        menu(11202);
        orderPage("|代码|600036|名称|招商银行|价格|57.540|现价|57.540|数量|0|可卖|200|");
        assertTrue(screenText().startsWith("卖出委托|"));
    }

    @Test
    public void s03_j73_bottomBarTradeReentersAtTheHoldings() throws Exception {
        press("quoteButton");
        quotes(ChartScreen.class);
        key(35);
        key(RIGHT);
        key(RIGHT);
        key(RIGHT);
        key(FIRE);
        waitPage(HoldingQueryScreen.class);
        assertTrue(screenText().contains("|600900|长江电力|1000|000001|平安银行|400|600036|招商银行|200|"));
    }

    @Test
    public void s04_j94_quotesFromTheLoginPageRecordsTheReturn() throws Exception {
        press("logoutButton");
        key(FIRE);
        waitPage(TradeLoginForm.class);
        press("market");
        quotes(ChartScreen.class);
        assertTrue(records().contains("\taction\t"));
    }
}
