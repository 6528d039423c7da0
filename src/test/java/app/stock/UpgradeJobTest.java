package app.stock;

import static app.stock.ProgramRun.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import cn.galvizo.StockMlet;

/** 软件升级: a login whose reply names a newer version than the program's opens the upgrade page; 确定 downloads it. */
public class UpgradeJobTest {

    @Test
    public void aNewerVersionNamedAtLoginIsOfferedAndDownloaded() throws Exception {
        File quote = new File(Files.createTempDirectory("standin-data").toFile(), "quote");
        quote.mkdirs();
        for (File f : new File("stubs/data/quote").listFiles()) {
            Files.copy(f.toPath(), new File(quote, f.getName()).toPath());
        }
        Path server = new File(quote, "server.txt").toPath();
        String settings = new String(Files.readAllBytes(server), "UTF-8");
        Files.write(server, settings.replace("version.code = 819", "version.code = 820").replace("version.patch = 0", "version.patch = 1").getBytes("UTF-8"));
        System.setProperty("standin.data", quote.getParent());

        enterLogin("123456");
        AccountScreen upgrade = waitFor(AccountScreen.class);
        assertEquals(102, field(upgrade, "screenType"));
        for (int i = 0; i < 100 && !text(upgrade, "lines").startsWith("已有"); i++) {
            Thread.sleep(50);
        }
        assertEquals("已有最新版本:3.0.1；点击“确定”我们将为您升级到最新版本。", text(upgrade, "lines"));
        key(Strings.codeMinus6);
        assertEquals("http://wap.stockapp.example/download/emstock.jad", platformRequests.get(0));
        assertNull(StockMlet.instance);
    }
}
