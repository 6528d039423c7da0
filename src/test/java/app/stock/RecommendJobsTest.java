package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** 推荐好友: recommending by a typed number or picked contacts (1903), and the points: rules, query (2003), exchange (2005). */
public class RecommendJobsTest {

    @BeforeClass
    public static void logIn() throws Exception {
        login();
        closeLivePush();
    }

    /** The main menu's 9th entry, 推荐好友; with menu > 0 its popup menu's entry of that number. */
    private static RecommendScreen recommend(int menu) throws Exception {
        mainMenu();
        type("9");
        key(Strings.codeMinus5);
        RecommendScreen page = waitFor(RecommendScreen.class);
        if (menu > 0) {
            key(Strings.codeMinus6);
            for (int i = 1; i < menu; i++) {
                key(Strings.codeMinus2);
            }
            key(Strings.codeMinus5);
        }
        return page;
    }

    @Test
    public void aTypedNumberIsRecommendedAndAShortOneRefused() throws Exception {
        recommend(0);
        type("137001");
        key(Strings.codeMinus5);
        assertEquals("手机号输入错误, 请重新输入!", text(waitFor(AccountScreen.class), "lines"));
        key(Strings.codeMinus7);
        waitFor(RecommendScreen.class);
        type("37000");
        key(Strings.codeMinus5);
        assertEquals("您推荐了1位好友，成功1位。推荐结果:推荐13700137000: 推荐成功，已发送短信", text(waitFor(PromptScreen.class), "items"));
        String records = new String(Files.readAllBytes(new File(ProgramRun.records, "recommend.txt").toPath()), "UTF-8");
        assertTrue(records.endsWith("\t13800138000\t13700137000\tok\n"));
    }

    @Test
    public void pickedContactsAreRecommended() throws Exception {
        recommend(2);
        FriendPickerScreen picker = waitFor(FriendPickerScreen.class);
        Thread.sleep(300);
        assertEquals("[张伟, 王芳, 李娜, 刘洋, 陈静]", field(picker, "names").toString());
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        key(Strings.codeMinus2);
        key(Strings.codeMinus2);
        key(Strings.codeMinus5);
        key(Strings.codeMinus6);
        key(Strings.codeMinus5);
        assertEquals("您推荐了2位好友，成功1位。推荐结果:推荐13912345678: 该号码已是注册用户推荐15012345678: 推荐成功，已发送短信",
                text(waitFor(PromptScreen.class), "items"));
    }

    @Test
    public void pointsRulesQueryAndExchange() throws Exception {
        recommend(3);
        assertTrue(text(waitFor(AccountScreen.class), "lines").startsWith("积分规则：1. 推荐好友"));
        PointsScreen points = null;
        for (int exchanged = 0; exchanged <= 500; exchanged += 500) {
            recommend(4);
            points = waitFor(PointsScreen.class);
            for (int i = 0; i < 100 && !(Boolean) field(points, "received"); i++) {
                Thread.sleep(50);
            }
            assertEquals(1200 - exchanged, field(points, "totalPoints"));
            if (exchanged == 0) {
                key(Strings.codeMinus6);
                waitFor(ExchangeScreen.class);
                key(Strings.codeMinus2);
                key(Strings.codeMinus7);
                type("400");
                key(Strings.codeMinus6);
                assertEquals("兑换积分须在500到1200之间, 请重新输入!", text(waitFor(AccountScreen.class), "lines"));
                key(Strings.codeMinus7);
                waitFor(ExchangeScreen.class);
                key(Strings.codeMinus7);
                type("500");
                key(Strings.codeMinus6);
                assertEquals("兑换成功：移动话费50元，扣除500积分，您目前总积分700。", text(waitFor(PromptScreen.class), "items"));
            }
        }
        Object item = ((Vector<?>) field(points, "lines")).lastElement();
        assertEquals("兑换:移动话费50元", field(item, "title") + "" + field(item, "url"));
    }
}
