package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The program starts, shows its welcome screen and logs in through the login form to the main menu. */
public class StartTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        start();
    }

    @Test
    public void logsInFromTheStartToTheMainMenu() throws Exception {
        waitFor(PromptScreen.class);
        key(Strings.codeMinus4);
        key(Strings.codeMinus5);
        waitFor(LoginScreen.class);
        type("13800138000");
        key(Strings.codeMinus2);
        type("123456");
        key(Strings.codeMinus6);
        waitFor(MenuScreen2.class);
        assertTrue(Strings.enabled);
        assertEquals("13800138000", Strings.hostText);
    }
}
