package unnamed;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;
import static unnamed.TradeRun.*;

import javax.microedition.lcdui.Command;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import app.stock.MenuScreen2;
import app.stock.Strings;

/**
 * Jobs 73-79 and 92-94 in one run: the main menu's 委托交易 into trading, the disclaimer, the notice, the broker
 * list, branch and account type, the broker login (refused, then with 880001), logout with the saved account, the
 * help, the account manager, the broker list's refresh and 返回 out of trading.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeEntryTest {

    @Test
    public void s01_j73_mainMenuEntersTradingAfterTheQuoteCheckAndTheSignIn() throws Exception {
        enterFromMenu();
        waitPage(ErrorScreen.class);
        java.lang.reflect.Field checked = Strings.class.getDeclaredField("paused");
        checked.setAccessible(true);
        assertTrue(checked.getBoolean(null));
        assertTrue(records().contains("signin\t13800138000\tsuccess"));
    }

    @Test
    public void s02_j74_disclaimerPagesThenAgreement() throws Exception {
        assertTrue(screenText().startsWith("免责条款     1 / 7|"));
        press("nextButton");
        assertTrue(screenText().startsWith("免责条款\u30002 / 7|"));
        press("agreeButton");
        waitPage(NoticeScreen.class);
        assertTrue(StockDatabase.getInstance().showChart);
    }

    @Test
    public void s03_j79_noticeIsTheSignInNotice() throws Exception {
        assertTrue(screenText().startsWith("公告|欢迎使用手机证券交易。交易时间：周一|至周五 9:30-11:30，13:00-15:00。|"));
        press("closeButton");
        waitPage(CouponSelectForm.class);
    }

    @Test
    public void s04_j75a_brokerListFromTheGatewayThenTheBrokersLoginPage() throws Exception {
        assertTrue(screenText().startsWith("选择券商|示例证券|演示证券|"));
        key(DOWN);
        key(FIRE);
        waitPage(TradeLoginForm.class);
        assertTrue(screenText().contains("|券商名称|示例证券|营  业 部|请选择营业部|帐号类型|资金帐号|"));
    }

    @Test
    public void s04b_j76_regionListThenTheSecondBranchOfARegion() throws Exception {
        press("update");
        waitPage(CouponSelectForm.class);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitPage(ConfirmScreen.class);
        press("okButton");
        waitPage(TradeLoginForm.class);
        press("deptField");
        waitPage(BranchSelectScreen.class);
        assertTrue(screenText().startsWith("选择地区|广东|浙江|上页|"));
        key(DOWN);
        key(FIRE);
        assertTrue(screenText().startsWith("选择营业部|广州天河营业部|深圳南山营业部|上页|"));
        key(DOWN);
        key(FIRE);
        waitPage(TradeLoginForm.class);
        assertTrue(screenText().contains("|演示证券|营  业 部|深圳南山营业部|"));
        press("update");
        waitPage(CouponSelectForm.class);
        key(DOWN);
        key(FIRE);
        waitPage(TradeLoginForm.class);
    }

    @Test
    public void s05_j76_branchFromTheBranchList() throws Exception {
        press("deptField");
        waitPage(BranchSelectScreen.class);
        assertTrue(screenText().startsWith("选择营业部|北京金融街营业部|上海陆家嘴营业部|深圳福田营业部|"));
        key(DOWN);
        key(FIRE);
        waitPage(TradeLoginForm.class);
        assertTrue(screenText().contains("|营  业 部|北京金融街营业部|"));
    }

    @Test
    public void s06_j77_accountTypeFromTheBrokersTypes() throws Exception {
        press("accountTypeField");
        waitPage(AccountTypeListForm.class);
        assertTrue(screenText().startsWith("选择帐号类型|资金帐号|客户号|"));
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitPage(TradeLoginForm.class);
        assertTrue(screenText().contains("|帐号类型|客户号|"));
    }

    @Test
    public void s07_j78a_emptyAccountAndWrongPasswordAreRefused() throws Exception {
        // fire on the empty field opens the phone's edit box, empty; its 取消 comes back
        press("accountField");
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        InputTextBox box = (InputTextBox) display.getCurrent();
        assertEquals("", box.getString());
        display.commandAction((Command) field(box, "cancelCommand"), box);
        waitPage(TradeLoginForm.class);
        press("login");
        assertEquals("输入不合法: 请输入您的用户帐号。", waitDialog());
        closeDialog();
        logIn("880001", "111111");
        assertEquals("提示: 帐号或交易密码错误，请重新输入。", waitDialog());
        closeDialog();
    }

    @Test
    public void s08_j78b_loginOpensTheBuyPageWithTheShareholderAccount() throws Exception {
        logIn("880001", "123456");
        waitPage(StockOrderForm.class);
        assertTrue(screenText().startsWith("买入委托|"));
        assertTrue(screenText().contains("|股东帐号|A123456789|"));
    }

    @Test
    public void s09_j94a_logoutKeepsTheSavedAccount() throws Exception {
        press("logoutButton");
        assertEquals("系统提示: 是否注销？", waitDialog());
        key(FIRE);
        waitPage(TradeLoginForm.class);
        assertTrue(screenText().contains("|示例证券|营  业 部|北京金融街营业部|帐号类型|客户号|用户帐号|880001|交易密码|"));
    }

    @Test
    public void s10_j92_helpAndAboutPages() throws Exception {
        press("system");
        waitPage(InfoScreen.class);
        assertTrue(screenText().startsWith("帮助与关于\u30001 / 8|鑫财通手机交易.示范版|版本号: V1.2.5|"));
        press("nextButton");
        assertTrue(screenText().startsWith("帮助与关于\u30002 / 8|"));
        press("backButton");
        waitPage(TradeLoginForm.class);
    }

    @Test
    public void s11_j93_accountManagerListsAndLoadsTheSavedAccount() throws Exception {
        press("account");
        waitPage(FormScreen.class);
        assertTrue(screenText().startsWith("帐号管理|示例证券  880001|"));
        key(DOWN);
        key(FIRE);
        waitPage(TradeLoginForm.class);
        assertTrue(screenText().contains("|示例证券|营  业 部|北京金融街营业部|帐号类型|客户号|用户帐号|880001|"));
    }

    @Test
    public void s11b_j93_clearedAccountsThenThePreviousPageShowTheEmptyList() throws Exception {
        press("account");
        waitPage(FormScreen.class);
        press("clearButton");
        press("prevButton");
        assertTrue(screenText().startsWith("帐号管理（无保存的帐号）"));
        press("backButton");
        key(FIRE); // 是否返回登录？
        waitPage(TradeLoginForm.class);
    }

    @Test
    public void s12_j94b_backLeavesTradingForTheQuotes() throws Exception {
        press("backBtn");
        assertEquals("提示: 是否退出交易？", waitDialog());
        key(FIRE);
        quotes(MenuScreen2.class);
    }
}
