/*
 * Text field edited by key codes: digits append up to maxLength, '*' adds a single decimal point
 * when decimals are enabled, and backspace or clear removes the last character. In integer-only
 * mode each digit makes the text be parsed again, so leading zeros vanish. Edits report the new
 * text to the TextEditListener through onValueChanged, and paintContent draws a double border, the
 * text or asterisks, and a two-pixel caret when selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumericInputField extends UiComponent {
    private short alignment = 1;
    protected int maxLength = 20;
    private String text = null;
    protected boolean numericOnly = false;
    private boolean decimalAllowed = false;
    protected boolean passwordMode = false;
    private boolean editable = true;
    public TextEditListener listener = null;

    public NumericInputField(TextEditListener textEditListener) {
        this.listener = textEditListener;
    }

    /**
     * Caps the length at nine digits, because any nine-digit number fits in an int and handleKey
     * parses the text with Integer.parseInt. A later setMaxLength can raise the cap.
     */
    public final void enableNumericMode() {
        this.numericOnly = true;
        if (this.numericOnly && this.maxLength > 9) {
            this.maxLength = 9;
        }
    }

    public final void enableDecimalMode() {
        this.decimalAllowed = true;
    }

    public final boolean isEditable() {
        return this.editable;
    }

    public final void setPasswordMode(boolean bl) {
        this.passwordMode = bl;
    }

    public final void alignRight() {
        this.alignment = 4;
    }

    public final void setMaxLength(int n) {
        this.maxLength = n;
    }

    public final void clearText() {
        this.text = null;
        this.repaintBounds();
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String string) {
        if (string != null) {
            this.text = new String(string);
        } else {
            this.text = null;
        }
    }

    /**
     * A tap inside the bounds of an unfrozen field selects it and calls the listener's
     * onEditCancelled; any other tap deselects it. The listener must be non-null here.
     */
    public final boolean hitTest(int n, int n2) {
        if (!this.frozen && this.bounds.contains(n, n2)) {
            this.trySetSelected(true);
            this.listener.onEditCancelled(this);
            return true;
        }
        this.trySetSelected(false);
        return false;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public final void setReadOnly() {
        lock();
    }

    public final boolean handleKey(int n) {
        if (this.frozen) return false;
        if (!this.selected) {
            return false;
        }
        // OK on an editable field calls onEditCancelled. On a non-editable field it sets the text
        // to "" and reports a null value.
        if (n == Keys.KEY_OK) {
            if (this.editable) {
                if (this.listener != null) {
                    this.listener.onEditCancelled(this);
                }
            } else {
                this.setText("");
                this.repaintBounds();
                if (this.listener != null) {
                    this.listener.onValueChanged(this, null, false);
                }
            }
            return true;
        }
        if (n >= Keys.KEY_DIGIT_0 && n <= Keys.KEY_DIGIT_9) {
            if (this.text == null) {
                this.text = "";
            }
            // At maxLength the digit is dropped, but the listener is still called with the
            // unchanged text.
            if (this.text.length() < this.maxLength) {
                this.text = new StringBuffer(String.valueOf(this.text)).append(n - Keys.KEY_DIGIT_0).toString();
            }
            // Integer-only mode parses the text again, so leading zeros drop: typing 0 then 5
            // gives "05", which is stored as "5".
            if (this.numericOnly && !this.decimalAllowed && this.text != null && this.text.length() > 0) {
                this.text = new Integer(Integer.parseInt(this.text)).toString();
            }
            this.repaintBounds();
            if (this.listener != null) {
                this.listener.onValueChanged(this, this.text, false);
            }
            return true;
        }
        // '*' key appends a decimal point
        if (n == 42 && this.decimalAllowed) {
            if (this.text == null) {
                this.text = "0";
            }
            // A second '.' is refused. With no text the value starts as "0", so the first press
            // gives "0.".
            if (this.text.length() < this.maxLength && this.text.indexOf('.') < 0) {
                this.text = new StringBuffer(String.valueOf(this.text)).append('.').toString();
            }
            this.repaintBounds();
        }
        // The '*' branch above has no return, so that key also reaches this check, which decides
        // the return value.
        if (n != Keys.KEY_BACKSPACE && n != Keys.KEY_CLEAR || this.text == null || this.text.length() <= 0) return false;
        int n2 = this.text.length();
        // Removes one character: "12." becomes "12", and a one-character text becomes null rather
        // than empty.
        this.text = this.text.substring(0, n2 - 1);
        if (this.text.length() == 0) {
            this.text = null;
        }
        if (this.listener != null) {
            this.listener.onValueChanged(this, this.text, false);
        }
        this.repaintBounds();
        return true;
    }

    /**
     * Draws a two-pixel border in the focus or disabled color, fills the inside with one color
     * when frozen and another otherwise, and switches the text color to match.
     */
    public final void paintContent(Graphics graphics) {
        if (this.selected) {
            graphics.setColor(this.focusColor);
        } else {
            graphics.setColor(this.disabledColor);
        }
        graphics.drawRect(this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight());
        graphics.drawRect(this.bounds.left + 1, this.bounds.top + 1, this.bounds.getWidth() - 2, this.bounds.getHeight() - 2);
        if (this.frozen) {
            graphics.setColor(0);
        } else {
            graphics.setColor(16777215);
        }
        graphics.fillRect(this.bounds.left + 2, this.bounds.top + 2, this.bounds.getWidth() - 3, this.bounds.getHeight() - 3);
        if (this.frozen) {
            graphics.setColor(this.normalColor);
        } else {
            graphics.setColor(0);
        }
        graphics.setFont(this.font);
        int n = 0;
        String string = null;
        // An empty integer-only field shows "0"; password mode replaces each character with '*'.
        if (this.text != null && this.text.length() > 0) {
            string = this.text;
        } else if (this.numericOnly) {
            string = "0";
        }
        if (string != null) {
            if (this.passwordMode) {
                String string2 = "";
                for (int i = 0; i < string.length(); ++i) {
                    string2 = new StringBuffer(String.valueOf(string2)).append("*").toString();
                }
                string = string2;
            }
            // Alignment 1 anchors the text at TOP|LEFT (20), 4 pixels inside the left edge, and
            // puts the caret after the text's width. Otherwise the text anchors at TOP|RIGHT (24),
            // 4 pixels inside the right edge, with the caret there.
            if (this.alignment == 1) {
                n = this.bounds.left + 4 + this.font.stringWidth(string);
                graphics.drawString(string, this.bounds.left + 4, this.bounds.top + 2 + (this.bounds.getHeight() - 2 - this.font.getHeight()) / 2, 20);
            } else {
                n = this.bounds.right - 4;
                graphics.drawString(string, this.bounds.right - 4, this.bounds.top + 2 + (this.bounds.getHeight() - 2 - this.font.getHeight()) / 2, 24);
            }
        } else {
            n = this.alignment == 1 ? this.bounds.left + 4 : this.bounds.right - 4;
        }
        if (this.selected) {
            graphics.drawLine(n, this.bounds.top + 4, n, this.bounds.bottom - 4);
            graphics.drawLine(n + 1, this.bounds.top + 4, n + 1, this.bounds.bottom - 4);
        }
    }
}
