/*
 * Mutable integer rectangle held as left, top, right and bottom edges. It offers overlap and point
 * tests, size and center helpers, and outline drawing through a MIDP Graphics.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

public final class Rect {
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;

    public Rect() {
    }

    public Rect(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public final void copyFrom(Rect other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    public final boolean intersects(int l, int t, int r, int b) {
        // Comparisons are strict, so rectangles that only share an edge do not overlap: against
        // (0,0,10,10), a rectangle starting at l = 10 returns false.
        if(l < right && t < bottom && r > left && b > top) {
            return true;
        }
        return false;
    }

    public final boolean intersectsRect(Rect other) {
        return intersects(other.left, other.top, other.right, other.bottom);
    }

    public final void setBounds(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public final void draw(Graphics g) {
        // MIDP drawRect outlines a box covering width + 1 by height + 1 pixels, so the right and
        // bottom edges are drawn too.
        g.drawRect(left, top, right - left, bottom - top);
    }

    public final boolean contains(int px, int py) {
        // Every edge is inclusive here, unlike intersects, so the corner (right, bottom) counts as
        // inside.
        if(left <= px && px <= right && top <= py && py <= bottom) {
            return true;
        }
        return false;
    }

    public final void inset(int dx, int dy) {
        left += 2;
        right -= 2;
        top += 2;
        bottom -= 2;
    }

    public final Point center() {
        // Integer division rounds the center toward left and top, e.g. left 0 and right 5 give x
        // 2.
        return new Point(left + width() / 2, top + height() / 2);
    }

    public final int width() {
        return right - left;
    }

    public final int height() {
        return bottom - top;
    }

    public final String toString() {
        return "CRect is left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom;
    }

    public final void set(int l, int t, int r, int b) {
        setBounds(l, t, r, b);
    }

    public final int getWidth() {
        return width();
    }

    public final int getHeight() {
        return height();
    }
}
