/*
 * A password-change form with four IntegerField controls: a phone number prefilled from
 * ChartUtils.hostText, the old password and the new one entered twice. While editMode is 0, keys
 * move focus between fields or go to the focused field; moving down past the last field sets
 * editMode to 1 so keys go to handleCommand instead. codeMinus6 validates the inputs, then clears
 * pendingLogin and calls startLoading. writeTo, getKind and getState describe that request, and
 * readFrom handles its reply.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import app.stock.Codec;

public final class ProfileScreen extends BasePage {
    /**
     * 0 routes keys to the fields, 1 to the menu commands.
     */
    private int editMode;
    private int focusIndex;
    private Widget[] controls;
    private IntegerField phoneField = null;
    private IntegerField oldPwdField = null;
    private IntegerField newPwdField = null;
    private IntegerField confirmPwdField = null;

    public ProfileScreen(BasePage parent) {
        super(parent);
        editMode = 0;
        // Stays true until validation passes, so getState reports 0 until then.
        pendingLogin = true;
        controls = new Widget[4];
        phoneField = new IntegerField("\u624B\u673A\u53F7:", 11);
        if(ChartUtils.hostText != null && ChartUtils.hostText.length() > 0) {
            String s = new String(ChartUtils.hostText);
            phoneField.setText(s);
        }
        phoneField.setHint("\u8BF7\u8F93\u5165\u624B\u673A\u53F7");
        ProxyView phoneProxy = phoneField;
        ProfileScreen phoneScreen = this;
        IntegerField phoneInput = (IntegerField)phoneProxy;
        // Each field reports back to this screen through its listener.
        phoneProxy.listener = phoneScreen;
        controls[0] = phoneField;
        oldPwdField = new IntegerField("\u65E7\u5BC6\u7801:", 6);
        oldPwdField.setHint("\u8BF7\u8F93\u5165\u65E7\u5BC6\u7801");
        oldPwdField.setFlags(4);
        ProxyView oldProxy = oldPwdField;
        ProfileScreen oldScreen = this;
        IntegerField oldInput = (IntegerField)oldProxy;
        oldProxy.listener = oldScreen;
        controls[1] = oldPwdField;
        newPwdField = new IntegerField("\u65B0\u5BC6\u7801:", 6);
        newPwdField.setHint("\u8BF7\u8F93\u5165\u65B0\u5BC6\u7801");
        newPwdField.setFlags(4);
        ProxyView newProxy = newPwdField;
        ProfileScreen newScreen = this;
        IntegerField newInput = (IntegerField)newProxy;
        newProxy.listener = newScreen;
        controls[2] = newPwdField;
        confirmPwdField = new IntegerField("\u65B0\u5BC6\u7801:", 6);
        confirmPwdField.setHint("\u518D\u6B21\u8F93\u5165\u65B0\u5BC6\u7801");
        confirmPwdField.setFlags(4);
        ProxyView confirmProxy = confirmPwdField;
        ProfileScreen confirmScreen = this;
        IntegerField confirmInput = (IntegerField)confirmProxy;
        confirmProxy.listener = confirmScreen;
        controls[3] = confirmPwdField;
        // Focus starts on the phone field, matching focusIndex's initial value 0.
        controls[0].setFocused(true);
        // Sets up the list view and a menu with ok and cancel keys.
        onTick();
    }

    protected final void onTick() {
        listView.showing = true;
        listView.title = "";
        listView.highlighted = false;
        initMenu();
        setMenuItem(0, okKey);
        setMenuItem(5, cancelKey);
    }

    public final void relayout() {
        super.relayout();
        for(int i = 0; i < controls.length; i++) {
            // Row i sits at (i + 1) * (barHeight + 4), leaving the first row for the heading; e.g.
            // barHeight 20 puts the fields at 24, 48, 72 and 96. The fourth argument is that row's
            // bottom edge, which onTouchUp tests against.
            int rowY = (i + 1) * (BasePage.barHeight + 4);
            controls[i].setBounds(0, rowY, BasePage.screenWidth, rowY + BasePage.barHeight - 1);
        }
    }

    protected final void paintContent(Graphics graphics) {
        graphics.setFont(ChartUtils.font);
        graphics.setColor(ChartUtils.yellowColor);
        graphics.drawString("\u4FEE\u6539\u5BC6\u7801", BasePage.itemHeight, ChartUtils.scaleB, 20);
        for(int i = 0; i < controls.length; i++)
            controls[i].paint(graphics);
    }

    protected final void onBeforeSwitch() {
        editMode = 1;
    }

    protected final void onCancel() {
        editMode = 0;
    }

    /**
     * Order matters: global keys first, then focus movement, then the focused field, then menu
     * commands, then submit and back.
     */
    public final void onKey(int keyCode) {
        if(BasePage.handleGlobalKey(keyCode))
            return;
        // Moving up clamps at the first field; moving down past the last clamps there and hands
        // keys to the menu with status 1.
        if(editMode == 0 && (keyCode == ChartUtils.codeMinus1 || keyCode == ChartUtils.codeMinus2)) {
            int previous = focusIndex;
            if(keyCode == ChartUtils.codeMinus1) {
                focusIndex--;
                if(focusIndex < 0)
                    focusIndex = 0;
            } else {
                focusIndex++;
                if(focusIndex >= controls.length) {
                    focusIndex = controls.length - 1;
                    editMode = 1;
                    menu.setStatus((short)1);
                }
            }
            // Repaints only when focus actually moved.
            if(previous != focusIndex) {
                controls[previous].setFocused(false);
                controls[focusIndex].setFocused(true);
                MainCanvas.instance.repaintList();
            }
            return;
        }
        if(editMode == 0 && controls[focusIndex].onKey(keyCode)) {
            MainCanvas.instance.repaintList();
            return;
        }
        if(editMode == 1 && handleCommand(keyCode))
            return;
        // Every field, the phone included, must report getAltValue of at least 6; otherwise a
        // message is sent with code 100 and nothing is submitted.
        if(keyCode == ChartUtils.codeMinus6) {
            for(int k = 0; k < controls.length; k++)
                if(((IntegerField)controls[k]).getAltValue() < 6) {
                    BasePage.sendRequest("\u5BC6\u7801\u4E0D\u8DB36\u4F4D, \u8BF7\u91CD\u65B0\u8F93\u5165!", this, 100);
                    return;
                }

            // The two new-password entries must match exactly.
            if(newPwdField.getText().compareTo(confirmPwdField.getText()) != 0) {
                BasePage.sendRequest("\u65B0\u5BC6\u7801\u4E0D\u5339\u914D, \u8BF7\u91CD\u65B0\u8F93\u5165!", this, 100);
                return;
            }
            pendingLogin = false;
            startLoading();
            return;
        }
        if(keyCode == ChartUtils.codeMinus7)
            MainCanvas.instance.setScreen(parent);
    }

    /**
     * After the base class declines, the first field whose vertical band strictly contains y takes
     * the touch; points on a border line miss. A hit always returns to field mode and moves focus
     * there.
     */
    protected final boolean onTouchUp(int x, int y) {
        if(super.onTouchUp(x, y))
            return true;
        int hit = -1;
        for(int k = 0; k < controls.length; k++)
            if(y > controls[k].bounds.top && y < controls[k].bounds.bottom) {
                hit = k;
                break;
            }

        if(hit >= 0) {
            editMode = 0;
            if(controls[hit] instanceof IntegerField) {
                ProxyView proxy;
                (proxy = (ProxyView)controls[hit]).hitTest(x, y);
            }
            if(focusIndex != hit) {
                controls[focusIndex].setFocused(false);
                focusIndex = hit;
                controls[focusIndex].setFocused(true);
                MainCanvas.instance.repaintList();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The reply is a short status then a string: status 0 shows the string as a message, any other
     * value opens AccountScreen with it. Returns true even when reading fails.
     */
    public final boolean readFrom(DataInputStream stream, NetworkThread thread) {
        try {
            short readShort = stream.readShort();
            String s = ChartUtils.readString(stream);
            if(readShort == 0)
                BasePage.showMessage(MainCanvas.instance.model, 101, s, (short) 0, "");
            else
                MainCanvas.instance.setScreen(new AccountScreen(this, 100, s));
            waiting = true;
        }
        catch(Exception ex) { }
        return true;
    }

    /**
     * Writes the phone, Codec-encoded with ChartUtils.magicNumber as its key, then the old and new
     * passwords as entered; the confirmation is not sent.
     */
    public final void writeTo(DataOutputStream stream) {
        try {
            ChartUtils.writeString(stream, Codec.encode(phoneField.getText(), "" + ChartUtils.magicNumber));
            ChartUtils.writeString(stream, oldPwdField.getText());
            ChartUtils.writeString(stream, newPwdField.getText());
        }
        catch(Exception ex) { }
    }

    /**
     * Sums the UTF lengths of exactly the three strings writeTo writes, computed the same way, so
     * a change to one method must be matched in the other.
     */
    public final int getKind() {
        return ChartUtils.utfLength(Codec.encode(phoneField.getText(), "" + ChartUtils.magicNumber)) + ChartUtils.utfLength(oldPwdField.getText()) + ChartUtils.utfLength(newPwdField.getText());
    }

    /**
     * 0 before validation passes, 2801 after.
     */
    public final short getState() {
        if(pendingLogin)
            return 0;
        else
            return 2801;
    }
}
