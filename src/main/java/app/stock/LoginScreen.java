package app.stock;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 用户登录: the phone number and password of the quote service, and whether to remember the password
 * (Strings.hostText, statusText, rowCount, which the "Setting" record keeps). The login is the page's
 * login request (103, writeLoginRequest/parseLoginResponse). Below the form a note on how to register
 * scrolls by a line a second (RefreshThread4).
 */
public final class LoginScreen extends BasePage {
    private int editMode;
    private int focusIndex;
    private Widget[] controls;
    private IntegerField phoneField;
    private IntegerField passwordField;
    private CheckBoxItem rememberBox;
    private Vector messageLines = new Vector();
    private int scrollOffset;
    private int messageTop;
    private int visibleRows;
    private RefreshThread4 scrollThread;

    /** mode: 0, the only one callers use. */
    public LoginScreen(BasePage parent, int mode) {
        super(parent);
        editMode = 0;
        pendingLogin = true;
        controls = new Widget[3];
        phoneField = new IntegerField("\u624B\u673A\u53F7:", 11);
        if(Strings.hostText != null && Strings.hostText.length() > 0)
            phoneField.setText(Strings.hostText);
        phoneField.setHint("\u8BF7\u8F93\u5165\u624B\u673A\u53F7");
        phoneField.listener = this;
        controls[0] = phoneField;
        passwordField = new IntegerField("\u5BC6\u7801:", 6);
        if(Strings.rowCount != 0 && Strings.statusText != null && Strings.statusText.length() > 0)
            passwordField.setText(Strings.statusText);
        passwordField.setHint("\u8BF7\u8F93\u5165\u5BC6\u7801");
        passwordField.setFlags(4);
        passwordField.listener = this;
        controls[1] = passwordField;
        rememberBox = new CheckBoxItem("\u8BB0\u4F4F\u5BC6\u7801:");
        rememberBox.checked = Strings.rowCount != 0;
        controls[2] = rememberBox;
        controls[0].setFocused(true);
        onTick();
    }

    protected final void onTick() {
        listView.showing = true;
        listView.title = "";
        listView.highlighted = false;
        initMenu();
        okKey.label = "\u767B\u5F55";
        setMenuItem(0, okKey);
        setMenuItem(5, cancelKey);
    }

    public final void relayout() {
        super.relayout();
        for(int i = 0; i < controls.length; i++) {
            int rowY = (i + 1) * (BasePage.barHeight + 4);
            controls[i].setBounds(0, rowY, BasePage.screenWidth, rowY + BasePage.barHeight - 1);
        }
        messageTop = (controls.length + 1) * (BasePage.barHeight + 4);
        visibleRows = (BasePage.screenHeight - BasePage.barHeight - messageTop) / BasePage.barHeight;
        wrapText("\u8BF7\u8F93\u5165\u60A8\u7684\u624B\u673A\u53F7\u548C\u5BC6\u7801\u767B\u5F55\u3002\u5982\u679C\u60A8\u672A\u6CE8\u518C\uFF0C\u8BF7\u7528\u624B\u673A\u7F16\u8F91\u77ED\u4FE1\u5185\u5BB9A\u53D1\u9001\u5230"
                + Strings.apiKeyValue
                + "\u6CE8\u518C\uFF08\u4E0D\u6536\u53D6\u670D\u52A1\u8D39,\u53EA\u6536\u53D6\u57FA\u672C\u901A\u4FE1\u8D39\uFF0C\u7531\u79FB\u52A8\u6216\u8054\u901A\u6536\u53D6\uFF09\uFF1B\u6CE8\u518C\u6210\u529F\u540E\u60A8\u5C06\u6536\u5230\u6CE8\u518C\u624B\u673A\u53F7\u5BF9\u5E94\u5BC6\u7801\u7684\u77ED\u4FE1\u3002",
                messageLines);
        scrollOffset = 0;
        if(messageLines.size() > visibleRows && (scrollThread == null || !scrollThread.isAlive())) {
            scrollThread = new RefreshThread4(this);
            scrollThread.start();
        }
    }

    protected final void paintContent(Graphics graphics) {
        graphics.setFont(Strings.font);
        graphics.setColor(Strings.yellowColor);
        graphics.drawString("\u7528\u6237\u767B\u5F55", BasePage.itemHeight, Strings.scaleB, 20);
        for(int i = 0; i < controls.length; i++)
            controls[i].paint(graphics);
        graphics.setColor(Strings.whiteColor);
        int size = messageLines.size();
        for(int i = 0; i < visibleRows && scrollOffset + i < size; i++)
            graphics.drawString((String)messageLines.elementAt(scrollOffset + i), 0, messageTop + i * BasePage.barHeight, 20);
    }

    protected final void onBeforeSwitch() {
        editMode = 1;
    }

    protected final void onCancel() {
        editMode = 0;
    }

    public final void onKey(int keyCode) {
        if(BasePage.handleGlobalKey(keyCode))
            return;
        if(editMode == 0 && (keyCode == Strings.codeMinus1 || keyCode == Strings.codeMinus2)) {
            int previous = focusIndex;
            if(keyCode == Strings.codeMinus1) {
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
        if(keyCode == Strings.codeMinus6) {
            if(phoneField.getAltValue() < 11) {
                BasePage.sendRequest("\u624B\u673A\u53F7\u8F93\u5165\u9519\u8BEF, \u8BF7\u91CD\u65B0\u8F93\u5165!", this, 100);
                return;
            }
            if(passwordField.getAltValue() < 6) {
                BasePage.sendRequest("\u5BC6\u7801\u4E0D\u8DB36\u4F4D, \u8BF7\u91CD\u65B0\u8F93\u5165!", this, 100);
                return;
            }
            Strings.hostText = phoneField.getText();
            Strings.statusText = passwordField.getText();
            Strings.rowCount = rememberBox.checked ? 1 : 0;
            pendingLogin = false;
            startLoading();
            MainCanvas.instance.repaintList();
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
            editMode = 0;
            if(controls[hit] instanceof IntegerField)
                ((ProxyView)controls[hit]).hitTest(x, y);
            else
                rememberBox.checked = !rememberBox.checked;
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

    protected final void onRetry() {
        super.onRetry();
        if(scrollThread != null) {
            scrollThread.stopped = true;
            scrollThread = null;
        }
    }

    /** After the login reply: back to the page the form was opened from (the main menu if none), unless the reply opened a page itself. */
    protected final void parseLoginResponse(DataInputStream stream, NetworkThread thread) {
        super.parseLoginResponse(stream, thread);
        pendingLogin = true;
        waiting = true;
        if(Strings.enabled && MainCanvas.instance.currentScreen == this)
            MainCanvas.instance.openNameDialog();
    }

    public final short getState() {
        if(pendingLogin)
            return 0;
        else
            return 103;
    }

    protected final short getSubType() {
        return 1;
    }

    public final int getKind() {
        return BasePage.getRequestLength();
    }

    static void advanceScroll(LoginScreen screen) {
        screen.scrollOffset++;
    }

    static int getScrollOffset(LoginScreen screen) {
        return screen.scrollOffset;
    }

    static Vector getMessageLines(LoginScreen screen) {
        return screen.messageLines;
    }

    static void resetScroll(LoginScreen screen, int offset) {
        screen.scrollOffset = offset;
    }
}
