package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A股大赛 asks the phone to open the contest's site, only once the user has logged in. */
public class ContestJobTest {

    @Test
    public void contestOpensItsSiteOnlyWhenLoggedIn() throws Exception {
        start();
        waitFor(PromptScreen.class);
        key(Strings.codeMinus4);
        key(Strings.codeMinus5);
        waitFor(LoginScreen.class);
        key(Strings.codeMinus7);
        waitFor(MenuScreen2.class);
        assertFalse(Strings.enabled);
        type("11");
        key(Strings.codeMinus5);
        // not logged in: no request, the login is tried first and its refusal offers 注册/登录
        assertEquals(1, field(waitFor(AccountScreen.class), "screenType"));
        assertTrue(platformRequests.isEmpty());
        key(Strings.codeMinus7);
        waitFor(LoginScreen.class);
        type("13800138000");
        key(Strings.codeMinus2);
        type("123456");
        key(Strings.codeMinus6);
        waitFor(MenuScreen2.class);
        assertTrue(Strings.enabled);
        type("11");
        key(Strings.codeMinus5);
        Thread.sleep(300);
        assertEquals("[http://chaogu.3g.qq.com]", platformRequests.toString());
    }
}
