package app.stock;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Vertical scroll bar with position tracking
// Uses image-based rendering when Strings.inited, falls back to programmatic drawing otherwise
// Supports thumb drag, page jumps on the track, and click-and-hold repeat on the arrow buttons
public final class ScrollBar {

    public Rect bounds = new Rect();      // total scrollbar area

    public static int thumbWidth = 8;      // height of the track-end buttons
    private static int minThumbLength = 3; // minimum pixels for the thumb
    private static int stepSize = 3;       // granularity of the thumb length and spacing of its stripes

    public static Image prevIcon = null;   // up/back arrow icon
    public static Image nextIcon = null;   // down/forward arrow icon
    public static Image thumbTopImage = null;   // thumb top piece image
    public static Image thumbBottomImage = null; // thumb bottom piece image
    public static Image thumbMiddleImage = null; // thumb middle piece (tiled vertically)

    private Rect prevButton = new Rect();   // back/prev arrow button area
    private Rect nextButton = new Rect();   // forward/next arrow button area
    private Rect thumb = new Rect();        // draggable thumb area
    private BasePage listener = null;         // screen that responds to scroll events

    /**
     * When false, setRange turns the item total into the number of valid top positions, total -
     * pageSize + 1.
     */
    public boolean paged = false;           // when false, count is reduced so the last page ends at the final item

    private int thumbLength = 3;    // current thumb length
    private int position = 0;        // current scroll position (0-based item index)
    private int count = 0;           // total number of items
    private int pageSize = 1;        // number of items visible per page

    private boolean prevPressed = false;    // back button currently held
    private boolean nextPressed = false;    // forward button currently held
    private boolean thumbDragging = false;  // user is dragging the thumb
    private int dragOffset = 0;      // offset from thumb top to pointer at drag start

    private boolean repeating = false;       // step-repeat thread active
    private RefreshThread2 repeatThread = null;  // background thread for auto-repeat stepping

    public ScrollBar(BasePage listener) {
        this.listener = listener;
    }

    // Returns true if any button or thumb is currently pressed/held
    public final boolean isPressed() {
        if (!prevPressed && !nextPressed && !thumbDragging) {
            return false;
        }
        return true;
    }

    // Renders the scrollbar: background, buttons, and thumb
    // Two rendering paths: programmatic (no images loaded yet) and image-based
    public final void paint(Graphics gc) {
        // The background is cleared on every paint; only the border uses the dark red colour.
        gc.setColor(0x000000);
        gc.fillRect(bounds.left, bounds.top, bounds.right - bounds.left, bounds.bottom - bounds.top);

        gc.setColor(Strings.darkRedColor);
        bounds.draw(gc);

        // Strings.inited selects the path; the image path needs all five images loaded.
        if (!Strings.inited) {
            // Programmatic drawing: outlined buttons and a striped thumb
            prevButton.draw(gc);
            nextButton.draw(gc);
            thumb.draw(gc);
            // Draw thumb surface with tick pattern
            for (int ty = thumb.top + stepSize; ty < thumb.bottom; ty += stepSize) {
                gc.drawLine(thumb.left, ty, thumb.right, ty);
            }

            // Draw arrow icons on prev/next buttons
            // Created with numerical offsets as percentages of thumbWidth
            int[] hPts = new int[3];  // horizontal points of arrow shapes
            int[] vPts = new int[3];  // vertical points of arrow shapes
            // With thumbWidth 8 these margins are 1 and 2 px. Both arrows share the horizontal
            // points; only the vertical ones are recomputed for the next arrow.
            int hMargin = thumbWidth * 20 / 100;
            int hMid = thumbWidth * 25 / 100;
            vPts[0] = vPts[1] = prevButton.bottom - hMid;  // prev arrow: bottom edge
            vPts[2] = prevButton.top + hMid;               // prev arrow: top point
            hPts[0] = prevButton.left + hMargin;            // prev arrow: left
            hPts[1] = prevButton.right - hMargin;           // prev arrow: right
            hPts[2] = prevButton.left + thumbWidth / 2;     // prev arrow: center
            gc.drawLine(hPts[0], vPts[0], hPts[1], vPts[1]);
            gc.drawLine(hPts[1], vPts[1], hPts[2], vPts[2]);
            gc.drawLine(hPts[2], vPts[2], hPts[0], vPts[0]);
            vPts[0] = vPts[1] = nextButton.top + hMid;      // next arrow: top edge
            vPts[2] = nextButton.bottom - hMid;             // next arrow: bottom point
            gc.drawLine(hPts[0], vPts[0], hPts[1], vPts[1]);
            gc.drawLine(hPts[1], vPts[1], hPts[2], vPts[2]);
            gc.drawLine(hPts[2], vPts[2], hPts[0], vPts[0]);
            return;
        }

        // Image-based rendering
        gc.drawImage(prevIcon, prevButton.left, prevButton.top, 0x14);
        gc.drawImage(nextIcon, nextButton.left, nextButton.top, 0x14);
        int stepH = thumbMiddleImage.getHeight();   // middle piece height
        int bottomY = thumb.bottom - stepH;         // where the last middle piece starts
        gc.drawImage(thumbTopImage, thumb.left, thumb.top, 0x14);
        // Middle pieces tile from below the top piece and stop before the last piece height, which
        // the bottom piece covers.
        for (int ty = thumb.top + stepH; ty < bottomY; ty += stepH) {
            gc.drawImage(thumbMiddleImage, thumb.left, ty, 0x14);
        }
        // 0x24 is BOTTOM | LEFT, so the bottom piece ends exactly at thumb.bottom.
        gc.drawImage(thumbBottomImage, thumb.left, thumb.bottom, 0x24);
    }

    // Positions the buttons and thumb within the bounds rectangle
    public final void layout() {
        // Each button is thumbWidth tall at one end of bounds, and the track is the space between
        // them. The buttons must be placed before updateThumb, which reads their edges.
        prevButton.copyFrom(bounds);
        prevButton.bottom = prevButton.top + thumbWidth;
        nextButton.copyFrom(bounds);
        nextButton.top = nextButton.bottom - thumbWidth;
        updateThumb();
    }

    // Recalculates the thumb size and position based on current scroll state
    private void updateThumb() {
        // Every early return leaves thumbLength 0 and the thumb covering the whole bounds.
        thumbLength = 0;
        thumb.copyFrom(bounds);
        if (count <= 1 || pageSize <= 0) {
            return;
        }
        // The minimum thumb length is the larger of thumbWidth / 2 and minThumbLength, 4 with the
        // defaults.
        int minLen = thumbWidth / 2;
        if (minLen < minThumbLength) {
            minLen = minThumbLength;
        }
        int totalLen = nextButton.top - prevButton.bottom;
        if (totalLen <= minLen) {
            return;
        }
        // Thumb length = track length * pageSize / (count + pageSize - 1)
        thumbLength = (int) ((long) totalLen * pageSize / (count + pageSize - 1) / stepSize * stepSize);
        if (thumbLength < minLen) {
            thumbLength = minLen;
        }
        if (thumbLength <= 0) {
            return;
        }
        if (count <= 1 || pageSize <= 0) {
            return;
        }
        // Position 0 maps to the track start and count - 1 to flush against the next button. The
        // clamp covers positions outside that range.
        int thumbTop = (int) ((long) (totalLen - thumbLength) * position)
                / (count - 1) + prevButton.bottom;
        if (thumbTop < prevButton.bottom) {
            thumbTop = prevButton.bottom;
        } else if (thumbTop > nextButton.top - thumbLength) {
            thumbTop = nextButton.top - thumbLength;
        }
        thumb.top = thumbTop;
        thumb.bottom = thumbTop + thumbLength;
    }

    // Sets position and range values, then recomputes thumb geometry
    public final void setRange(int pos, int total, int pgSize) {
        // paged must be set before this call, because the count reduction happens only here.
        // Example: total 30, pgSize 10 gives count 21, positions 0..20.
        position = pos;
        count = total;
        pageSize = pgSize;
        if (!paged) {
            count -= pageSize - 1;
        }
        updateThumb();
    }

    // Updates the position and recomputes thumb geometry
    public final void setPosition(int pos) {
        position = pos;
        updateThumb();
    }

    // Steps backward by one item
    private void stepBack() {
        // The listener is notified only when the position actually moves; this holds for every
        // path below.
        if (position > 0) {
            position--;
            updateThumb();
            listener.onSelect(position);
        }
    }

    // Steps forward by one item
    private void stepForward() {
        if (position < count - 1) {
            position++;
            updateThumb();
            listener.onSelect(position);
        }
    }

    // Handles pointer press on the scrollbar (thumb drag, button step, or track click)
    public final void onPress(int px, int py) {
        // The thumb is tested first. When updateThumb has left it spanning the whole bounds, every
        // press starts a drag, which onDrag then ignores.
        if (thumb.contains(px, py)) {
            thumbDragging = true;
            dragOffset = py - thumb.top;
            return;
        }
        if (prevButton.contains(px, py)) {
            // One step happens at once on press; the repeat thread continues while the button is
            // held.
            stepBack();
            prevPressed = true;
            startRepeat();
            repeating = true;
            return;
        }
        if (nextButton.contains(px, py)) {
            stepForward();
            nextPressed = true;
            startRepeat();
            repeating = true;
            return;
        }
        // A press on the track above the thumb jumps one page back, clamped at 0. Below the thumb,
        // it jumps forward, clamped at count - 1.
        if (py < thumb.top) {
            // Clicked on track above thumb: jump one page back
            int newPos = position - pageSize;
            if (newPos < 0) {
                newPos = 0;
            }
            if (position != newPos) {
                position = newPos;
                updateThumb();
                listener.onSelect(position);
            }
            return;
        }
        if (py > thumb.bottom) {
            // Clicked on track below thumb: jump one page forward
            int newPos = position + pageSize;
            if (newPos >= count) {
                newPos = count - 1;
            }
            if (position != newPos) {
                position = newPos;
                updateThumb();
                listener.onSelect(position);
            }
        }
    }

    // Handles pointer drag (moves thumb, or manages button repeat on leave)
    public final void onDrag(int px, int py) {
        if (thumbDragging) {
            // This inverts updateThumb's mapping. The guards below rule out division by zero.
            int thumbTop = py - dragOffset;
            if (thumbLength <= 0 || count <= 1 || pageSize <= 0) {
                return;
            }
            int totalLen = nextButton.top - prevButton.bottom;
            if (totalLen <= thumbLength) {
                return;
            }
            int newPos = (int) ((long) (count - 1) * (thumbTop - prevButton.bottom) / (totalLen - thumbLength));
            if (newPos < 0) {
                newPos = 0;
            } else if (newPos >= count) {
                newPos = count - 1;
            }
            if (position != newPos) {
                position = newPos;
                updateThumb();
                listener.onSelect(position);
            }
            return;
        }
        // Sliding off the held button stops the repeat, and sliding back starts a new thread. Only
        // the button first pressed counts.
        if (prevPressed) {
            if (prevButton.contains(px, py)) {
                if (!repeating) {
                    startRepeat();
                    repeating = true;
                }
            } else if (repeating) {
                stopRepeat();
                repeating = false;
            }
        } else if (nextPressed) {
            if (nextButton.contains(px, py)) {
                if (!repeating) {
                    startRepeat();
                    repeating = true;
                }
            } else if (repeating) {
                stopRepeat();
                repeating = false;
            }
        }
    }

    // Handles pointer release (stops any active repeat thread)
    public final void onRelease() {
        // Release anywhere ends the gesture and clears all press state.
        if (repeating) {
            stopRepeat();
            repeating = false;
        }
        if (prevPressed || nextPressed || thumbDragging) {
            prevPressed = false;
            nextPressed = false;
            thumbDragging = false;
        }
    }

    // Starts a repeat thread for continuous stepping while a button is held
    private void startRepeat() {
        // Each start creates a fresh thread.
        repeatThread = new RefreshThread2(this);
        repeatThread.start();
    }

    // Stops the repeat thread if running
    protected final void stopRepeat() {
        // This only sets stopRequested and drops the reference; the thread is not joined.
        if (repeatThread != null && repeatThread.isAlive()) {
            repeatThread.stopRequested = true;
            repeatThread = null;
        }
    }

    // Static callback for RefreshThread2: steps in the held button's direction
    static void repeatStep(ScrollBar sb) {
        // prev takes precedence. With neither button held the call does nothing, so a tick after
        // release has no effect.
        if (sb.prevPressed) {
            sb.stepBack();
        } else if (sb.nextPressed) {
            sb.stepForward();
        }
    }

    public final void scrollTo(int pos) {
        setPosition(pos);
    }
}
