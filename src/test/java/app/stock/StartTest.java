package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The program starts, shows its welcome screen and logs in through the login form to the main menu. */
public class StartTest {

    @Test
    public void logsInFromTheStartToTheMainMenu() throws Exception {
        login();
        assertTrue(Strings.enabled);
        assertEquals("13800138000", Strings.hostText);
    }
}
