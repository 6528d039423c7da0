/*
 * Shows a tabbed information screen for one quoted contract, with a row of topic tabs above a
 * scrolling text list. The constructor sorts the contract into one of four kinds. buildMenu then
 * picks that kind's label and code table and rebuilds the ItemGrid tabs and the LoadingList under
 * them. Choosing a tab stores its code in menuCode and calls startLoading. writeTo sends menuCode,
 * subtype and contract id, and readFrom parses the reply only when those three come back
 * unchanged. handleNavKey moves focus between state 2 (tabs), state 3 (list) and the bars above
 * and below.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class InfoMenuScreen
  extends StockDetailMenu
{
  private String[] labels;
  private short[] codes;
  private short menuCode;
  private ItemGrid tabs;
  private LoadingList detailView;
  /**
   * 0 is the default, 1 an index type, 2 a special code and 3 a bond type; buildMenu uses it to
   * choose the tab table.
   */
  private int kind = 0;
  /**
   * Not reassigned in this class; it is written into each request and must match the byte echoed
   * in the reply.
   */
  private byte subtype = -1;
  /**
   * Cleared when a request is written and set when a reply has its high flag bit on.
   */
  private boolean isRequesting;

  public InfoMenuScreen(BasePage parent, QuoteSnapshot snapshot)
  {
    super(parent);
    this.labels = null;
    this.codes = null;
    this.dataSet = snapshot;

    this.kind = 0;
    // The checks run in this order, so a contract that passes both the special-code and the index
    // test gets kind 2.
    if (QuoteSnapshot.isSpecialCode(this.dataSet.contractId))
      this.kind = 2;
    else if (QuoteSnapshot.isIndexType(this.dataSet.contractId))
      this.kind = 1;
    else if (QuoteSnapshot.isBondType(this.dataSet.contractId))
      this.kind = 3;
    else {
      this.kind = 0;
    }
    // State 2 means the tab row holds focus, as handleNavKey expects when the screen opens.
    this.menuState = 2;
    this.inTradeTabs = true;

    // onTick must run first to reset the list view, the top bar and the key labels; buildMenu then
    // replaces tabs and detailView with fresh objects.
    onTick();
    buildMenu();
  }

  protected final void onTick() {
    this.listView.showing = true;
    this.listView.title = "";
    buildTabs();
    initMenu();
    setMenuItem(0, this.menuKey);
    setMenuItem(5, this.backKey);
    this.topBar.select(3);
    this.topBar.setStatus((short)0);
  }

  protected final void restorePage(QuoteSnapshot snapshot)
  {
    super.restorePage(snapshot);
    onTick();
    buildMenu();
  }

  public final void setPage(int page) {
    super.setPage(page);
    onTick();
    buildMenu();
  }

  /**
   * Resets menuCode to the first code of the chosen table, so every rebuild opens on the first
   * tab. A spot contract of kind 0 gets one tab instead of ten. The tab and list objects are
   * rebuilt from this.codes and this.labels.
   */
  private void buildMenu() {
    String[] menuLabels;
    short[] menuCodes;
    if (this.kind == 0) {
      if (QuoteSnapshot.isSpotType(this.dataSet.contractId)) {
        this.menuCode = 610;
        menuLabels = new String[] { "信息雷达" };
        menuCodes = new short[] { 610 };
        this.labels = menuLabels;
        this.codes = menuCodes;
      } else {
        this.menuCode = 601;
        menuLabels = new String[] { "公司概况", "财务指标", "主营构成", "主要股东", "股东人数", "股本结构", "分红扩股", "投资评级", "公告提示", "信息雷达" };
        menuCodes = new short[] { 601, 602, 603, 604, 605, 606, 607, 608, 609, 610 };
        this.labels = menuLabels;
        this.codes = menuCodes;
      }
    }
    else if (this.kind == 1) {
      this.menuCode = 611;
      menuLabels = new String[] { "基金概况", "基金大事", "基金净值", "申购赎回", "资产配置", "行业组合", "股票组合", "份额结构", "基金财务", "基金分红" };
      menuCodes = new short[] { 611, 612, 613, 614, 615, 616, 617, 618, 619, 620 };
      this.labels = menuLabels;
      this.codes = menuCodes;
    } else if (this.kind == 2) {
      this.menuCode = 621;
      menuLabels = new String[] { "权证概况", "操盘精要", "行权提示", "持有人", "权证公告" };
      menuCodes = new short[] { 621, 622, 623, 624, 625 };
      this.labels = menuLabels;
      this.codes = menuCodes;
    } else if (this.kind == 3) {
      this.menuCode = 626;
      menuLabels = new String[] { "债券概况", "债券大事", "付息情况", "债券财务", "动态评论", "债券回购" };
      menuCodes = new short[] { 626, 627, 628, 629, 630, 631 };
      this.labels = menuLabels;
      this.codes = menuCodes;
    }

    Vector items = new Vector();
    int i = this.codes.length;
    for (int j = 0; j < i; j++) {
      ItemHolder holder;
      (holder = new ItemHolder()).label = this.labels[j];
      items.addElement(holder);
    }

    // The grid starts two bar heights from the top, below the areas painted by the superclass.
    this.tabs = new ItemGrid(BasePage.barHeight << 1, items, false);

    // Rows left for the list are the page rows minus the rows taken by the tabs minus one. For
    // example, pageSize 12, barHeight 20 and tabs.totalHeight 60 give 12 - 3 - 1 = 8.
    this.visibleRows = (BasePage.pageSize - this.tabs.totalHeight / BasePage.barHeight - 1);
    // With the same numbers the list starts at 60 + 40 = 100, directly under the tabs.
    int listTop = this.tabs.totalHeight + (BasePage.barHeight << 1);
    this.detailView = new LoadingList(listTop, this.visibleRows, this.codes[0], this.labels);
  }

  protected final void paintContent(Graphics g)
  {
    this.prevArrow.paint(g);
    this.nextArrow.paint(g);
    this.topBar.paint(g);
    paintTitle(g);
    this.tabs.paint(g);
    this.detailView.paint(g);
  }

  /**
   * Request layout: short menuCode, byte subtype, int contract id, then a byte for half the page
   * size (pageSize 12 sends 6). A write failure is printed and not reported to the caller.
   */
  public final void writeTo(DataOutputStream out) {
    try {
      this.isRequesting = false;
      out.writeShort(this.menuCode);
      out.writeByte(this.subtype);
      out.writeInt(this.dataSet.contractId);
      out.writeByte((byte)(BasePage.pageSize / 2));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only menuCode 400 selects the alternate kind and state; every other code gives 8 and 909.
   */
  public final int getKind() {
    return (this.menuCode == 400 ? 9 : 8);
  }

  public final short getState() {
    return (short)(this.menuCode == 400 ? 2303 : 909);
  }

  /**
   * The reply opens with the same short, byte and int that writeTo sent. A reply for another tab
   * or contract is skipped without reading further, but pendingLogin is still set. If the next
   * byte has bit 0x80 set, a short and one string are skipped and the second string becomes the
   * hint. Otherwise a short count of entries follows, and each entry's remark is wrapped into the
   * list rows. The method returns true in every case, including after an exception.
   */
  public final boolean readFrom(DataInputStream in, NetworkThread thread) {
    try {
      short codeStock = in.readShort();
      byte mode = in.readByte();
      int i = in.readInt();
      if ((this.menuCode == codeStock) && (this.subtype == mode) && (this.dataSet.contractId == i)) {
        byte b;
        if (((b = in.readByte()) & 0x80) != 0) {
          this.isRequesting = true;
          in.readShort();
          ChartUtils.readString(in);
          this.hint = ChartUtils.readString(in);
          this.pendingLogin = true;

          return true;
        }
        int j;
        if ((j = in.readShort()) > 0)
          this.pendingLogin = true;
        // A count of zero gives an empty array, so the loops below only clear the list.
        OrderEntry[] entries = new OrderEntry[j];
        for (int k = 0; k < j; k++) {
          int m;
          // When the echoed contract id is positive it is used as each entry's id, and no
          // per-entry int is read.
          if (i > 0)
            m = i;
          else
            m = in.readInt();
          long l = in.readLong();
          int n = in.readInt();
          String text = ChartUtils.readString(in);
          String summary = "";
          // For menu codes other than 101 and 102 two more strings follow each entry and must be
          // consumed to keep the stream aligned; only the second is kept, as a preview.
          if ((this.menuCode != 101) && (this.menuCode != 102)) {
            ChartUtils.readString(in);
            String preview = ChartUtils.readString(in);
            summary = preview + "..."; }
          String trimmed = text.trim();
          summary.trim();
          entries[k] = new OrderEntry(this.menuCode, m, l, n, trimmed);
        }

        // Old rows are removed first so the wrapped text of the new entries replaces the previous
        // tab's content.
        this.detailView.items.removeAllElements();
        for (int k = 0; k < entries.length; k++) {
          wrapText(entries[k].remark, this.detailView.items);
        }
        // Resizes the side menu from the new row count and the visible rows.
        updateSideMenuWidth(0, this.detailView.items.size(), this.visibleRows);
      }

      this.pendingLogin = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * The superclass gets the press first; the tab grid sees it only if the superclass did not
   * handle it.
   */
  protected final boolean onTouchDown(int x, int y) {
    if (super.onTouchDown(x, y)) {
      return true;
    }
    if (this.tabs.onPointerPressed(x, y)) {
      return true;
    }
    return false;
  }

  protected final boolean onTouchUp(int x, int y) {
    if (super.onTouchUp(x, y)) {
      return true;
    }
    // A release on a tab switches the content: the tab's code becomes menuCode, focus returns to
    // the tabs and loading starts.
    if (this.tabs.onPointerReleased(x, y))
    {
      this.menuState = 2;
      this.menuCode = this.codes[this.tabs.selected];
      startLoading();
      return true;
    }
    return false;
  }

  /**
   * Moves focus from the tabs to the list (state 3) before passing the index on, then repaints.
   */
  protected final void onSelect(int index) {
    this.menuState = 3;
    this.tabs.hasFocus = false;
    this.detailView.onSelect(index);

    ((Canvas)MainCanvas.instance).repaint();
  }

  /**
   * In state 2 the tab grid handles the key first. If the tabs lost focus, codeMinus1 moves focus
   * up to the top bar (state 1) and codeMinus2 moves it down to the list (state 3); codeMinus5
   * loads the highlighted tab. In state 3 the list handles the key; once it stops scrolling,
   * codeMinus1 returns to the last tab and codeMinus2 goes to the bottom menu (state 5). Returns
   * false when neither the tabs nor the list used the key.
   */
  protected final boolean handleNavKey(int key) {
    boolean handled = false;
    if ((this.menuState == 2) && (this.tabs.handleKey(key))) {
      if ((key == ChartUtils.codeMinus1) && (!this.tabs.hasFocus)) {
        this.menuState = 1;
        this.topBar.setStatus((short)1);
      } else if ((key == ChartUtils.codeMinus2) && (!this.tabs.hasFocus)) {
        this.menuState = 3;
        this.detailView.scrolling = true;
        // Entering the list from the tabs rewinds it and the side panel to offset 0.
        if (this.sideOpen) {
          this.detailView.scrollOffset = 0;
          this.sidePanel.setPosition(0);
          ((Canvas)MainCanvas.instance).repaint();
        }
      } else if (key == ChartUtils.codeMinus5) {
        this.menuCode = this.codes[this.tabs.selected];
        startLoading();
      }
      handled = true;
    } else if ((this.menuState == 3) && (this.detailView.onNavigate(key))) {
      if ((key == ChartUtils.codeMinus1) && (!this.detailView.scrolling)) {
        this.menuState = 2;
        this.tabs.hasFocus = true;
        this.tabs.selected = (this.tabs.items.size() - 1);
      } else if ((key == ChartUtils.codeMinus2) && (!this.detailView.scrolling)) {
        this.menuState = 5;
        this.menu.setStatus((short)1);
      }
      // The side panel follows the list's scroll offset after each key the list handled.
      if (this.sideOpen) {
        this.sidePanel.setPosition(this.detailView.scrollOffset);
        ((Canvas)MainCanvas.instance).repaint();
      }
      handled = true;
    }
    return handled;
  }

  /**
   * Returns focus to the first tab.
   */
  protected final void backToIdle() {
    this.menuState = 2;
    this.tabs.hasFocus = true;
    this.tabs.selected = 0;
  }

  /**
   * Focus goes to the list. With the side panel open, it scrolls to the last page: 20 rows and 8
   * visible rows give offset 12; Math.abs keeps the value non-negative when there are fewer rows
   * than fit.
   */
  protected final void onCancel()
  {
    this.menuState = 3;
    if (this.sideOpen) {
      this.detailView.scrolling = true;
      this.detailView.scrollOffset = Math.abs(this.detailView.items.size() - this.visibleRows);
      this.sidePanel.setPosition(this.detailView.scrollOffset);
    }
  }
}
