package app.stock;

import static app.stock.ProgramRun.*;
import static app.stock.StockKeys.*;
import static org.junit.Assert.*;

import org.junit.Test;

import cn.brilaria.TradeController;
import cn.galvizo.StockMlet;
import unnamed.ErrorScreen;
import unnamed.StockDatabase;
import unnamed.TradeRun;

/**
 * Job 62: 快速买入 / 快速卖出 on 招商银行 (600036) pass the quote server's trade gate (201) and enter the trade module
 * as StockMlet.startTrade does, with the order to prefill: its side and the stock. The trade module starts on its
 * disclaimer; the order form after the broker login is the trade module's own job.
 */
public class QuickTradeJobTest {

    private static void enteredTradeWith(int side, int mode) throws Exception {
        TradeRun.waitPage(ErrorScreen.class);
        assertEquals(1, StockMlet.getInstance().mode);
        assertEquals(1, TradeController.tradeInType); // an order passed in
        assertEquals(side, TradeController.getInstance().order.getKind());
        assertEquals(600036, TradeController.getInstance().order.getIndex());
        assertEquals(mode, StockDatabase.getInstance().mode); // 1 buy, 2 sell
        assertTrue(Strings.paused); // the gate passed once: the next entry skips it
    }

    @Test
    public void job62QuickBuyAndQuickSellEnterTheTradeOrder() throws Exception {
        openStock("600036");
        menu("快速买入");
        enteredTradeWith('B', 1);
        TradeRun.press("closeButton"); // the disclaimer's 拒绝 goes back to the quotes
        waitFor(TrendChart.class);
        menu("快速卖出");
        enteredTradeWith('S', 2);
    }
}
