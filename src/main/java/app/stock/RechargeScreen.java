package app.stock;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 充值: 年卡充值 (mode 1) and 神州行卡充值 (mode 2, with the amount, which must be the card's face value).
 * The card number and password go as a form to the 99bill gateway (NetworkThread subType 3); its answer
 * (payResult=10 when paid) is shown in a PromptScreen of mode 8, whose keys put inputMode back to 0.
 */
public final class RechargeScreen extends BasePage {
    // 0: the fields, 1: the bottom menu
    int inputMode;
    private int mode;
    private int focusIndex;
    private Widget[] controls;
    private OptionSelector amountChoice = null;
    private IntegerField cardField;
    private IntegerField passwordField;
    private String form = "";

    public RechargeScreen(BasePage parent, int mode) {
        super(parent);
        this.mode = mode;
        inputMode = 0;
        pendingLogin = true;
        cardField = new IntegerField("\u5361\u53F7:", 19);
        cardField.setHint("\u8BF7\u8F93\u5165\u5145\u503C\u5361\u5E8F\u5217\u53F7");
        cardField.listener = this;
        passwordField = new IntegerField("\u5BC6\u7801:", 19);
        passwordField.setHint("\u8BF7\u8F93\u5165\u5145\u503C\u5361\u5BC6\u7801");
        passwordField.setFlags(4);
        passwordField.listener = this;
        if(mode == 2) {
            int[] amounts = { 50, 100, 300, 500 };
            String[] labels = { "\u9762\u989D50\u5143", "\u9762\u989D100\u5143", "\u9762\u989D300\u5143", "\u9762\u989D500\u5143" };
            amountChoice = new OptionSelector(amounts, labels);
            controls = new Widget[] { amountChoice, cardField, passwordField };
        } else {
            controls = new Widget[] { cardField, passwordField };
        }
        controls[0].setFocused(true);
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
            int rowY = (i + 1) * (BasePage.barHeight + 4);
            controls[i].setBounds(0, rowY, BasePage.screenWidth, rowY + BasePage.barHeight - 1);
        }
    }

    protected final void paintContent(Graphics graphics) {
        graphics.setFont(Strings.font);
        graphics.setColor(Strings.yellowColor);
        graphics.drawString(mode == 2 ? "\u795E\u5DDE\u884C\u5361\u5145\u503C" : "\u5E74\u5361\u5145\u503C", BasePage.itemHeight, Strings.scaleB, 20);
        for(int i = 0; i < controls.length; i++)
            controls[i].paint(graphics);
    }

    protected final void onBeforeSwitch() {
        inputMode = 1;
    }

    protected final void onCancel() {
        inputMode = 0;
    }

    public final void onKey(int keyCode) {
        if(BasePage.handleGlobalKey(keyCode))
            return;
        if(inputMode == 0 && (keyCode == Strings.codeMinus1 || keyCode == Strings.codeMinus2)) {
            int previous = focusIndex;
            if(keyCode == Strings.codeMinus1) {
                focusIndex--;
                if(focusIndex < 0)
                    focusIndex = 0;
            } else {
                focusIndex++;
                if(focusIndex >= controls.length) {
                    focusIndex = controls.length - 1;
                    inputMode = 1;
                    menu.setStatus((short)1);
                }
            }
            if(previous != focusIndex) {
                controls[previous].setFocused(false);
                controls[focusIndex].setFocused(true);
                MainCanvas.instance.repaintList();
            }
            return;
        }
        if(inputMode == 0 && controls[focusIndex].onKey(keyCode)) {
            MainCanvas.instance.repaintList();
            return;
        }
        if(inputMode == 1 && handleCommand(keyCode))
            return;
        if(keyCode == Strings.codeMinus6) {
            int length = cardField.getAltValue();
            if(length == 0 || mode == 2 && length != 10 && length != 16 && length != 17) {
                showPrompt("\u5361\u53F7\u4E0D\u6B63\u786E, \u8BF7\u91CD\u65B0\u8F93\u5165!");
                return;
            }
            if(passwordField.getAltValue() == 0) {
                showPrompt("\u8BF7\u8F93\u5165\u5145\u503C\u5361\u5BC6\u7801!");
                return;
            }
            form = "orderId=" + Strings.hostText + System.currentTimeMillis() / 1000
                    + "&payerContact=" + Strings.hostText
                    + "&cardNumber=" + cardField.getText()
                    + "&cardPwd=" + passwordField.getText();
            if(mode == 2)
                form = "payType=42&orderAmount=" + amountChoice.getSelectedValue() * 100 + "&" + form;
            pendingLogin = false;
            startLoading();
            return;
        }
        if(keyCode == Strings.codeMinus7)
            MainCanvas.instance.setScreen(parent);
    }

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
            inputMode = 0;
            if(controls[hit] instanceof IntegerField)
                ((ProxyView)controls[hit]).hitTest(x, y);
            else
                controls[hit].onKey(Strings.codeMinus4);
            if(focusIndex != hit) {
                controls[focusIndex].setFocused(false);
                focusIndex = hit;
                controls[focusIndex].setFocused(true);
            }
            MainCanvas.instance.repaintList();
            return true;
        } else {
            return false;
        }
    }

    private void showPrompt(String message) {
        PromptScreen prompt = new PromptScreen(this);
        prompt.show(message, "\u786E\u5B9A", null, 8);
        MainCanvas.instance.setScreen(prompt);
    }

    public final boolean readFrom(DataInputStream stream, NetworkThread thread) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            while((n = stream.read(buffer)) > 0)
                out.write(buffer, 0, n);
            String reply = new String(out.toByteArray());
            connecting = false;
            pendingLogin = true;
            waiting = true;
            if(reply.indexOf("payResult=10") >= 0)
                showPrompt("\u5145\u503C\u6210\u529F, \u8C22\u8C22\u60A8\u7684\u652F\u6301!");
            else
                showPrompt("\u5145\u503C\u672A\u6210\u529F, \u8BF7\u6838\u5BF9\u5361\u53F7\u3001\u5BC6\u7801\u548C\u91D1\u989D\u540E\u91CD\u8BD5!");
        }
        catch(Exception ex) {
            connecting = false;
            pendingLogin = true;
            waiting = true;
            showPrompt("\u7F51\u7EDC\u8FDE\u63A5\u5931\u8D25, \u8BF7\u68C0\u67E5\u60A8\u7684\u7F51\u7EDC\u8BBE\u7F6E, \u6216\u7A0D\u5019\u91CD\u8BD5!");
        }
        return true;
    }

    public final void writeTo(DataOutputStream stream) {
        try {
            stream.write(form.getBytes());
            connecting = true;
            MainCanvas.instance.repaintList();
        }
        catch(Exception ex) { }
    }

    public final int getKind() {
        return form.getBytes().length;
    }

    protected final short getSubType() {
        return 3;
    }

    // the gateway has no request code: any state but 0 sends the form
    public final short getState() {
        if(pendingLogin)
            return 0;
        else
            return 3;
    }
}
