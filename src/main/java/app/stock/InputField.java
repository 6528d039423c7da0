/*
 * A single-line text box for a fixed-size byte buffer, driven by key codes and painted into its
 * bounds. onKey edits the buffer in one of two modes chosen by upperCase: digits appended as
 * typed, or phone-keypad letters cycled by repeated presses of '2'..'9'. A RefreshThread held in
 * pendingKey marks the character still being cycled, and paint and the owning dialog read its
 * timeoutFlag. The bits in flags change behaviour: 0x2 keeps the text an integer clamped to
 * minValue..maxValue, 0x4 masks it, and 0x10 adds a market prefix from the static keyboardMode.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

//文本编辑框
public final class InputField
        extends Widget {
    //用户输入的字符
    private byte[] buffer;
    //缓存区
    protected int capacity = 0;
    //当前输入的字符个数
    protected int length = 0;
    //数字输入模式，否则为字母输入模式
    protected boolean upperCase = true;
    //是否是密码模式
    protected boolean secure = false;
    //可输入的字符定义
    protected int flags = 1;
    //全局变量键盘输入方法 上海/深圳/港股
    protected static byte keyboardMode = -1;
    //中转键盘输入,ABC输入方法，1,2,3键的组合
    protected RefreshThread pendingKey;
    //输入提示,空提示/默认值
    protected java.lang.String hint = null;
    //最小值
    protected int minValue = 0;
    //最大值
    protected int maxValue = 0;
    //update 键盘变更监听
    public Updatable listener = null;

    public InputField(final int size) {
        this.capacity = size;
        //构造器 初始化最大可以编辑的文本长度
        buffer = new byte[this.capacity];
    }

    public final String getText() {
        return (new String(buffer, 0, length));
    }

    public final void setText(String src) {
        // Text longer than capacity is dropped without change; the copy takes src.length() bytes,
        // which matches the char count only for single-byte characters.
        if (src.length() <= capacity) {
            System.arraycopy(src.getBytes(), 0, buffer, 0, src.length());
            length = src.length();
        }
    }


    public final void paint(Graphics g) {
        //绘制当前编辑框
        //弹框样式选中状态的背景框，有阴影，灰色背景，圆角
        if (!focused) {
            //没有获取焦点的编辑框
            //用浅灰色填充矩形
            ChartUtils.fillGradient(g, bounds, 13948116, 13948116, 13948116,
                    13948116, ChartUtils.whiteColor,
                    8, 8);
        } else {
            //用户光标选中状态的编辑框
            //有阴影框
            Rect r = new Rect();
            r.setBounds(bounds.left - 1, bounds.top - 1, bounds.right + 1, bounds.bottom + 1);
            ChartUtils.drawBorderLines(g, r, 2254489, 8, 8);
            ChartUtils.fillGradient(g, bounds,
                    ChartUtils.whiteColor, ChartUtils.whiteColor,
                    ChartUtils.whiteColor, ChartUtils.whiteColor,
                    1170943, 8, 8);
        }
        //输入框横坐标
        int x = bounds.left + 2;
        // Display text: the grey hint when empty, stars under mask bit 0x4, otherwise the buffer
        // with an optional market prefix under bit 0x10.
        String value = "";
        //字符颜色
        int color = 0;
        if ((hint != null) && (length == 0)) {
            value = hint;
            color = ChartUtils.grayColor;
        } else if ((flags & 0x4) != 0) {
            for (int i = 0; i < length; i++) {
                value = value + '*';
            }
        } else {
            value = new String(buffer, 0, length);
            if ((flags & 0x10) != 0) {
                if (keyboardMode == 0) {
                    value = "SH " + value;
                } else if (keyboardMode == 1) {
                    value = "SZ " + value;
                } else if (keyboardMode == 2) {
                    value = "HK " + value;
                }
            }
        }
        // align 2 with the small row height is used when the text is wider than the box.
        int align = 0;
        //检测字符串是否超过文本框长度，是就绘制两行
        if (ChartUtils.font.stringWidth(value) > bounds.right - bounds.left) {
            align = 2;
        }
        //默认文本高度
        int h = ChartUtils.font.getHeight();
        if (align == 2) {
            //文本过长时改用较小的行高
            h = ChartUtils.smallRowHeight;
        }
        //输入框纵坐标，居中绘制
        int y = bounds.bottom + bounds.top - h >> 1;
        //开始绘制输入框文本
        ChartUtils.drawText(g, value, x, y, 20, color, align);
        if (focused) {
            //绘制光标
            int width = x;
            // While a letter is still cycling, the caret sits before that last character instead
            // of after it.
            if ((pendingKey != null) && (pendingKey.timeoutFlag != 0)) {
                width = x + ChartUtils.font.substringWidth(value, 0, value.length() - 1);
            } else {
                width = x + ChartUtils.font.stringWidth(value);
            }
            g.setColor(255);
            g.drawLine(width, y + 2, width,
                    y + ChartUtils.fontHeight - 4);
        }
    }

    public final boolean onKey(int keyCode) {
        // Key codes 48..57 are '0'..'9' and 65..90 are 'A'..'Z'; any non-digit is handled in this
        // block and never reaches the keypad logic below.
        if ((keyCode < 48) || (keyCode > 57)) {
            if ((keyCode >= 65)
                    && (keyCode <= 90) && (length < capacity)) {
                //捕捉转化为大写字符的输入
                buffer[length] = (byte) keyCode;
                length += 1;
                return true;
            } else if (((flags & 0x2) != 0)
                    && ((keyCode == ChartUtils.codeMinus3)
                    || (keyCode == ChartUtils.codeMinus4))) {
                //数值模式下用按键增减当前值
                int oldValue = Integer.valueOf(getText()).intValue();
                int newValue = oldValue;
                if (keyCode == ChartUtils.codeMinus3) {
                    if (newValue > minValue) {
                        //新值，-1
                        newValue--;
                    }
                } else {
                    if ((keyCode == ChartUtils.codeMinus4) && (newValue < maxValue)) {
                        //新值+1
                        newValue++;
                    }
                }
                //值有变化时更新文本
                if (oldValue != newValue) {
                    setText("" + newValue);
                    return true;
                }
            } else if ((keyCode == ChartUtils.codeMinus8)
                    || (keyCode == ChartUtils.codeMinus3)
                    || (keyCode == ChartUtils.codeMinus7)) {
                //捕捉回退/后退/清空按钮
                if (((flags & 0x2) != 0) && (Integer.valueOf(getText()).intValue() <= minValue)) {
                    return false;
                }
                //当前长度>0时，清空或删除最后一个字符
                if (length > 0) {
                    // codeMinus7 clears everything; the other two keys remove one character and
                    // clear the cycle flag, so the next press of the same digit starts a new
                    // letter.
                    if (keyCode == ChartUtils.codeMinus7) {
                        length = 0;
                        pendingKey = null;
                    } else {
                        length -= 1;
                        if (pendingKey != null)
                            pendingKey.timeoutFlag = 0;
                    }
                    // Emptying the field puts minValue back in numeric mode and hides the parent,
                    // which is how a dialog closes itself on the last delete.
                    if (length == 0) {
                        if ((flags & 0x2) != 0) {
                            setText("" + minValue);
                        }
                        if (parent != null) {
                            parent.hidden = true;
                        }
                    }
                    return true;
                } else if (length == 0) {
                    pendingKey = null;
                    return false;
                }
            }
            return false;
        }
        if (parent != null) {
            parent.hidden = false;
        }
        // A repeat of the cycling key rewrites the last character in place instead of appending;
        // restarting the thread renews the cycle.
        if ((pendingKey != null) && (pendingKey.timeoutFlag == keyCode)) {
            //同一按键重复按下，循环切换字母
            startPendingKey(keyCode);
            // keypadLetters is indexed from '2', so key code 50 maps to entry 0.
            String chars = ChartUtils.keypadLetters[(keyCode - 50)];
            int charLength = chars.length();
            if (charLength > 0) {
                // If the last byte is still the digit itself, the else path at the end restarts at
                // the first letter. Otherwise the letter is found and replaced by the next one.
                if (buffer[length - 1] != keyCode) {
                    //buffer的最后一个值不等于keyCode,循环结束存的buffer值
                    for (int i = 0; i < charLength; i++) {
                        byte ch = (byte) chars.charAt(i);
                        if (buffer[(length - 1)] == ch) {
                            // On the entry's last letter, mode 0x10 wraps to the digit itself so
                            // digits stay reachable in letter mode; otherwise it wraps to the
                            // first letter.
                            if (i == charLength - 1) {
                                if ((flags & 0x10) != 0) {
                                    buffer[(length - 1)] = (byte) keyCode;
                                    return true;
                                }
                                //循环从最开始的值开始输入
                                buffer[(length - 1)] = (byte) chars.charAt(0);
                                return true;
                            }
                            buffer[(length - 1)] = (byte) chars.charAt(i + 1);
                            return true;
                        }
                    }
                    return true;
                }
                buffer[(length - 1)] = (byte) chars.charAt(0);
            }
        } else if (length < capacity) {
            // Letter mode on '2'..'9' appends the first letter and starts a cycle. '0' and '1' in
            // letter mode append nothing but still return true.
            if ((!upperCase) && ((keyCode >= 50) && (keyCode <= 57))) {
                startPendingKey(keyCode);
                String chars = ChartUtils.keypadLetters[(keyCode - 50)];
                buffer[length] = (byte) chars.charAt(0);
                length += 1;
            } else {
                pendingKey = null;
                if (upperCase) {
                    buffer[length] = (byte) keyCode;
                    length += 1;
                    if ((flags & 0x2) != 0) {
                        // A leading '0' is removed by round-tripping through an int, so "05"
                        // becomes "5"; values above maxValue are replaced by maxValue.
                        if (buffer[0] == 48) {
                            setText("" + Integer.valueOf(getText()).intValue());
                        }
                        if (Integer.valueOf(getText()).intValue() > maxValue) {
                            setText("" + maxValue);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Replaces any earlier cycle with a new thread bound to this field, marking keyCode as the key
     * whose letters are being cycled.
     */
    private void startPendingKey(int keyCode) {
        pendingKey = new RefreshThread(this);
        pendingKey.timeoutFlag = keyCode;
        pendingKey.start();
    }
}
