/*
 * Shows one contract's quote as a scrollable two-column grid of labelled fields and keeps it
 * current from binary server replies. Parallel code and label arrays define four layouts;
 * compactMode, specialMode and the isEquityType check pick one, and buildMenu turns that choice
 * into the item count used by paint, scrolling and the side menu. readFrom decodes header and
 * quote blocks bit by bit into the shared dataSet and switches modes as the stream demands.
 * writeTo sends back the cachedIndex and resetFlag that readFrom last stored.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.codec.Amplitude;
import app.codec.VorbisFloorDecoder;

public final class QuoteListScreen extends StockDetailMenu {

    
    /**
     * Index of the first visible row. Each row holds two items, so row r shows items 2r and 2r+1.
     */
    private int scrollOffset = 0;
    /**
     * Selects the compact code and label arrays. It is set from isSpotType in onDataReady and
     * overwritten by each quote block in readFrom.
     */
    private boolean compactMode = false;
    /**
     * Taken from bit 8 of the reply flags. Without it the compact layout drops its last three
     * entries, giving 10 items instead of 13.
     */
    private boolean hasExtraRows = false;
    /**
     * Rows that fit on screen, recomputed by relayout. paintContent draws twice this many items.
     */
    private int visibleRows2 = 10;
    /**
     * Total rows, which is half the item count rounded up; for example, 38 items give 19 rows. The
     * largest scrollOffset is this value minus visibleRows2.
     */
    private int scrollRange = 7;
    /**
     * Chooses the alt arrays when the contract is an option type. buildMenu checks it before every
     * other mode.
     */
    private boolean specialMode = false;
    /**
     * Taken from bit 32 of the reply flags. It decides which header fields, and whether five extra
     * quote values, the decoder reads.
     */
    private boolean indexMode = false;

    
    /**
     * Each code is read through dataSet.getFieldValue and labelled by the entry at the same index
     * in fieldLabels. From index 18 on, even entries are price levels and odd entries are their
     * volumes. Each volume code is the price code plus 20 (56 and 76), and paintContent relies on
     * this.
     */
    private short[] fieldCodes = { 2, 39, 41, 1, 42, 3, 5, 4, 27, 0, 6, 40, 91, 92, -5, 29, -7, -6, 56, 76, 57, 77, 58, 78, 59, 79, 60, 80, 61, 81, 62, 82, 63, 83, 64, 84, 65, 85 };
    
    /**
     * Must stay the same length as fieldCodes. The empty strings label the volume column beside
     * each price level.
     */
    private String[] fieldLabels = { "成交", "均价", "涨跌", "开盘", "涨幅", "最高", "总手", "最低", "现手", "昨收", "金额", "量比", "换手", "5日", "外盘", "内盘", "委比", "委差", "卖五", "", "卖四", "", "卖三", "", "卖二", "", "卖一", "", "买一", "", "买二", "", "买三", "", "买四", "", "买五", "" };
    
    /**
     * The last three codes are shown only when hasExtraRows is set.
     */
    private short[] compactFieldCodes = { 2, 0, 41, 1, 42, 3, 5, 4, 6, 40, 97, 98, 99 };
    
    private String[] compactLabels = { "成交", "昨收", "涨跌", "开盘", "涨幅", "最高", "总手", "最低", "金额", "量比", "上涨", "平盘", "下跌" };
    
    /**
     * Option layout. Items 0 to 3 form one price-and-volume pair each for 卖一 and 买一, and again
     * each volume code is the price code plus 20.
     */
    private short[] altFieldCodes = { 60, 80, 61, 81, 2, 39, 41, 1, 42, 3, 5, 4, 27, 40, 6, 46, 14, 13, 12, -11, 16, 17, 18, 19, 49, 50, 29, -5 };
    
    private String[] altLabels = { "卖一", "", "买一", "", "最新", "均价", "涨跌", "开盘", "涨幅", "最高", "总手", "最低", "现手", "量比", "金额", "震幅", "持仓", "日增", "增仓", "开平", "结算", "前结", "基差", "差幅", "涨停", "跌停", "内盘", "外盘" };
    
    /**
     * Its first four entries match the option layout, so the same column and bar rules apply to
     * both.
     */
    private short[] indexFieldCodes = { 60, 80, 61, 81, 2, 39, 41, 1, 42, 3, 5, 4, 27, 94, 6, 40, 91, 92, -5, 29 };
    
    private String[] indexLabels = { "卖一", "", "买一", "", "最新", "均价", "涨跌", "开盘", "涨幅", "最高", "总手", "最低", "现手", "按盘", "金额", "量比", "换手", "5日", "外盘", "内盘" };

    

    /**
     * onTick builds the tabs and menu keys here, before any data arrives.
     */
    public QuoteListScreen(BasePage midlet) {
        super(midlet);
        scrollOffset = 0;
        onTick();
    }

    
    /**
     * Zeroing cachedIndex and resetFlag after the snapshot is applied means the next writeTo sends
     * zero for both, whatever the snapshot held.
     */
    protected final void restorePage(QuoteSnapshot snap) {
        super.restorePage(snap);
        dataSet.cachedIndex = 0;
        dataSet.resetFlag = 0;
        dataSet.turnover5 = 0;
        dataSet.turnover = 0;
        dataSet.cachedRatio = 0;
    }

    
    /**
     * Returns how many items the current layout shows. specialMode wins first, then isEquityType,
     * then the full list. The compact list gives 10 items, or 13 with hasExtraRows. readFrom
     * compares this count before and after a reply to detect layout changes.
     */
    private int buildMenu() {
        boolean isIndex = QuoteSnapshot.isEquityType(dataSet.contractId);
        int count;
        if (specialMode)
            count = altFieldCodes.length;
        else if (isIndex)
            count = indexFieldCodes.length;
        else if (!compactMode)
            count = fieldCodes.length;
        else if (!hasExtraRows)
            count = compactFieldCodes.length - 3;
        else
            count = compactFieldCodes.length;
        return count;
    }

    
    protected final void paintContent(Graphics g) {
        paintTitle(g);
        prevArrow.paint(g);
        nextArrow.paint(g);
        topBar.paint(g);

        int itemCount = buildMenu();

        // One cell is reused for every item: type, value and sometimes direction change per item,
        // while marketCode and prevClose (passed as precision) stay fixed.
        PriceCell cell = new PriceCell();
        cell.marketCode = dataSet.contractId;
        cell.precision = dataSet.prevClose;

        boolean isIndex = QuoteSnapshot.isEquityType(dataSet.contractId);

        g.setFont(ChartUtils.font);
        // The width of six digits. Values in volume rows end this far from the right edge so the
        // bar fits there.
        int halfWidth = ChartUtils.font.stringWidth("000000");
        g.setColor(ChartUtils.yellowColor);
        // Starts at 1 and only grows, so the bar division below never divides by zero. In compact
        // mode it stays 1.
        long maxVolume = 1L;
        if (!compactMode) {
            // largest order-book volume, used to scale the volume bars
            int i = (!specialMode && !isIndex) ? 76 : 80;
            
            // The normal layout scans all ten volume codes from 76 to 85. The option and equity
            // layouts scan only 80 and 81, the two volumes they show.
            int end = (!specialMode && !isIndex) ? 85 : 81;
            while (i <= end) {
                long vol = dataSet.getFieldValue((short) i);
                if (maxVolume < vol)
                    maxVolume = vol;
                i++;
            }
        }

        // Draws visibleRows2 rows of two items each. index counts from the first item of the row
        // at scrollOffset, so scrollOffset 3 starts at item 6.
        for (int i = 0; i < (visibleRows2 << 1); i++) {
            int index = (scrollOffset << 1) + i;
            if (index >= itemCount)
                break;

            int leftX, rightX;
            // Both items of a row share yPos, because i / 2 is the row number on screen.
            int yPos = clipRect.top + Screen.barHeight * (i / 2);

            // Even items take the left half, with their values right-aligned just before the
            // middle. Odd items start at the middle.
            if (index % 2 == 0) {
                leftX = 0;
                rightX = clipRect.right / 2 - 1;
            } else {
                // Volume rows (indices 1 and 3 here, 18 and up otherwise) stop halfWidth short of
                // the right edge, leaving room for the bar.
                if (specialMode || isIndex) {
                    if (index <= 3) {
                        leftX = clipRect.right / 2;
                        rightX = clipRect.right - halfWidth;
                    } else {
                        leftX = clipRect.right / 2;
                        rightX = clipRect.right;
                    }
                } else {
                    if (index < 18) {
                        leftX = clipRect.right / 2;
                        rightX = clipRect.right;
                    } else {
                        leftX = clipRect.right / 2;
                        rightX = clipRect.right - halfWidth;
                    }
                }
            }

            
            g.setColor(ChartUtils.whiteColor);

            
            // Anchor 20 is TOP|LEFT for labels, and 24, used for values, is TOP|RIGHT.
            if (!compactMode) {
                if (specialMode) {
                    g.drawString(altLabels[index], leftX, yPos, 20);
                    cell.type = altFieldCodes[index];
                } else if (isIndex) {
                    g.drawString(indexLabels[index], leftX, yPos, 20);
                    cell.type = indexFieldCodes[index];
                } else {
                    g.drawString(fieldLabels[index], leftX, yPos, 20);
                    cell.type = fieldCodes[index];
                }
            } else {
                g.drawString(compactLabels[index], leftX, yPos, 20);
                cell.type = compactFieldCodes[index];
            }

            
            cell.value = dataSet.getFieldValue(cell.type);
            // Only code 27 carries a direction. It is taken from dataSet.flag, which readFrom
            // decodes as a value from -1 to 2.
            if (cell.type == 27)
                cell.direction = dataSet.flag;

            // A zero value prints as "--", except codes -11 and 12, which are drawn even when
            // zero.
            if (cell.value != 0L) {
                cell.draw(g, rightX, yPos, 24);
            } else if (cell.type == -11 || cell.type == 12) {
                
                cell.draw(g, rightX, yPos, 24);
            } else {
                g.setColor(ChartUtils.whiteColor);
                g.drawString("--", rightX - 8, yPos, 24);
            }

            
            if (!compactMode) {
                // A separator is drawn at the top of the row holding each listed index. In the
                // normal layout these are rows 7, 8, 9 and 14, where row 9 begins the 卖 levels and
                // row 14 the 买 levels.
                boolean showLine;
                if (specialMode || isIndex)
                    showLine = index == 3 || index == 5 || index == 17 || index == 25 || index == 27;
                else
                    showLine = index == 15 || index == 17 || index == 19 || index == 29;
                if (showLine) {
                    g.setColor(ChartUtils.darkRedColor);
                    g.drawLine(0, yPos, clipRect.right, yPos);
                }
            }

            // volume bar beside the order-book rows, right-aligned to the screen edge
            boolean isValueField = (specialMode || isIndex) ? (index <= 3) : (index >= 18);
            // Bars appear only on odd volume items with a positive value. Length is (halfWidth -
            // 3) * value / maxVolume: with halfWidth 36, value 500 and maxVolume 1000, barEndX is
            // right - 16 and the bar fills from there to the right edge, a third of the row high
            // and a third down from its top.
            if (isValueField && index % 2 != 0 && cell.value > 0L) {
                int barEndX = clipRect.right - (int) ((halfWidth - 3L) * cell.value / maxVolume);
                // The colour comes from the paired price field, found by subtracting 20 from the
                // volume code, passed with prevClose to pickTrendColor.
                g.setColor(ChartUtils.pickTrendColor((int) dataSet.getFieldValue((short) (cell.type - 20)), cell.precision));
                g.fillRect(barEndX, yPos + Screen.barHeight / 3, clipRect.right - barEndX + 1, Screen.barHeight / 3);
            }
        }
    }

    
    /**
     * Jumps to the last page: with 19 rows and 10 visible, scrollOffset becomes 9, and Math.max
     * keeps it at 0 when everything fits. menuState 2 is the only state in which handleNavKey
     * scrolls the list.
     */
    protected final void onCancel() {
        menuState = 2;
        scrollOffset = Math.max(0, scrollRange - visibleRows2);
        if (sideOpen)
            sidePanel.scrollTo(scrollOffset);
    }

    
    /**
     * Returns to the top with the list in menuState 2, keeping the side panel in step.
     */
    protected final void backToIdle() {
        menuState = 2;
        scrollOffset = 0;
        if (sideOpen)
            sidePanel.scrollTo(scrollOffset);
    }

    
    /**
     * Acts only in menuState 2. With the side panel open, codeMinus1 and codeMinus2 scroll one
     * row; with it closed, they go to the superclass. codeMinus5 opens another view through
     * handleKey, with the code chosen by isFlagEnabled and the contract type. Any other key goes
     * to the superclass.
     */
    protected final boolean handleNavKey(int keyCode) {
        boolean handled = false;
        if (menuState == 2) {
            if (keyCode == ChartUtils.codeMinus1 || keyCode == ChartUtils.codeMinus2) {
                if (!sideOpen) {
                    handled = super.handleNavKey(keyCode);
                } else {
                    int old = scrollOffset;
                    if (keyCode == ChartUtils.codeMinus1) {
                        scrollOffset--;
                        // Moving above the first row hands focus to the top bar (menuState 1) and
                        // consumes the key, while scrollOffset stays 0.
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                            menuState = 1;
                            topBar.setStatus((short) 1);
                            handled = true;
                        }
                    } else {
                        scrollOffset++;
                        // Moving past the last page hands focus to the bottom menu (menuState 5)
                        // and clamps the offset back.
                        if (scrollOffset > scrollRange - visibleRows2) {
                            scrollOffset = scrollRange - visibleRows2;
                            menuState = 5;
                            menu.setStatus((short) 1);
                            handled = true;
                        }
                    }
                    // Repaints only on a real move. A key that hits either end changes focus but
                    // not the offset.
                    if (old != scrollOffset) {
                        if (sideOpen)
                            sidePanel.scrollTo(scrollOffset);
                        ((Canvas) MainCanvas.instance).repaint();
                    }
                }
            } else if (keyCode == ChartUtils.codeMinus5) {
                if (!ChartUtils.isFlagEnabled())
                    handleKey(106);
                else if (QuoteSnapshot.isSpotType(dataSet.contractId))
                    handleKey(167);
                else if (QuoteSnapshot.isOptionType(dataSet.contractId))
                    handleKey(101);
                else
                    handleKey(107);
                handled = true;
            } else {
                handled = super.handleNavKey(keyCode);
            }
        }
        return handled;
    }

    
    /**
     * Digits 01 and 05 open a tick history page or a trend chart on the same dataSet. restorePage
     * runs before setScreen so the new page starts with this quote. Other codes go to the
     * superclass.
     */
    protected final void handleCode(String digits) {
        if (digits.equals("01")) {
            TickHistoryPage tickHistory = new TickHistoryPage(parent);
            tickHistory.restorePage(dataSet);
            MainCanvas.instance.setScreen(tickHistory);
        } else if (digits.equals("05")) {
            TrendChart chart = new TrendChart(parent, false);
            chart.restorePage(dataSet);
            MainCanvas.instance.setScreen(chart);
        } else {
            super.handleCode(digits);
        }
    }

    

    public final int getDefaultIndex() {
        return 2;
    }

    
    /**
     * visibleRows2 is one less than the number of whole rows that fit: a 199-pixel clip with
     * 20-pixel rows gives 200 / 20 - 1 = 9. The side menu is then resized to match.
     */
    public final void relayout() {
        super.relayout();
        visibleRows2 = (clipRect.height() + 1) / Screen.barHeight - 1;
        updateSideMenuWidth(0, scrollRange, visibleRows2);
    }

    
    /**
     * The modes must be set before buildMenu runs, because it reads them. For example, 13 compact
     * items give a scrollRange of 7 rows.
     */
    protected final void onDataReady() {
        super.onDataReady();
        compactMode = QuoteSnapshot.isSpotType(dataSet.contractId);
        specialMode = QuoteSnapshot.isOptionType(dataSet.contractId);
        scrollOffset = 0;
        scrollRange = (buildMenu() + 1) / 2;
    }

    
    /**
     * Parses one reply. A contract id that differs from dataSet.contractId, or a zero flags byte,
     * leaves everything unchanged. After the header ints, the fields come from a single bit stream
     * read by VorbisFloorDecoder, and each decode consumes bits. Their order must therefore match
     * the sender exactly, since reordering or skipping one shifts every later field. Any exception
     * is printed, and true is returned in every case.
     */
    public final boolean readFrom(DataInputStream in, NetworkThread conn) {
        try {
            int contractId;
            if ((contractId = in.readInt()) == dataSet.contractId) {
                byte flags;
                if ((flags = in.readByte()) != 0) {
                    // Item count before this reply changes any mode. It is compared at the end to
                    // decide whether the side menu needs rebuilding.
                    int oldMenuSize = buildMenu();

                    // bit 2: header block, bit 4: quote block follows
                    boolean hasFullData = false;
                    boolean hasDelta = false;
                    int cachedIndex = 0;
                    int resetValue = 0;

                    if ((flags & 2) != 0) {
                        hasFullData = true;
                        cachedIndex = in.readInt();
                        dataSet.prevClose = in.readInt();
                        dataSet.title = ChartUtils.readString(in);
                        ChartUtils.addRecent(dataSet.contractId, dataSet.title);
                    }
                    if ((flags & 4) != 0) {
                        hasDelta = true;
                        resetValue = in.readInt();
                    }
                    // indexMode and hasExtraRows are reassigned on each reply that reaches this
                    // point, whether or not their bits are set. Bit 16 can only set waiting, never
                    // clear it.
                    indexMode = (flags & 32) != 0;
                    hasExtraRows = (flags & 8) != 0;
                    if ((flags & 16) != 0)
                        waiting = true;

                    VorbisFloorDecoder decoder = new VorbisFloorDecoder(in);

                    
                    // Outside indexMode, three amplitudes are read. In indexMode, four values are
                    // decoded relative to prevClose, which was read just above, followed by three
                    // amplitudes. cachedIndex is stored only after all of them decode, so a
                    // failure keeps the old value for writeTo.
                    if (hasFullData) {
                        if (!indexMode) {
                            dataSet.floatShares = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable07, null, false);
                            dataSet.avgVolume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable04, null, false);
                            dataSet.sellVolume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable07, null, false);
                        } else {
                            dataSet.bidPrice = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(dataSet.prevClose), false);
                            dataSet.askPrice = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(dataSet.prevClose), false);
                            dataSet.adjustedPrice = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(dataSet.prevClose), false);
                            dataSet.tenDayHoldingChange = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(dataSet.prevClose), false);
                            dataSet.avgVolume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable04, null, false);
                            dataSet.sellVolume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable07, null, false);
                            Amplitude amp = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false);
                            dataSet.fiveDayHoldingChange = amp.value();
                        }
                        dataSet.cachedIndex = cachedIndex;
                    }

                    
                    // The quote block starts with three bits. A 0 first bit means a complete
                    // quote, the second bit is passed to the floor decoders as priceSession, and a
                    // 0 third bit gives scale 1, otherwise 10.
                    if (hasDelta) {
                        boolean isTradeSession;
                        isTradeSession = decoder.readBits(1, true) == 0;
                        byte priceSession;
                        priceSession = (byte) decoder.readBits(1, true);
                        boolean isFullRelative;
                        isFullRelative = decoder.readBits(1, true) == 0;
                        dataSet.scale = isFullRelative ? 1 : 10;

                        if (isTradeSession) {
                            // complete quote
                            dataSet.time = decoder.readBits(18, true);
                            // Prices travel in units of scale: prevClose 1234 with scale 10 gives
                            // base 123, and a decoded 125 is stored as 1250. Each price is coded
                            // against another: the first against this base, the next two against
                            // the first, and the fourth against the third.
                            int baseScale = dataSet.prevClose / dataSet.scale;
                            int lastPrice, bidPrice, askPrice, curPrice;
                            lastPrice = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(baseScale), false);
                            bidPrice = decoder.decodeInt(VorbisFloorDecoder.codeTable02, new Integer(lastPrice), false);
                            askPrice = decoder.decodeInt(VorbisFloorDecoder.codeTable02, new Integer(lastPrice), true);
                            curPrice = decoder.decodeInt(VorbisFloorDecoder.codeTable02, new Integer(askPrice), false);

                            dataSet.lastPrice = lastPrice * dataSet.scale;
                            dataSet.bidVolume = bidPrice * dataSet.scale;
                            dataSet.askVolume = askPrice * dataSet.scale;
                            dataSet.currentPrice = curPrice * dataSet.scale;

                            // A set bit selects the compact layout, whose volume, amount and
                            // optional three counts are read without a base.
                            if (decoder.readBits(1, true) != 0) {
                                compactMode = true;
                                dataSet.volume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable04, null, false);
                                dataSet.amount = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable07, null, false);
                                if (decoder.readBits(1, true) != 0) {
                                    dataSet.neutralCount = decoder.decodeInt(VorbisFloorDecoder.codeTable12, null, false);
                                    dataSet.buyCount = decoder.decodeInt(VorbisFloorDecoder.codeTable12, null, false);
                                    dataSet.sellCount = decoder.decodeInt(VorbisFloorDecoder.codeTable12, null, false);
                                }
                            } else {
                                compactMode = false;
                                specialMode = QuoteSnapshot.isOptionType(contractId);
                                dataSet.volume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable04, null, false);
                                // Amount is coded against an estimate: volume times the mean of
                                // the second and third decoded prices times scale, e.g. 1000 ×
                                // ((120 + 122) / 2) × 10 = 1,210,000.
                                Amplitude estAmt = new Amplitude(dataSet.volume.value() * ((bidPrice + askPrice) / 2) * dataSet.scale);
                                dataSet.amount = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable07, estAmt, false);
                                // A set bit means floor data follows. A second bit then chooses
                                // decodeFloorDefaults when set, or decodeFloorCurve when clear.
                                if (decoder.readBits(1, true) != 0)
                                    if (decoder.readBits(1, true) != 0)
                                        decoder.decodeFloorDefaults(dataSet);
                                    else
                                        decoder.decodeFloorCurve(dataSet, priceSession);
                            }

                            dataSet.openInterest = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable04, null, false);
                            dataSet.currentHand = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable05, null, false);
                            // Two bits minus one give a flag from -1 to 2.
                            dataSet.flag = (byte) (decoder.readBits(2, true) - 1);

                            if (indexMode) {
                                dataSet.netChange = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false).value();
                                dataSet.dailyHoldingChange = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false).value();
                                dataSet.holdingVolume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false).value();
                                dataSet.basisRate = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false).value();
                                dataSet.basisDiff = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false).value();
                            }
                            if (dataSet.isEquity())
                                dataSet.dealCount = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(baseScale), false);
                        } else {
                            // incremental update relative to the previous state
                            QuoteSnapshot old = new QuoteSnapshot();
                            // Snapshot of the state before the update, taken before any delta is
                            // decoded. The amount estimate and the floor update decoders need the
                            // previous volume and arrays after dataSet has been overwritten. The
                            // 20 slots of each array are copied one by one, so later writes to
                            // dataSet's slots do not reach old.
                            old.volume = dataSet.volume;
                            old.flagX = dataSet.flagX;
                            old.flagY = dataSet.flagY;
                            for (int i = 0; i < 20; i++) {
                                old.recentValues[i] = dataSet.recentValues[i];
                                old.dailyVolumes[i] = dataSet.dailyVolumes[i];
                            }

                            // The time advances by a decoded number of seconds instead of being
                            // sent whole.
                            int dt = decoder.decodeInt(VorbisFloorDecoder.codeTable01, null, false);
                            dataSet.time = ChartUtils.addSecondsToTime(dataSet.time, dt);

                            // Three bits say which prices changed. Value 1 updates currentPrice
                            // only, 2 adds askVolume, 3 (and 5 to 7) adds bidVolume, and 4 updates
                            // all four including lastPrice. Each is coded against its own previous
                            // value in units of scale.
                            byte priceUpdate = (byte) decoder.readBits(3, true);
                            if (priceUpdate > 0) {
                                dataSet.currentPrice = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(dataSet.currentPrice / dataSet.scale), false) * dataSet.scale;
                                if (priceUpdate == 2 || priceUpdate == 4)
                                    dataSet.askVolume = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(dataSet.askVolume / dataSet.scale), false) * dataSet.scale;
                                if (priceUpdate >= 3) {
                                    dataSet.bidVolume = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(dataSet.bidVolume / dataSet.scale), false) * dataSet.scale;
                                    if (priceUpdate == 4)
                                        dataSet.lastPrice = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(dataSet.lastPrice / dataSet.scale), false) * dataSet.scale;
                                }
                            }

                            if (decoder.readBits(1, true) != 0) {
                                compactMode = true;
                                if (decoder.readBits(1, true) != 0) {
                                    // Here volume and amount are coded against their previous
                                    // values, not read without a base as in a complete quote.
                                    dataSet.volume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable05, dataSet.volume, false);
                                    dataSet.amount = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable07, dataSet.amount, false);
                                }
                                if (decoder.readBits(1, true) != 0) {
                                    dataSet.neutralCount = decoder.decodeInt(VorbisFloorDecoder.codeTable12, null, false);
                                    dataSet.buyCount = decoder.decodeInt(VorbisFloorDecoder.codeTable12, null, false);
                                    dataSet.sellCount = decoder.decodeInt(VorbisFloorDecoder.codeTable12, null, false);
                                }
                            } else {
                                compactMode = false;
                                specialMode = QuoteSnapshot.isOptionType(contractId);
                                if (decoder.readBits(1, true) != 0) {
                                    dataSet.volume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable05, dataSet.volume, false);
                                    // The estimate is the previous amount plus the volume gained
                                    // times currentPrice. It uses old.volume because
                                    // dataSet.volume was just replaced: 5,000,000 + 200 × 1250 =
                                    // 5,250,000.
                                    Amplitude estAmt = new Amplitude(dataSet.amount.value() + (dataSet.volume.value() - old.volume.value()) * dataSet.currentPrice);
                                    dataSet.amount = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable08, estAmt, false);
                                }
                                if (decoder.readBits(1, true) != 0)
                                    if (decoder.readBits(1, true) != 0)
                                        decoder.decodeFloorUpdate(dataSet, old);
                                    else
                                        decoder.copyFloorState(dataSet, old, priceSession);
                            }

                            // Open interest, current hand, flag and the trailing values are sent
                            // only when this bit is set; otherwise they keep their previous
                            // values.
                            if (decoder.readBits(1, true) != 0) {
                                dataSet.openInterest = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable05, dataSet.openInterest, false);
                                dataSet.currentHand = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable05, null, false);
                                dataSet.flag = (byte) (decoder.readBits(2, true) - 1);

                                if (indexMode) {
                                    dataSet.netChange = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false).value();
                                    dataSet.dailyHoldingChange = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false).value();
                                    dataSet.holdingVolume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false).value();
                                    dataSet.basisRate = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false).value();
                                    dataSet.basisDiff = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable45, null, false).value();
                                }
                                if (dataSet.isEquity()) {
                                    int baseScale = dataSet.prevClose / dataSet.scale;
                                    dataSet.dealCount = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(baseScale), false);
                                }
                            }
                        }
                        // resetFlag is stored only when bit 4 brought a quote block.
                        dataSet.resetFlag = resetValue;
                    }

                    
                    int newMenuSize;
                    // When the item count changed, for example on switching to or from the compact
                    // layout, the side menu is rebuilt with the new row count.
                    if ((newMenuSize = buildMenu()) != oldMenuSize) {
                        if (scrollOffset >= newMenuSize)
                            scrollOffset = 0;
                        updateSideMenu(scrollOffset, (newMenuSize + 1) / 2);
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    
    /**
     * Request body: the contract id, then the cachedIndex and resetFlag stored by the last
     * readFrom or zeroed by restorePage, then a constant byte. Write errors are ignored.
     */
    public final void writeTo(DataOutputStream out) {
        try {
            out.writeInt(dataSet.contractId);
            out.writeInt(dataSet.cachedIndex);
            out.writeInt(dataSet.resetFlag);
            out.writeByte(2);
        } catch (Exception e) {
        }
    }

    
    public final int getKind() {
        return 13;
    }

    
    public final short getState() {
        return (short) 21101;
    }

    
    /**
     * Moves the list to the given row and gives it focus. It repaints only when the row differs
     * from the current one.
     */
    protected final void onSelect(int index) {
        if (scrollOffset != index) {
            menuState = 2;
            scrollOffset = index;
            ((Canvas) MainCanvas.instance).repaint();
        }
    }

    
    /**
     * Sets up the list view, tabs and the menu keys at slots 0 and 5, and is called from the
     * constructor. The top bar selects 5 or 3 depending on isFlagEnabled.
     */
    protected final void onTick() {
        listView.showing = true;
        listView.title = "";
        buildTabs();
        initMenu();
        setMenuItem(0, menuKey);
        setMenuItem(5, backKey);
        int tabCount = ChartUtils.isFlagEnabled() ? 5 : 3;
        topBar.select(tabCount);
        topBar.setStatus((short) 0);
    }
}
