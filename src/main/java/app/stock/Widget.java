/*
 * Base class for on-screen controls: it holds focus and hidden flags, a bounds rectangle and a
 * parent widget. Subclasses override paint and onKey; by default a widget draws a full-width
 * button behind its bounds and consumes no keys.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

public class Widget {
    protected boolean focused;
    protected boolean hidden;
    protected Rect bounds = new Rect();
    protected Widget parent = null;

    Widget() {
        this.focused = false;
        this.hidden = false;
    }

    public void setFocused(boolean paramBoolean) {
        this.focused = paramBoolean;
    }

    public void paint(Graphics paramGraphics) {
        if (this.focused) {
            // The button spans the whole screen width and reaches 2 px above and below bounds;
            // blue when focused, grey otherwise.
            Screen.drawButton(paramGraphics, 0, this.bounds.top - 2, Screen.screenWidth, this.bounds.bottom - this.bounds.top + 4, Screen.styleBlue, 8947848, 8, 8);
        } else {
            Screen.drawButton(paramGraphics, 0, this.bounds.top - 2, Screen.screenWidth, this.bounds.bottom - this.bounds.top + 4, Screen.styleGray, 8947848, 8, 8);
        }
    }

    public void setBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        this.bounds.setBounds(paramInt1, paramInt2, paramInt3, paramInt4);
    }

    /**
     * Returning false tells the caller the key was not consumed.
     */
    public boolean onKey(int paramInt) {
        return false;
    }
}
