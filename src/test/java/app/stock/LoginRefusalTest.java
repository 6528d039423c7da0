package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A wrong password is refused: the login reply's refusal is shown and the program stays logged out. */
public class LoginRefusalTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        start();
    }

    @Test
    public void wrongPasswordShowsTheRefusal() throws Exception {
        waitFor(PromptScreen.class);
        key(Strings.codeMinus4);
        key(Strings.codeMinus5);
        waitFor(LoginScreen.class);
        type("13800138000");
        key(Strings.codeMinus2);
        type("111111");
        key(Strings.codeMinus6);
        AccountScreen refusal = waitFor(AccountScreen.class);
        assertEquals(2, field(refusal, "screenType"));
        assertFalse(Strings.enabled);
    }
}
