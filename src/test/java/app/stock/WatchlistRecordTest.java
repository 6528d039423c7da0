package app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/** The watchlist "ZXG" is a keyed record of the store "emstock", written and read as StockMlet does. */
public class WatchlistRecordTest {

    @Test
    public void watchlistRoundTripsThroughTheRecordStore() throws Exception {
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (p, m, a) -> m.getName().equals("getRecordStoreManager") ? rms : null));
        Vector list = new Vector();
        list.addElement(new IntStringPair(1, "上证指数"));
        list.addElement(new IntStringPair(1399001, "深证成指"));

        RecordCache store = RecordCache.open("emstock");
        ByteDataWriter out = new ByteDataWriter();
        out.writeUtf("ZXG");
        out.writeInt(list.size());
        for (int i = list.size() - 1; i >= 0; i--) {
            out.writeInt(((IntStringPair) list.elementAt(i)).number);
            out.writeUtf(((IntStringPair) list.elementAt(i)).text);
        }
        store.saveRecord("RECENT", new byte[] {0, 6, 'R', 'E', 'C', 'E', 'N', 'T'});
        store.saveRecord("ZXG", out.toByteArray());
        store.close();

        DataReader in = new DataReader("ZXG", RecordCache.open("emstock").loadRecord("ZXG"));
        assertEquals("ZXG", in.readString());
        assertEquals(2, in.readInt());
        assertEquals(1399001, in.readInt());
        assertEquals("深证成指", in.readString());
        assertEquals(1, in.readInt());
        assertEquals("上证指数", in.readString());

        // both records cleared, the watchlist saved again and cleared again: it stays cleared
        RecordCache again = RecordCache.open("emstock");
        again.clearRecord("RECENT");
        again.clearRecord("ZXG");
        again.saveRecord("ZXG", out.toByteArray());
        again.clearRecord("ZXG");
        assertNull(again.loadRecord("ZXG"));
    }
}
