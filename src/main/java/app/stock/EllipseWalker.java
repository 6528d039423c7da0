/*
 * Walks the outline with an integer midpoint scheme, one step per call, writing into Point objects
 * the caller supplies; callers repeat step until it returns true. The walk starts at top centre
 * and steps x while the curve is flat (STATE_RUN). Once the curve grows steep it steps y downward
 * instead (STATE_ARC). Rectangles two pixels thick or less are traced as lines (STATE_SKIP).
 */
package app.stock;

/**
 * Steps along the outline of an ellipse inscribed in a rectangle, producing the
 * four mirrored outline points of each step.
 */
public final class EllipseWalker {
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUN = 1;
    private static final int STATE_ARC = 2;
    private static final int STATE_END = 3;
    private static final int STATE_SKIP = 4;

    private int state;
    private int halfWidth;
    private int halfHeight;
    private long halfWidthSq;
    private long halfHeightSq;
    private long areaProduct;
    private int stepX;
    private int stepY;
    /**
     * Parity is 1 for even sizes and shifts the right or bottom mirror out one pixel. Width 10
     * gives halfWidth 4 and parity 1, so x = 0 emits columns 4 and 5; width 9 emits column 4
     * twice.
     */
    private int widthParity;
    private int heightParity;
    private Point origin = new Point();
    private long errorTerm;
    private long arcErrorTerm;

    public EllipseWalker(Rect rect) {
        int w = rect.width();
        int h = rect.height();
        halfWidth = w - 1 >> 1;
        halfHeight = h - 1 >> 1;
        widthParity = w + 1 & 1;
        heightParity = h + 1 & 1;
        origin.set(rect.left, rect.top);
        stepX = 0;
        stepY = halfHeight;
        halfWidthSq = halfWidth * halfWidth;
        halfHeightSq = halfHeight * halfHeight;
        areaProduct = halfWidthSq * halfHeightSq;
        // Starting decision value for the flat region at (0, halfHeight), measured at the next
        // midpoint.
        errorTerm = halfHeightSq - halfWidthSq * halfHeight + (halfWidthSq >> 1);
        if (w <= 0 || h <= 0) {
            state = STATE_END;
        } else if (w <= 2 || h <= 2) {
            state = STATE_SKIP;
        } else if (halfWidth + widthParity == 0 || halfHeight + heightParity == 0) {
            state = STATE_END;
        } else {
            state = STATE_IDLE;
        }
    }

    final boolean step(Point a, Point b, Point c, Point d) {
        if (state == STATE_RUN) {
            // A negative error keeps y; otherwise y drops by one and the error also takes the
            // vertical term.
            if (errorTerm < 0L) {
                errorTerm += halfHeightSq * ((stepX << 1) + 3);
            } else if (stepY > 0) {
                errorTerm += halfHeightSq * ((stepX << 1) + 3) + halfWidthSq * (2 - (stepY << 1));
                stepY--;
            }
            stepX++;
            boolean isEnd = emitPoints(a, b, c, d);
            // emitPoints sets STATE_END once y reaches 0; if x is still short of halfWidth, the
            // walk keeps stepping along that row.
            if (state == STATE_END && stepX < halfWidth) {
                state = STATE_RUN;
                return false;
            }
            // Switches to the steep region once halfWidth² * y <= halfHeight² * (x + 1), seeding
            // the second decision value at the midpoint below.
            if (halfWidthSq * stepY <= halfHeightSq * (stepX + 1) && !isEnd) {
                state = STATE_ARC;
                arcErrorTerm = -areaProduct + halfHeightSq * stepX * stepX
                        + halfWidthSq * (stepY - 1) * (stepY - 1);
            }
            return isEnd;
        } else if (state == STATE_ARC) {
            // In the steep region y drops on every step, and x advances only while the error is
            // negative.
            if (arcErrorTerm < 0L) {
                arcErrorTerm += halfHeightSq * ((stepX << 1) + 2)
                        + halfWidthSq * (3 - (stepY << 1));
                stepX++;
            } else {
                arcErrorTerm += halfWidthSq * (3 - (stepY << 1));
            }
            stepY--;
            boolean isEnd = emitPoints(a, b, c, d);
            return isEnd;
        } else if (state == STATE_SKIP) {
            boolean isEnd = emitPoints(a, b, c, d);
            // A zero halfWidth (width 1 or 2) walks down a vertical line; otherwise x walks across
            // until it passes halfWidth plus parity.
            if (halfWidth == 0) {
                stepY--;
            } else {
                stepX++;
                if (stepX > halfWidth + widthParity) {
                    isEnd = true;
                } else {
                    state = STATE_SKIP;
                    isEnd = false;
                }
            }
            return isEnd;
        } else if (state == STATE_IDLE) {
            state = STATE_RUN;
            return emitPoints(a, b, c, d);
        } else {
            // STATE_END emits once more and finishes.
            emitPoints(a, b, c, d);
            return true;
        }
    }

    private boolean emitPoints(Point a, Point b, Point c, Point d) {
        int left = halfWidth - stepX + origin.x;
        int top = halfHeight - stepY + origin.y;
        int right = halfWidth + stepX + widthParity + origin.x;
        int bottom = halfHeight + stepY + heightParity + origin.y;
        a.set(left, top);
        b.set(right, top);
        c.set(left, bottom);
        d.set(right, bottom);
        // Odd heights (parity 0) finish on the centre row; even heights return false here, and the
        // next call, now in STATE_END, returns true.
        if (stepY <= 0) {
            state = STATE_END;
            if (heightParity == 0 || top > bottom) {
                return true;
            }
        }
        return false;
    }
}
