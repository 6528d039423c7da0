package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A wrong password is refused: the login reply's refusal is shown and the program stays logged out. */
public class LoginRefusalTest {

    @Test
    public void wrongPasswordShowsTheRefusal() throws Exception {
        enterLogin("111111");
        AccountScreen refusal = waitFor(AccountScreen.class);
        assertEquals(2, field(refusal, "screenType"));
        assertFalse(Strings.enabled);
    }
}
