package unnamed;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;
import static unnamed.TradeRun.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 75 and 80 with the broker 演示证券, which asks for the e-contract and logs in with a communication
 * password: the login page's 更新 to the broker list, the 友情提示, the refused login, 签约帮助 and the
 * 电子签约协议 signed by 108, then the login that passes and the login history the broker does not offer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeSignTest {

    @Test
    public void s01_j75_updateOpensTheBrokerListForAnotherBroker() throws Exception {
        toLoginPage();
        press("update");
        waitPage(CouponSelectForm.class);
        assertTrue(screenText().startsWith("选择券商|示例证券|演示证券|"));
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitPage(ConfirmScreen.class);
        assertTrue(screenText().startsWith("友情提示|本券商提供电子签约服务，签约后方可使|用手机委托。|"));
    }

    @Test
    public void s02_j78_communicationPasswordFormRefusesAWrongOne() throws Exception {
        press("okButton");
        waitPage(TradeLoginForm.class);
        assertTrue(screenText().contains("|演示证券|营  业 部|请选择营业部|帐号类型|资金帐号|用户帐号|交易密码|通信密码|"));
        enter("accountField", "990001");
        enter("tradePwdField", "111111");
        enter("commPwdField", "7777");
        press("login");
        assertEquals("提示: 通信密码错误。", waitDialog());
        closeDialog();
    }

    @Test
    public void s03_j80_refusedLoginLeadsToTheSignedAgreement() throws Exception {
        enter("commPwdField", "8888");
        press("login");
        waitPage(ProgressScreen.class);
        assertTrue(screenText().contains("|该帐号未开通手机委托权限，请先签署电|子协议。|签约即表示同意网上委托协议的全部条款|"));
        press("okButton");
        waitPage(DetailScreen.class);
        assertTrue(screenText().startsWith("电子签约协议|电子签约协议：本人自愿开通手机证券委|"));
        press("agreeButton");
        assertEquals("提示: 已签署电子协议 ！", waitDialog());
        assertTrue(records().contains("\tsign\t"));
        closeDialog();
    }

    @Test
    public void s04_j78_signedAccountLogsIn() throws Exception {
        waitPage(ProgressScreen.class);
        press("okButton");
        waitPage(DetailScreen.class);
        press("refuseButton");
        waitPage(TradeLoginForm.class);
        enter("accountField", "990001");
        enter("tradePwdField", "111111");
        enter("commPwdField", "8888");
        press("login");
        waitPage(StockOrderForm.class);
        assertTrue(screenText().contains("|股东帐号|A323456789|"));
    }

    @Test
    public void s05_j90_loginHistoryIsNotOfferedByThisBroker() throws Exception {
        press("recordButton");
        assertEquals("提示: 您好，该券商不支持登录记录的查询功能！", waitDialog());
    }
}
