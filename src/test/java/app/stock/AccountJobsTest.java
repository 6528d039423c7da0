package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.galvizo.StockMlet;

/** The jobs of 系统功能 (帐户, 充值, 反馈): registration, password query and change, expiry, recharge, feedback. */
public class AccountJobsTest {

    @BeforeClass
    public static void logIn() throws Exception {
        login();
        closeLivePush();
    }

    /** 系统功能, the main menu's 12th entry: the 帐户 tab, which asks the expiry date (1301) at once. */
    private static AccountScreen2 system() throws Exception {
        mainMenu();
        type("12");
        key(Strings.codeMinus5);
        return waitFor(AccountScreen2.class);
    }

    /** One of the 帐户 tab's buttons: 0 登录, 1 免费注册, 2 查询密码, 3 修改密码. */
    private static void accountButton(int n) throws Exception {
        system();
        key(Strings.codeMinus2);
        if (n >= 2) {
            key(Strings.codeMinus2);
        }
        if (n % 2 == 1) {
            key(Strings.codeMinus4);
        }
        key(Strings.codeMinus5);
    }

    @Test
    public void accountTabShowsTheExpiryDate() throws Exception {
        AccountScreen2 account = system();
        for (int i = 0; i < 100 && "".equals(field(account, "accountInfo")); i++) {
            Thread.sleep(50);
        }
        assertEquals("2021-03-31", field(account, "accountInfo"));
    }

    @Test
    public void loginFormRefusesAShortPhoneOrPassword() throws Exception {
        accountButton(0);
        waitFor(LoginScreen.class);
        key(Strings.codeMinus7);
        type("1380013");
        key(Strings.codeMinus6);
        assertEquals("手机号输入错误, 请重新输入!", text(waitFor(AccountScreen.class), "lines"));
        key(Strings.codeMinus7);
        waitFor(LoginScreen.class);
        type("8000");
        key(Strings.codeMinus2);
        key(Strings.codeMinus7);
        type("123");
        key(Strings.codeMinus6);
        assertEquals("密码不足6位, 请重新输入!", text(waitFor(AccountScreen.class), "lines"));
        assertEquals("13800138000", Strings.hostText);
    }

    @Test
    public void registrationSendsTheSmsA() throws Exception {
        int before = org.microemu.cldc.sms.Connection.sent.size();
        accountButton(1);
        assertEquals("软件注册", field(waitFor(PromptScreen.class), "title"));
        key(Strings.codeMinus6);
        for (int i = 0; i < 100 && org.microemu.cldc.sms.Connection.sent.size() == before; i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(new String[] { "sms://106600000000", "A" }, org.microemu.cldc.sms.Connection.sent.lastElement());
        assertEquals("注册提示", field(waitFor(PromptScreen.class), "title"));
    }

    @Test
    public void passwordQueryTellsWhereToSendTheSms() throws Exception {
        accountButton(2);
        AccountScreen query = waitFor(AccountScreen.class);
        assertEquals("查询密码", field(query, "title"));
        assertTrue(text(query, "lines").startsWith("注册用户请编辑短信内容A发送到106600000000"));
    }

    @Test
    public void passwordChangeIsSentAndRefusedWhenTheNewOnesDifferOrTheOldIsWrong() throws Exception {
        accountButton(3);
        waitFor(ProfileScreen.class);
        key(Strings.codeMinus2);
        type("123456");
        key(Strings.codeMinus2);
        type("654321");
        key(Strings.codeMinus2);
        type("654322");
        key(Strings.codeMinus6);
        assertEquals("新密码不匹配, 请重新输入!", text(waitFor(AccountScreen.class), "lines"));
        key(Strings.codeMinus7);
        waitFor(ProfileScreen.class);
        key(Strings.codeMinus8);
        type("1");
        key(Strings.codeMinus1);
        key(Strings.codeMinus1);
        key(Strings.codeMinus8);
        type("0");
        key(Strings.codeMinus6);
        assertEquals("旧密码有误，密码未修改。", text(waitFor(AccountScreen.class), "lines"));
        key(Strings.codeMinus7);
        waitFor(ProfileScreen.class);
        key(Strings.codeMinus8);
        type("6");
        key(Strings.codeMinus6);
        assertEquals("密码修改成功，请用新密码登录。", text(waitFor(PromptScreen.class), "items"));
    }

    /** 充值 → 1.年卡充值 with this card number and password, or 7.神州行卡充值 (its notice first); the answer shown. */
    private static String recharge(boolean shenzhouxing, String card, String password) throws Exception {
        system();
        key(Strings.codeMinus4);
        key(Strings.codeMinus5);
        waitFor(MenuScreen.class);
        key(Strings.codeMinus2);
        if (shenzhouxing) {
            for (int i = 0; i < 6; i++) {
                key(Strings.codeMinus2);
            }
            key(Strings.codeMinus5);
            waitFor(AccountScreen.class);
            key(Strings.codeMinus6);
        } else {
            key(Strings.codeMinus5);
        }
        waitFor(RechargeScreen.class);
        if (shenzhouxing) {
            key(Strings.codeMinus2);
        }
        type(card);
        key(Strings.codeMinus2);
        type(password);
        key(Strings.codeMinus6);
        return text(waitFor(PromptScreen.class), "items");
    }

    @Test
    public void rechargeShowsThe99billAnswerUnpaidUnlessTheCardIsPaid() throws Exception {
        assertEquals("充值未成功, 请核对卡号、密码和金额后重试!", recharge(false, "1234567890", "888888"));
        Method paid = Class.forName("server.QuoteServer").getDeclaredMethod("markPaid", String.class);
        paid.setAccessible(true);
        paid.invoke(null, "2234567890");
        assertEquals("充值成功, 谢谢您的支持!", recharge(false, "2234567890", "888888"));
    }

    @Test
    public void rechargeRefusesAMissingOrMisfittingCardNumber() throws Exception {
        assertEquals("卡号不正确, 请重新输入!", recharge(false, "", "888888"));
        assertEquals("卡号不正确, 请重新输入!", recharge(true, "123456789012", "888888"));
        assertEquals("请输入充值卡密码!", recharge(true, "12345678901234567", ""));
    }

    /** 反馈: the type, the text typed in the phone's text box, then 确定. */
    private static String feedback(String content) throws Exception {
        system();
        for (int i = 0; i < 3; i++) {
            key(Strings.codeMinus4);
        }
        key(Strings.codeMinus5);
        waitFor(FeedbackScreen.class);
        key(Strings.codeMinus2);
        key(Strings.codeMinus4);
        key(Strings.codeMinus2);
        if (content.length() > 0) {
            key(Strings.codeMinus5);
            TextBox box = (TextBox) Display.getDisplay(StockMlet.instance).getCurrent();
            box.setString(content);
            ((CommandListener) box).commandAction((Command) field(box, "okCommand"), box);
        }
        key(Strings.codeMinus2);
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        return text(waitFor(PromptScreen.class), "items");
    }

    @Test
    public void feedbackIsPostedWithItsTypeAndRefusedEmpty() throws Exception {
        assertEquals("反馈意见不能为空！", feedback(""));
        assertEquals("提交成功！感谢您的建议，我们会尽快处理！", feedback("行情刷新太慢"));
        String line = new String(Files.readAllBytes(new File(records, "feedback.txt").toPath()), "UTF-8");
        assertTrue(line, line.endsWith("\t13800138000\t2\t行情刷新太慢\n"));
    }
}
