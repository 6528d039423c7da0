package app.stock;

import static app.stock.ProgramRun.*;

import java.util.Vector;
import java.util.concurrent.Callable;

/** Keys on a stock's pages: the popup menu walked by its labels, the live push and the 主力版 tips closed. */
class StockKeys {

    /** From the start: logs in, closes the live push the news poll shows, and types a stock code. */
    static BasePage openStock(String code) throws Exception {
        login();
        String push = prompt();
        assertTitle("股市直播", push);
        key(Strings.codeMinus7);
        type(code);
        return waitFor(TrendChart.class);
    }

    private static void assertTitle(String title, String prompt) {
        if (!prompt.startsWith(title)) {
            throw new AssertionError("expected " + title + ", shown: " + prompt);
        }
    }

    /** Waits for a prompt over the page and returns its title and text (the prompt stays shown). */
    static String prompt() throws Exception {
        until(() -> screen() instanceof PromptScreen);
        PromptScreen p = waitFor(PromptScreen.class);
        return field(p, "title") + ":" + text(field(p, "items"));
    }

    /** Waits for the 主力版 tip (9901) the page's restricted reply brings, returns its text and skips it. */
    static String tip() throws Exception {
        String t = prompt();
        assertTitle("温馨提示", t);
        key(Strings.codeMinus7);
        return t;
    }

    /** Opens the page's popup menu with the left soft key and walks it down to the item of these labels. */
    static void menu(String... labels) throws Exception {
        BasePage page = screen();
        key(Strings.codeMinus6);
        MenuNode node = page.menuNode;
        for (String label : labels) {
            int at = -1;
            for (int i = 0; i < node.children.size(); i++) {
                if (label.equals(field(node.children.elementAt(i), "label"))) {
                    at = i;
                }
            }
            if (at < 0) {
                throw new AssertionError("no menu item " + label);
            }
            while (node.selectedIndex != at) {
                key(node.selectedIndex < at ? Strings.codeMinus2 : Strings.codeMinus1);
            }
            key(Strings.codeMinus5);
            node = (MenuNode) node.children.elementAt(at);
        }
    }

    /** The lines a page wrapped its text into, joined. */
    static String text(Object lines) {
        StringBuilder s = new StringBuilder();
        for (Object line : (Vector) lines) {
            s.append(line);
        }
        return s.toString();
    }

    /** Waits until the condition holds (the page's reply has come). */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        if (!condition.call()) {
            throw new AssertionError("the page's data did not come");
        }
    }
}
