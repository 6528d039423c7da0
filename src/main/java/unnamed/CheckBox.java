/*
 * A checkbox component that draws a small square to the left of its label and flips its checked
 * state on the select key or on a pointer hit, then repaints only its own bounds. The box geometry
 * is computed again from the component bounds on every paint. hitTest sends a hit through
 * handleKey, so touch and key input toggle in exactly the same way.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 复选框
 */
public final class CheckBox extends UiComponent {

    /**
     * 是否选中
     */
    private boolean checked = false;

    /**
     * 文字
     */
    private String label;

    /**
     * 复选框X坐标,位于文字左侧
     */
    private int boxX;

    /**
     * 复选框Y坐标
     */
    private int boxY;

    /**
     * 构造函数
     * 
     * @param text
     *            标签,即文字
     */
    public CheckBox(String text) {
        label = text;
    }

    /**
     * 绘制复选框边框及文字等
     * 
     * @param graphics
     *            画笔
     */
    public void paintContent(Graphics graphics) {
        // The box side is half the component height, and it is offset a quarter of the height from
        // the top so it sits vertically centred; for a height of 40 the side is 20 and the box top
        // is bounds.top + 10.
        int boxWidth = bounds.getHeight() / 2;
        boxX = bounds.left + 15;
        boxY = bounds.top + bounds.getHeight() / 4;
        // 绘制文字
        graphics.setColor(0x00FFFF);
        graphics.setFont(font);
        // The label starts at a fixed 35 px from the left edge and is centred vertically against
        // the font height.
        graphics.drawString(label, bounds.left + 30 + 5, bounds.top + (bounds.getHeight() - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        // 填充背景
        if (selected) {
            graphics.setColor(normalColor);
        } else {
            graphics.setColor(0xD4D4D4);
        }
        graphics.fillRect(boxX, boxY, boxWidth, boxWidth);
        // 绘制框线
        if (selected) {
            graphics.setColor(0xFF0000);
            graphics.drawRect(boxX, boxY, boxWidth, boxWidth);
        } else {
            graphics.setColor(normalColor);
            graphics.drawRect(boxX, boxY, boxWidth, boxWidth);
        }
        // 绘制选中位
        if (checked) {
            graphics.setColor(0x000000);
            String mCheck = "√";
            // Centres the tick inside the box using the measured width and height of the mark.
            graphics.drawString(mCheck, boxX + (boxWidth - font.stringWidth(mCheck)) / 2, boxY + (boxWidth - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * 命中测试
     * 
     * @param x
     *            X坐标
     * @param y
     *            Y坐标
     * @return 命中返回true,否则false
     */
    public boolean hitTest(int x, int y) {
        // A hit toggles through handleKey so that the repaint happens the same way as for a key
        // press.
        if (super.hitTest(x, y)) {
            handleKey(Keys.KEY_SELECT);
            return true;
        }
        return false;
    }

    public boolean handleKey(int k) {
        // Only the select key is consumed; any other key returns false so the caller can handle
        // it.
        if (k == Keys.KEY_SELECT) {
            checked = !checked;
            // 局部刷新
            repaintBounds();
            return true;
        }
        return false;
    }

    /**
     * 是否选中
     * 
     * @return 选中返回true,否则false
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * 设置选中
     * 
     * @param c
     *            选中状态
     */
    public void setChecked(boolean c) {
        // Changes the state without repainting, so the caller must trigger a repaint for the
        // change to show.
        checked = c;
    }
}
