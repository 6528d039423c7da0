/*
 * A centred pop-up that collects a six-character code through an InputField and submits it to the
 * current screen with handleCode. Keys are routed through onKey: some switch the market prefix or
 * the digit/letter mode, some submit or dismiss, and the rest go to the field. The field calls
 * update() back as its listener, so a letter code can be submitted without a confirming key. After
 * any submit, the field is cleared, its cycle dropped and the dialog hidden.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

final class PinDialog extends ProxyView
        implements Updatable {
    PinDialog(int paramInt1, int paramInt2) {
        new Rect();
        this.hidden = true;
        this.view = new InputField(6);
        // Flag 0x10 turns on the market prefix and lets letter cycling wrap back to the digit.
        this.view.flags = 16;
        this.view.setFocused(true);
        this.view.parent = this;
        this.view.listener = this;
        relayout();
    }

    public final void relayout() {
        // Width is the wider of two sample strings plus 8 px padding, so a prefixed six-character
        // code or the mode label always fits.
        int i = ChartUtils.font.stringWidth("SH WWWWWW") + 8;
        int j = ChartUtils.font.stringWidth("ABC(#键切换)") + 8;
        int k = i > j ? i : j;
        int m = Screen.barHeight + 2 * ChartUtils.tinyRowHeight + 4;
        setBounds((Screen.screenWidth - k) / 2, (Screen.screenHeight - m) / 2, (Screen.screenWidth - k) / 2 + k, (Screen.screenHeight - m) / 2 + m);
        // The field sits under a one-row title strip, inset 2 px from the box edges.
        this.view.setBounds(this.bounds.left + 2, this.bounds.top + ChartUtils.tinyRowHeight + 2, this.bounds.left + k - 2, this.bounds.bottom - 2);
    }

    public final void paint(Graphics paramGraphics) {
        if (this.hidden) {
            return;
        }
        ChartUtils.fillRectBox(paramGraphics, this.bounds, ChartUtils.darkGrayColor);
        ChartUtils.drawRectOutlineRect(paramGraphics, this.bounds, 11769705);
        String str = "123(#键切换)";
        if (!this.view.upperCase) {
            str = "ABC(#键切换)";
        }
        ChartUtils.drawText(paramGraphics, str, this.bounds.right, this.bounds.top + 2, 24, ChartUtils.yellowColor2, 1);
        this.view.paint(paramGraphics);
    }

    public final boolean onKey(int paramInt) {
        if ((paramInt == ChartUtils.codeMinus1) || (paramInt == ChartUtils.codeMinus2)) {
            if (this.hidden) {
                return false;
            }
            if ((MainCanvas.instance.currentScreen instanceof WatchlistEditor)) {
                return false;
            }
            // Cycles the shared prefix -1, 0, 1, 2 and back to -1, except while hidden or on the
            // watchlist editor.
            if (++InputField.keyboardMode > 2) {
                InputField.keyboardMode = -1;
            }
            return true;
        }
        // Key code 35 is '#', matching the on-screen hint for toggling between digits and letters.
        if ((paramInt == ChartUtils.codeMinus4) || (paramInt == 35)) {
            if (this.hidden) {
                return false;
            }
            this.view.upperCase = (!this.view.upperCase);
            return true;
        }
        // A confirm key with text present submits at once; on the watchlist editor it is consumed
        // without submitting.
        if (((this.view.length > 0) && ((paramInt == ChartUtils.codeMinus5) || (paramInt == ChartUtils.codeMinus6)))) {
            if ((MainCanvas.instance.currentScreen instanceof WatchlistEditor)) {
                return true;
            }
            MainCanvas.instance.currentScreen.handleCode(getText());
            this.view.length = 0;
            this.hidden = true;
            this.view.pendingKey = null;
            return true;
        }
        // Back keys on an empty visible field close the dialog instead of reaching the field.
        if ((this.view.length == 0) && (!this.hidden) && ((paramInt == ChartUtils.codeMinus7) || (paramInt == ChartUtils.codeMinus8) || (paramInt == ChartUtils.codeMinus3))) {
            this.hidden = true;
            return true;
        }
        boolean bool = this.view.onKey(paramInt);
        // Reaching the six-character capacity submits automatically, unless the watchlist editor
        // is the current screen or its parent.
        if (this.view.length > 5) {
            if ((MainCanvas.instance.currentScreen.parent instanceof WatchlistEditor)) {
                return true;
            }
            if ((MainCanvas.instance.currentScreen instanceof WatchlistEditor)) {
                return true;
            }
            MainCanvas.instance.currentScreen.handleCode(getText());
            this.view.length = 0;
            this.hidden = true;
            this.view.pendingKey = null;
            return true;
        }
        return bool;
    }

    public final void update() {
        // Auto-submits a letter code of at least four characters once no letter is still cycling;
        // the watchlist editor gets a confirm key action instead of the code.
        if ((this.view.length > 3) && (this.view.getText().charAt(0) > '9') && (this.view.pendingKey.timeoutFlag == 0)) {
            if ((MainCanvas.instance.currentScreen instanceof WatchlistEditor)) {
                MainCanvas.instance.currentScreen.handleKeyAction(ChartUtils.codeMinus5);
            } else {
                MainCanvas.instance.currentScreen.handleCode(getText());
            }
            this.view.length = 0;
            this.hidden = true;
            this.view.pendingKey = null;
        }
    }
}
