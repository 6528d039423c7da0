/*
 * Builds a labelled input row: the label is drawn in cyan at the left, and the InputField held in
 * view is placed after the label's measured width. setRange and setFlags write straight into the
 * inner field. Keys go to the inner field, except that 35 or Strings.codeMinus4 toggles its
 * upperCase when wrapMode is set.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

// 整数输入框（带标签的文本框）
final class IntegerField extends ProxyView {
    private String title;
    protected boolean wrapMode = false;

    IntegerField(String label, int capacity) {
        view = new InputField(capacity); // 实际使用 InputField 作为内部输入
        title = label;
    }

    public final void setRange(int min, int max) {
        view.flags = 2;
        view.minValue = min;
        view.maxValue = max;
    }

    public final void setFlags(int flags) {
        if(view != null)
            view.flags = flags;
    }

    public final int getMin() { return view.minValue; }

    public final int getMax() { return view.maxValue; }

    public final void setBounds(int x1, int y1, int x2, int y2) {
        bounds.setBounds(x1 + 2, y1, x2 - 2, y2);
        // The box starts two pixels past the label's width, measured from the already inset left
        // edge, so a longer label pushes the box right.
        view.setBounds(bounds.left + Strings.font.stringWidth(title) + 2, y1, bounds.right, y2);
    }

    public final void paint(Graphics g) {
        super.paint(g);

        Strings.drawText(g, title, bounds.left, bounds.top + Strings.scaleB,
            Graphics.LEFT | Graphics.TOP, Strings.cyanColor, 0x00000000);

        view.paint(g);
    }

    public final boolean onKey(int code) {
        if((code == Strings.codeMinus4 || code == 35)) {
            if(wrapMode) {
                view.upperCase = !view.upperCase;
                return true;
            }
            return view.onKey(code);
        } else {
            return view.onKey(code);
        }
    }
}
