/*
 * Shows period-specific text tips for one quote. writeTo sends the contract id and period, and
 * readFrom accepts only a reply for that same pair. An error reply shows a message; otherwise
 * readFrom builds coloured Tag lines: a period heading, then up to two dated tips wrapped to the
 * screen. paintContent draws the lines from scrollOffset, while handleNavKey scrolls and hands
 * focus to the top bar or the menu at either end. Period changes clear the lines through
 * onDataReady before loading again.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TimelineScreen extends StockDetailMenu {

    /**
     * Index in lines of the first visible row.
     */
    private int scrollOffset = 0;
    /**
     * Period code as named in readFrom: 1 to 5 are week to year, 100 to 103 are 5- to 60-minute
     * bars, and anything else is labelled daily.
     */
    private short periodType = 0;
    private Vector lines = new Vector();

    TimelineScreen(BasePage parent, short period, QuoteSnapshot quote) {
        super(parent);
        dataSet = quote;
        periodType = period;
        scrollOffset = 0;
        inTradeTabs = true;
        onTick();
    }

    protected final int getDefaultIndex() {
        return 60;
    }

    protected final void paintContent(Graphics g) {
        paintTitle(g);
        prevArrow.draw(g);
        nextArrow.draw(g);
        topBar.paint(g);

        int count = lines.size();

        // waiting becomes true only after a content or error reply. So no lines while not waiting
        // means the download is still pending, while fewer than 2 lines after a reply means only
        // the heading arrived and there are no tips.
        if(count <= 0 && !waiting) {
            g.setColor(ChartUtils.whiteColor);
            g.drawString("正在下载, 请稍等...", 0, (barHeight << 1) + ChartUtils.scaleB, 20);
            return;
        }

        if(count < 2 && waiting) {
            g.setColor(ChartUtils.whiteColor);
            g.drawString("没有相关信息。", 0, (barHeight << 1) + ChartUtils.scaleB, 20);
            return;
        }

        for(int i = 0; i < visibleRows; ++i) {
            int itemIndex = scrollOffset + i;

            if(itemIndex >= count) break;

            // Rows start two bar heights down, below the title and topBar rows.
            int y = barHeight * (i + 2) + ChartUtils.scaleB;
            Tag line = (Tag)lines.elementAt(itemIndex);
            g.setColor(line.id);
            g.drawString(line.label, 0, y, 20);
        }
    }

    protected final void onCancel() {
        menuState = 2;
        // Jumps to the last full page, e.g. 12 lines with 5 visible rows give offset 7; max keeps
        // the offset at 0 when there are fewer lines than rows.
        scrollOffset = Math.max(0, lines.size() - visibleRows);
        if(sideOpen) sidePanel.setPosition(scrollOffset);
    }

    protected final void backToIdle() {
        menuState = 2;
        scrollOffset = 0;
        if(sideOpen) sidePanel.setPosition(scrollOffset);
    }

    protected final boolean handleNavKey(int key) {
        boolean consumed = false;

        if(menuState == 2) {
            if(key == ChartUtils.codeMinus1 || key == ChartUtils.codeMinus2) {
                int count = lines.size();

                if(sideOpen) {
                    int prevOffset = scrollOffset;

                    if(key == ChartUtils.codeMinus1) {
                        scrollOffset--;

                        // Scrolling above the first line clamps to 0 and moves focus to topBar
                        // (menuState 1) instead of scrolling.
                        if(scrollOffset < 0) {
                            scrollOffset = 0;
                            menuState = 1;
                            topBar.setStatus((short)1);
                            consumed = true;
                        }
                    } else {
                        scrollOffset++;

                        // Scrolling past the last full page clamps there and moves focus to the
                        // menu (menuState 5).
                        if(scrollOffset > count - visibleRows) {
                            scrollOffset = count - visibleRows;
                            menuState = 5;
                            menu.setStatus((short)1);
                            consumed = true;
                        }
                    }

                    // A repaint is requested only when the offset really moved, so focus handoffs
                    // at the ends do not redraw the list.
                    if(prevOffset != scrollOffset) {
                        if(sideOpen) sidePanel.setPosition(scrollOffset);
                        MainCanvas.instance.repaintList();
                    }
                } else {
                    consumed = super.handleNavKey(key);
                }
            } else if(key == ChartUtils.codeMinus5) {
                // The select key is turned into command 104 for equity contracts and 204
                // otherwise, and is passed through handleKey, whose period range it does not fall
                // in.
                if(QuoteSnapshot.isEquityType(dataSet.contractId)) {
                    handleKey(104);
                } else {
                    handleKey(204);
                }

                consumed = true;
            } else {
                consumed = super.handleNavKey(key);
            }
        }

        return consumed;
    }

    protected final void handleCode(String keyCode) {
        // "05" opens a chart in the same period only when not logged in or the contract is special
        // or early; otherwise "05" goes to the parent handler.
        if((!loginOk || dataSet.isSpecialContract() || dataSet.isEarlyPeriod()) && keyCode.equals("05")) {
            ChartScreen chart = new ChartScreen(parent, (byte)2, 0);
            chart.periodType = (byte)periodType;
            chart.restorePage(dataSet);
            MainCanvas.instance.setScreen(chart);
        } else if(keyCode.equals("08")) {
            // "08" cycles the period 0, 1, 2, 100, 101, 102, 103 and back to 0, so 2 jumps to 100
            // and the quarter to year periods are skipped.
            if(periodType == 2) {
                periodType = 100;
            } else if(periodType == 103) {
                periodType = 0;
            } else {
                periodType++;
            }

            // Lines are cleared before startLoading so the old period's tips never show under the
            // new heading.
            onDataReady();
            startLoading();
            MainCanvas.instance.repaintList();
        } else {
            super.handleCode(keyCode);
        }
    }

    protected final void onDataReady() {
        loading = false;
        pendingLogin = false;

        lines.removeAllElements();
        scrollOffset = 0;
        // With no lines, the side panel is resized to an empty list at offset 0.
        updateSideMenuWidth(0, lines.size(), visibleRows);
    }

    public final boolean readFrom(DataInputStream stream, NetworkThread sender) {
        try {
            int contractId = stream.readInt();
            short period = stream.readShort();

            // A reply for another contract or period, such as one requested before a period
            // switch, is dropped without reading further.
            if(contractId != dataSet.contractId || period != periodType) {
                return true;
            }

            byte flags;

            // The high bit of flags marks an error reply: a code, title and hint follow and are
            // shown as message 101. pendingLogin and waiting are set just as for content.
            if(((flags = stream.readByte()) & 0x80) != 0) {
                loading = true;
                short code = stream.readShort();
                String title = ChartUtils.readString(stream);
                hint = ChartUtils.readString(stream);
                pendingLogin = true;
                waiting = true;
                showMessage(this, 101, hint, code, title);
                return true;
            }

            // Bit 0 means content follows: the quote title, then exactly two date and text
            // entries.
            if((flags & 1) != 0) {
                String msg;
                dataSet.title = ChartUtils.readString(stream);
                ChartUtils.addRecent(dataSet.contractId, dataSet.title);
                lines.removeAllElements();

                if     (periodType == 1)   msg = "周线";
                else if(periodType == 2)   msg = "月线";
                else if(periodType == 3)   msg = "季线";
                else if(periodType == 4)   msg = "半年线";
                else if(periodType == 5)   msg = "年线";
                else if(periodType == 100) msg = "5分钟线";
                else if(periodType == 101) msg = "15分钟线";
                else if(periodType == 102) msg = "30分钟线";
                else if(periodType == 103) msg = "60分钟线";
                else                       msg = "日线";

                Tag tag = new Tag(this, ChartUtils.yellowColor, '【' + msg + '】');
                lines.addElement(tag);

                for(int i = 0; i < 2; ++i) {
                    int date = stream.readInt();
                    String text = ChartUtils.readString(stream);

                    // An entry with a non-positive date or empty text is still read from the
                    // stream but adds no lines.
                    if(date > 0 && text.length() > 0) {
                        String dateStr;
                        // Day-based periods read the last four digits as month and day. Minute
                        // periods read the last six digits as day, hour and minute, shown as
                        // D日HH:MM.
                        if(periodType < 100) {
                            dateStr = String.valueOf((date % 10000) / 100) + '月' + ChartUtils.padNumber(date % 100, 2) + '日';
                        } else {
                            dateStr = String.valueOf((date % 1000000) / 10000) + '日' +
                                     ChartUtils.padNumber((date % 10000) / 100, 2) + ':' + ChartUtils.padNumber(date % 100, 2);
                        }
                        String header = dateStr + "，提示:";
                        tag = new Tag(this, ChartUtils.cyanColor, "　" + header);
                        lines.addElement(tag);

                        Vector wrapped = new Vector();
                        // fixedWidth narrows wrapping to the screen width minus the two-space
                        // indent and the scrollbar thumb, and is restored to 0 right after this
                        // one wrap.
                        fixedWidth = screenWidth - ChartUtils.font.stringWidth("　　") - ScrollBar.thumbWidth;
                        wrapText(text, wrapped);
                        fixedWidth = 0;
                        int wrappedCount = wrapped.size();

                        for(int j = 0; j < wrappedCount; ++j) {
                            tag = new Tag(this, ChartUtils.whiteColor, "　　" + (String)wrapped.elementAt(j));
                            lines.addElement(tag);
                        }
                    }
                }

                // The side panel is resized to the new line count.
                updateSideMenuWidth(scrollOffset, lines.size(), visibleRows);
                // pendingLogin makes getState report 0 until onDataReady clears it for the next
                // request.
                pendingLogin = true;
                waiting = true;
            }

            return true;
        } catch(Exception e) {
            return true;
        }
    }

    public final void writeTo(DataOutputStream out) {
        try {
            // Sends the same contract id and period pair that readFrom checks replies against.
            loading = false;
            out.writeInt(dataSet.contractId);
            out.writeShort(periodType);
        } catch(Exception e) { return; }
    }

    public final int getKind() { return 6; }
    /**
     * 805 while a request is outstanding, 0 once a reply has been parsed.
     */
    public final short getState() { return pendingLogin ? (short)0 : (short)805; }

    protected final void onSelect(int index) {
        // Jumps to the row chosen in the side panel, repainting only when the offset changes.
        if(scrollOffset != index) {
            menuState = 2;
            scrollOffset = index;
            MainCanvas.instance.repaintList();
        }
    }

    protected final void onTick() {
        listView.showing = true;
        listView.title = "";
        buildTabs();
        initMenu();
        setMenuItem(0, menuKey);
        setMenuItem(5, backKey);
        topBar.select(1);
        topBar.setStatus((short)0);
    }

    public final boolean handleKey(int code) {
        // Codes 15201 to 15203 map to periods 0 to 2, and higher codes map to code - 15207 + 100,
        // e.g. 15207 to 100 and 15210 to 103.
        if(code >= 15201 && code <= 15210) {
            short period;

            if(code <= 15203) {
                period = (short)(code - 15201);
            } else {
                period = (short)((code - 15207) + 100);
            }

            // Lines are cleared only on a real change, but startLoading always runs, so choosing
            // the current period reloads it.
            if(periodType != period) {
                periodType = period;
                onDataReady();
            }

            startLoading();
            return true;
        }

        return super.handleKey(code);
    }

}
