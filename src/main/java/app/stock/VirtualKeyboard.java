/*
 * Draws an on-screen keyboard and edits a private copy of a field's text. attach reads the
 * digit-only and mask flags, the length limit and the current text from a ProxyView, then builds
 * the 21-key numeric layout or the 31-key letter layout. onPress finds the touched key and
 * appends, deletes, cycles layouts or cancels; on confirm it writes the text back and notifies the
 * view's listener. Keys span screenHeight pixels across and end at screenWidth, and layouts are
 * built only by attach or the switch key.
 */
package app.stock;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 虚拟键盘类，提供数字/小写字母/大写字母的软键盘布局
public final class VirtualKeyboard {
    /** 显示标志位：用户点击确认/取消时置为 false */
    public boolean confirmed = false;

    private int keyHeight = 16;          // 按键高度，初始为16，之后为字体高度+2*padding
    private Font font;
    private int padding = 3;             // 键盘内边距，单位：像素
    private int layoutMode = 0;          // 布局类型：0=数字键盘，1=小写字母键盘，2=大写字母键盘
    /**
     * This is the edited copy; the field receives it only on confirm.
     */
    private String input = "";           // 输入缓冲
    private int screenWidth = 300;
    private int screenHeight = 240;
    /**
     * Entries stay null until the matching build method runs, and paint and findKey walk all 21 or
     * 31 of them.
     */
    private ButtonItem[] letterKeys = new ButtonItem[21]; // 数字键盘按键
    private ButtonItem[] symbolKeys = new ButtonItem[31]; // 字母键盘按键

    private int maxLength = 30;          // 输入最大长度

    private ProxyView listener;

    /**
     * When set, the numeric layout draws one '*' per character.
     */
    private boolean masked = false;
    private boolean readOnly = false;   // 为真时只用数字键盘

    private ButtonItem pressedKey = null; // 当前按下或悬停的按键

    /**
     * 附着到输入框，读取输入值（maxLength、键盘限制等）
     * @param iv 输入视图
     */
    public final void attach(ProxyView iv) {
        listener = iv;
        font = Strings.font;
        // With padding 3 and a 16-pixel font, keyHeight is 22.
        keyHeight = font.getHeight()+(padding<<1);
        readOnly = iv.isEnabled(); // 是否只用数字键盘
        masked = iv.isFlagged();   // 是否以 * 显示输入

        // Otherwise the layout left by the last attach or switch key is kept.
        if(readOnly)layoutMode = 0;
        maxLength = iv.getValue(); // 读取最大长度

        input = iv.getText(); // 读取输入值

        if(input == null)   // 如果输入值为空，则置空输入框输入元素内容
            input = "";

        // 初始构建布局
        if(layoutMode == 0) {
            buildLetterKeys();
        } else {
            buildSymbolKeys();
        }
    }

    /**
     * 构建数字键盘布局（21个键，含功能键）
     */
    private void buildLetterKeys() {
        // 小键盘：6列3行 + 功能键行
        int units = screenHeight / 6;
        // Keys are units wide, and the remainder is split on both sides: a span of 250 gives units
        // 41 and a start of (250 - 246) / 2 = 2.
        int startY = (screenHeight - units * 6) / 2;
        int top = screenWidth - keyHeight * 4;
        // 3行 x 6列
        for(int row = 0; row < 3; row++) {
            int y = top + row * keyHeight;
            for(int col = 0; col < 6; col++) {
                int left = startY + col * units;
                letterKeys[row * 6 + col] = new ButtonItem(this);
                letterKeys[row * 6 + col].bounds = new Rect(left, y, left + units, y + keyHeight);

                if(col > 1) {
                    // Columns 2 to 5 take x = row * 4 + col - 1, giving digits 1 to 4, 5 to 8,
                    // then 9 and 0 (10 % 10). Row 1, col 3 is index 9 with text "6"; indexes 16
                    // and 17 become "." and delete below.
                    letterKeys[row * 6 + col].x = row * 4 + col - 1;
                    if(row * 6 + col < 16)
                        letterKeys[row * 6 + col].text = "" + (row * 4 + col - 1) % 10;
                }
            }
        }

        // Pressing these prefix keys appends their text, not x.
        letterKeys[0].x = 600;
        letterKeys[0].text = "600";
        letterKeys[1].x = 1000;
        letterKeys[1].text = "000";
        letterKeys[6].x = 300;
        letterKeys[6].text = "300";
        letterKeys[7].x = 2000;
        letterKeys[7].text = "002";

        letterKeys[12].x = 900;
        letterKeys[12].text = "900";
        letterKeys[13].x = 200;
        letterKeys[13].text = "200";
        letterKeys[16].text = "."; // .

        letterKeys[17].x = -4; // 删除
        letterKeys[17].text = "←";
        // 第四行：功能键（取消/切换/确认）
        units = screenHeight / 3;
        startY = (screenHeight - units * 3) / 2;
        // The function row splits the span into thirds below the three key rows; x values -1, -2
        // and -3 mark cancel, switch and confirm.
        top = top + keyHeight * 3;
        for(int i = 0; i < 3; i++)
        {
            letterKeys[i + 18] = new ButtonItem(this);
            letterKeys[i + 18].x = -(i + 1);
            int left = startY + i * units;
            letterKeys[i + 18].bounds = new Rect(left, top, left + units, top + keyHeight);
        }
        letterKeys[18].text = "取消";
        letterKeys[19].text = "12/ab/AB"; // 切换：12为数字，ab为小写字母，AB为大写字母
        letterKeys[20].text = "确定";
    }

    /**
     * 构建字母键盘布局（31个键，含功能键）
     */
    private void buildSymbolKeys() {
        String[] labels = {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
            "t", "u", "v", "w", "x", "y", "z", "*", "←"
        };

        if(layoutMode == 2) { // AB
            labels = new String[] {
                "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X", "Y", "Z", "*", "←"
            };
        }

        // 4行 x 7列（前28个）+ 3个功能键
        int units = screenHeight / 7;
        int startY = (screenHeight - units * 7) / 2;
        // Five key rows end at screenWidth: with keyHeight 16 and screenWidth 300, letters start
        // at 220 and the function row at 284.
        int top = screenWidth - keyHeight * 5;

        // 4行 x 7列（前28个）
        for(int row = 0; row < 4; row++) {
            int y = top + row * keyHeight;
            for(int col = 0; col < 7; col++) {
                int left = startY + col * units;
                symbolKeys[row * 7 + col] = new ButtonItem(this);
                symbolKeys[row * 7 + col].bounds = new Rect(left, y, left + units, y + keyHeight);
                // Positive x keeps letters clear of the negative function codes; pressing appends
                // the label text.
                symbolKeys[row * 7 + col].x = 5000 + row * 7 + col;
                symbolKeys[row * 7 + col].text = labels[row * 7 + col];
            }
        }

        // 第28格（删除键）
        symbolKeys[27].x = -4;

        // 最后一行：取消/切换/确认
        units = screenHeight / 3;
        startY = (screenHeight - units * 3) / 2;
        top = top + keyHeight * 4;
        for(int i = 0; i < 3; i++)
        {
            symbolKeys[i + 28] = new ButtonItem(this);
            symbolKeys[i + 28].x = -(i + 1);
            int left = startY + i * units;
            symbolKeys[i + 28].bounds = new Rect(left, top, left + units, top + keyHeight);
        }
        symbolKeys[28].text = "取消";
        symbolKeys[29].text = "12/ab/AB";
        symbolKeys[30].text = "确定";
    }

    /**
     * 绘制字母键盘（31个键，6行高度）
     * @param g 绘图上下文
     */
    private void paintSymbols(Graphics g) {
        // 绘制字母键盘（6 行）
        g.setFont(font);
        // Six rows hold the display strip plus five key rows, so the strip sits one keyHeight
        // above the keys.
        int top = screenWidth - keyHeight * 6;
        g.setColor(0x000000);
        g.fillRect(0, top, screenHeight, keyHeight * 6);

        g.setColor(0x9797A3);
        g.drawRect(0, top, screenHeight, keyHeight * 6);

        g.setColor(Strings.cyanColor);
        g.fillRect(0, top, screenHeight, keyHeight);

        g.setColor(0xffffff);
        g.fillRect(2, top + padding - 2, screenHeight - 4, keyHeight - (padding - 2) * 2);

        g.setColor(0x000000);
        g.drawString(input, 4, top + padding, Graphics.LEFT | Graphics.TOP);

        for(int i = 0; i < 31; i++) {
            symbolKeys[i].paintButton(g);
        }
    }

    public final void paint(Graphics g) {
        if(layoutMode == 0) { // 数字布局
            g.setFont(font);
            int top = screenWidth - keyHeight * 5;
            g.setColor(0x000000);
            g.fillRect(0, top, screenHeight, keyHeight * 5);

            g.setColor(0x9797A3);
            g.drawRect(0, top, screenHeight, keyHeight * 5);

            g.setColor(Strings.cyanColor);
            g.fillRect(0, top, screenHeight, keyHeight);

            g.setColor(0xffffff);
            // With padding 3, the white box runs from top + 1 and is keyHeight - 2 tall.
            g.fillRect(2, top + padding - 2, screenHeight - 4, keyHeight - (padding - 2) * 2);

            g.setColor(0x000000);
            String value = "";
            if(masked) { // 密码遮罩显示
                int n = input.length();
                for(int i = 0; i < n; i++)
                    value = value + '*';
            } else {
                value = input;
            }
            g.drawString(value, 4, top + padding, Graphics.LEFT | Graphics.TOP);

            for(int i = 0; i < 21; i++) {
                letterKeys[i].paintButton(g);
            }
        } else {
            paintSymbols(g);
        }
    }

    public final boolean onPress(int x, int y) {
        // pressedKey is reset because findKey leaves it unchanged when no key is hit.
        if(pressedKey != null)
            pressedKey.selected = false;

        pressedKey = null;

        findKey(x, y);
        if(pressedKey != null) {
            switch (pressedKey.x) {
                case -1: // 取消：不修改输入值
                    confirmed = false;
                    break;
                case -3: // 确认：写回输入值并回调
                    // Confirm and cancel both clear confirmed; only confirm copies input into the
                    // view and calls its listener with it.
                    confirmed = false;
                    listener.setText(input);
                    listener.listener.onValueChanged(listener, input);
                    break;
                case -2: // 切换键盘类型
                    if(!readOnly) {
                        // Cycles 0, 1, 2 and back to 0, rebuilding the matching key set.
                        layoutMode++;
                        layoutMode %= 3;
                        if(layoutMode == 0) {
                            buildLetterKeys();
                        } else {
                            buildSymbolKeys();
                        }
                    }
                    break;
                case -4: // 删除
                    if(input != null) {
                        if(input.length() > 0)
                            input = input.substring(0, input.length() - 1);
                    }
                    break;
                default:
                    // Text is appended only if the whole result fits: with maxLength 6, "600" plus
                    // "000" is kept and a further "1" is dropped.
                    if(input.length() + pressedKey.text.length() <= maxLength)
                        input = input + pressedKey.text;
                    break;
            }
        }
        // Always reports the touch as handled, even when no key is hit.
        return true;
    }

    public final boolean onHover(int x, int y) {
        pressedKey = null;

        findKey(x, y);
        if(pressedKey != null)
            pressedKey.selected = true;    // 高亮

        return true;
    }

    /**
     * Scans the active set in index order and stores the first key containing the point in
     * pressedKey.
     */
    private ButtonItem findKey(int x, int y) {
        if(layoutMode == 0) {
            for(int i = 0; i < 21; i++) {
                if(letterKeys[i].bounds.contains(x, y)) {
                    pressedKey = letterKeys[i];
                    break;
                }
            }
        } else {
            for(int i = 0; i < 31; i++) {
                if(symbolKeys[i].bounds.contains(x, y)) {
                    pressedKey = symbolKeys[i];
                    break;
                }
            }
        }

        return pressedKey;
    }

    /**
     * Only stores the sizes; attach or the switch key uses them for the next layout.
     */
    public final void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * 一个按键：区域、键值（数字；600/000/300/002/900/200 前缀；5000+n 字母；-1 取消，-2 切换，-3 确定，-4 删除）和文字
     */
    static final class ButtonItem {
        private final VirtualKeyboard owner;
        Rect bounds = new Rect();
        int x;                  // 键值
        String text = "";
        boolean selected = false; // 按下或悬停时高亮

        ButtonItem(VirtualKeyboard owner) {
            this.owner = owner;
        }

        final void paintButton(Graphics g) {
            int w = bounds.width();
            int h = bounds.height();
            if(selected) {
                g.setColor(Strings.cyanColor);
            } else {
                g.setColor(0x2F2F3A);
            }
            // Fill and border are inset one pixel, leaving a gap between neighbouring keys.
            g.fillRect(bounds.left + 1, bounds.top + 1, w - 2, h - 2);
            g.setColor(0x9797A3);
            g.drawRect(bounds.left + 1, bounds.top + 1, w - 2, h - 2);

            if(selected) {
                g.setColor(0x000000);
            } else {
                g.setColor(0xffffff);
            }
            g.drawString(text, bounds.left + w / 2, bounds.top + owner.padding, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
