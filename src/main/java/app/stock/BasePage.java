/*
 * Base screen for a phone stock-quote client. It lays out and paints a page in three horizontal
 * bands: the content area, a status bar at the bottom with an animated progress strip, and a
 * soft-key menu row placed just below screenHeight. Key and pointer input pass through the
 * overlay, menu row, popup menu and shared key bar before reaching the subclass hooks. It also
 * starts and stops the network, HTTP and refresh threads, and writes and parses the binary login
 * exchange. Subclasses override the empty hooks such as paintContent, onDataReady and readFrom.
 * Only the one-argument constructor creates overlay and listView, which paint and the pointer
 * handlers dereference.
 */
package app.stock;

import app.codec.BitValue;
import app.web.HttpEvent;
import app.web.HttpTask;
import cn.galvizo.StockMlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements both callback interfaces. The menu popup reports through it, and onSelected opens the
 * virtual keyboard overlay for a ProxyView.
 */
public class BasePage implements KeyHandler, SelectionCallback {
    /**
     * Style indices passed to drawButton as its colour selector. Values 0 to 4 match the first
     * five cases there.
     */
    protected static int styleRed = 0;
    protected static int styleBlue = 1;
    protected static int styleGray = 2;
    protected static int styleWhite = 3;
    protected static int styleOrange = 4;
    protected static Image bgImage;
    /**
     * Shared layout metrics, read by every page. relayout and initMenu derive positions from them,
     * so change them before pages lay out.
     */
    protected static int itemHeight = 18;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Height of the bottom status bar and of the menu row. paint treats the strip barHeight tall
     * above screenHeight as the status band.
     */
    public static int barHeight = 26;
    public static int gapSize = 3;
    /**
     * Rows per page. buildRequestUrl asks the server for pageSize - 3 rows (10 gives 7), and
     * updateSideMenu shows the scrollbar only when the row count exceeds it.
     */
    public static int pageSize = 10;
    /**
     * Height of the band below screenHeight where the menu row sits. paint repaints the menu only
     * when the clip reaches into it.
     */
    public static int footerHeight = 26;
    protected int fixedWidth;
    protected BasePage parent;
    protected String confirmText;
    protected String cancelText;
    protected short stateCode;
    protected String text;
    protected QuoteSnapshot dataSet;
    /**
     * One key bar shared by all pages. handleCode reads the typed code back from it, so its text
     * survives page switches.
     */
    protected static PinDialog keyBar = new PinDialog(6, 16);
    protected boolean loading;
    protected boolean ready;
    protected String hint;
    public boolean pendingLogin;
    protected boolean busy;
    protected boolean retry;
    protected NetworkThread reader;
    private HttpTask worker;
    private RefreshThread3 refresher;
    /**
     * Animation counter for the progress strip. repaintTick advances it, and stopRefresh resets it
     * to 0, which hides the strip.
     */
    private static int frameTick = 0;
    public boolean connecting;
    boolean sideOpen;
    ScrollBar sidePanel;
    /**
     * Visible content rectangle. Its right edge is pulled left of the scrollbar whenever sideOpen
     * is true.
     */
    protected Rect clipRect;
    protected static boolean inputLocked;
    protected static boolean loginOk;
    protected static int serverTime;
    MenuNode menuNode;
    protected static String imageFolder;
    protected static int pageIndex;
    public boolean waiting;
    protected TitleBar listView;
    protected ListContainer topBar;
    protected ListContainer menu;
    protected MenuItem okKey;
    private MenuItem exitKey;
    protected MenuItem backKey;
    protected MenuItem cancelKey;
    protected MenuItem menuKey;
    protected boolean initialized;
    /**
     * Command id of the last menu-row selection. It is -1 until the first selection.
     */
    protected int selectedIndex;
    protected VirtualKeyboard overlay;
    /**
     * Page number used in list request URLs. Only a StockListScreen refreshes it, so other pages
     * send the last stored value, initially 0.
     */
    private int pageNo;

    /**
     * Sets defaults only. overlay and listView stay null here, so pages that paint or take pointer
     * input need the other constructor.
     */
    public BasePage() {
        parent = null;
        this.confirmText = "确认";
        this.cancelText = "取消";
        this.stateCode = 0;
        this.text = "";
        this.dataSet = new QuoteSnapshot();
        this.loading = false;
        this.ready = false;
        this.hint = "";
        this.pendingLogin = false;
        this.busy = false;
        this.retry = false;
        this.refresher = null;
        this.connecting = false;
        this.sideOpen = false;
        this.sidePanel = new ScrollBar(this);
        this.clipRect = new Rect();
        this.menuNode = new MenuNode();
        this.waiting = false;
        this.initialized = false;
        this.selectedIndex = -1;
        this.pageNo = 0;
    }

    /**
     * Links the page to the screen it returns to. It also creates the keyboard overlay and title
     * bar, and registers this page as the popup menu's listener.
     */
    public BasePage(final BasePage ip) {
        this();
        this.parent = ip;
        this.overlay = new VirtualKeyboard();
        this.overlay.setSize(BasePage.screenHeight - BasePage.barHeight, BasePage.screenWidth);
        this.menuNode.setListener(this);
        this.listView = new TitleBar(true);
    }

    /**
     * Recomputes layout after the screen metrics change. It places the scrollbar as a
     * thumbWidth-wide column between the title area and the status bar, then narrows clipRect when
     * the scrollbar is showing. Last, it relays out the popup items and the shared key bar.
     */
    public void relayout() {
        this.sidePanel.bounds.setBounds(BasePage.screenWidth - ScrollBar.thumbWidth - 1, BasePage.barHeight + 1, BasePage.screenWidth - 1, BasePage.screenHeight - BasePage.barHeight - 1);
        this.sidePanel.layout();
        this.clipRect.setBounds(0, 0, BasePage.screenWidth, BasePage.screenHeight);
        if (this.sideOpen) {
            this.clipRect.right = this.sidePanel.bounds.left - 1;
        } else {
            this.clipRect.right = BasePage.screenWidth;
        }
        if (this.menuNode != null) {
            this.menuNode.layoutItems();
        }
        BasePage.keyBar.relayout();
    }

    /**
     * Adds (action 1) or removes (action 2) a code in the local favourites list and saves the list
     * under "ZXG". It returns false, changing nothing, for code 0 or when hostText is non-empty.
     * Adding a code already present, or removing one that is absent, leaves the list unchanged but
     * still saves it.
     */
    protected final boolean updateFavorite(final int code, final short action) {
        if (code == 0) {
            return false;
        }
        // Once the list is already larger than MAX_ROWS, an add shows the list-full message
        // instead and reports the call as handled.
        if (ChartUtils.primaryHistory.size() > StockListScreen.MAX_ROWS && action == 1) {
            MainCanvas.instance.setScreen(new AccountScreen(this, 4561, "手机可保存的自选股数量已满！本次添加不成功，如果继续添加需先删除已有的一只自选股，再添加该股到自选中。"));
            return true;
        }
        if (ChartUtils.hostText == null || ChartUtils.hostText.length() == 0) {
            final Integer index = new Integer(code);
            int index2;
            if ((index2 = ChartUtils.indexOfCode(ChartUtils.primaryHistory, index.intValue())) < 0 && action == 1) {
                final IntStringPair string = new IntStringPair(index, "");
                ChartUtils.primaryHistory.addElement(string);
            } else if (index2 >= 0 && action == 2) {
                ChartUtils.primaryHistory.removeElementAt(index2);
            }
            StockMlet.instance.saveList("ZXG", ChartUtils.primaryHistory);
            return true;
        }
        return false;
    }

    /**
     * Builds an AccountScreen with the option and phone number set and asks it to show itself. It
     * always returns true.
     */
    protected static boolean showMessage(final BasePage page, final int n, final String s, final short index, final String number) {
        final AccountScreen page2 = new AccountScreen(page, n, s);
        page2.setOption(index);
        page2.setPhoneNumber(number);
        page2.reshow();
        return true;
    }

    /**
     * Repaints only the bands the clip rectangle touches. b is the status bar (screenHeight -
     * barHeight to screenHeight), b2 is everything above it, and b3 is the menu row below
     * screenHeight.
     */
    public void paint(final Graphics graphics) {
        final Rect rect = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipX() + graphics.getClipWidth(), graphics.getClipY() + graphics.getClipHeight());
        final boolean b = rect.intersects(0, BasePage.screenHeight - BasePage.barHeight, BasePage.screenWidth, BasePage.screenHeight);
        final boolean b2 = rect.intersects(0, 0, BasePage.screenWidth, BasePage.screenHeight - BasePage.barHeight);
        final boolean b3 = rect.intersects(0, BasePage.screenHeight, BasePage.screenWidth, BasePage.screenHeight + BasePage.footerHeight);
        if (b) {
            this.paintOverlay(graphics);
            final Graphics graphics2 = graphics;
            final BasePage p2 = this;
            if (p2.refresher != null) {
                graphics2.setColor(ChartUtils.highlightColor);
                int min;
                // The progress strip grows and shrinks over a 20-tick cycle. For example, tick 13
                // gives min 13 and n = 20 - 13 = 7 bars. On a 240-wide screen the bars are 16 px
                // wide at a 24 px pitch, drawn 3 px above the bottom. Ticks that are multiples of
                // 20 draw no bars.
                if ((min = BasePage.frameTick % 20) > 0) {
                    int n;
                    if (min <= 10) {
                        n = min;
                    } else {
                        n = 20 - min;
                    }
                    final int n2 = BasePage.screenWidth / 10;
                    int n4 = 0;
                    for (int i = 0; i < n; ++i) {
                        graphics2.fillRect(n4, BasePage.screenHeight - 3, (n2 << 1) / 3, 4);
                        n4 += n2;
                    }
                }
            }
        }
        if (b2) {
            // While the popup is expanded and needsRedraw is false, only the popup is repainted
            // and the rest of the content band is left as drawn. Setting needsRedraw makes the
            // next paint take the full path.
            if (this.menuNode.isExpanded() && !this.menuNode.needsRedraw) {
                if (rect.intersectsRect(this.menuNode.hitBounds)) {
                    this.menuNode.paint(graphics);
                    this.menuNode.needsRedraw = true;
                }
                return;
            }
            final Graphics graphics3 = graphics;
            // The full path clears the content band to black, then draws the title bar, subclass
            // content, scrollbar, popup, key bar and connecting dialog, in that order. Later
            // layers cover earlier ones.
            graphics3.setColor(0);
            graphics3.fillRect(0, 0, BasePage.screenWidth, BasePage.screenHeight - BasePage.barHeight);
            graphics3.setFont(ChartUtils.font);
            this.listView.onPaint(graphics);
            this.paintContent(graphics);
            if (this.sideOpen) {
                this.sidePanel.paint(graphics);
            }
            if (rect.intersectsRect(this.menuNode.hitBounds)) {
                this.menuNode.paint(graphics);
            }
            this.paintKeyBar(graphics);
            if (this.connecting) {
                final Graphics graphics4 = graphics;
                final String value = "  正在连接服务器...  ";
                final String value2 = "请稍等...";
                final int stringWidth = ChartUtils.font.stringWidth(value);
                final int stringWidth2 = ChartUtils.font.stringWidth(value2);
                graphics4.setFont(ChartUtils.font);
                // The connecting box is centred. It is 8 px wider than the longer first line and
                // two font lines plus 12 px tall, and uses the blue style.
                drawButton(graphics4, (BasePage.screenWidth - stringWidth) / 2 - 4, BasePage.screenHeight / 2 - ChartUtils.fontHeight - 6, stringWidth + 8, (ChartUtils.fontHeight << 1) + 12, BasePage.styleBlue, 8947848, 8, 8);
                graphics4.setColor(ChartUtils.whiteColor);
                graphics4.drawString(value, (BasePage.screenWidth - stringWidth) / 2, (BasePage.screenHeight - 4) / 2 - ChartUtils.fontHeight, 20);
                graphics4.drawString(value2, (BasePage.screenWidth - stringWidth2) / 2, (BasePage.screenHeight + 4) / 2, 20);
            }
        }
        if (b3 && this.menu != null) {
            this.menu.onPaint(graphics);
        }
        // The keyboard overlay is painted last so it covers every band.
        if (this.overlay.confirmed) {
            this.overlay.paint(graphics);
        }
    }

    public void paintOverlay(final Graphics g) {
        MainCanvas.instance.refresher.paintOverlay(g);
    }

    /**
     * Key dispatch in priority order. Global star and lock handling comes first. While connecting,
     * only codeMinus7, which cancels loading, is accepted. Then come the open popup, the key bar
     * and the '#' key (code 35), which activates the menu row. Anything else goes to
     * handleKeyAction.
     */
    public void onKey(final int n) {
        if (handleGlobalKey(n)) {
            return;
        }
        if (this.connecting) {
            if (n == ChartUtils.codeMinus7) {
                this.connecting = false;
                this.stopLoading();
                MainCanvas.instance.repaintList();
            }
            return;
        }
        if (this.menuNode.isExpanded()) {
            this.menuNode.handleKey(n);
            MainCanvas.instance.repaintList();
            return;
        }
        if (BasePage.keyBar.onKey(n)) {
            MainCanvas.instance.repaintList();
            return;
        }
        if (n == 35) {
            this.onBeforeSwitch();
            this.menu.setStatus((short)1);
            return;
        }
        this.handleKeyAction(n);
    }

    /**
     * Returns true when the key was consumed. While inputLocked is set, every key except '*' (code
     * 42) goes to the loader. '*' always goes to the canvas refresher.
     */
    protected static boolean handleGlobalKey(final int n) {
        if (BasePage.inputLocked && n != 42) {
            MainCanvas.instance.loader.handleKeyAction(n);
            return true;
        }
        if (n == 42) {
            MainCanvas.instance.refresher.handleKeyAction(n);
            return true;
        }
        return false;
    }

    protected static void refreshCanvas() {
        MainCanvas.instance.repaintList();
    }

    /**
     * A press goes to the keyboard overlay when it is shown, otherwise to the menu row, and
     * otherwise to onTouchDown.
     */
    protected void onPointerPressed(final int n, final int n2) {
        if (this.overlay.confirmed) {
            this.overlay.onHover(n, n2);
            MainCanvas.instance.repaint();
            return;
        }
        if (this.menu != null && this.menu.handlePress(n, n2)) {
            MainCanvas.instance.repaintList();
            return;
        }
        this.onTouchDown(n, n2);
    }

    /**
     * Chooses the list request by the parent's type and its selected menu index, and returns ""
     * when no parent matches or the index is -1. For a StockPickMenuB parent, the index picks a
     * name from array. For StockPickMenuA, index k gives type 4+k. For SpecialStockScreen, indices
     * 0 to 3 map to types 3, 2, 0 and 1. Both paged forms append pageNo and pageSize - 3.
     */
    public final String buildRequestUrl() {
        final String[] array = {"RisenTech", "RisenTexture", "MostHot", "RisenTotal", "MedicalStar"};
        if (this.parent != null && (this.parent instanceof StockPickMenuB)) {
            if (((StockPickMenuB)this.parent).buildMenu() != -1) {
                return "http://m.quotes.example/Doctor/xg/phjson.aspx?type=" + array[((StockPickMenuB)this.parent).buildMenu()];
            }
            return "";
        }
        else if (this.parent != null && (this.parent instanceof StockPickMenuA)) {
            if (((StockPickMenuA)this.parent).buildMenu() != -1) {
                if (this instanceof StockListScreen) {
                    this.pageNo = ((StockListScreen)this).getPageIndex();
                }
                final String[] array2 = {"type=4&page=" + this.pageNo + "&pageSize=" + (BasePage.pageSize - 3), "type=5&page=" + this.pageNo + "&pageSize=" + (BasePage.pageSize - 3), "type=6&page=" + this.pageNo + "&pageSize=" + (BasePage.pageSize - 3), "type=7&page=" + this.pageNo + "&pageSize=" + (BasePage.pageSize - 3), "type=8&page=" + this.pageNo + "&pageSize=" + (BasePage.pageSize - 3)};
                return "http://m.quotes.example/Doctor/xg/xgjson.aspx?" + array2[((StockPickMenuA)this.parent).buildMenu()];
            }
            return "";
        }
        else {
            if (this.parent == null || !(this.parent instanceof SpecialStockScreen)) {
                return "";
            }
            if (((SpecialStockScreen)this.parent).getSelectedIndex() != -1) {
                if (this instanceof StockListScreen) {
                    this.pageNo = ((StockListScreen)this).getPageIndex();
                }
                final String[] array3 = {"type=3&page=" + this.pageNo + "&pageSize=" + (BasePage.pageSize - 3), "type=2&page=" + this.pageNo + "&pageSize=" + (BasePage.pageSize - 3), "type=0&page=" + this.pageNo + "&pageSize=" + (BasePage.pageSize - 3), "type=1&page=" + this.pageNo + "&pageSize=" + (BasePage.pageSize - 3)};
                return "http://m.quotes.example/Doctor/xg/xgjson.aspx?" + array3[((SpecialStockScreen)this.parent).getSelectedIndex()];
            }
            return "";
        }
    }

    /**
     * Returns the parent when it is one of the three list-source screens, and null otherwise.
     */
    public final BasePage getDataScreen() {
        if (this.parent != null && (this.parent instanceof StockPickMenuA)) {
            return (StockPickMenuA)this.parent;
        }
        if (this.parent != null && (this.parent instanceof SpecialStockScreen)) {
            return (SpecialStockScreen)this.parent;
        }
        if (this.parent != null && (this.parent instanceof StockPickMenuB)) {
            return (StockPickMenuB)this.parent;
        }
        return null;
    }

    public boolean handleEvent(final HttpEvent e, final int n) {
        return false;
    }

    /**
     * Drags are ignored while the keyboard overlay is shown.
     */
    protected final void pointerHit(final int n, final int n2) {
        if (this.overlay.confirmed) {
            return;
        }
        this.onTouchMove(n, n2);
    }

    /**
     * Handles a pointer release. Checks run in order: overlay, a tap on the status bar (treated as
     * the '*' key), the menu row, and the subclass's onTouchUp. If none consumes the tap, a tap on
     * the title bar's first child opens the keypad screen.
     */
    protected void onPointerClick(final int n, final int n2) {
        if (this.overlay.confirmed) {
            this.overlay.onPress(n, n2);
            MainCanvas.instance.repaint();
            return;
        }
        if (n2 > BasePage.screenHeight - BasePage.barHeight && n2 < BasePage.screenHeight) {
            MainCanvas.instance.refresher.handleKeyAction(42);
            return;
        }
        if (this.menu != null && this.menu.handleRelease(n, n2)) {
            // The focused menu item's value is used as the command id that onMenuItem switches on
            // (1280 to 1288 from initMenu).
            this.selectedIndex = this.menu.findFocusedSize();
            this.onMenuItem(this.selectedIndex);
            this.onBeforeSwitch();
            return;
        }
        if (this.onTouchUp(n, n2)) {
            return;
        }
        final int n3 = n2;
        final int n4 = n;
        final BasePage p3 = this;
        // Opens the keypad only when the title bar is showing, has children and has search
        // enabled, and ChartUtils.ready is set.
        if (p3.listView.showing && p3.listView.children.size() > 0 && p3.listView.searchEnabled) {
            final Component component = (Component)p3.listView.children.elementAt(0);
            if (ChartUtils.ready && component.containsPoint(n4, n3)) {
                MainCanvas.instance.setScreen(new KeypadScreen(p3));
            }
        }
    }

    /**
     * Routes a key to the menu row while it is active. codeMinus5 fires the focused item,
     * codeMinus2 resets the selection, and codeMinus1 calls onCancel. It repaints the list in
     * every case and returns whether the key was used.
     */
    protected final boolean handleCommand(final int n) {
        boolean b = false;
        if (this.menu.handleKey(n)) {
            if (n == ChartUtils.codeMinus5) {
                this.selectedIndex = this.menu.findFocusedSize();
                this.onMenuItem(this.selectedIndex);
            }
            b = true;
        } else if (n == ChartUtils.codeMinus2) {
            this.resetMenuSelection();
            b = true;
        } else if (n == ChartUtils.codeMinus1) {
            this.onCancel();
            b = true;
        }
        MainCanvas.instance.repaintList();
        return b;
    }

    protected void onBeforeSwitch() {
    }

    protected void onCancel() {
    }

    /**
     * Runs the pre-switch hook, then sets the menu row's status to 1. This is the same step onKey
     * takes for '#'.
     */
    protected void resetMenuSelection() {
        this.onBeforeSwitch();
        this.menu.setStatus((short)1);
    }

    /**
     * Builds nine items with ids 1280 to 1288. Only the first six are added to the row, each
     * screenWidth / 6 wide (40 px on a 240 screen). The row is placed at y = screenHeight, in the
     * band paint checks as b3.
     */
    protected void initMenu() {
        final String[] array = { "菜单", "自选", "市场", "交易", "资讯", "退出", "取消", "返回", "确定" };
        final int barHeight = BasePage.barHeight;
        final int n = BasePage.screenWidth / 6;
        final Image buttonImage = ImageUtil.createButtonImage(n, barHeight, 3);
        final Image buttonImage2 = ImageUtil.createButtonImage(n, barHeight, 1);
        final MenuItem[] array2 = new MenuItem[9];
        this.menu = new ListContainer(null);
        int left = 0;
        this.menu.setBounds(0, BasePage.screenHeight, BasePage.screenWidth, barHeight);
        for (int i = 0; i < 9; ++i) {
            array2[i] = new MenuItem(null, array[i], 1280 + i, 13, 0);
            array2[i].normalImage = buttonImage;
            array2[i].hoverImage = buttonImage2;
            array2[i].pressedImage = buttonImage;
            if (i < 6) {
                array2[i].setBounds(left, BasePage.screenHeight, n, barHeight);
                this.menu.addChild(array2[i]);
                left += n;
            }
        }
        this.menuKey = array2[0];
        this.exitKey = array2[5];
        this.backKey = array2[7];
        this.okKey = array2[8];
        this.cancelKey = array2[6];
        // Cancel and back reuse the exit slot's bounds, and OK reuses the menu slot's. setMenuItem
        // can then swap them into the row in place.
        this.cancelKey.setBounds(this.exitKey.bounds.left, this.exitKey.bounds.top, this.exitKey.bounds.width(), this.exitKey.bounds.height());
        this.backKey.setBounds(this.exitKey.bounds.left, this.exitKey.bounds.top, this.exitKey.bounds.width(), this.exitKey.bounds.height());
        this.okKey.setBounds(this.menuKey.bounds.left, this.menuKey.bounds.top, this.menuKey.bounds.width(), this.menuKey.bounds.height());
    }

    /**
     * Replaces the row child at index. It does nothing when there is no menu or the menu is empty,
     * and index must lie within the current children.
     */
    protected final void setMenuItem(final int index, final MenuItem component) {
        if (this.menu != null && this.menu.children.size() > 0) {
            this.menu.children.removeElementAt(index);
            this.menu.children.insertElementAt(component, index);
        }
    }

    protected void paintContent(final Graphics graphics) {
    }

    protected void paintKeyBar(final Graphics graphics) {
        if (!BasePage.keyBar.hidden) {
            BasePage.keyBar.paint(graphics);
        }
    }

    /**
     * Default key action. codeMinus6 opens the popup only when a contract is loaded (contractId >
     * 0). codeMinus7 or '#' opens the name dialog.
     */
    protected void handleKeyAction(final int n) {
        if (n == ChartUtils.codeMinus6) {
            if (this.dataSet.contractId > 0) {
                this.menuNode.setExpanded(true);
                MainCanvas.instance.repaintList();
                return;
            }
        }
        else if (n == ChartUtils.codeMinus7 || n == 35) {
            MainCanvas.instance.openNameDialog();
            MainCanvas.instance.repaintList();
        }
    }

    /**
     * Dispatches a typed code. "000000" resets the shared settings. "345678" shows a message
     * screen built from the active server address, version and session. Short numeric codes open
     * fixed screens or navigation targets. Any other input becomes a stock search.
     */
    protected void handleCode(final String s) {
        if (s.equals("000000")) {
            MainCanvas.instance.repaintList();
            ChartUtils.resetDefaults();
            ChartUtils.refreshing = true;
            ChartUtils.selectMode = true;
            return;
        }
        if (s.equals("345678")) {
            String s2;
            // ChartUtils.index 0 selects the primary server address, and any other value selects
            // the backup.
            if (ChartUtils.index == 0) {
                s2 = ChartUtils.serverAddress;
            } else {
                s2 = ChartUtils.serverAddressBackup;
            }
            if (ChartUtils.emptyText != null && ChartUtils.emptyText.length() > 0) {
                sendRequest(new StringBuffer().append(s2).append("\nVersion=").append(ChartUtils.version).append("\n").append("J2ME_BEAUTY").append("\n").append(ChartUtils.emptyText).append("\nsession=").append(ChartUtils.magicNumber).toString(), this, 100);
                return;
            }
            sendRequest(new StringBuffer().append(s2).append("\nVersion=").append(ChartUtils.version).append("\n").append("J2ME_BEAUTY").append("\nsession=").append(ChartUtils.magicNumber).toString(), this, 100);
            return;
        }
        else if (ChartUtils.isNumeric(s)) {
            if (s.equals("0")) {
                MainCanvas.instance.model.loadPage(1);
                MainCanvas.instance.setScreen(null);
                return;
            }
            // "03" and "04" open a trend chart on a fixed page id, with the current parent as its
            // return screen.
            if (s.equals("03")) {
                final TrendChart setPage;
                final TrendChart trendChart = setPage = new TrendChart(this.parent, false);
                setPage.setPage(1);
                MainCanvas.instance.setScreen(trendChart);
                return;
            }
            if (s.equals("04")) {
                final TrendChart setPage2;
                final TrendChart trendChart2 = setPage2 = new TrendChart(this.parent, false);
                setPage2.setPage(1399001);
                MainCanvas.instance.setScreen(trendChart2);
                return;
            }
            if (s.equals("06")) {
                MainCanvas.instance.model.navigate(101);
                return;
            }
            // Codes not starting with '0' are parsed as numbers. Codes 60 to 69 map to 10401 to
            // 10410 (63 gives 63 - 60 + 10401 = 10404), and 619 maps to 14619. Other numbers fall
            // through to the search below.
            if (s.charAt(0) != '0') {
                final int intValue;
                if ((intValue = Integer.valueOf(s).intValue()) == 610) {
                    MainCanvas.instance.model.navigate(10411);
                    return;
                }
                if (intValue == 999) {
                    final StockListScreen stockListScreen = new StockListScreen(this.parent, (short)22, "", (short)0, 1, 1);
                    MainCanvas.instance.setScreen(stockListScreen);
                    return;
                }
                if (intValue == 30) {
                    MainCanvas.instance.model.navigate(10412);
                    return;
                }
                if ((intValue >= 60 && intValue <= 69) || intValue == 619) {
                    int n = intValue - 60 + 10401;
                    if (intValue == 30) {
                        n = 10412;
                    }
                    if (intValue == 619) {
                        n = 14619;
                    }
                    MainCanvas.instance.model.navigate(n);
                    return;
                }
            }
        }
        // A code of "HK" followed by a digit puts the text after the first 'K' into the key bar,
        // trimmed ("HK123" gives "123"), and switches the bar to style 2.
        if (s != null && s.length() > 2 && s.indexOf("HK") == 0 && s.charAt(2) >= '0' && s.charAt(2) <= '9') {
            final String substring = s.substring(s.indexOf("K") + 1);
            BasePage.keyBar.setText(substring.trim());
            BasePage.keyBar.setStyle((byte)2);
        }
        StockMatchPage stockMatchPage = null;
        // Walks up the parent chain. An existing search page is reused after its flags are
        // cleared. Otherwise a new search page gets the nearest StockListScreen as its parent.
        // With neither found, it has no parent.
        for (BasePage basePage = this; basePage != null; basePage = basePage.parent) {
            if (basePage instanceof StockMatchPage) {
                stockMatchPage = (StockMatchPage)basePage;
                stockMatchPage.pendingLogin = false;
                stockMatchPage.initialized = false;
                break;
            }
            if (basePage instanceof StockListScreen) {
                stockMatchPage = new StockMatchPage(basePage);
                break;
            }
        }
        if (stockMatchPage == null) {
            stockMatchPage = new StockMatchPage(null);
        }
        stockMatchPage.stateCode2 = ProxyView.getStyle();
        // The style is changed before the text is read back. The payload then takes the first
        // getAltValue() bytes of the text in the default encoding, so that count must not exceed
        // the text's byte length.
        BasePage.keyBar.setStyle((byte)(-1));
        stockMatchPage.payload = new byte[BasePage.keyBar.getAltValue()];
        System.arraycopy(BasePage.keyBar.getText().getBytes(), 0, stockMatchPage.payload, 0, BasePage.keyBar.getAltValue());
        MainCanvas.instance.setScreen(stockMatchPage);
    }

    /**
     * Opens the detail screen for a quote. A search page passes its own parent so that going back
     * skips the search.
     */
    protected final void openDetail(final QuoteSnapshot quoteSnapshot) {
        final int contractId = quoteSnapshot.contractId;
        BasePage parent;
        if (this instanceof StockMatchPage) {
            parent = this.parent;
        }
        else {
            parent = this;
        }
        BasePage page;
        // When offset is 0, a trend chart opens. Its flag is true only when the feature flag is on
        // and the contract is neither an equity nor an option type. Otherwise a ChartScreen opens:
        // in view mode 1 for equities and options, or for other contracts a trade-order view with
        // reset indicators when the flag is on, else view mode 1.
        if (ChartUtils.offset == 0) {
            final boolean b = ChartUtils.isFlagEnabled() && !QuoteSnapshot.isEquityType(contractId) && !QuoteSnapshot.isOptionType(contractId);
            final BasePage basePage = parent;
            if (this instanceof StockListScreen) {
                page = new TrendChart(basePage, b);
            }
            else {
                page = new TrendChart(basePage, b);
            }
        }
        else if (QuoteSnapshot.isEquityType(contractId) || QuoteSnapshot.isOptionType(contractId)) {
            page = new ChartScreen(parent, (byte)2, 0);
            ((ChartScreen)page).viewMode = 1;
        }
        else {
            page = new ChartScreen(parent, (byte)2, 0);
            if (ChartUtils.isFlagEnabled()) {
                ((ChartScreen)page).openTradeOrder((byte)9);
                ((ChartScreen)page).resetIndicatorData();
            }
            else {
                ((ChartScreen)page).viewMode = 1;
            }
        }
        // Loads the quote before the page is shown, so it has data on its first paint.
        page.restorePage(quoteSnapshot);
        MainCanvas.instance.setScreen(page);
    }

    public int getKind() {
        return 0;
    }

    public short getState() {
        return 0;
    }

    protected short getSubType() {
        return 0;
    }

    /**
     * Default stream hooks for NetworkThread requests. Reading reports success and consumes
     * nothing, and writing sends nothing.
     */
    public boolean readFrom(final DataInputStream dataInputStream, final NetworkThread requestThread) {
        return true;
    }

    public void writeTo(final DataOutputStream dataOutputStream) {
    }

    /**
     * Switches the page to another contract. It clears the snapshot's data before the subclass
     * hook runs.
     */
    public void setPage(final int contractId) {
        this.dataSet.contractId = contractId;
        this.dataSet.reset();
        this.onDataReady();
    }

    /**
     * Adopts the given snapshot object itself. It replaces its first 20 daily volumes with fresh
     * zero values, so both arrays need at least 20 entries.
     */
    protected void restorePage(final QuoteSnapshot dataSet) {
        this.dataSet = dataSet;
        for (int i = 0; i < 20; ++i) {
            this.dataSet.recentValues[i] = dataSet.recentValues[i];
            (this.dataSet.dailyVolumes[i] = new BitValue()).setValue(0L);
        }
        this.onDataReady();
    }

    protected void onDataReady() {
    }

    protected int getDefaultIndex() {
        return -1;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Splits text into display lines in vector, clearing it first. Width is screenWidth minus the
     * scrollbar and 2 px, or fixedWidth when set. Character width is estimated as a third of a
     * three-character string's width. For example, 226 px and 12 px per character give a check
     * once a run reaches 18 characters. From then on, every character triggers a measurement, and
     * on overflow the line is cut before the current character.
     */
    public final void wrapText(final String str, final Vector vector) {
        vector.removeAllElements();
        int n = BasePage.screenWidth - ScrollBar.thumbWidth - 2;
        if (this.fixedWidth > 0) {
            n = this.fixedWidth;
        }
        final int n2 = ChartUtils.font.stringWidth("操盘手") / 3;
        final char[] charArray = str.toCharArray();
        final int length = charArray.length;
        int n3 = -1;
        for (int i = 0; i < length; ++i) {
            if (charArray[i] != '\r' && charArray[i] != '\n') {
                if (n3 < 0) {
                    n3 = i;
                }
                // The last character always flushes the remainder. If the whole remainder is too
                // wide, it is split once before the final character.
                if (i - n3 >= n / n2 || i == length - 1) {
                    if (i == length - 1) {
                        if (ChartUtils.font.stringWidth(new String(charArray, n3, i - n3 + 1)) > n) {
                            vector.addElement(new String(charArray, n3, i - n3));
                            n3 = i;
                        }
                        vector.addElement(new String(charArray, n3, i - n3 + 1));
                    }
                    else if (ChartUtils.font.stringWidth(new String(charArray, n3, i - n3 + 1)) > n) {
                        vector.addElement(new String(charArray, n3, i - n3));
                        n3 = i;
                    }
                }
            }
            else if (n3 >= 0 && i > n3) {
                vector.addElement(new String(charArray, n3, i - n3));
                n3 = -1;
            }
        }
    }

    /**
     * Restarts loading. A busy page, or a page whose state is non-zero and is not retrying, gets a
     * new NetworkThread bound to it. A StockListScreen under one of the three list-source parents
     * instead gets an HttpTask. Any other page starts nothing.
     */
    protected final void startLoading() {
        this.stopLoading();
        if (this.busy || (this.getState() != 0 && !this.retry)) {
            this.waiting = false;
            this.busy = false;
            this.reader = new NetworkThread();
            this.reader.page = this;
            this.reader.start();
            return;
        }
        if (this instanceof StockListScreen && (this.parent instanceof SpecialStockScreen || this.parent instanceof StockPickMenuB || this.parent instanceof StockPickMenuA)) {
            if (this.retry) {
                this.retry = false;
            }
            if (this.busy) {
                this.busy = false;
            }
            this.waiting = false;
            (this.worker = new HttpTask()).owner = this;
            this.worker.start();
        }
    }

    /**
     * Stops the progress animation and marks the page waiting. It also unlinks a running reader by
     * clearing its page field and dropping the reference. The thread is not interrupted here.
     */
    protected final void stopLoading() {
        this.stopRefresh();
        this.waiting = true;
        if (this.reader != null && this.reader.isAlive()) {
            this.reader.page = null;
            this.reader = null;
        }
    }

    /**
     * Any previous refresh thread is stopped first, so at most one is linked to the page.
     */
    public final void startRefresh() {
        this.stopRefresh();
        (this.refresher = new RefreshThread3(this)).start();
    }

    /**
     * Signals the refresher through its stopped flag and drops it. It resets frameTick and
     * repaints the bottom strip so the progress bars disappear.
     */
    public final void stopRefresh() {
        if (this.refresher != null && this.refresher.isAlive()) {
            this.refresher.stopped = true;
            this.refresher = null;
        }
        BasePage.frameTick = 0;
        MainCanvas.instance.repaint(0, BasePage.screenHeight - 4, BasePage.screenWidth, BasePage.screenHeight);
    }

    /**
     * Called per animation step. It repaints only the bottom strip, then advances the frame
     * counter that paint reads.
     */
    protected static void repaintTick() {
        MainCanvas.instance.repaint(0, BasePage.screenHeight - 4, BasePage.screenWidth, BasePage.screenHeight);
        ++BasePage.frameTick;
    }

    /**
     * Parses the login reply: a status short, then a message. A non-zero status replaces the
     * message with a fixed text and opens an AccountScreen in mode 2 (negative) or mode 1
     * (positive). Status 0 continues with session, server addresses, server time, three ints and a
     * text field. Any exception is swallowed, and fields already read keep their new values.
     */
    protected void parseLoginResponse(final DataInputStream dataInputStream, final NetworkThread requestThread) {
        try {
            this.connecting = false;
            TickerScreen.lastVersion = 0;
            final short short1 = dataInputStream.readShort();
            String readString = ChartUtils.readString(dataInputStream);
            if (short1 != 0) {
                readString = "对不起,手机号码或密码有误。如果您未注册,请按“注册”按钮注册，为您注册成为免费用户(不收取服务费,只收取基本通信费,由移动或联通收取),如果您已经注册,请选择“登录”按钮进行登录。";
            }
            if (short1 < 0) {
                this.waiting = true;
                MainCanvas.instance.setScreen(new AccountScreen(null, 2, readString));
                return;
            }
            if (short1 > 0) {
                this.waiting = true;
                MainCanvas.instance.setScreen(new AccountScreen(null, 1, readString));
                return;
            }
            if (short1 != 0) {
                return;
            }
            final short short2 = dataInputStream.readShort();
            final String readString2 = ChartUtils.readString(dataInputStream);
            ChartUtils.magicNumber = dataInputStream.readInt();
            ChartUtils.serverAddress = ChartUtils.readString(dataInputStream);
            ChartUtils.serverAddressBackup = ChartUtils.readString(dataInputStream);
            BasePage.serverTime = dataInputStream.readInt();
            final int int1 = dataInputStream.readInt();
            final int int2 = dataInputStream.readInt();
            final int int3 = dataInputStream.readInt();
            ChartUtils.emptyText = ChartUtils.readString(dataInputStream);
            ChartUtils.enabled = true;
            // When noticeText differs from hostText, sync counters and recent history are cleared
            // and the self-select list is marked unsynced. Otherwise it is marked synced.
            if (ChartUtils.noticeText.compareTo(ChartUtils.hostText) != 0) {
                ChartUtils.counterC = 0;
                ChartUtils.paused = false;
                SelfSelectSyncPage.synced = false;
                ChartUtils.recentHistory.removeAllElements();
            }
            else {
                SelfSelectSyncPage.synced = true;
            }
            ChartUtils.sortBuffer = new int[11];
            MainCanvas.instance.startRefresh();
            BasePage.loginOk = false;
            ChartUtils.loading = true;
            StockMlet.instance.persistSetting();
            int code = 101;
            // The three ints are combined as a*10000 + b*100 + c. For example, 5, 0 and 1 give
            // 50001, which exceeds 50000 and opens screen 102 in place of the welcome message.
            if (int1 * 10000 + int2 * 100 + int3 > 50000) {
                code = 102;
                this.waiting = true;
                MainCanvas.instance.setScreen(new AccountScreen(MainCanvas.instance.model, 102, ""));
            }
            // The server message is shown only when it is non-empty and screen 102 was not opened.
            if (readString.length() > 0 && code == 101) {
                this.waiting = true;
                showMessage(MainCanvas.instance.model, code, readString, short2, readString2);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Writes the login request fields in order. The byte count must stay in step with
     * getRequestLength. Setting connecting makes paint draw the wait box and limits onKey to the
     * cancel key.
     */
    protected void writeLoginRequest(final DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeShort(2);
            dataOutputStream.writeInt(ChartUtils.magicNumber);
            ChartUtils.writeString(dataOutputStream, ChartUtils.emptyText);
            ChartUtils.writeString(dataOutputStream, Codec.encode(ChartUtils.hostText, new StringBuffer().append("").append(ChartUtils.magicNumber).toString()));
            ChartUtils.writeString(dataOutputStream, ChartUtils.statusText);
            dataOutputStream.writeInt(ChartUtils.version);
            ChartUtils.writeString(dataOutputStream, "J2ME_BEAUTY");
            dataOutputStream.writeInt(1);
            dataOutputStream.writeInt(5);
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(0);
            this.connecting = true;
            MainCanvas.instance.repaintList();
        }
        catch (Exception ex) {}
    }

    /**
     * Fixed part is 26 bytes: the leading short (2), the session and version ints (8) and four
     * trailing ints (16). Each string's UTF length is added to it.
     */
    protected static int getRequestLength() {
        return 26 + ChartUtils.utfLength(ChartUtils.emptyText) + ChartUtils.utfLength(Codec.encode(ChartUtils.hostText, new StringBuffer().append("").append(ChartUtils.magicNumber).toString())) + ChartUtils.utfLength(ChartUtils.statusText) + ChartUtils.utfLength("J2ME_BEAUTY");
    }

    public int getMode() {
        return ChartUtils.minLimit;
    }

    /**
     * Shows an AccountScreen with the text and mode n over page. No request is made here.
     */
    public static void sendRequest(final String s, final BasePage page, final int n) {
        MainCanvas.instance.setScreen(new AccountScreen(page, n, s));
    }

    /**
     * Stops the scrollbar's auto-repeat and the loading threads, and marks the page waiting.
     */
    protected void onRetry() {
        this.sidePanel.stopRepeat();
        this.waiting = true;
        this.stopLoading();
    }

    /**
     * Shows the scrollbar when n rows exceed pageSize (for example 25 rows with pageSize 10) and
     * narrows the content clip. Otherwise it hides the scrollbar and restores the full width.
     */
    public void updateSideMenu(final int range, final int n) {
        if (n > BasePage.pageSize) {
            this.sideOpen = true;
            this.clipRect.right = this.sidePanel.bounds.left - 1;
            this.sidePanel.setRange(range, n, BasePage.pageSize);
        } else {
            this.sideOpen = false;
            this.clipRect.right = BasePage.screenWidth;
        }
    }

    /**
     * Same as updateSideMenu, but with the visible row count n2 given by the caller.
     */
    public final void updateSideMenuWidth(final int range, final int n, final int n2) {
        if (n > n2) {
            this.sideOpen = true;
            this.clipRect.right = this.sidePanel.bounds.left - 1;
            this.sidePanel.setRange(range, n, n2);
        } else {
            this.sideOpen = false;
            this.clipRect.right = BasePage.screenWidth;
        }
    }

    protected void onSelect(final int n) {
    }

    /**
     * While the popup is expanded, it takes every press, and the press is consumed even if the
     * popup ignores it. Otherwise, presses inside the visible scrollbar start a scroll.
     */
    protected boolean onTouchDown(final int n, final int n2) {
        if (this.menuNode.isExpanded()) {
            if (this.menuNode.handlePointerRelease(n, n2)) {
                MainCanvas.instance.repaintList();
            }
            return true;
        }
        if (this.sideOpen && this.sidePanel.bounds.contains(n, n2)) {
            this.sidePanel.onPress(n, n2);
            return true;
        }
        return false;
    }

    /**
     * Once the scrollbar is pressed, drags keep scrolling even outside its bounds.
     */
    protected boolean onTouchMove(final int n, final int n2) {
        if (this.sideOpen && (this.sidePanel.isPressed() || this.sidePanel.bounds.contains(n, n2))) {
            this.sidePanel.onDrag(n, n2);
            return true;
        }
        return false;
    }

    /**
     * Ends a popup or scrollbar interaction. Returning true stops onPointerClick from reaching the
     * title bar check.
     */
    protected boolean onTouchUp(final int n, final int n2) {
        if (this.menuNode.isExpanded()) {
            if (this.menuNode.handlePointerPress(n, n2)) {
                MainCanvas.instance.repaintList();
            }
            return true;
        }
        if (this.sideOpen && (this.sidePanel.isPressed() || this.sidePanel.bounds.contains(n, n2))) {
            this.sidePanel.onRelease();
            return true;
        }
        return false;
    }

    /**
     * Soft-key handling for pages without a menu row. codeMinus2 and codeMinus1 call the left and
     * right hooks. codeMinus5 opens the keypad when ready and otherwise reveals the key bar.
     * codeMinus4 is consumed with no action.
     */
    protected final boolean handleMenuCommand(final int n) {
        boolean b = false;
        if (n == ChartUtils.codeMinus2) {
            this.onLeftKey();
            b = true;
        } else if (n == ChartUtils.codeMinus1) {
            this.onRightKey();
            b = true;
        } else if (n == ChartUtils.codeMinus5) {
            if (ChartUtils.ready) {
                MainCanvas.instance.setScreen(new KeypadScreen(this));
            } else {
                BasePage.keyBar.hidden = false;
            }
            b = true;
        } else if (n == ChartUtils.codeMinus4) {
            b = true;
        }
        if (b) {
            MainCanvas.instance.repaintList();
        }
        return b;
    }

    protected void onLeftKey() {
    }

    protected void onRightKey() {
    }

    protected void onTick() {
    }

    /**
     * Resets the previously selected row item's visual state before dispatching command ids 1280
     * to 1288. Menu and OK send codeMinus6. Exit, cancel and back send codeMinus7 through onKey.
     */
    protected void onMenuItem(final int n) {
        final int selectedTab = this.menu.selectedTab;
        final Component component = (Component)this.menu.children.elementAt(selectedTab);
        component.type = 0;
        component.status = 0;
        this.menu.selectedTab = 0;
        switch (n) {
            case 1280: {
                this.onKey(ChartUtils.codeMinus6);
                return;
            }
            case 1281: {
                StockListScreen stockListScreen2 = null;
                // The self-select list opens directly when synced. When it is not synced and the
                // user has a host text with counterC at 0, a sync page opens first. Otherwise the
                // list opens anyway.
                if (SelfSelectSyncPage.synced) {
                    stockListScreen2 = new StockListScreen(null, (short)12, "", (short)0, 1, 0);
                } else if (ChartUtils.counterC == 0 && ChartUtils.hostText != null && ChartUtils.hostText.length() > 0) {
                    final SelfSelectSyncPage syncPage = new SelfSelectSyncPage();
                    MainCanvas.instance.setScreen(syncPage);
                    return;
                }
                if (stockListScreen2 == null) {
                    stockListScreen2 = new StockListScreen(null, (short)12, "", (short)0, 1, 0);
                }
                stockListScreen2.onDataReady();
                MainCanvas.instance.setScreen(stockListScreen2);
                return;
            }
            case 1282: {
                final StockListScreen stockListScreen = new StockListScreen(null, (short)11, "", (short)0, 1, 1);
                stockListScreen.onDataReady();
                MainCanvas.instance.setScreen(stockListScreen);
                return;
            }
            case 1283: {
                this.checkLogin();
                return;
            }
            case 1284: {
                MainCanvas.instance.setScreen(MainCanvas.instance.model);
                MainCanvas.instance.model.navigate(106);
                return;
            }
            case 1285: {
                this.onKey(ChartUtils.codeMinus7);
                return;
            }
            case 1286: {
                this.onKey(ChartUtils.codeMinus7);
                return;
            }
            case 1287: {
                this.onKey(ChartUtils.codeMinus7);
                return;
            }
            case 1288: {
                this.onKey(ChartUtils.codeMinus6);
                break;
            }
            default: {
                break;
            }
        }
    }

    public boolean handleKey(final int n) {
        return false;
    }

    public void refresh() {
    }

    /**
     * Fills a gradient box in one of nine colour schemes chosen by n (0 to 8). Any other n leaves
     * all four colours at 0, which is black. The last three arguments pass straight to
     * fillGradient.
     */
    protected static void drawButton(final Graphics g, final int x1, final int y1, final int w, final int h, final int n, final int arcWidth, final int arcHeight, final int startAngle) {
        final Rect bounds = new Rect(x1, y1, x1 + w, y1 + h);
        int rgb = 0;
        int rgb2 = 0;
        int rgb3 = 0;
        int rgb4 = 0;
        switch (n) {
            case 0: {
                rgb = ChartUtils.packRgb(232, 26, 33);
                rgb2 = ChartUtils.packRgb(128, 24, 6);
                rgb3 = ChartUtils.packRgb(122, 9, 10);
                rgb4 = ChartUtils.packRgb(96, 7, 3);
                break;
            }
            case 1: {
                rgb = ChartUtils.packRgb(96, 114, 152);
                rgb2 = ChartUtils.packRgb(23, 59, 117);
                rgb3 = ChartUtils.packRgb(39, 78, 141);
                rgb4 = ChartUtils.packRgb(31, 63, 123);
                break;
            }
            case 2: {
                rgb = ChartUtils.packRgb(129, 129, 129);
                rgb2 = ChartUtils.packRgb(82, 82, 82);
                rgb3 = ChartUtils.packRgb(75, 75, 75);
                rgb4 = ChartUtils.packRgb(39, 39, 39);
                break;
            }
            case 3: {
                rgb = ChartUtils.packRgb(255, 255, 255);
                rgb2 = ChartUtils.packRgb(224, 224, 224);
                rgb3 = ChartUtils.packRgb(221, 221, 221);
                rgb4 = ChartUtils.packRgb(208, 208, 208);
                break;
            }
            case 4: {
                rgb = ChartUtils.packRgb(254, 201, 96);
                rgb2 = ChartUtils.packRgb(252, 178, 50);
                rgb3 = ChartUtils.packRgb(246, 133, 0);
                rgb4 = ChartUtils.packRgb(241, 114, 0);
                break;
            }
            case 5: {
                rgb = (rgb2 = (rgb3 = (rgb4 = 0)));
                break;
            }
            case 6: {
                rgb = 6843499;
                rgb2 = 2171167;
                rgb3 = 2171167;
                rgb4 = 6843499;
                break;
            }
            case 7: {
                rgb = 8356752;
                rgb2 = 7238528;
                rgb3 = 7238528;
                rgb4 = 7238528;
                break;
            }
            case 8: {
                rgb = ChartUtils.packRgb(241, 114, 0);
                rgb2 = ChartUtils.packRgb(246, 133, 0);
                rgb3 = ChartUtils.packRgb(246, 133, 0);
                rgb4 = ChartUtils.packRgb(241, 114, 0);
                break;
            }
        }
        ChartUtils.fillGradient(g, bounds, rgb, rgb2, rgb3, rgb4, arcWidth, arcHeight, startAngle);
    }

    /**
     * Clears the login and waiting flags. It restarts loading on the canvas's current screen,
     * which need not be this page.
     */
    protected final void resetScreen() {
        this.pendingLogin = false;
        this.waiting = false;
        MainCanvas.instance.currentScreen.startLoading();
    }

    /**
     * Shows the keyboard overlay bound to the selected view. While confirmed is true, paint draws
     * the overlay and pointer input goes to it.
     */
    public void onSelected(final ProxyView view) {
        this.overlay.confirmed = true;
        this.overlay.attach(view);
        MainCanvas.instance.repaint();
    }

    public void onValueChanged(final ProxyView view, final String s) {
    }

    /**
     * Builds the common request parameters. conn_type holds the connection level, and std_param is
     * a pipe-separated string with the host text, fixed "xxx" device fields and version 5.0.0.
     */
    protected static Hashtable buildParams() {
        final Hashtable hashtable = new Hashtable();
        hashtable.put("conn_type", new StringBuffer().append("").append(ChartUtils.level).toString());
        hashtable.put("std_param", new StringBuffer().append("mdn=").append(ChartUtils.hostText).append("|imsi=xxx|imei=").append("xxx").append("|ver=").append(5).append(".").append(0).append(".").append(0).append("|phonetype=java|").toString());
        return hashtable;
    }

    /**
     * Starts trading when logged in (enabled and non-empty hostText). If not paused, it goes
     * through a notice page, and otherwise straight to the trade entry. Without login, it shows a
     * register/login prompt and marks the page as pending login. It returns false only when no
     * application instance exists.
     */
    protected final boolean checkLogin() {
        boolean b = false;
        if (ChartUtils.enabled && ChartUtils.hostText != null && ChartUtils.hostText.length() > 0) {
            if (StockMlet.getInstance() == null) {
                return b;
            }
            final Hashtable buildParams = buildParams();
            buildParams.put("trade_in_type", "0");
            if (!ChartUtils.paused) {
                final NoticePage noticePage = new NoticePage(this, buildParams);
                noticePage.startLoading();
            }
            else {
                StockMlet.getInstance().startTrade(buildParams);
            }
        }
        else {
            this.waiting = true;
            this.pendingLogin = true;
            final PromptScreen promptScreen = new PromptScreen(this);
            promptScreen.show("“在线交易”功能和“自选股”云存储功能   ，需注册登录后才可使用。另外注册后还可免费使用1个月特色功能（不收取服务费，只收取基本通信费，由移动或联通收取）。 ", "注册", "登录", 6);
            promptScreen.title = "软件登录";
            MainCanvas.instance.setScreen(promptScreen);
        }
        b = true;
        return b;
    }

    static {
        BasePage.imageFolder = "eadimg";
        BasePage.pageIndex = 0;
    }
}
