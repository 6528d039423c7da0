/*
 * A centred message box drawn over the screen while a request is pending, sized to fit its text
 * and placed in the middle of the area set by setArea. show positions the box, marks it visible
 * and starts a TimeoutWatchTask on a new Timer at once. The task and this class share the public
 * done flag: hide sets it to stop the task's loop, and the task also sets it itself once the box
 * is gone. paint draws nothing unless the box is visible and overlaps the clip.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 等待窗口,中间显示文字
 */
public final class LoadingOverlay {

    /**
     * 初始未展示
     */
    private boolean showing = false;

    /**
     * 展示中所用文本字体
     */
    private Font font = null;

    /**
     * 展示中所用文本
     */
    private String message = "";

    /**
     * 窗口区域
     */
    private Rect bounds = new Rect();

    /**
     * 背景色
     */
    private int backgroundColor = 0x000099;

    /**
     * 文字色
     */
    private int textColor = 0xFFFFFF;

    /**
     * 边框色
     */
    private int borderColor = 0xFFFFFF;

    /**
     * 超时监视结束标志
     */
    public boolean done = false;

    /**
     * 构造函数-初始设置
     */
    public LoadingOverlay() {
        // The same large system font is used both to measure the box and to draw the text, so the
        // text always fits inside it.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    /**
     * 设置显示区域
     * 
     * @param l2
     *            区域左上X坐标
     * @param t2
     *            区域左上Y坐标
     * @param w2
     *            区域宽度
     * @param h2
     *            区域高度
     */
    public void setArea(int l2, int t2, int w2, int h2) {
        // Turns the width and height into right and bottom edges; area is the region to centre
        // within, and bounds is the box itself.
        area.set(l2, t2, l2 + w2, t2 + h2);
    }

    private Rect area = new Rect();

    /**
     * 绘制窗口
     * 
     * @param z1
     *            画笔
     */
    public void paint(Graphics z1) {
        // Draws nothing while the box is hidden or while the message is null.
        if (message == null || !showing) {
            return;
        }
        // 取得裁剪范围
        Rect clip = new Rect(z1.getClipX(), z1.getClipY(), z1.getClipX() + z1.getClipWidth(), z1.getClipY() + z1.getClipHeight());
        // 不在裁剪范围内则不绘制
        if (clip.isOutside(bounds)) {
            return;
        }
        // 绘制背景
        z1.setFont(font);
        z1.setColor(backgroundColor);
        z1.fillRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
        // 绘制边框
        z1.setColor(borderColor);
        RectPainter.drawRectangle(z1, bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
        // 绘制消息
        z1.setColor(textColor);
        int textHeight = font.getHeight();
        int textWidth = font.stringWidth(message);
        // Centres the text inside the box on both axes.
        int textX = bounds.left + (bounds.getWidth() - textWidth) / 2;
        int textY = bounds.top + (bounds.getHeight() - textHeight) / 2;
        z1.drawString(message, textX, textY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * 隐藏窗口
     */
    public void hide() {
        showing = false;
        // Setting done ends the watch task's polling loop on its next check.
        done = true;
    }

    /**
     * 是否可见
     * 
     * @return 可见返回true,否则false
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * 显示窗口并启动超时监视任务
     * @param text
     *            传入字符串
     */
    public void show(String text) {
        // A null text keeps the previous box position; showing still becomes true, but paint then
        // returns early.
        message = text;
        // 显示重置
        done = false;

        // 当前消息不为空
        if (message != null) {
            // 消息串绘制宽度
            int mW = font.stringWidth(message) + 20;
            int mH = font.getHeight() + 20;

            // 移动到区域中央
            Rect bb = area;
            bounds.left = bb.left + (bb.getWidth() - mW) / 2;
            bounds.top = bb.top + bb.getHeight() / 2 - mH / 2;
            bounds.bottom = bounds.top + mH;
            bounds.right = bounds.left + mW;
        }

        // 打开显示窗口,超时未响应时提示服务器忙
        showing = true;
        // 启动超时监视任务
        TimeoutWatchTask degradeTask = new TimeoutWatchTask(this);

        // A delay of 0 starts the watch at once on the timer's own thread; every call to show
        // creates a new Timer and a new task.
        new Timer().schedule(degradeTask, 0);
    }
}
