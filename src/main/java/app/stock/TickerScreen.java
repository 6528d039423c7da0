/*
 * Scrolls one line of text across the bottom bar. readFrom replaces entries from a server reply
 * under a lock on this screen. paintOverlay, under the same lock, takes the current entry's remark
 * or the default text, fixes the first visible character, and moves to the next entry once
 * charIndex passes the end. The RepaintThread is started at construction and again after each
 * update. handleKeyAction opens ItemListScreen2 on the entries at the current index.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TickerScreen extends BasePage {
    protected int currentIndex;
    protected int charIndex;
    protected int startChar;
    protected int baseOffset;
    protected RepaintThread scrollThread;
    protected String defaultText;
    protected ListItem[] entries;
    /**
     * Static, so shared by every instance; sent back in writeTo and compared with each reply's
     * version.
     */
    protected static int lastVersion;

    public TickerScreen() {
        currentIndex = 0;
        charIndex = 0;
        startChar = 0;
        // Subtracted from the text baseline; starts at barHeight and is reset to 0 when an entry
        // wraps.
        baseOffset = BasePage.barHeight;
        scrollThread = null;
        defaultText = "";
        entries = null;
        startScrollThread();
    }

    public final void paintOverlay(Graphics g) {
        g.setColor(0x191616);
        g.fillRect(0, BasePage.screenHeight - BasePage.barHeight, BasePage.screenWidth, BasePage.barHeight);
        g.setFont(ChartUtils.font);
        String text = "\u6B22\u8FCE\u4F7F\u7528\u64CD\u76D8\u624B\u8F6F\u4EF6...";
        // A non-empty defaultText replaces the built-in string.
        if(defaultText.length() > 0)
            text = defaultText;
        synchronized(this)
        {
            // A valid current entry overrides both, with a hint appended while ChartUtils.ready is
            // false.
            if(entries != null && entries.length != 0 && currentIndex < entries.length) {
                text = entries[currentIndex].remark;
                if(!ChartUtils.ready)
                    text = text + " (\u2018*\u2019\u952E\u67E5\u770B)";
            }
            if(charIndex < text.length()) {
                int substringWidth;
                // startChar follows charIndex only while the remaining text is at least the screen
                // width minus one wide character, so scrolling stops once the tail fits.
                if((substringWidth = ChartUtils.font.substringWidth(text, charIndex, text.length() - charIndex)) >= BasePage.screenWidth - ChartUtils.font.charWidth('\u76CA'))
                    startChar = charIndex;
            } else {
                // Past the end, scrolling resets and moves to the next entry, wrapping to 0.
                charIndex = 0;
                startChar = 0;
                baseOffset = 0;
                currentIndex++;
                if(entries != null && currentIndex >= entries.length)
                    currentIndex = 0;
            }
        }
        String visible = text.substring(startChar);
        g.setColor(ChartUtils.cyanColor);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Clips to the bar and restores the old clip afterwards, so later painting is unaffected.
        g.setClip(0, BasePage.screenHeight - BasePage.barHeight, BasePage.screenWidth, BasePage.barHeight);
        g.drawString(visible, 0, BasePage.screenHeight + ChartUtils.scaleB - baseOffset, 20);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Does nothing until entries arrive. If the current screen is already an ItemListScreen2, the
     * new list takes that screen's parent, so list screens don't stack.
     */
    protected final void handleKeyAction(int action) {
        if(entries == null)
            return;
        ItemListScreen2 listScreen;
        if(MainCanvas.instance.currentScreen instanceof ItemListScreen2)
            listScreen = new ItemListScreen2(MainCanvas.instance.currentScreen.parent, entries, currentIndex);
        else
            listScreen = new ItemListScreen2(MainCanvas.instance.currentScreen, entries, currentIndex);
        listScreen.dataSet = dataSet;
        listScreen.message = "\u64CD\u76D8\u7CBE\u7075";
        listScreen.onDataReady();
        MainCanvas.instance.setScreen(listScreen);
    }

    /**
     * Only a reply whose flag byte has bit 0 set carries data: a version int, an entry count, then
     * for each entry a long, an int, a trimmed string, a string that is skipped and a body. A
     * changed version sets ChartUtils.refreshing. Returns true even when reading fails.
     */
    public final boolean readFrom(DataInputStream in, NetworkThread source) {
        try {
            short readShort = in.readShort();
            byte readByte;
            if(((readByte = in.readByte()) & 1) != 0) {
                entries = null;
                int readInt = in.readInt();
                if(lastVersion != readInt) {
                    lastVersion = readInt;
                    ChartUtils.refreshing = true;
                }
                short readShort1 = in.readShort();
                synchronized(this)
                {
                    entries = new ListItem[readShort1];
                    for(int i = 0; i < readShort1; i++) {
                        long readLong = in.readLong();
                        int readInt1 = in.readInt();
                        String raw;
                        String trimmed = (raw = ChartUtils.readString(in)).trim();
                        entries[i] = new ListItem(readShort, 0, readLong, readInt1, trimmed);
                        ChartUtils.readString(in);
                        String body = ChartUtils.readString(in);
                        String wrapped = body + "...";
                        entries[i].fills = new Vector();
                        // The body with "..." appended is wrapped into the entry's fills.
                        wrapText(wrapped, entries[i].fills);
                        entries[i].fills.size();
                    }

                }
                // Scrolling restarts from the first entry, and the thread is started if it isn't
                // running.
                charIndex = 0;
                startChar = 0;
                baseOffset = 0;
                currentIndex = 0;
                startScrollThread();
            }
        }
        catch(Exception ex) { }
        return true;
    }

    private void startScrollThread() {
        if(scrollThread == null)
            scrollThread = new RepaintThread(this);
        if(!scrollThread.isAlive())
            scrollThread.start();
    }

    /**
     * Sends the last version seen, pageSize as a byte and serverTime.
     */
    public final void writeTo(DataOutputStream out) {
        try {
            out.writeInt(lastVersion);
            out.writeByte((byte) BasePage.pageSize);
            out.writeInt(BasePage.serverTime);
        }
        catch(Exception ex) { }
    }

    public final short getState() {
        return 2303;
    }

    public final int getKind() {
        return 9;
    }

    public final int getMode() {
        return 90;
    }
}
