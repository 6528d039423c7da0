package app.stock;

import static app.stock.ProgramRun.*;
import static app.stock.QuoteListJobsTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** 设置指标顺序 of a list and its sort order, kept in the record store "emstock" over a new start of the program. */
public class ColumnOrderJobTest {

    @Test
    public void columnOrderAndSortOrderAreKeptPerListOverARestart() throws Exception {
        login();
        closeLivePush();
        fromMainMenu("3");
        tab(5);
        menu("设置指标顺序");
        ItemOrderScreen order = waitFor(ItemOrderScreen.class);
        menu("当前项设置为", "结算价");
        assertEquals("结算价", ((String[]) field(order, "itemNames"))[0]);
        menu("保存");
        key(Strings.codeMinus7);
        StockListScreen futures = list();
        assertEquals(16, ((short[]) field(futures, "columnKeys"))[0]);
        assertEquals("5275.8", cell(futures, 3, 16));

        StockListScreen rankings = fromMainMenu("3");
        assertEquals("涨幅 最新 涨跌 代码 总手", String.join(" ", (String[]) field(rankings, "columnTitles")).substring(0, 14));
        menu("排列顺序", "换手");
        list();
        mainMenu();

        restart();
        waitFor(MenuScreen2.class);
        rankings = fromMainMenu("3");
        assertEquals((short) 91, field(rankings, "sortKey"));
        assertEquals("平安银行", ((StockQuote[]) field(rankings, "rows"))[0].title);
        assertEquals(16, ((short[]) field(tab(5), "columnKeys"))[0]);
    }
}
