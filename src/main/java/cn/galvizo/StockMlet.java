/*
 * Boots and tears down a stock-quote MIDlet. On a first start it resets the shared settings in
 * Strings, fills them from records in the "emstock" store, decodes bitmap fonts from bundled
 * resources into glyph tables, and shows a MainCanvas. The mode field switches control between
 * that canvas and a TradeController. Before trading and on destroy, the same settings are written
 * back. The load and save helpers share the recordStore handle: each opens it when null, and most
 * close and null it when done. They therefore run one after another, never concurrently.
 */
package cn.galvizo;

import app.stock.ByteDataWriter;
import app.stock.DataReader;
import app.stock.IntStringPair;
import app.stock.MainCanvas;
import app.stock.PixelBuffer;
import app.stock.ProxyView;
import app.stock.QuoteSnapshot;
import app.stock.RecordCache;
import app.stock.BasePage;
import app.stock.SelfSelectSyncPage;
import app.stock.Strings;
import app.stock.TextInputScreen;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class StockMlet extends MIDlet {
    /**
     * Singleton set by the constructor and cleared by exitApp; the static helpers read through it
     * and return null once it is cleared.
     */
    public static StockMlet instance;
    /**
     * Static, so it survives pause/resume; startApp uses it to tell a resume from a first start,
     * and destroyApp clears it so the next start reloads everything.
     */
    private static boolean started = false;
    /**
     * Handle shared by every load/save helper; it is null whenever no helper is using the store.
     */
    private RecordCache recordStore = null;
    private Display display;
    private MainCanvas mainCanvas;
    private TextInputScreen detailPage = null;
    private TradeController tradeSession = null;
    /**
     * 0 means the quote canvas is showing, 1 means the trade controller owns the display, and 2
     * means a return from trading, which matches neither resume branch in startApp and so forces a
     * full reinitialisation.
     */
    public int mode = 0;
    /**
     * Screen that was current on the main canvas when trading began.
     */
    public BasePage savedPage = null;

    /**
     * Publishes the singleton before anything else so static accessors work as soon as the MIDlet
     * exists.
     */
    public StockMlet() {
        instance = this;
        Runtime.getRuntime().freeMemory();
        this.display = Display.getDisplay(this);
    }

    /**
     * Either resumes the active canvas or runs the full first-start sequence; the loads must
     * follow resetDefaults so stored values override the defaults.
     */
    @Override // javax.microedition.midlet.MIDlet
    public void startApp() {
        // Resuming on the quote side only re-notifies the existing canvas; no state is reloaded.
        if (started && this.mode == 0) {
            this.mainCanvas.showNotify();
            return;
        }
        // Resuming while trading re-notifies the trade canvas instead, provided a session still
        // exists.
        if (started && this.mode == 1 && instance != null && instance.tradeSession != null) {
            instance.tradeSession.canvas.showNotify();
            return;
        }
        Strings.resetDefaults();
        loadSetting();
        loadMySets();
        loadKeys();
        // Out-of-range stored scales (above 10) fall back to 2 and 1.
        if (Strings.scaleB > 10) {
            Strings.scaleB = 2;
        }
        if (Strings.scaleC > 10) {
            Strings.scaleC = 1;
        }
        // Fresh empty vectors are needed because loadList leaves the vector untouched when no
        // store or record exists.
        Strings.primaryHistory = new Vector();
        Strings.recentHistory = new Vector();
        loadList("ZXG", Strings.primaryHistory);
        loadList("ZJ", Strings.recentHistory);
        // With no saved primary list, two default index entries are seeded so the list is never
        // empty on first run.
        if (Strings.primaryHistory.size() == 0) {
            IntStringPair item1 = new IntStringPair(1, "上证指数");
            Strings.primaryHistory.addElement(item1);
            IntStringPair item2 = new IntStringPair(1399001, "深证成指");
            Strings.primaryHistory.addElement(item2);
        }
        Strings.initFont();
        // Id 2 takes loadFont's default branch (font.png into largeGlyphs); 13 must load before 14
        // because only 13 creates the label table that 14 adds to.
        loadFont(1);
        loadFont(2);
        loadFont(13);
        loadFont(14);
        // Only levels 0 and 1 are accepted; anything else read from storage becomes 0.
        if (Strings.level != 0 && Strings.level != 1) {
            Strings.level = 0;
        }
        started = true;
        this.mainCanvas = new MainCanvas();
        this.display.setCurrent(this.mainCanvas);
        this.mode = 0;
    }

    /**
     * Both canvases are hidden when present, so pausing works in either mode.
     */
    @Override // javax.microedition.midlet.MIDlet
    public void pauseApp() {
        if (this.mainCanvas != null) {
            this.mainCanvas.hideNotify();
        }
        if (instance != null && instance.tradeSession != null) {
            instance.tradeSession.canvas.hideNotify();
        }
    }

    /**
     * Any open handle is closed first so the store is reopened fresh; saveList then closes it
     * again and saveKeys reopens it for its own writes.
     */
    @Override // javax.microedition.midlet.MIDlet
    public void destroyApp(boolean z) {
        if (this.recordStore != null) {
            this.recordStore.close();
            this.recordStore = null;
        }
        this.recordStore = RecordCache.open("emstock");
        saveList("ZJ", Strings.recentHistory);
        saveKeys();
        RecordCache.delete("Keys");
        RecordCache.delete("MySets");
        persistSettingAndDelete();
        if (this.recordStore != null) {
            this.recordStore.close();
            this.recordStore = null;
        }
        // Clearing started makes the next startApp run the full reload rather than a resume.
        SelfSelectSyncPage.synced = false;
        started = false;
        Strings.reset();
        if (this.tradeSession != null) {
            this.tradeSession = null;
        }
    }

    /**
     * Runs the destroy sequence and then tells the platform to end; afterwards getInstance returns
     * null.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Record layout: a name string, an int count, then count pairs of int code and string. Entries
     * with code 0 are skipped.
     */
    private void loadList(String str, Vector vector) {
        if (this.recordStore == null && RecordCache.recordStoreExists("emstock")) {
            this.recordStore = RecordCache.open("emstock");
        }
        if (this.recordStore == null) {
            return;
        }
        try {
            byte[] loadRecord = this.recordStore.loadRecord(str);
            if (loadRecord != null) {
                // The target vector is cleared only when a record exists, so a missing record
                // keeps its current contents.
                vector.removeAllElements();
                DataReader dataReader = new DataReader(str, loadRecord);
                dataReader.readString();
                int readInt = dataReader.readInt();
                // A leading zero code keeps stored order; otherwise entries were saved reversed
                int i3 = 0;
                int i4 = 0;
                while (i4 < readInt) {
                    int readInt2 = dataReader.readInt();
                    String readString = dataReader.readString();
                    if (i3 == 0) {
                        // The direction is fixed once, by the first entry. For example, saveList
                        // stores [A,B,C] as C,B,A with no zero marker, so C's nonzero code picks
                        // reversed mode. Inserting each entry at index 0 then gives C, B C, and
                        // finally A B C, which restores the original order.
                        i3 = readInt2 == 0 ? 1 : -1;
                    }
                    if (readInt2 != 0) {
                        if (i3 > 0) {
                            vector.addElement(new IntStringPair(readInt2, readString));
                        } else {
                            vector.insertElementAt(new IntStringPair(readInt2, readString), 0);
                        }
                    }
                    i4++;
                }
                dataReader.close();
                this.recordStore.close();
                this.recordStore = null;
                return;
            }
            this.recordStore.close();
            this.recordStore = null;
        } catch (Exception e) {
            this.recordStore.close();
            this.recordStore = null;
        } catch (Throwable th) {
            this.recordStore.close();
            this.recordStore = null;
            throw th;
        }
    }

    /**
     * Writes the list in the layout loadList reads; called by startTrade and destroyApp.
     */
    public final void saveList(String str, Vector vector) {
        if (this.recordStore == null) {
            this.recordStore = RecordCache.open("emstock");
        }
        if (this.recordStore == null) {
            return;
        }
        int size = vector.size();
        try {
            if (size < 0) {
                this.recordStore.close();
                this.recordStore = null;
                RecordCache.delete(str);
                return;
            }
            // The old record is cleared before the new bytes are saved.
            this.recordStore.clearRecord(str);
            ByteDataWriter byteDataWriter = new ByteDataWriter();
            byteDataWriter.writeUtf(str);
            byteDataWriter.writeInt(size);
            // Entries are written last to first, and loadList's reverse branch undoes this.
            for (int i2 = size - 1; i2 >= 0; i2--) {
                IntStringPair intStringPair = (IntStringPair) vector.elementAt(i2);
                byteDataWriter.writeInt(intStringPair.number);
                byteDataWriter.writeUtf(intStringPair.text);
            }
            // The buffer is closed before its bytes are taken for the save.
            byteDataWriter.buffer.close();
            this.recordStore.saveRecord(str, byteDataWriter.buffer.toByteArray());
            byteDataWriter.reset();
            this.recordStore.close();
            this.recordStore = null;
            RecordCache.delete(str);
        } catch (Exception e) {
            this.recordStore.close();
            this.recordStore = null;
            RecordCache.delete(str);
        } catch (Throwable th) {
            this.recordStore.close();
            this.recordStore = null;
            RecordCache.delete(str);
            throw th;
        }
    }

    /**
     * Layout: name string, int, marker "x", int, 60 params, then optional ints. Each optional int
     * is read only while bytes remain, so a shorter record leaves later fields at their defaults.
     * The method returns false for a missing record or a parse error. A marker other than "x"
     * changes nothing yet still returns true. The store is left open here, and loadKeys and then
     * loadList reuse the same handle.
     */
    private boolean loadMySets() {
        if (this.recordStore == null && RecordCache.recordStoreExists("emstock")) {
            this.recordStore = RecordCache.open("emstock");
        }
        if (this.recordStore == null) {
            return false;
        }
        String str = "MySets";
        byte[] bArr = this.recordStore.loadRecord(str);
        try {
            if (bArr == null || bArr.length <= 0) {
                return false;
            }
            DataReader dataReader = new DataReader(str, bArr);
            dataReader.readString();
            dataReader.readInt();
            if (dataReader.readString().equals("x")) {
                dataReader.readInt();
                // Strings.params must have at least 60 slots; slots past the end of the data keep
                // their defaults.
                for (int i2 = 0; i2 < 60; i2++) {
                    if (dataReader.available() > 0) {
                        Strings.params[i2] = dataReader.readInt();
                    }
                }
                if (dataReader.available() > 0) {
                    Strings.scaleA = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.scaleB = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.scaleC = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.minLimit = dataReader.readInt();
                }
                // The 5..999 range is enforced even when no value was read; for example, a stored
                // 3 becomes 10.
                if (Strings.minLimit < 5 || Strings.minLimit > 999) {
                    Strings.minLimit = 10;
                }
                if (dataReader.available() > 0) {
                    MainCanvas.repaintCount = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.scaleD = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.counterD = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.counterE = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.pageId = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.offset = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    QuoteSnapshot.marketType = dataReader.readInt();
                }
            }
            dataReader.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads eight key codes in the fixed order saveKeys writes them; a code that is not present
     * keeps its current value.
     */
    private boolean loadKeys() {
        if (this.recordStore == null && RecordCache.recordStoreExists("emstock")) {
            this.recordStore = RecordCache.open("emstock");
        }
        if (this.recordStore == null) {
            return false;
        }
        String str = "Keys";
        byte[] bArr = this.recordStore.loadRecord(str);
        try {
            if (bArr == null || bArr.length <= 0) {
                return false;
            }
            DataReader dataReader = new DataReader(str, bArr);
            dataReader.readString();
            dataReader.readInt();
            if (dataReader.readString().equals("x")) {
                if (dataReader.available() > 0) {
                    Strings.codeMinus6 = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.codeMinus7 = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.codeMinus1 = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.codeMinus2 = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.codeMinus3 = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.codeMinus4 = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.codeMinus5 = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.codeMinus8 = dataReader.readInt();
                }
            }
            // Any parsed record, whatever its marker, sets noneCode to 1, and saveKeys writes keys
            // back only while noneCode is nonzero.
            Strings.noneCode = 1;
            dataReader.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads fields in the exact order persistSetting writes them and closes the store on every
     * path.
     */
    private boolean loadSetting() {
        if (this.recordStore == null && RecordCache.recordStoreExists("emstock")) {
            this.recordStore = RecordCache.open("emstock");
        }
        if (this.recordStore == null) {
            return false;
        }
        byte[] bArr = this.recordStore.loadRecord("Setting");
        try {
            if (bArr == null || bArr.length <= 0) {
                if (this.recordStore != null) {
                    this.recordStore.close();
                    this.recordStore = null;
                }
                return false;
            }
            // The reader is built from the fields written by persistSetting, which follow a
            // leading name and int that are skipped here.
            DataReader dataReader = new DataReader("", bArr);
            dataReader.readString();
            dataReader.readInt();
            if (dataReader.readString().equals("x")) {
                if (dataReader.available() > 0) {
                    Strings.level = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.hostText = dataReader.readString();
                }
                if (dataReader.available() > 0) {
                    Strings.statusText = dataReader.readString();
                }
                if (dataReader.available() > 0) {
                    Strings.rowCount = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.magicNumber = dataReader.readInt();
                }
                // This short is read and dropped; persistSetting always writes 2 here.
                if (dataReader.available() > 0) {
                    dataReader.readShort();
                }
                if (dataReader.available() > 0) {
                    Strings.emptyText = dataReader.readString();
                }
                if (dataReader.available() > 0) {
                    Strings.noticeText = dataReader.readString();
                }
                // The flag is true only when a stored value of 1 is present; a missing value
                // leaves it false.
                int i2 = 0;
                if (dataReader.available() > 0) {
                    i2 = dataReader.readInt();
                }
                if (dataReader.available() > 0) {
                    Strings.emptyString = dataReader.readString();
                }
                Strings.ready = i2 == 1;
            }
            // Long texts are cut back: a 12-character host becomes its first 10 characters, while
            // exactly 11 is kept. A status longer than 6 becomes 5 characters.
            if (Strings.hostText == null) {
                Strings.hostText = "";
            } else if (Strings.hostText.length() > 11) {
                Strings.hostText = Strings.hostText.substring(0, 10);
            }
            if (Strings.statusText == null) {
                Strings.statusText = "";
            } else if (Strings.statusText.length() > 6) {
                Strings.statusText = Strings.statusText.substring(0, 5);
            }
            dataReader.close();
            if (this.recordStore != null) {
                this.recordStore.close();
                this.recordStore = null;
            }
            return true;
        } catch (Exception e) {
            if (this.recordStore != null) {
                this.recordStore.close();
                this.recordStore = null;
            }
            return false;
        } catch (Throwable th) {
            if (this.recordStore != null) {
                this.recordStore.close();
                this.recordStore = null;
            }
            throw th;
        }
    }

    /**
     * Writes the Keys record only when noneCode is nonzero and selectMode is set, and writes
     * MySets only when refreshing is set. Each flag is cleared only after its save succeeds, so a
     * swallowed exception leaves it set for the next attempt.
     */
    private boolean saveKeys() {
        if (this.recordStore == null) {
            this.recordStore = RecordCache.open("emstock");
        }
        if (Strings.noneCode != 0 && Strings.selectMode) {
            try {
                String str = "Keys";
                this.recordStore.clearRecord(str);
                ByteDataWriter byteDataWriter = new ByteDataWriter();
                byteDataWriter.writeUtf(str);
                byteDataWriter.writeInt(byteDataWriter.toByteArray().length + 4);
                byteDataWriter.writeUtf("x");
                // The order must match loadKeys exactly or the codes load into the wrong fields.
                byteDataWriter.writeInt(Strings.codeMinus6);
                byteDataWriter.writeInt(Strings.codeMinus7);
                byteDataWriter.writeInt(Strings.codeMinus1);
                byteDataWriter.writeInt(Strings.codeMinus2);
                byteDataWriter.writeInt(Strings.codeMinus3);
                byteDataWriter.writeInt(Strings.codeMinus4);
                byteDataWriter.writeInt(Strings.codeMinus5);
                byteDataWriter.writeInt(Strings.codeMinus8);
                byteDataWriter.buffer.close();
                this.recordStore.saveRecord(str, byteDataWriter.buffer.toByteArray());
                byteDataWriter.reset();
                Strings.selectMode = false;
            } catch (Exception e) {
            } catch (Throwable th) {
                throw th;
            }
        }
        if (Strings.refreshing) {
            try {
                String str2 = "MySets";
                this.recordStore.clearRecord(str2);
                ByteDataWriter byteDataWriter2 = new ByteDataWriter();
                byteDataWriter2.writeUtf(str2);
                byteDataWriter2.writeInt(byteDataWriter2.toByteArray().length + 4);
                byteDataWriter2.writeUtf("x");
                // This int fills the slot loadMySets reads and discards after the marker.
                byteDataWriter2.writeInt(3);
                for (int i2 = 0; i2 < 60; i2++) {
                    byteDataWriter2.writeInt(Strings.params[i2]);
                }
                byteDataWriter2.writeInt(Strings.scaleA);
                byteDataWriter2.writeInt(Strings.scaleB);
                byteDataWriter2.writeInt(Strings.scaleC);
                // The same 5..999 range as on load is enforced before writing.
                if (Strings.minLimit < 5 || Strings.minLimit > 999) {
                    Strings.minLimit = 10;
                }
                byteDataWriter2.writeInt(Strings.minLimit);
                byteDataWriter2.writeInt(MainCanvas.repaintCount);
                byteDataWriter2.writeInt(Strings.scaleD);
                byteDataWriter2.writeInt(Strings.counterD);
                byteDataWriter2.writeInt(Strings.counterE);
                byteDataWriter2.writeInt(Strings.pageId);
                byteDataWriter2.writeInt(Strings.offset);
                byteDataWriter2.writeInt(QuoteSnapshot.marketType);
                // Trailing int after marketType, which loadMySets never reads.
                byteDataWriter2.writeInt(3);
                byteDataWriter2.buffer.close();
                this.recordStore.saveRecord(str2, byteDataWriter2.buffer.toByteArray());
                byteDataWriter2.reset();
                Strings.refreshing = false;
            } catch (Exception e2) {
            } catch (Throwable th2) {
                throw th2;
            }
        }
        // Closes the handle whether or not either record was written.
        if (this.recordStore != null) {
            this.recordStore.close();
            this.recordStore = null;
        }
        return true;
    }

    /**
     * Saves the Setting record only while Strings.loading is set and clears that flag once the
     * save succeeds. It returns false only when writing throws, in which case the flag stays set.
     */
    public final boolean persistSetting() {
        if (this.recordStore == null) {
            this.recordStore = RecordCache.open("emstock");
        }
        if (Strings.loading) {
            try {
                String str = "Setting";
                this.recordStore.clearRecord(str);
                ByteDataWriter byteDataWriter = new ByteDataWriter();
                byteDataWriter.writeUtf(str);
                byteDataWriter.writeInt(byteDataWriter.toByteArray().length + 4);
                byteDataWriter.writeUtf("x");
                byteDataWriter.writeInt(Strings.level);
                byteDataWriter.writeUtf(Strings.hostText);
                // A zero row count blanks the status text, both in memory and in the stored
                // record.
                if (Strings.rowCount == 0) {
                    Strings.statusText = "";
                }
                byteDataWriter.writeUtf(Strings.statusText);
                byteDataWriter.writeInt(Strings.rowCount);
                byteDataWriter.writeInt(Strings.magicNumber);
                // Placeholder short that loadSetting reads and ignores.
                byteDataWriter.writeShort((short) 2);
                byteDataWriter.writeUtf(Strings.emptyText);
                byteDataWriter.writeUtf(Strings.noticeText);
                if (Strings.ready) {
                    byteDataWriter.writeInt(1);
                } else {
                    byteDataWriter.writeInt(0);
                }
                // This last string is written only when non-empty; loadSetting reads it only while
                // bytes remain, so leaving it out keeps the in-memory value on reload.
                if (!Strings.emptyString.equals("")) {
                    byteDataWriter.writeUtf(Strings.emptyString);
                }
                byteDataWriter.buffer.close();
                this.recordStore.saveRecord(str, byteDataWriter.buffer.toByteArray());
                Strings.loading = false;
                byteDataWriter.reset();
            } catch (Exception e) {
                return false;
            } catch (Throwable th) {
                throw th;
            }
        }
        if (this.recordStore != null) {
            this.recordStore.close();
            this.recordStore = null;
        }
        return true;
    }

    /**
     * Deletion runs only when persistSetting reports success.
     */
    public final void persistSettingAndDelete() {
        if (persistSetting()) {
            RecordCache.delete("Setting");
        }
    }

    /**
     * Id 1 loads font_z.png into smallGlyphs, and 13 and 14 load fontm1/fontm2 into labelGlyphs.
     * Any other id loads font.png into largeGlyphs. Id 14 does not create its table, so it adds to
     * the one id 13 made. Any error is swallowed, leaving a table partly filled.
     */
    private void loadFont(int i2) {
        if (i2 == 1) {
            Strings.smallGlyphs = new Hashtable();
        } else if (i2 != 13) {
            if (i2 != 14) {
                Strings.largeGlyphs = new Hashtable();
            }
        } else {
            Strings.labelGlyphs = new Hashtable();
        }
        try {
            InputStream resourceAsStream;
            if (i2 == 1) {
                resourceAsStream = getClass().getResourceAsStream("/font_z.png");
            } else if (i2 == 13) {
                resourceAsStream = getClass().getResourceAsStream("/fontm1.png");
            } else if (i2 == 14) {
                resourceAsStream = getClass().getResourceAsStream("/fontm2.png");
            } else {
                resourceAsStream = getClass().getResourceAsStream("/font.png");
            }
            if (resourceAsStream != null) {
                // The whole resource is copied into memory byte by byte before parsing.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int read = resourceAsStream.read();
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(read);
                }
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                byte[] bArr = new byte[32];
                // The first two header bytes are row heights or gaps, depending on which font is
                // loading.
                if (i2 == 1) {
                    Strings.tinyRowHeight = dataInputStream.readByte();
                    Strings.smallRowHeight = dataInputStream.readByte();
                } else if (i2 == 13 || i2 == 14) {
                    Strings.labelHeight = dataInputStream.readByte();
                    Strings.labelGap = dataInputStream.readByte();
                } else {
                    Strings.largeRowHeight = dataInputStream.readByte();
                    Strings.largeGap = dataInputStream.readByte();
                }
                // Two glyph counts follow, summed as a byte, so their total must stay within 127
                // for the loop to run.
                byte firstCount = dataInputStream.readByte();
                byte secondCount = dataInputStream.readByte();
                byte glyphCount = (byte) (firstCount + secondCount);
                // Each glyph is a char, a width byte stored in bytesPerPixel, and then its packed
                // bitmap.
                for (byte b2 = 0; b2 < glyphCount; b2 = (byte) (b2 + 1)) {
                    Character ch = new Character(dataInputStream.readChar());
                    PixelBuffer pixelBuffer = new PixelBuffer();
                    pixelBuffer.bytesPerPixel = dataInputStream.readByte();
                    // Pixel count is width times row height. In font 1, glyphs at index
                    // secondCount and above use the tiny height and earlier ones the small height.
                    // For example, width 6 and height 12 give 72 pixels, which need (72+7)/8 = 9
                    // bytes.
                    int i3 = pixelBuffer.bytesPerPixel * (i2 == 1 ? b2 >= secondCount ? Strings.tinyRowHeight : Strings.smallRowHeight : (i2 == 13 || i2 == 14) ? Strings.labelHeight : Strings.largeRowHeight);
                    byte i4 = (byte) ((i3 + 7) / 8);
                    for (byte i5 = 0; i5 < i4; i5 = (byte) (i5 + 1)) {
                        // bArr holds 32 bytes, so a glyph may have at most 256 pixels.
                        bArr[i5] = dataInputStream.readByte();
                    }
                    // Glyph bitmaps are packed one bit per pixel, most significant bit first
                    pixelBuffer.alphaData = new byte[i3];
                    short s2 = 128;
                    for (int i6 = 0; i6 < i3; i6++) {
                        // Pixel i6 is tested in byte i6/8 with a mask that steps 128 down to 1 and
                        // then wraps; pixel 9 is bit 64 of byte 1.
                        if ((bArr[i6 / 8] & s2) == 0) {
                            pixelBuffer.alphaData[i6] = 0;
                        } else {
                            pixelBuffer.alphaData[i6] = 1;
                        }
                        if (s2 == 1) {
                            s2 = 128;
                        } else {
                            s2 = (short) (s2 / 2);
                        }
                    }
                    if (i2 == 1) {
                        Strings.smallGlyphs.put(ch, pixelBuffer);
                    } else if (i2 == 13 || i2 == 14) {
                        Strings.labelGlyphs.put(ch, pixelBuffer);
                    } else {
                        Strings.largeGlyphs.put(ch, pixelBuffer);
                    }
                }
                dataInputStream.close();
                byteArrayInputStream.close();
                resourceAsStream.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mode 2 makes startApp rebuild a new MainCanvas, because started is still true but neither
     * resume branch matches. Refreshing starts only after that, and the trade controller is then
     * dropped.
     */
    public final void returnFromTrade() {
        this.mode = 2;
        startApp();
        this.mainCanvas.startRefresh();
        try {
            if (this.tradeSession != null) {
                this.tradeSession = null;
            }
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized hand-over to trading: mode switches to 1 and the list, keys and settings are
     * flushed first. The current page is kept in savedPage, and the main canvas's workers are
     * stopped before the trade controller takes the display.
     */
    public final synchronized void startTrade(Hashtable hashtable) {
        this.mode = 1;
        saveList("ZJ", Strings.recentHistory);
        saveKeys();
        persistSetting();
        if (this.mainCanvas != null && this.mainCanvas.currentScreen != null) {
            this.savedPage = this.mainCanvas.currentScreen;
            this.mainCanvas.stopWorkers();
            this.mainCanvas.currentScreen = null;
        }
        if (hashtable == null) {
            throw new NullPointerException("交易参数未初始化");
        }
        // An existing controller is reused; one is created only if none exists.
        if (this.tradeSession == null) {
            this.tradeSession = new TradeController();
        }
        this.tradeSession.enter(Display.getDisplay(this), hashtable);
        // Dropping the canvas means pauseApp only notifies the trade canvas until returnFromTrade
        // builds a new one.
        this.mainCanvas = null;
        System.gc();
    }

    /**
     * Returns null when there is no instance or no active trade session.
     */
    public static TradeCanvas getTradeInfo() {
        if (instance != null && instance.tradeSession != null) {
            return instance.tradeSession.canvas;
        }
        return null;
    }

    public static StockMlet getInstance() {
        return instance;
    }

    /**
     * Each call builds a new TextInputScreen for the view, discarding the previous one, and makes
     * it current.
     */
    public final void showPage(ProxyView proxyView) {
        this.detailPage = null;
        this.detailPage = new TextInputScreen(proxyView, this.mainCanvas, this.display);
        this.display.setCurrent(this.detailPage);
    }
}
