package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;

import cn.galvizo.StockMlet;

/**
 * The first start, with nothing stored: the welcome screen reaches the login server and, with no phone number, asks
 * to register or log in; on a phone without a touch screen, leaving the welcome screen asks for the function keys
 * (设置功能键), which are kept in the "Keys" record.
 */
public class FirstRunJobsTest {

    /** From the first start's 软件登录 prompt: 注册, then 返回 to the welcome screen. */
    private static void backToTheWelcome() throws Exception {
        assertEquals("软件登录", field(waitFor(PromptScreen.class), "title"));
        key(Strings.codeMinus6);
        assertEquals("软件注册", field(waitFor(PromptScreen.class), "title"));
        key(Strings.codeMinus7);
        waitFor(LoginAdScreen.class);
    }

    @Test
    public void welcomeAsksToRegisterAndAKeypadPhoneSetsItsKeysOnce() throws Exception {
        start();
        PromptScreen prompt = waitFor(PromptScreen.class);
        assertTrue(field(prompt, "parent") instanceof LoginAdScreen);
        assertArrayEquals(new String[] { "注册", "登录", "取消" }, (String[]) field(prompt, "labels"));

        StockMlet.exitApp();
        Field touch = DeviceImpl.class.getDeclaredField("hasPointerEvents");
        touch.setAccessible(true);
        touch.set(DeviceFactory.getDevice(), false);
        Strings.ready = false;
        restart();
        backToTheWelcome();
        key(Strings.codeMinus5);
        KeySetupScreen setup = waitFor(KeySetupScreen.class);
        key(-6);
        key('2');
        assertTrue(text(setup, "items").startsWith("请按 '左软(确定)键'"));
        for (int code : new int[] { -6, -7, -1, -2, -3, -4, -5, '8' }) {
            key(code);
        }
        assertTrue(text(setup, "items").startsWith("设置完毕"));
        key(-6);
        waitFor(LoginScreen.class);
        assertEquals(0, Strings.codeMinus8);

        StockMlet.exitApp();
        Strings.codeMinus8 = -8;
        Strings.noneCode = 0;
        restart();
        assertEquals(0, Strings.codeMinus8);
        backToTheWelcome();
        key(Strings.codeMinus5);
        waitFor(LoginScreen.class);
    }
}
