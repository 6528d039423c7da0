/*
 * Lays out a Vector of ItemHolder labels in rows of three, paints them with the selected one
 * highlighted, and moves the selection by key or pointer. The constructor fixes the column gap and
 * row height from the item count. paint and selectAt walk each row left to right with the same
 * width rule (labelHeight per character plus columnGap), so hits match what was drawn. Leaving the
 * grid past its first or last row clears hasFocus.
 */
package app.stock;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class ItemGrid {
    /**
     * Grid height rounded up to a multiple of BasePage.barHeight; stays 0 when items is null.
     */
    protected int totalHeight;
    private int columnGap;
    private int topY;
    private int rowCount;
    private int rowHeight;
    public boolean hasFocus;
    protected int selected;
    protected Vector items;

    public ItemGrid(int top, Vector items, boolean vertical) {
        columnGap = 0;
        rowCount = 1;
        rowHeight = 0;
        totalHeight = 0;
        this.items = null;
        topY = BasePage.barHeight << 1;
        selected = 0;
        hasFocus = true;
        topY = top;
        this.items = items;
        if(items == null)
            return;
        // Space left after the scrollbar and twelve label-height cells, split three ways; e.g.
        // screenWidth 240, thumbWidth 6, labelHeight 16: (240 - 6 - 2 - 192) / 3 = 13.
        columnGap = (BasePage.screenWidth - ScrollBar.thumbWidth - 2 - ChartUtils.labelHeight * 12) / 3;
        // Ceiling division: 7 items give 2 rows plus 1 for the remainder, so 3 rows.
        rowCount = this.items.size() / 3;
        if(this.items.size() % 3 > 0)
            rowCount++;
        rowHeight = ChartUtils.labelHeight * 3 / 2 + 3;
        totalHeight = rowCount * rowHeight;
        int remainder;
        // Worked example: labelHeight 16 gives rowHeight 27, so 3 rows make 81; with barHeight 20
        // the remainder 1 pads this to 100, and rowHeight becomes 100 / 3 = 33, stretching rows to
        // fill the padded height.
        if((remainder = totalHeight % BasePage.barHeight) != 0)
            totalHeight += BasePage.barHeight - remainder;
        rowHeight = totalHeight / rowCount;
    }

    protected final void paint(Graphics g) {
        // With no items, only a fixed status string is drawn.
        if(items == null) {
            g.setColor(ChartUtils.whiteColor);
            g.drawString("\u6B63\u5728\u4E0B\u8F7D\u6570\u636E...", 0, topY + ChartUtils.scaleB, 20);
            return;
        }
        int x = columnGap >> 1;
        int size = items.size();
        for(int index = 0; index < size; index++) {
            int rowY = topY + index / 3 * rowHeight;
            // Each new row restarts half a gap from the left edge.
            if(index % 3 == 0)
                x = columnGap >> 1;
            int color = 0xffcc00;
            String label = ((ItemHolder)items.elementAt(index)).label;
            int labelWidth = ChartUtils.labelHeight * label.length();
            // The red colour and button background appear only while the grid has focus.
            if(hasFocus && selected == index) {
                color = 0xff0000;
                BasePage.drawButton(g, x, rowY, labelWidth, ChartUtils.labelHeight + 5, BasePage.styleBlue, 0, 8, 8);
            }
            ChartUtils.drawText(g, label, x, rowY + 6, 20, color, 13);
            g.setColor(color);
            g.drawLine(x, rowY + ChartUtils.labelHeight + 5, x + labelWidth, rowY + ChartUtils.labelHeight + 5);
            x += columnGap + ChartUtils.labelHeight * label.length();
        }

    }

    /**
     * Returns true for each of the five codes it handles and false for any other. codeMinus1 and
     * codeMinus2 move a whole row; codeMinus3 and codeMinus4 step one item through the whole list,
     * crossing rows, clamped to 0 and size - 1.
     */
    protected final boolean handleKey(int code) {
        boolean consumed = false;
        if(!hasFocus)
            consumed = false;
        if(code == ChartUtils.codeMinus1) {
            selected -= 3;
            // Moving above the first row resets the selection to 0 and gives focus away.
            if(selected < 0) {
                hasFocus = false;
                selected = 0;
            }
            consumed = true;
        } else
        if(code == ChartUtils.codeMinus2) {
            int old = selected;
            selected += 3;
            // Moving below the last item keeps the old index and gives focus away.
            if(selected > items.size() - 1) {
                selected = old;
                hasFocus = false;
            }
            consumed = true;
        } else
        if(code == ChartUtils.codeMinus4) {
            if(selected < items.size() - 1)
                selected++;
            consumed = true;
        } else
        if(code == ChartUtils.codeMinus3) {
            if(selected > 0)
                selected--;
            consumed = true;
        } else
        if(code == ChartUtils.codeMinus5)
            consumed = true;
        return consumed;
    }

    protected final boolean onPointerPressed(int x, int y) {
        return selectAt(x, y);
    }

    protected final boolean onPointerReleased(int x, int y) {
        return selectAt(x, y);
    }

    /**
     * Rejects points above topY or below totalHeight, picks the row from y, then subtracts each
     * label width and gap in turn; a point inside a label selects it, one in a gap or past the
     * row's last item misses. E.g. gap 13, labelHeight 16, four-character labels (64 wide), x =
     * 90: remX 84, 84 - 64 - 13 = 7, then 7 < 64 hits column 1.
     */
    private boolean selectAt(int x, int y) {
        int rel;
        if((rel = y - topY) < 0)
            return false;
        if(rel > totalHeight)
            return false;
        int rowIndex = rel / rowHeight;
        if(x - columnGap / 2 > 0) {
            int remX = x - (columnGap >> 1);
            int col = 0;
            boolean hit = false;
            int first = rowIndex * 3;
            for(; col < 3 && first + col < items.size(); col++) {
                String label = ((ItemHolder)items.elementAt(first + col)).label;
                int labelWidth = ChartUtils.labelHeight * label.length();
                if(remX - labelWidth < 0) {
                    hit = true;
                    break;
                }
                if((remX = remX - labelWidth - columnGap) < 0)
                    break;
            }

            if(hit && col < 3) {
                selected = first + col;
                hasFocus = true;
                return true;
            }
        }
        return false;
    }
}
