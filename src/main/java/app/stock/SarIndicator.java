/*
 * Draws the SAR series as small circles colored by the sign of a second value, and saves three
 * parameters as a count byte followed by shorts. Drawing walks record indices from start to end,
 * mapping each to a screen x through the owning ChartScreen and to a y through toY. It also stores
 * the first column past the screen's limit date as a pending touch point on that screen.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

final class SarIndicator extends SeriesRenderer {
    /**
     * Kept because the static ChartScreen helpers used in drawing take the screen as an argument.
     */
    private final ChartScreen owner;

    SarIndicator(ChartScreen screen) {
        super(screen);
        this.owner = screen;
        this.seriesCount = 1;
        this.title = "SAR";
        this.labels[0] = "BB=";
    }

    final int getLabelCount() {
        return 7;
    }

    /**
     * Count byte 3, then parameters 50 to 52 as shorts; write errors are ignored.
     */
    final void writeState(DataOutputStream stream) {
        try {
            stream.writeByte(3);
            stream.writeShort((short) ChartUtils.params[50]);
            stream.writeShort((short) ChartUtils.params[51]);
            stream.writeShort((short) ChartUtils.params[52]);
        } catch (Exception ignored) {
        }
    }

    /**
     * Columns before getColumnX(0) are skipped; a negative result means nothing is drawn.
     */
    final void drawSeries(Graphics g, int start, int end) {
        int padTop = 0;
        int firstX, color = 0xFFFFFF;
        if ((firstX = this.getColumnX(0)) < 0) {
            return;
        }
        int prevX = -1;
        int prevY = -1;
        for (int i = start; i < end; ++i) {
            // Stops the whole pass once ChartScreen reports an overlay indicator at this index.
            if (ChartScreen.isOverlayIndicator(this.owner, i, this)) {
                return;
            }
            if (i >= firstX) {
                int y,x  = this.owner.indexToX(i - start);
                y = this.toY(this.getValue(i, 0));
                // For the first drawn point, prevX is the previous column's x when one is in view
                // past firstX; otherwise it equals x and the circle has zero size.
                if (prevX < 0 || prevY < 0) {
                    if (i - start > 0 && i > firstX) {
                        prevX = this.owner.indexToX(i - start - 1);
                        this.getValue(i - 1, 0);
                    } else {
                        prevX = x;
                    }
                }
                // 触屏
                if (ChartScreen.getPendingTouch(this.owner) == 0 && ((ListState) ChartScreen.getRecords(this.owner).
                        elementAt(i)).kind > ChartScreen.getLimitDate(this.owner)) {
                    // Runs only while no touch is pending and this record's kind exceeds the limit
                    // date; setting pendingTouch to 1 keeps later columns from overwriting the
                    // stored coordinates.
                    ChartScreen.setTouchX(this.owner, x);
                    ChartScreen.setTouchY(this.owner, prevX);
                    ChartScreen.setPendingTouch(this.owner, 1);
                }
                long trend;
                // Color follows the sign of series 1: negative green, positive red, zero white.
                if ((trend = this.getValue(i, 1)) < 0L) {
                    // 0x00FF00
                    color = 65280;
                } else if (trend > 0L) {
                    // 0xFF0000
                    color = 16711680;
                } else if (trend == 0L) {
                    // 0xFFFFFF
                    color = 16777215;
                }
                g.setColor(color);
                // The circle's diameter is half the column step, and its bounding box starts at
                // the midpoint between the two columns: prevX 10 and x 18 give diameter 4 at x 14.
                int diameter = (x - prevX) / 2;
                // 用整圈弧线画圆点
                g.drawArc(prevX + (x - prevX) / 2, y, diameter,
                        diameter, padTop, 360);
                prevX = x;
                prevY = y;
            }
        }
    }
}
