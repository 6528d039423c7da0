/*
 * Draws the frame, grid and axis labels of a chart with a price panel, an optional volume panel
 * and an optional lower panel. It also maps item indexes and values into those panels. The layout
 * fields and the label arrays kPrices, maPrices and bollPrices are shared state that must be
 * filled before paintContent or the mapping helpers run. Key and touch input move selectedIndex3
 * over the last sampleCount items reported by getItemCount, and the main canvas is repainted when
 * that index changes.
 */
package app.stock;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class KLineView extends StockDetailMenu
 {
    /**
     * When true, horizontal grid lines are dotted, the price panel gets extra border lines and the
     * vertical quarter lines are left out; volume labels of indicator type 5 also switch to market
     * code 1.
     */
    protected boolean dottedGrid;
    /**
     * Five price-axis labels from top to bottom: [0] sits at priceTop, [4] at priceBottom, [2] on
     * the midline, and [1] and [3] on the quarter lines.
     */
    protected int[] kPrices;
    /**
     * Volume-axis labels: [0] at volumeTop, [1] on the midline and [2] at volumeBottom; volumeToY
     * interpolates between [0] and [2].
     */
    protected long[] maPrices;
    protected long[] ema;
    /**
     * Lower-panel labels for top, middle and bottom.
     */
    protected long[] bollPrices;
    protected boolean showMiddleLine;
    protected short indicatorType;
    protected boolean showAxis;
    /**
     * Horizontal extent of the plot; the column left of plotLeft holds the labels.
     */
    protected int plotLeft;
    protected int plotRight;
    protected int panelTop;
    protected int panelBottom;
    protected int priceTop;
    protected int priceBottom;
    /**
     * A panel whose bottom is not greater than its top is treated as absent and gets no lines or
     * labels.
     */
    protected int volumeTop;
    protected int volumeBottom;
    protected int subTop;
    protected int subBottom;
    /**
     * Number of index slots across the plot width; it is the divisor in indexToX and in the touch
     * mapping.
     */
    protected int sampleCount;
    protected int scrollOffset;
    /**
     * Selected item index, or -1 for none.
     */
    protected int selectedIndex3;
    protected byte phase;
    protected byte subPhase;
    protected boolean highlightSelection;
    private String title;
    private boolean dirty;

    protected void paintOverlay2(Graphics g) {}

    protected void buildMenu() {}

    protected String handleTabSelect(int k) {
        return "";
    }

    /**
     * Layout bounds start at zero, so every optional panel starts absent; phase and subPhase start
     * at the same values onDataReady restores.
     */
    public KLineView(BasePage pane) {
        super(pane);
        dottedGrid = false;
        this.kPrices = new int[5];
        this.maPrices = new long[3];
        this.ema = new long[3];
        this.bollPrices = new long[3];
        this.showMiddleLine = true;
        this.indicatorType = 5;
        this.showAxis = true;
        this.plotLeft = 0;
        this.plotRight = 0;
        this.panelTop = 0;
        this.panelBottom = 0;
        this.priceTop = 0;
        this.priceBottom = 0;
        this.volumeTop = 0;
        this.volumeBottom = 0;
        this.subTop = 0;
        this.subBottom = 0;
        this.sampleCount = 240;
        this.scrollOffset = 0;
        this.selectedIndex3 = -1;
        this.phase = 1;
        this.subPhase = (byte) 0;
        this.highlightSelection = false;
        this.title = "菜单";
    }

    protected void paintContent(final Graphics g) {
        this.prevArrow.onPaint(g);
        this.nextArrow.onPaint(g);
        this.topBar.onPaint(g);
        this.paintTitle(g);
        // One PriceCell is reused for every label, and each draw uses whatever type, value,
        // showSign and marketCode were last set, so the order of the assignments below matters.
        final PriceCell priceCell = new PriceCell();
        priceCell.marketCode = this.dataSet.contractId;
        priceCell.precision = this.dataSet.prevClose;
        int y = this.barTop + Screen.barHeight + Strings.scaleB;
        final int x = Screen.screenWidth / 3;
        priceCell.showSign = 3;
        priceCell.type = 2;
        priceCell.value = this.dataSet.getField((short) 2);
        // The type 2 field goes at the left of the first row; fields 41 and 42 then stack at one
        // third of the screen width, with n keeping the first row's y.
        priceCell.draw(g, 2, y, 20);
        final int n = y;
        y += Strings.tinyRowHeight;
        priceCell.showSign = 1;
        priceCell.type = 41;
        priceCell.value = this.dataSet.getField((short) 41);
        priceCell.draw(g, x, n, 20);
        priceCell.type = 42;
        priceCell.value = this.dataSet.getField((short) 42);
        priceCell.draw(g, x, y, 20);
        priceCell.showSign = 1;
        // labels are right-aligned just left of the plot area
        final int n2 = this.plotLeft - 1;
        g.setColor(Strings.darkRedColor);
        g.drawRect(0, this.panelTop, Screen.screenWidth - 1, this.panelBottom - this.panelTop);
        if (this.dottedGrid) {
            g.drawLine(0, this.priceTop - 1, Screen.screenWidth - 1, this.priceTop - 1);
            g.drawLine(0, this.priceBottom + 1, Screen.screenWidth - 1, this.priceBottom + 1);
        }
        g.drawLine(this.plotLeft, this.priceTop, this.plotLeft, this.priceBottom);
        // A yellow (0xFFFF00) frame round the price plot marks selection mode, which is menuState
        // 2 for TrendChart and 3 for ChartScreen; dark red is restored so later lines keep their
        // colour.
        if (this.highlightSelection && ((this instanceof TrendChart && this.menuState == 2)||(this instanceof ChartScreen && this.menuState == 3))) {
            g.setColor(16776960);
            g.drawRect(this.plotLeft, this.priceTop, Screen.screenWidth - 1 - this.plotLeft, this.priceBottom - this.priceTop);
            g.setColor(Strings.darkRedColor);
        }
        if (this.volumeBottom > this.volumeTop) {
            g.drawLine(0, this.volumeTop - 1, Screen.screenWidth - 1, this.volumeTop - 1);
            g.drawLine(this.plotLeft, this.volumeTop, this.plotLeft, this.volumeBottom);
        }
        if (this.subBottom > this.subTop) {
            g.drawLine(0, this.subTop - 1, Screen.screenWidth - 1, this.subTop - 1);
            g.drawLine(this.plotLeft, this.subTop, this.plotLeft, this.subBottom);
            g.drawLine(0, this.volumeBottom, Screen.screenWidth - 1, this.volumeBottom);
        }
        priceCell.type = 2;
        priceCell.value = this.kPrices[0];
        // Anchor 24 is Graphics.TOP|RIGHT and 40 is BOTTOM|RIGHT, so the top label hangs under the
        // panel's top edge and the bottom label stands above its bottom edge.
        priceCell.draw(g, n2, this.priceTop, 24);
        priceCell.value = this.kPrices[4];
        priceCell.draw(g, n2, this.priceBottom, 40);
        if (this.dottedGrid) {
            // Style 1 is Graphics.DOTTED; with dottedGrid it covers every horizontal grid line
            // from here on, otherwise it is set after the centre vertical line, so the quarter
            // lines and later midlines are dotted.
            g.setStrokeStyle(1);
        }
        y = (this.priceTop + this.priceBottom) / 2;
        priceCell.value = this.kPrices[2];
        // Offsetting by half a row with a bottom anchor centres the label on the midline; the
        // quarter label below does the same with a top anchor.
        priceCell.draw(g, n2, y + Strings.smallRowHeight / 2, 40);
        g.drawLine(this.plotLeft, y, Screen.screenWidth, y);
        if (!this.dottedGrid) {
            y = (this.plotLeft + this.plotRight) / 2;
            // Vertical lines span the price and volume panels in one stroke; the lower panel gets
            // its own segments.
            g.drawLine(y, this.priceTop, y, this.volumeBottom);
            if (this.subBottom > this.subTop) {
                g.drawLine(y, this.subTop, y, this.subBottom);
            }
            g.setStrokeStyle(1);
            final int n4 = (this.plotLeft * 3 + this.plotRight) / 4;
            g.drawLine(n4, this.priceTop, n4, this.volumeBottom);
            if (this.subBottom > this.subTop) {
                g.drawLine(n4, this.subTop, n4, this.subBottom);
            }
            final int n5 = (this.plotLeft + this.plotRight * 3) / 4;
            g.drawLine(n5, this.priceTop, n5, this.volumeBottom);
            if (this.subBottom > this.subTop) {
                g.drawLine(n5, this.subTop, n5, this.subBottom);
            }
        }
        y = (this.priceTop * 3 + this.priceBottom) / 4;
        priceCell.value = this.kPrices[1];
        priceCell.draw(g, n2, y - Strings.smallRowHeight / 2, 24);
        g.drawLine(this.plotLeft, y, Screen.screenWidth, y);
        y = (this.priceTop + this.priceBottom * 3) / 4;
        priceCell.value = this.kPrices[3];
        priceCell.draw(g, n2, y + Strings.smallRowHeight / 2, 40);
        g.drawLine(this.plotLeft, y, Screen.screenWidth, y);
        if (this.volumeBottom > this.volumeTop) {
            priceCell.type = this.indicatorType;
            // This override must match the one in getMaxLabelWidth so measured and drawn label
            // widths agree.
            if (this.dottedGrid && this.indicatorType == 5) {
                priceCell.marketCode = 1;
            }
            priceCell.value = this.maPrices[0];
            priceCell.draw(g, n2, this.volumeTop, 24);
            priceCell.value = this.maPrices[2];
            priceCell.draw(g, n2, this.volumeBottom, 40);
            if (this.showMiddleLine) {
                y = (this.volumeTop + this.volumeBottom) / 2;
                g.drawLine(this.plotLeft, y, Screen.screenWidth, y);
                priceCell.value = this.maPrices[1];
                priceCell.draw(g, n2, y + Strings.smallRowHeight / 2, 40);
            }
        }
        if (this.subBottom > this.subTop) {
            // Lower-panel labels always use cell type -104.
            priceCell.type = -104;
            priceCell.value = this.bollPrices[0];
            priceCell.draw(g, n2, this.subTop, 24);
            priceCell.value = this.bollPrices[2];
            priceCell.draw(g, n2, this.subBottom, 40);
            y = (this.subTop + this.subBottom) / 2;
            g.drawLine(this.plotLeft, y, Screen.screenWidth, y);
            priceCell.value = this.bollPrices[1];
            priceCell.draw(g, n2, y + Strings.smallRowHeight / 2, 40);
        }
    }

    /**
     * Linear interpolation from plotLeft at index 0 to plotRight at index sampleCount; e.g.
     * plotLeft 40, plotRight 280, sampleCount 240 and n 120 give (40*120+280*120)/240 = 160.
     */
    protected int indexToX(final int n) {
        return (this.plotLeft * (this.sampleCount - n) + this.plotRight * n) / this.sampleCount;
    }

    // linear map of a price into the price panel, clamped to its bounds
    protected final int priceToY(final int n) {
        // kPrices[0] maps to priceTop and kPrices[4] to priceBottom, and their difference is the
        // divisor, so it must be nonzero. E.g. priceTop 20, priceBottom 120, range 1000..1100 and
        // n 1050 give (20*50+120*50)/100 = 70, while n 1200 gives -80 and is clamped to 20. The
        // products are widened to long.
        int n2 = (int)(((long)this.priceTop * (n - this.kPrices[4]) + (long)this.priceBottom * (this.kPrices[0] - n)) / (this.kPrices[0] - this.kPrices[4]));
        if (n2 < this.priceTop) {
            n2 = this.priceTop;
        }
        else if (n2 > this.priceBottom) {
            n2 = this.priceBottom;
        }
        return n2;
    }

    protected final int volumeToY(final long n) {
        // Same mapping for the volume panel, from maPrices[0] at volumeTop to maPrices[2] at
        // volumeBottom, clamped; the two must differ.
        int volumeTop = (int)(((long)this.volumeTop * (n - this.maPrices[2]) + (long)this.volumeBottom * (this.maPrices[0] - n)) / (this.maPrices[0] - this.maPrices[2]));
        if (volumeTop < this.volumeTop) {
            volumeTop = this.volumeTop;
        }
        else if (volumeTop > this.volumeBottom) {
            volumeTop = this.volumeBottom;
        }
        return volumeTop;
    }

    /**
     * Subclasses return their item count; zero turns off key and touch selection here.
     */
    protected int getItemCount() {
        return 0;
    }

    /**
     * Returns true when the key was consumed. The selectable window is the last sampleCount items,
     * starting at max(0, itemCount - sampleCount); e.g. 300 items with sampleCount 240 give
     * indexes 60..299.
     */
    protected final boolean handleKey2(final int n) {
        int n2 = 0;
        if ((n == Strings.codeMinus3 || n == Strings.codeMinus4 || n == Strings.codeMinus1 || n == Strings.codeMinus2||n == Strings.codeMinus7)) {
            final int itemCount = this.getItemCount();
            if (itemCount > 0) {
                int scrollOffset = itemCount - this.sampleCount;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                final int selectedIndex3 = this.selectedIndex3;
                // codeMinus7 clears the selection only when an index above 0 is selected.
                if (this.selectedIndex3 > 0&&n == Strings.codeMinus7) {
                    this.selectedIndex3 = -1;
                    n2 = 1;
                }
                else if (n == Strings.codeMinus3) {
                    // Moving left from the window start, or from -1, wraps to the last item.
                    if (this.selectedIndex3 <= scrollOffset) {
                        this.selectedIndex3 = itemCount - 1;
                    }
                    else {
                        --this.selectedIndex3;
                    }
                    n2 = 1;
                }
                else if (n == Strings.codeMinus4) {
                    // Moving right needs an existing selection and wraps past the last item back
                    // to the window start; with no selection, handleKey is called with 160
                    // instead.
                    if (this.selectedIndex3>= 0) {
                        if (this.selectedIndex3 < 0) {
                            this.selectedIndex3 = scrollOffset;
                        }
                        else {
                            ++this.selectedIndex3;
                        }
                        if (this.selectedIndex3 > itemCount - 1) {
                            this.selectedIndex3 = scrollOffset;
                        }
                    } else {
                    	handleKey(160);
                    }
                    n2 = 1;
                }
                else if (n == Strings.codeMinus1 || n == Strings.codeMinus2) {
                    // These keys turn on the selection highlight and clear the index, but report
                    // the key as not consumed.
                    if (!highlightSelection) {
                        this.highlightSelection = true;
                    }
                    this.selectedIndex3=-1;
                    n2 = 0;
                }
                // Repaint only when the index differs from the value saved before the branches
                // ran.
                if (selectedIndex3 != this.selectedIndex3) {
                    ((Canvas) MainCanvas.instance).repaint();
                }
            }
        }
        return n2 != 0;
    }

    /**
     * Widest label text in font 2, plus 2 pixels, starting from the width of a sample percentage
     * string. It covers all five price labels and the top and middle volume labels, with the same
     * cell settings as paintContent.
     */
    protected final int getMaxLabelWidth() {
        int textWidth = Strings.textWidth("-8.88%", 2);
        final PriceCell priceCell = new PriceCell();
        priceCell.marketCode = this.dataSet.contractId;
        priceCell.type = 2;
        for (int i = 0; i < 5; ++i) {
            priceCell.value = this.kPrices[i];
            final int textWidth2 = Strings.textWidth(priceCell.text(), 2);
            if (textWidth < textWidth2) {
                textWidth = textWidth2;
            }
        }
        if (this.dottedGrid && this.indicatorType == 5) {
            priceCell.marketCode = 1;
        }
        priceCell.type = this.indicatorType;
        for (int j = 0; j < 2; ++j) {
            priceCell.value = this.maPrices[j];
            final int textWidth3 = Strings.textWidth(priceCell.text(), 2);
            if (textWidth < textWidth3) {
                textWidth = textWidth3;
            }
        }
        return textWidth + 2;
    }

    /**
     * The superclass gets the touch first. A tap inside the plot width and strictly inside the
     * price or volume panel picks an item: e.g. plotLeft 40, plotRight 280, sampleCount 240 and x
     * 100 give slot 60*240/240 = 60, plus scrollOffset. A new in-range index is selected,
     * enterSelectMode runs and the canvas repaints; past the superclass check false is returned in
     * every case.
     */
    protected boolean onTouchUp(final int n, final int n2) {
        if (super.onTouchUp(n, n2)) {
            return true;
        }
        final int itemCount = this.getItemCount();
        if (itemCount > 0 && n >= this.plotLeft && n <= this.plotRight && ((n2 > this.priceTop && n2 < this.priceBottom) || (n2 > this.volumeTop && n2 < this.volumeBottom))) {
            final int px = n;
        	// A plot without positive width falls back to the middle slot instead of dividing by a
        	// zero or negative width.
        	final int n3 = (this.plotRight > this.plotLeft) ?((px - this.plotLeft) * this.sampleCount / (this.plotRight - this.plotLeft)): this.sampleCount / 2;
        	final int n4=n3+this.scrollOffset;
            if (n4 >= 0 && n4 < itemCount && this.selectedIndex3 != n4) {
                this.selectedIndex3 =n4 ;
                enterSelectMode();
                ((Canvas) MainCanvas.instance).repaint();
            }
        }
        return false;
    }

    /**
     * State 2 is the one paintContent checks for TrendChart when drawing the selection frame.
     */
    protected void enterSelectMode() {
        this.menuState = 2;
    }

    public void setPage(final int page) {
        super.setPage(page);
    }

    protected void restorePage(final QuoteSnapshot pageState) {
        super.restorePage(pageState);
    }

    /**
     * Resets dirty and the phase counters to their starting values.
     */
    protected void onDataReady() {
        this.dirty = false;
        this.phase = 1;
        this.subPhase = 0;
    }


}
