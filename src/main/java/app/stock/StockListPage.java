/*
 * Shows nine labelled holding statistics for one contract as a scrollable two-column list. The
 * label is on the left and a coloured, formatted value is right-aligned. writeTo sends the
 * contract id; readFrom fills values from the reply or shows the server's error message, and only
 * accepts replies for the same contract. Up/down keys scroll the rows when the side panel is open
 * and pass focus to the top bar or the menu at either end. The remaining overrides wire the page
 * into the inherited tab, menu and side-panel navigation.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.codec.BitValue;

//持股统计信息
public final class StockListPage extends StockDetailMenu {
    private int scrollIndex = 0;
    private java.lang.String[] labels = {"持股市值", "增量资金", "持股数量", "持股增减", "占流通股", "持筹增减", "持有基金", "基金增减", "更新时间"};
    /**
     * Indexed in step with labels; only slots 0..8 are filled and painted.
     */
    private long[] values = new long[11];

    public StockListPage(BasePage paramScreen, QuoteSnapshot paramQuoteSnapshot) {
        super(paramScreen);
        this.dataSet = paramQuoteSnapshot;
        this.scrollIndex = 0;
        this.inTradeTabs = true;
        onTick();
    }

    protected final void paintContent(Graphics paramGraphics) {
        paintTitle(paramGraphics);
        this.prevArrow.paint(paramGraphics);
        this.nextArrow.paint(paramGraphics);
        this.topBar.paint(paramGraphics);
        int i = this.labels.length;
        PriceCell localPriceCell = new PriceCell();
        localPriceCell.marketCode = this.dataSet.contractId;
        localPriceCell.precision = this.dataSet.slots[0];
        paramGraphics.setFont(ChartUtils.font);
        paramGraphics.setColor(ChartUtils.yellowColor);
        Object localObject = "";
        int j = 0;
        // The row index scrollIndex + k picks both the label and the formatting case below.
        for (int k = 0; (k < this.visibleRows) && (k + this.scrollIndex < i); k++) {
            int m = this.clipRect.top + k * Screen.barHeight + ChartUtils.scaleB;
            paramGraphics.setColor(ChartUtils.whiteColor);
            paramGraphics.drawString(this.labels[(this.scrollIndex + k)], 0, m, 20);
            switch (this.scrollIndex + k) {
                case 0:
                    j = ChartUtils.yellowColor2;
                    String str2 = ChartUtils.formatAmount(this.values[(this.scrollIndex + k)], 0);
                    localObject = str2 + "元";
                    break;

                case 1:
                case 3:
                    // Increments are red/green by sign and get a currency or share unit depending
                    // on the row.
                    if (this.values[(this.scrollIndex + k)] >= 0L) {
                        j = ChartUtils.upColor;
                    } else {
                        j = ChartUtils.downColor;
                    }
                    String str3 = ChartUtils.formatAmount(this.values[(this.scrollIndex + k)], 0);
                    if (this.scrollIndex + k == 1) {
                        localObject = str3 + "元";
                    } else {
                        localObject = str3 + "股";
                    }
                    break;

                case 2:
                    j = ChartUtils.cyanColor2;
                    String str4 = ChartUtils.formatAmount(this.values[(this.scrollIndex + k)], 0);
                    localObject = str4 + "股";
                    break;

                case 4:
                    j = ChartUtils.yellowColor2;
                    // Stored in hundredths of a percent: 1234 is shown as "12.34%".
                    localObject = String.valueOf(this.values[(this.scrollIndex + k)] / 100L) + '.' + ChartUtils.padNumber((int) (this.values[(this.scrollIndex + k)] % 100L), 2) + "%";
                    break;

                case 5:
                    int n = (int) this.values[(this.scrollIndex + k)];
                    // Values below -10000 mark a holding that did not exist before; this is shown
                    // as "<新增>" when the share count is positive.
                    if (n < -10000) {
                        if (this.values[2] > 0L) {
                            j = ChartUtils.upColor;
                            localObject = "<新增>";
                        }
                    } else {
                        j = ChartUtils.pickTrendColor(n, 0);
                        if (n >= 0) {
                            localObject = String.valueOf(n / 100) + '.' + ChartUtils.padNumber(n % 100, 2) + "%";
                        } else {
                            // Negative values are formatted from their absolute value with a
                            // leading '-', so -250 becomes "-2.50%" rather than a negative
                            // remainder.
                            localObject = '-' + String.valueOf(-n / 100) + '.' + ChartUtils.padNumber(-n % 100, 2) + "%";
                        }
                    }
                    break;

                case 6:
                    j = ChartUtils.cyanColor2;
                    localObject = String.valueOf(this.values[(this.scrollIndex + k)]);
                    break;

                case 7:
                    int i2 = (int) this.values[(this.scrollIndex + k)];
                    j = ChartUtils.pickTrendColor(i2, 0);
                    localObject = String.valueOf(i2);
                    break;

                case 8:
                    j = ChartUtils.cyanColor;
                    // The date is packed as decimal digits: v / 10000 is the year, (v % 10000) /
                    // 100 the month and v % 100 the day.
                    int i4 = (int) (this.values[(this.scrollIndex + k)] / 10000L);
                    int i5 = (int) (this.values[(this.scrollIndex + k)] % 10000L) / 100;
                    int i6 = (int) (this.values[(this.scrollIndex + k)] % 100L);
                    localObject = "" + i4 + "年" + i5 + "月" + i6 + "日";
            }

            ChartUtils.drawText(paramGraphics, (java.lang.String) localObject, this.clipRect.right, m, 24, j, 0);
        }
    }

    protected final void onCancel() {
        this.menuState = 2;
        // Jumps to the last full window of rows; Math.max keeps it at 0 when all rows fit.
        this.scrollIndex = Math.max(0, this.labels.length - this.visibleRows);
        if (this.sideOpen) {
            this.sidePanel.setPosition(this.scrollIndex);
        }
    }

    protected final void backToIdle() {
        this.menuState = 2;
        this.scrollIndex = 0;
        if (this.sideOpen) {
            this.sidePanel.setPosition(this.scrollIndex);
        }
    }

    /**
     * Scrolling is handled only in menu state 2 with the side panel open; all other cases use the
     * inherited handling.
     */
    protected final boolean handleNavKey(int paramInt) {
        boolean bool = false;
        if (this.menuState == 2) {
            if ((paramInt == ChartUtils.codeMinus1) || (paramInt == ChartUtils.codeMinus2)) {
                if (this.sideOpen) {
                    int i = this.labels.length;
                    int j = this.scrollIndex;
                    if (paramInt == ChartUtils.codeMinus1) {
                        this.scrollIndex -= 1;
                        // Going past the top moves focus to the top bar (state 1), and going past
                        // the bottom moves it to the menu (state 5). In both cases the key counts
                        // as handled.
                        if (this.scrollIndex < 0) {
                            this.scrollIndex = 0;
                            this.menuState = 1;
                            this.topBar.setStatus((short) 1);
                            bool = true;
                        }
                    } else {
                        this.scrollIndex += 1;
                        if (this.scrollIndex > i - this.visibleRows) {
                            this.scrollIndex = (i - this.visibleRows);
                            this.menuState = 5;
                            this.menu.setStatus((short) 1);
                            bool = true;
                        }
                    }
                    // The side panel position is synced and the screen repainted only when the row
                    // actually moved.
                    if (j != this.scrollIndex) {
                        if (this.sideOpen) {
                            this.sidePanel.setPosition(this.scrollIndex);
                        }
                        ((Canvas) MainCanvas.instance).repaint();
                    }
                } else {
                    bool = super.handleNavKey(paramInt);
                }
            } else {
                bool = super.handleNavKey(paramInt);
            }
        }
        return bool;
    }

    protected final void handleCode(java.lang.String paramString) {
        // Code "01" opens the tick history page and "05" the trend chart, each restored with this
        // contract's data; other codes go to the parent class.
        if (paramString.equals("01")) {
            TickHistoryPage localTickHistoryPage = new TickHistoryPage(this.parent);
            localTickHistoryPage.restorePage(this.dataSet);
            MainCanvas.instance.setScreen(localTickHistoryPage);
        } else if (paramString.equals("05")) {
            TrendChart localTrendChart = new TrendChart(this.parent, false);
            localTrendChart.restorePage(this.dataSet);
            MainCanvas.instance.setScreen(localTrendChart);
        } else {
            super.handleCode(paramString);
        }
    }

    public final int getDefaultIndex() {
        return 10;
    }

    protected final void onDataReady() {
        this.loading = false;
        this.pendingLogin = false;
        int i = this.labels.length;
        // Clears every shown value so stale numbers are not drawn before the next reply.
        for (int j = 0; j < i; j++) {
            this.values[j] = 0L;
        }
        this.scrollIndex = 0;
        updateSideMenuWidth(0, i, this.visibleRows);
    }

    public final boolean readFrom(DataInputStream paramDataInputStream, NetworkThread paramNetworkThread) {
        try {
            int i;
            // Replies for another contract are ignored but still reported as consumed.
            if ((i = paramDataInputStream.readInt()) != this.dataSet.contractId) {
                return true;
            }
            int j;
            // High bit clear is a data reply, and its body is read only when bit 0x1 is set. High
            // bit set carries an error code, a string and a hint that are shown as message 101.
            if (((j = paramDataInputStream.readByte()) & 0x80) == 0) {
                if ((j & 0x1) != 0) {
                    this.dataSet.title = ChartUtils.readString(paramDataInputStream);
                    ChartUtils.addRecent(this.dataSet.contractId, this.dataSet.title);
                    BitValue localBitValue;
                    (localBitValue = new BitValue()).load(paramDataInputStream.readInt());
                    this.values[0] = localBitValue.value();
                    localBitValue.load(paramDataInputStream.readInt());
                    this.values[1] = localBitValue.value();
                    localBitValue.load(paramDataInputStream.readInt());
                    this.values[2] = localBitValue.value();
                    localBitValue.load(paramDataInputStream.readInt());
                    this.values[3] = localBitValue.value();
                    this.values[4] = paramDataInputStream.readInt();
                    this.values[5] = paramDataInputStream.readInt();
                    this.values[6] = paramDataInputStream.readShort();
                    this.values[7] = paramDataInputStream.readShort();
                    this.values[8] = paramDataInputStream.readInt();
                    // Setting pendingLogin makes getState return 0, so the request is not sent
                    // again.
                    this.pendingLogin = true;
                    this.waiting = true;
                }
                return true;
            }
            this.loading = true;
            short s = paramDataInputStream.readShort();
            java.lang.String str1 = ChartUtils.readString(paramDataInputStream);
            this.hint = ChartUtils.readString(paramDataInputStream);
            this.pendingLogin = true;
            this.waiting = true;
            Screen.showMessage(this.parent, 101, this.hint, s, str1);
            return true;
        } catch (Exception localException) {
        }
        return true;
    }

    public final void writeTo(DataOutputStream paramDataOutputStream) {
        try {
            this.loading = false;
            paramDataOutputStream.writeInt(this.dataSet.contractId);
        } catch (Exception localException) {
        }
    }

    public final int getKind() {
        return 4;
    }

    public final short getState() {
        return this.pendingLogin ? (short) 0 : (short) 21703;
    }

    protected final void onSelect(int paramInt) {
        if (this.scrollIndex != paramInt) {
            this.menuState = 2;
            this.scrollIndex = paramInt;
            ((Canvas) MainCanvas.instance).repaint();
        }
    }

    protected final void onTick() {
        // Sets up the tab strip and menu keys, then selects tab 2 in the top bar.
        listView.showing = true;
        listView.title = "";
        buildTabs();
        initMenu();
        setMenuItem(0, this.menuKey);
        setMenuItem(5, this.backKey);
        this.topBar.select(2);
        this.topBar.setStatus((short) 0);
    }
}
