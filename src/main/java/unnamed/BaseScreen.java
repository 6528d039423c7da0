/*
 * Base for screens. It holds the screen's area, its title and footer text, its bar heights and an
 * ordered list of child controls, and it paints, focuses and feeds input to those controls. paint
 * starts at this screen and climbs through parent, the dialog set over it, painting each visible
 * one in turn, and runs each screen's initFrame once, on its first paint. Keys go to an open
 * overlay or a visible parent first, then to the focused child, and otherwise move focus or jump
 * to a child tagged with a shortcut key. Subclasses supply initFrame, release and setData, and
 * many setters and getters simply forward to others under different names.
 */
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
    /**
     * setBounds changes this object in place, so the Rect aliases below, which point at this same
     * object, always follow it.
     */
    protected Rect bounds = new Rect(0, 0, 0, 0);
    private Font titleFont = Font.getFont(0, 0, 0);
    protected Font bodyFont = Font.getFont(0, 0, 8);
    private Font footerFont = Font.getFont(0, 0, 0);
    public BaseScreen parent = null;
    private Vector children = new Vector();
    private boolean visible = true;
    /**
     * Set on the first paint, just before initFrame runs, and never reset here, so initFrame runs
     * once per screen object.
     */
    private boolean initialFrame = false;
    protected static ImageCache imageSet = null;
    /**
     * The screen type, compared with PageIds.pageIds in paint. A match suppresses the footer.
     */
    private short state = 0;
    public LoadingOverlay overlay = null;
    /**
     * When its open flag is set, this panel is painted last and takes all pointer input. setBounds
     * sizes it from the area above the bottom button row.
     */
    protected Colors textBgColor = new Colors();

    // the dialog shown over this screen (parent), under the names the screens use for it
    public PageDialog popup = null;
    public PageDialog dialog = null;
    public PageDialog currentDialog = null;
    public PageDialog activeDialog = null;
    // the screen's area, as some screens name it
    protected Rect metrics = bounds;
    protected Rect contentArea = bounds;
    protected Rect ScreenMetrics = bounds;
    protected Rect Bounds = bounds;
    // the heights of the title bar, the footer (hint) bar and the bottom button row, as some screens name them
    protected int titleHeight, headerHeight, HEADER_HEIGHT;
    protected int footerHeight, FOOTER_HEIGHT, keyBarHeight, bottomBarHeight, softKeyBarHeight, hintHeight;
    protected int menuHeight, BUTTON_BAR_HEIGHT, bottomMargin, bottomHeight, softKeyHeight, buttonGap;
    /**
     * Refers to the same Font as bodyFont, which is initialised earlier in declaration order.
     */
    protected Font font = bodyFont;
    protected static final Font Font2 = AppConfig.smallFont;

    public BaseScreen() {
        // Each bar is sized one text line plus 4 pixels, replacing the initial field values. With
        // a 16-pixel font the title bar is 20 pixels high.
        this.titleBarHeight = bodyFont.getHeight() + 4;
        this.bottomButtonHeight = bodyFont.getHeight() + 4;
        this.footerFont = Font.getFont(0, 0, 0);
        this.bottomTextHeight = this.footerFont.getHeight() + 4;
        titleHeight = headerHeight = HEADER_HEIGHT = titleBarHeight;
        footerHeight = FOOTER_HEIGHT = keyBarHeight = bottomBarHeight = softKeyBarHeight = hintHeight = bottomTextHeight;
        menuHeight = BUTTON_BAR_HEIGHT = bottomMargin = bottomHeight = softKeyHeight = buttonGap = bottomButtonHeight;
    }

    /** Shows a dialog over this screen. */
    public final void setDialog(PageDialog d) {
        // parent also serves as the dialog. paint draws it over this screen, and handleKeyPress
        // forwards keys to it while it is visible.
        parent = d;
        popup = d;
        dialog = d;
        currentDialog = d;
        activeDialog = d;
    }

    public static boolean loadImage(short id, String name) {
        // One image cache is shared by all screens and is created on the first load.
        if (imageSet == null) {
            imageSet = new ImageCache();
        }
        return imageSet.loadImage(id, name);
    }

    public final void setScreenType(short s) {
        state = s;
    }

    public final short getScreenType() {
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
        // Rect.set takes edges, not a size, so width and height become right and bottom: x=0,
        // y=20, w=240, h=300 gives right 240 and bottom 320.
        bounds.set(x, y, x + w, y + h);
        // The panel's first argument is the area's bottom edge less the button row, e.g. 320 - 25
        // = 295.
        textBgColor.setSize(y + h - bottomButtonHeight, w);
    }

    public final void addControl(UiComponent control) {
        children.addElement(control);
    }

    public void addComponent(UiComponent control) {
        addControl(control);
    }

    public void setHint(String text) {
        setFooter(text);
    }

    public void setCaption(String text) {
        setTitle(text);
    }

    public void setSubtitle(String text) {
        setTitle(text);
    }

    public void setTip(String text) {
        setFooter(text);
    }

    public void setHelpText(String text) {
        setFooter(text);
    }

    public final int getFooterHeight() {
        return bottomTextHeight;
    }

    public final int getMenuHeight() {
        return bottomButtonHeight;
    }

    public final int getToolbarHeight() {
        return bottomButtonHeight;
    }

    public final int getBottomBarHeight() {
        return bottomButtonHeight;
    }

    public final int getFooterRowHeight() {
        // Computed from the font each time, unlike bottomTextHeight, which is fixed at
        // construction.
        return footerFont.getHeight() + 4;
    }

    public final void paint(Graphics g) {
        BaseScreen activeScreen = this;
        // Each pass paints one screen. The loop moves to parent only while it is visible, so a
        // dialog is drawn after, and therefore over, the screen it belongs to.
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
            // The order matters. Background, title, footer and bottom bar are drawn before the
            // child controls so the controls end up on top, and the border comes last.
            activeScreen.paintBottom(g);
            activeScreen.paintContents(g);
            g.setColor(0xCCCCCC);
            g.drawRect(activeScreen.bounds.left, activeScreen.bounds.top, activeScreen.bounds.getWidth() - 1,
                        activeScreen.bounds.getHeight() - 1);
            // An open panel or a showing overlay ends painting here, so nothing above it in the
            // parent chain is drawn.
            if (activeScreen.textBgColor.open) {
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

    /** Paints what a screen draws besides its controls; the screens here draw nothing more. */
    protected void paintContent(Graphics g) {
    }

    /**
     * Only visible children are painted, in insertion order, so later-added controls overlap
     * earlier ones.
     */
    private void paintContents(Graphics g) {
        BaseScreen baseScreen = this;
        int len = baseScreen.children.size();
        for (int i = 0; i < len; i++) {
            if (((UiComponent) baseScreen.children.elementAt(i)).isVisible()) {
                ((UiComponent) baseScreen.children.elementAt(i)).paint(g);
            }
        }
    }

    /** Moves the focus one control back (-1) or on (1), as the paging screens ask when their list runs out. */
    public boolean handleKey(int direction) {
        moveFocus(direction);
        return true;
    }

    public boolean handleKeyPress(int keyCode) {
        // A showing overlay swallows every key and reports it as handled.
        if (overlay != null && overlay.isShowing()) {
            return true;
        }
        if (!visible) {
            return false;
        }
        // While a dialog is shown, it receives the key instead of this screen's controls.
        if (parent != null && ((BaseScreen) parent).visible) {
            return ((BaseScreen) parent).handleKeyPress(keyCode);
        }
        UiComponent focus;
        if ((focus = getFocusedControl()) != null) {
            // The screen is repainted after the focused control sees the key, whether or not the
            // control consumed it.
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
            // A shortcut key focuses the first child tagged with that key. The key counts as
            // handled even when that child already had focus.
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
        // Asking to focus the control that already has focus does nothing and fires no callback.
        if (targetChild.isSelected()) {
            return;
        }
        UiComponent prevFocus = null;
        int len = children.size();
        // Only the first selected child is cleared. prevFocus stays null when no child was
        // selected, and onFocusChanged still runs with that null.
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
            // Unlike getFocusedControl, this returns the first child flagged dirty, not the
            // selected one.
            if ((control = (UiComponent) children.elementAt(i)).isDirty()) {
                return control;
            }
        }
        return null;
    }

    /**
     * Searches from the focused child's neighbour, wrapping round the list, for the first other
     * child whose trySetSelected accepts; children that refuse are skipped. With four children and
     * focus on 0, a move of -1 tries 3, 2, 1; with no focus the start clamps to 0, so -1 tries 0,
     * 3, 2, 1. Any direction other than -1 moves forward, and if no child accepts, focus stays
     * where it was.
     */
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
                    // onFocusChanged fires only when a previous focus existed, so the first focus
                    // set by this method raises no callback.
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

    protected final void turnPage(int direction) {
        moveFocus(direction);
    }

    protected final void sendKey(int direction) {
        moveFocus(direction);
    }

    protected final void moveSelection(int direction) {
        moveFocus(direction);
    }

    protected final void requestFocus(UiComponent targetChild) {
        setFocus(targetChild);
    }

    protected final void focus(UiComponent targetChild) {
        setFocus(targetChild);
    }

    protected final UiComponent getFocusedComponent() {
        return getFocusedControl();
    }

    protected final UiComponent getSelectedComponent() {
        return getSelectedControl();
    }

    protected void onFocusChanged(UiComponent focusedComponent,
                                  UiComponent selectedComponent) {
    }

    protected final boolean isInteractive() {
        if (overlay != null && overlay.isShowing()) {
            return false;
        } else {
            // Interactive means no overlay is showing and no visible dialog sits over this screen.
            // paintTitle and paintFooter use this to choose between titleColor and bottomBarColor.
            return parent == null || !((BaseScreen) parent).visible;
        }
    }

    protected void paintTitle(Graphics g) {
        if (titleText == null || titleBarHeight == 0) {
            return;
        }
        // The title is skipped when the clip starts below it, e.g. when only the area under the
        // title is repainted.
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
        // The text is centred vertically: with titleBarHeight equal to the font height + 4, its
        // top sits 2 pixels below bounds.top.
        g.drawString(titleText, bounds.left + (bounds.getWidth() / 2), bounds.top + ((titleBarHeight - textHeight) / 2), Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xAAAAAA);
        g.drawRect(bounds.left, bounds.top, bounds.getWidth() - 1, titleBarHeight);
    }

    protected void paintFooter(Graphics graphics) {
        if (bottomText == null) {
            return;
        }
        // The footer band ends where the bottom button row begins, so its top is bottom -
        // bottomTextHeight - bottomButtonHeight; with 320, 22 and 25 that is 273. A clip that ends
        // above the band skips painting.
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

    public void refresh() {
        requestRepaint();
    }

    public void redraw() {
        requestRepaint();
    }

    public void refreshScreen() {
        requestRepaint();
    }

    public void repaintScreen() {
        requestRepaint();
    }

    public void refreshView() {
        requestRepaint();
    }

    public void relayout() {
        requestRepaint();
    }

    public void onEnter() {
    }

    public void onShow() {
        onEnter();
    }

    public void destroy() {
        release();
    }

    protected abstract void initFrame();

    public abstract void release();

    public abstract void setData(Object data);

    public boolean onPointerPressed(int x, int y) {
        // An open panel or a showing overlay takes the press before any child sees it.
        if (textBgColor.open) {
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
        // Every child is offered the press, but r keeps only the last child's answer. A press
        // inside the screen's area counts as handled even when no child claims it.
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
        if (textBgColor.open) {
            textBgColor.onPointerReleased(x, y);
            requestRepaint();
            return true;
        } else if (overlay != null && overlay.isShowing()) {
            // Unlike a press, a release under a showing overlay triggers no repaint.
            return true;
        }
        if (children == null) {
            return false;
        }
        boolean r = false;
        int len = children.size();
        for (int i = 0; i < len; i++) {
            // Releases are tested with hitTest on each child, and the same last-answer rule as for
            // presses applies.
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
