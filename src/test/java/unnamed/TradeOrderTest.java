package unnamed;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;
import static unnamed.TradeRun.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 81-86 with the demo account 880001: buy and sell (refused for an odd lot, short cash or short shares,
 * then filled at the best price), today's orders and their cancel, the holdings with a sell from one, and
 * the funds and deals these orders leave. Cash 100000 of which the open buy 1000003 (100 at 21.00) freezes 2100.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeOrderTest {

    /** Types the code and waits for the quote and the maximum the gateway answers. */
    private static void code(String code, String name) throws Exception {
        enter("codeField", code);
        for (int i = 0; i < 100 && !screenText().contains("|名称|" + name + "|"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
    }

    /** Presses the order button and the confirmation's OK, and returns the dialog that follows. */
    private static String order() throws Exception {
        press("submitButton");
        key(FIRE);
        String reply = waitDialog();
        closeDialog();
        return reply;
    }

    @Test
    public void s01_j81_buyRefusedForAnOddLotAndForShortCash() throws Exception {
        loggedIn();
        code("600036", "招商银行");
        // 可买: (100000 - 2100) / 57.54 in lots of 100
        assertTrue(screenText().contains("|价格|57.540|现价|57.540|数量|0|可买|1700|卖一:价格:57.550| 数量:67600股|买一:价格:57.530|"));
        enter("quantityField", "150");
        press("submitButton");
        assertEquals("输入不正确: 买入请输入100的整数倍。", waitDialog());
        closeDialog();
        enter("quantityField", "9000");
        assertEquals("提示: 可用资金不足|可用资金:97900.00", order());
    }

    @Test
    public void s02_j81_buyAtTheAskFills() throws Exception {
        code("600036", "招商银行");
        enter("priceField", "57*"); // a price that ends with its point
        enter("quantityField", "100");
        press("submitButton");
        assertTrue(waitDialog().replace("\n", "").contains("委托价格: 57.元"));
        press("cancelButton");
        enter("priceField", "57*55");
        enter("quantityField", "100");
        press("submitButton");
        assertEquals("委托确认:  委托类型: 买入 股票代码: 600036[招商银行] 委托价格: 57.55元 委托数量: 100股 请您确认是否发送本次委托请求？",
                waitDialog().replace("\n", ""));
        key(FIRE);
        assertEquals("委托成功: 委托号:1000006", waitDialog().trim());
        closeDialog();
    }

    @Test
    public void s03_j82_sellRefusedForShortSharesThenFilledAtTheBid() throws Exception {
        press("sellButton");
        waitPage(StockOrderForm.class);
        code("600900", "长江电力");
        assertTrue(screenText().contains("|价格|21.430|现价|21.430|数量|0|可卖|1000|"));
        enter("quantityField", "2000");
        assertEquals("提示: 可卖数量不足|可卖数量:1000", order());
        code("600900", "长江电力");
        enter("quantityField", "100");
        assertEquals("委托成功: 委托号:1000007", order().trim());
    }

    private static String state(int row) throws Exception {
        Vector r = (Vector) rows().elementAt(row);
        return r.elementAt(0) + " " + r.elementAt(7);
    }

    @Test
    public void s04_j83_todaysOrdersAndTheCancelOfAnOpenOne() throws Exception {
        press("cancelButton");
        waitPage(EntrustQueryForm.class);
        assertEquals("1000003 已报", state(0));
        assertEquals("1000006 已成", state(2));
        assertEquals("1000007 已成", state(3));
        press("resultList");
        assertEquals("提示: 撤单请求已经被接受!", waitDialog());
        closeDialog();
        waitPage(EntrustQueryForm.class);
        assertEquals("1000003 已撤", state(0));
    }

    @Test
    public void s05_j83_aFilledOrderCannotBeCancelled() throws Exception {
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals("提示: 撤单异常!", waitDialog());
        closeDialog();
        assertEquals("1000006 已成", state(2));
    }

    @Test
    public void s06_j84_holdingsAndASellFromOne() throws Exception {
        press("queryButton");
        waitPage(HoldingQueryScreen.class);
        // sellable: 1000 - 100 sold, 500 - 100 in the open sell 1000004, 200 (today's 100 not yet)
        assertTrue(screenText().contains("|600900|长江电力|900|000001|平安银行|400|600036|招商银行|200|"));
        focus("table");
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals("系统提示: 是否买入或卖出？", waitDialog());
        key(RIGHT);
        key(FIRE);
        waitPage(StockOrderForm.class);
        for (int i = 0; i < 100 && !screenText().contains("|可卖|200|"); i++) {
            Thread.sleep(50);
        }
        assertTrue(screenText().startsWith("卖出委托|"));
        assertTrue(screenText().contains("|代码|600036|名称|招商银行|价格|57.540|现价|57.540|数量|0|可卖|200|"));
    }

    @Test
    public void s07_j85_fundsAfterTheOrders() throws Exception {
        press("queryButton");
        waitPage(HoldingQueryScreen.class);
        press("fundsButton");
        waitPage(FundQueryForm.class);
        // 100000 - 5755 + 2143; market value 900 x 21.43 + 500 x 26.36 + 300 x 57.54
        assertTrue(screenText().contains("|币种:人民币|资金余额:96388.00|可用资金:96388.00|冻结资金:0.00|可取资金:96388.00|"
                + "股票市值:49729.00|总资产:146117.00|"));
    }

    @Test
    public void s08_j86_todaysDeals() throws Exception {
        press("dealButton");
        waitPage(QueryHistoryForm.class);
        assertEquals(2, rows().size());
        assertEquals("600036 买入 57.550 100", deal(0));
        assertEquals("600900 卖出 21.430 100", deal(1));
    }

    @Test
    public void s09_j81_fireOnTheShareholderAccountThenBuyUnderTheSecond() throws Exception {
        press("entrustButton");
        waitPage(StockOrderForm.class);
        press("quoteList");
        key(RIGHT);
        assertTrue(screenText().contains("|股东帐号|0123456789|"));
        code("000001", "平安银行");
        enter("quantityField", "100");
        assertEquals("委托成功: 委托号:1000008", order().trim());
        press("cancelButton");
        waitPage(EntrustQueryForm.class);
        assertEquals("0123456789", ((Vector) rows().lastElement()).elementAt(9));
    }

    @Test
    public void s10_j81_anUnknownCodeIsRefusedThenAKnownOneIsQuotedAndBought() throws Exception {
        press("entrustButton");
        waitPage(StockOrderForm.class);
        enter("codeField", "999999");
        assertEquals("提示: 证券代码不存在", waitDialog());
        closeDialog();
        code("600036", "招商银行");
        assertTrue(screenText().contains("|价格|57.540|现价|57.540|"));
        enter("quantityField", "100");
        assertEquals("委托成功: 委托号:1000009", order().trim());
    }

    private static String deal(int row) throws Exception {
        Vector r = (Vector) rows().elementAt(row);
        return r.elementAt(1) + " " + r.elementAt(3) + " " + r.elementAt(4) + " " + r.elementAt(5);
    }
}
