package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 积分兑换, opened from 积分查询 once the points reach Strings.minExchangePoints: the points to exchange
 * (from minExchangePoints to all of them) for 话费 (the points items' 1x, 兑换) or for own use of 主力版
 * (3x, 自己使用). Request 2005: the encoded phone, short kind, int points; reply: short result, str message.
 */
public final class ExchangeScreen extends BasePage {
    private int totalPoints;
    private int editMode;
    private int focusIndex;
    private Widget[] controls;
    private OptionSelector kindChoice;
    private IntegerField pointsField;

    public ExchangeScreen(BasePage parent, int points) {
        super(parent);
        totalPoints = points;
        editMode = 0;
        pendingLogin = true;
        int[] kinds = { 1, 3 };
        String[] labels = { "\u5151\u6362\u8BDD\u8D39", "\u5151\u6362\u4E3B\u529B\u7248\u4F7F\u7528\u671F" };
        kindChoice = new OptionSelector(kinds, labels);
        pointsField = new IntegerField("\u5151\u6362\u79EF\u5206:", 6);
        pointsField.setText(Integer.toString(totalPoints));
        pointsField.listener = this;
        controls = new Widget[] { kindChoice, pointsField };
        controls[0].setFocused(true);
        onTick();
    }

    protected final void onTick() {
        listView.showing = true;
        listView.title = "";
        listView.highlighted = false;
        initMenu();
        okKey.label = "\u5151\u6362";
        setMenuItem(0, okKey);
        setMenuItem(5, backKey);
    }

    public final void relayout() {
        super.relayout();
        for(int i = 0; i < controls.length; i++) {
            int rowY = (i + 2) * (BasePage.barHeight + 4);
            controls[i].setBounds(0, rowY, BasePage.screenWidth, rowY + BasePage.barHeight - 1);
        }
    }

    protected final void paintContent(Graphics graphics) {
        graphics.setFont(Strings.font);
        graphics.setColor(Strings.yellowColor);
        graphics.drawString("\u79EF\u5206\u5151\u6362", BasePage.itemHeight, Strings.scaleB, 20);
        graphics.setColor(Strings.cyanColor);
        graphics.drawString("\u60A8\u76EE\u524D\u603B\u79EF\u5206", 0, BasePage.barHeight + 4 + Strings.scaleB, 20);
        graphics.setColor(Strings.upColor);
        graphics.drawString(Integer.toString(totalPoints), clipRect.right, BasePage.barHeight + 4 + Strings.scaleB, 24);
        for(int i = 0; i < controls.length; i++)
            controls[i].paint(graphics);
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
            int points = pointsField.getAltValue() > 0 ? Integer.parseInt(pointsField.getText()) : 0;
            if(points < Strings.minExchangePoints || points > totalPoints) {
                BasePage.sendRequest("\u5151\u6362\u79EF\u5206\u987B\u5728" + Strings.minExchangePoints + "\u5230" + totalPoints + "\u4E4B\u95F4, \u8BF7\u91CD\u65B0\u8F93\u5165!", this, 100);
                return;
            }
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
            editMode = 0;
            if(controls[hit] == pointsField)
                pointsField.hitTest(x, y);
            else
                kindChoice.onKey(Strings.codeMinus4);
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

    public final boolean readFrom(DataInputStream stream, NetworkThread thread) {
        try {
            short result = stream.readShort();
            String s = Strings.readString(stream);
            pendingLogin = true;
            waiting = true;
            if(result == 0)
                BasePage.showMessage(MainCanvas.instance.model, 101, s, (short) 0, "");
            else
                MainCanvas.instance.setScreen(new AccountScreen(this, 100, s));
        }
        catch(Exception ex) { }
        return true;
    }

    public final void writeTo(DataOutputStream stream) {
        try {
            Strings.writeString(stream, Codec.encode(Strings.hostText, "" + Strings.magicNumber));
            stream.writeShort(kindChoice.getSelectedValue());
            stream.writeInt(Integer.parseInt(pointsField.getText()));
        }
        catch(Exception ex) { }
    }

    public final int getKind() {
        return Strings.utfLength(Codec.encode(Strings.hostText, "" + Strings.magicNumber)) + 6;
    }

    public final short getState() {
        if(pendingLogin)
            return 0;
        else
            return 2005;
    }
}
