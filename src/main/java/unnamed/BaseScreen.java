package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import cn.brilaria.TradeController;

public abstract class BaseScreen {
    protected int titleColor = 2105632;
    private int titleTextColor = 16777215;
    private int captionColor = 15654144;
    protected int bottomBarColor = 66049;
    protected String titleText = null;
    protected String bottomText = null;
    protected int titleBarHeight = 25;
    protected int bottomTextHeight = 22;
    protected int bottomButtonHeight = 25;
    protected int menuTextColor = 460551;
    protected Rect bounds = new Rect(0, 0, 0, 0);
    private Font titleFont = Font.getFont(0, 0, 0);
    protected Font bodyFont = Font.getFont(0, 0, 8);
    private Font footerFont = Font.getFont(0, 0, 0);
    public BaseScreen parent = null;
    private Vector children = new Vector();
    private boolean visible = true;
    private boolean initialFrame = false;
    protected static ImageCache stringTable = null;
    private short state = 0;
    public LoadingOverlay overlay = null;
    protected Colors textBgColor = new Colors();

    public BaseScreen() {
        this.titleBarHeight = bodyFont.getHeight() + 4;
        this.bottomButtonHeight = bodyFont.getHeight() + 4;
        this.footerFont = Font.getFont(0, 0, 0);
        this.bottomTextHeight = this.footerFont.getHeight() + 4;
    }

    public static boolean loadResource(short id, String name) {
        if (stringTable == null) {
            stringTable = new ImageCache();
        }
        return stringTable.load(id, name);
    }

    public final void setState(short s) {
        state = s;
    }

    public final short getState() {
        return state;
    }

    public final void hide() {
        visible = false;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setFooter(String text) {
        bottomText = text;
    }

    public final void setTitle(String text) {
        titleText = text;
    }

    public void setBounds(int x, int y, int w, int h) {
        bounds.set(x, y, x + w, y + h);
        textBgColor.setLayout(y + h - bottomButtonHeight, w);
    }

    public final void addControl(UiComponent control) {
        children.addElement(control);
    }

    public final int getFooterRowHeight() {
        return footerFont.getHeight() + 4;
    }

    public final void paint(Graphics g) {
        BaseScreen activeScreen = this;
        while (activeScreen.visible) {
            if (!activeScreen.initialFrame) {
                activeScreen.initialFrame = true;
                activeScreen.initFrame();
            }
            g.setColor(0);
            g.fillRect(activeScreen.bounds.left, activeScreen.bounds.top, activeScreen.bounds.getWidth(),
                        activeScreen.bounds.getHeight());
            activeScreen.paintTitle(g);
            // pages listed in PageIds draw no footer
            boolean state = false;
            for (int i = 0; i < PageIds.pageIds.length; i++) {
                if (activeScreen.state == PageIds.pageIds[i]) {
                    state = true;
                }
            }
            if (!state) {
                activeScreen.paintFooter(g);
            }
            activeScreen.paintBottom(g);
            activeScreen.paintContents(g);
            g.setColor(0xCCCCCC);
            g.drawRect(activeScreen.bounds.left, activeScreen.bounds.top, activeScreen.bounds.getWidth() - 1,
                        activeScreen.bounds.getHeight() - 1);
            if (activeScreen.textBgColor.active) {
                activeScreen.textBgColor.paint(g);
                return;
            } else if (activeScreen.overlay != null && activeScreen.overlay.isShowing()) {
                activeScreen.overlay.paint(g);
                return;
            } else if (activeScreen.parent == null || !((BaseScreen) activeScreen.parent).visible) {
                return;
            }
            activeScreen = (BaseScreen) activeScreen.parent;
        }
    }

    private void paintContents(Graphics g) {
        BaseScreen baseScreen = this;
        int len = baseScreen.children.size();
        for (int i = 0; i < len; i++) {
            if (((UiComponent) baseScreen.children.elementAt(i)).isVisible()) {
                ((UiComponent) baseScreen.children.elementAt(i)).paint(g);
            }
        }
    }

    public boolean handleKeyPress(int keyCode) {
        if (overlay != null && overlay.isShowing()) {
            return true;
        }
        if (!visible) {
            return false;
        }
        if (parent != null && ((BaseScreen) parent).visible) {
            return ((BaseScreen) parent).handleKeyPress(keyCode);
        }
        UiComponent focus;
        if ((focus = getFocusedControl()) != null) {
            boolean handled = focus.handleKey(keyCode);
            requestRepaint();
            if (handled) {
                return true;
            }
        }
        if (keyCode == Keys.UP || keyCode == Keys.LEFT) {
            moveFocus(-1);
            return true;
        } else if (keyCode == Keys.DOWN || keyCode == Keys.RIGHT) {
            moveFocus(1);
            return true;
        } else {
            if (keyCode >= Keys.SHORTCUT_1 && keyCode <= Keys.SHORTCUT_7) {
                UiComponent modifier;
                for (int i = 0; i < children.size(); i++) {
                    if ((modifier = (UiComponent) children.elementAt(i)).hasTag(keyCode)) {
                        if (!modifier.isSelected()) {
                            setFocus(modifier);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    protected final void setFocus(UiComponent targetChild) {
        if (targetChild.isSelected()) {
            return;
        }
        UiComponent prevFocus = null;
        int len = children.size();
        for (int i = 0; i < len; i++) {
            UiComponent control;
            if ((control = (UiComponent) children.elementAt(i)).isSelected()) {
                prevFocus = control;
                control.trySetSelected(false);
                control.repaintBounds();
                break;
            }
        }
        targetChild.trySetSelected(true);
        targetChild.repaintBounds();
        onFocusChanged(prevFocus, targetChild);
    }

    protected final UiComponent getFocusedControl() {
        int len = children.size();
        for (int i = 0; i < len; i++) {
            UiComponent control;
            if ((control = (UiComponent) children.elementAt(i)).isSelected()) {
                return control;
            }
        }
        return null;
    }

    protected final UiComponent getSelectedControl() {
        int len = children.size();
        for (int i = 0; i < len; i++) {
            UiComponent control;
            if ((control = (UiComponent) children.elementAt(i)).isDirty()) {
                return control;
            }
        }
        return null;
    }

    protected final void moveFocus(int direction) {
        int focusIndex = -1;
        int len = children.size();
        for (int i = 0; i < len; i++) {
            if (((UiComponent) children.elementAt(i)).isSelected()) {
                focusIndex = i;
                break;
            }
        }
        if (direction == -1) {
            int startIndex;
            if (focusIndex == 0) {
                startIndex = len - 1;
            } else {
                startIndex = focusIndex - 1;
            }
            if (startIndex < 0) {
                startIndex = 0;
            }
            int idx = startIndex;
            for (int i = 0; i < len; idx--, i++) {
                if (idx < 0) {
                    idx = len - 1;
                }
                if (idx != focusIndex
                            && ((UiComponent) children.elementAt(idx)).trySetSelected(true)) {
                    if (focusIndex >= 0) {
                        ((UiComponent) children.elementAt(focusIndex)).trySetSelected(false);
                        ((UiComponent) children.elementAt(focusIndex)).repaintBounds();
                        onFocusChanged((UiComponent) children.elementAt(focusIndex),
                                    (UiComponent) children.elementAt(idx));
                    }
                    ((UiComponent) children.elementAt(idx)).repaintBounds();
                    return;
                }
            }
        } else {
            int startIndex;
            if (focusIndex == len - 1) {
                startIndex = 0;
            } else {
                startIndex = focusIndex + 1;
            }
            if (startIndex > len - 1) {
                startIndex = len - 1;
            }
            int idx = startIndex;
            for (int i = 0; i < len; idx++, i++) {
                if (idx > len - 1) {
                    idx = 0;
                }
                if (idx != focusIndex
                            && ((UiComponent) children.elementAt(idx)).trySetSelected(true)) {
                    if (focusIndex >= 0) {
                        ((UiComponent) children.elementAt(focusIndex)).trySetSelected(false);
                        ((UiComponent) children.elementAt(focusIndex)).repaintBounds();
                        onFocusChanged((UiComponent) children.elementAt(focusIndex),
                                    (UiComponent) children.elementAt(idx));
                    }
                    ((UiComponent) children.elementAt(idx)).repaintBounds();
                    return;
                }
            }
        }
    }

    protected void onFocusChanged(UiComponent focusedComponent,
                                  UiComponent selectedComponent) {
    }

    protected final boolean isInteractive() {
        if (overlay != null && overlay.isShowing()) {
            return false;
        } else {
            return parent == null || !((BaseScreen) parent).visible;
        }
    }

    protected void paintTitle(Graphics g) {
        if (titleText == null || titleBarHeight == 0) {
            return;
        }
        if (g.getClipY() > bounds.top + titleBarHeight) {
            return;
        }
        if (isInteractive()) {
            g.setColor(titleColor);
        } else {
            g.setColor(bottomBarColor);
        }
        g.fillRect(bounds.left, bounds.top, bounds.getWidth(), titleBarHeight + 1);
        g.setFont(titleFont);
        g.setColor(titleTextColor);
        int textHeight = titleFont.getHeight();
        g.drawString(titleText, bounds.left + (bounds.getWidth() / 2), bounds.top + ((titleBarHeight - textHeight) / 2), Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xAAAAAA);
        g.drawRect(bounds.left, bounds.top, bounds.getWidth() - 1, titleBarHeight);
    }

    protected void paintFooter(Graphics graphics) {
        if (bottomText == null) {
            return;
        }
        if (graphics.getClipY() + graphics.getClipHeight() < bounds.bottom - bottomTextHeight - bottomButtonHeight) {
            return;
        }
        if (isInteractive()) {
            graphics.setColor(titleColor);
        } else {
            graphics.setColor(bottomBarColor);
        }
        graphics.fillRect(bounds.left, bounds.bottom - bottomTextHeight - bottomButtonHeight, bounds.getWidth(), bottomTextHeight);
        graphics.setColor(captionColor);
        graphics.setFont(footerFont);
        graphics.drawString(bottomText, bounds.left + 2, bounds.bottom - bottomTextHeight - bottomButtonHeight + ((bottomTextHeight - footerFont.getHeight()) / 2),
                    Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xAAAAAA);
        graphics.drawRect(bounds.left, bounds.bottom - bottomTextHeight - bottomButtonHeight, bounds.getWidth() - 1, bottomTextHeight);
    }

    protected void paintBottom(Graphics graphics) {
        if (bottomButtonHeight == 0) {
            return;
        }
        if (graphics.getClipY() + graphics.getClipHeight() < bounds.bottom - bottomButtonHeight) {
            return;
        }
    }

    public void requestRepaint() {
        ((Canvas) TradeController.getCanvas()).repaint();
    }

    public void onEnter() {
    }

    protected abstract void initFrame();

    public abstract void release();

    public abstract void setData(Object data);

    public boolean onPointerPressed(int x, int y) {
        if (textBgColor.active) {
            textBgColor.onPointerPressed(x, y);
            requestRepaint();
            return true;
        } else if (overlay != null && overlay.isShowing()) {
            requestRepaint();
            return true;
        }
        if (children == null) {
            return false;
        }
        boolean r = false;
        int len = children.size();
        for (int i = 0; i < len; i++) {
            r = ((UiComponent) children.elementAt(i)).onPointerPressed(x, y);
        }
        requestRepaint();
        if (r) {
            return r;
        }
        if (bounds.contains(x, y)) {
            return true;
        }
        return false;
    }

    public boolean onPointerReleased(int x, int y) {
        if (textBgColor.active) {
            textBgColor.onPointerReleased(x, y);
            requestRepaint();
            return true;
        } else if (overlay != null && overlay.isShowing()) {
            return true;
        }
        if (children == null) {
            return false;
        }
        boolean r = false;
        int len = children.size();
        for (int i = 0; i < len; i++) {
            r = ((UiComponent) children.elementAt(i)).hitTest(x, y);
        }
        requestRepaint();
        if (r) {
            return true;
        }
        if (bounds.contains(x, y)) {
            return true;
        }
        return false;
    }
}
