package unnamed;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;
import static unnamed.TradeRun.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 85 and 87-90 with the demo account 880001: the funds, historical deals by date, a bank-to-securities
 * transfer (refused without an amount and for a wrong bank password), the transfer records and the funds it
 * changes, and the login history.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeQueryTest {

    private static String day(int fromToday, String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    private static String funds() throws Exception {
        press("queryButton");
        waitPage(HoldingQueryScreen.class);
        press("fundsButton");
        waitPage(FundQueryForm.class);
        return screenText();
    }

    @Test
    public void s01_j85_fundsOfTheAccount() throws Exception {
        loggedIn();
        // the open buy 1000003 freezes 2100; market value 1000 x 21.43 + 500 x 26.36 + 200 x 57.54
        assertTrue(funds().contains("|币种:人民币|资金余额:100000.00|可用资金:97900.00|冻结资金:2100.00|可取资金:97900.00|"
                + "股票市值:46118.00|总资产:146118.00|"));
    }

    @Test
    public void s02_j87_historicalDealsBetweenTwoDates() throws Exception {
        press("dealButton");
        waitPage(QueryHistoryForm.class);
        enter("startDateField", "20300101");
        enter("endDateField", "20200101");
        press("queryButton2");
        assertEquals("提示: 结束日期不能在开始日期之前!", waitDialog());
        closeDialog();
        enter("startDateField", "20201301");
        enter("endDateField", "20301231");
        press("queryButton2");
        assertEquals("提示: 开始月份错误!", waitDialog());
        closeDialog();
        enter("startDateField", "20200101");
        press("queryButton2");
        for (int i = 0; i < 100 && rows().size() != 2; i++) {
            Thread.sleep(50);
        }
        Vector first = (Vector) rows().elementAt(0), second = (Vector) rows().elementAt(1);
        assertEquals(day(-3, "yyyyMMdd") + " 600036 买入 56.300 200", first.elementAt(0) + " " + first.elementAt(2) + " "
                + first.elementAt(4) + " " + first.elementAt(5) + " " + first.elementAt(6));
        assertEquals(day(-1, "yyyyMMdd") + " 000001 买入 25.800 500", second.elementAt(0) + " " + second.elementAt(2) + " "
                + second.elementAt(4) + " " + second.elementAt(5) + " " + second.elementAt(6));
    }

    @Test
    public void s03_j88_transferToSecuritiesChecksAmountAndPasswords() throws Exception {
        press("bankTransferButton");
        waitPage(BankTransferPage.class);
        press("securityTransferButton");
        waitPage(BankTransferPage.class);
        assertTrue(screenText().contains("|转帐银行|工商银行|转账币种|人民币|"));
        press("transferButton");
        assertEquals("提示: 转账资金不能为空", waitDialog());
        closeDialog();
        enter("bankPwdField", "111111");
        enter("fundPwdField", "888888");
        enter("amountField", "1000");
        press("transferButton");
        assertEquals("提示: 是否转账？", waitDialog());
        key(UP);
        key(FIRE);
        assertEquals("提示: 银行密码错误", waitDialog());
        closeDialog();
        enter("bankPwdField", "112233");
        enter("fundPwdField", "888888");
        enter("amountField", "1000");
        press("transferButton");
        key(UP);
        key(FIRE);
        assertEquals("提示: 转帐结果:成功业务:银行转证券流水号:3000003转帐金额:1000.00可用资金:98900.00", waitDialog());
        closeDialog();
    }

    @Test
    public void s04_j89_transferRecordsShowTheNewTransfer() throws Exception {
        press("recordButton2");
        waitPage(ExchangeHistoryPage.class);
        for (int i = 0; i < 100 && (rows() == null || rows().size() != 3); i++) {
            Thread.sleep(50);
        }
        assertEquals("[" + day(-7, "yyyy-MM-dd") + ", 09:05:12, 工商银行, 银行转证券, 100000.00, 人民币, 成功, 3000001]",
                rows().elementAt(0).toString());
        Vector last = (Vector) rows().elementAt(2);
        assertEquals(day(0, "yyyy-MM-dd") + " 工商银行 银行转证券 1000.00 3000003", last.elementAt(0) + " " + last.elementAt(2)
                + " " + last.elementAt(3) + " " + last.elementAt(4) + " " + last.elementAt(7));
        assertTrue(funds().contains("|资金余额:101000.00|可用资金:98900.00|冻结资金:2100.00|"));
    }

    @Test
    public void s05_j90_loginHistoryWithTodaysLogin() throws Exception {
        press("recordButton");
        waitPage(LoginRecordScreen.class);
        String shown = screenText();
        assertTrue(shown.startsWith("登录历史记录|登录时间信息|" + day(0, "yyyy-MM-dd ")));
        assertTrue(shown.contains("|" + day(-1, "yyyy-MM-dd") + " 13:05:02  手机委托登录|" + day(-2, "yyyy-MM-dd")
                + " 09:12:30  手机委托登录|"));
    }
}
