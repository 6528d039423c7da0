/*
 * Lays out child components side by side in equal widths and routes keys and pointer events among
 * them. Two indexes are kept: selected is the highlighted cursor (child status 1) and selectedTab
 * is the active child (child type 1), which holds the active code in selectedSize. Cursor keys and
 * presses move only the cursor, while confirm keys and releases also move the active tab. If the
 * active child has nested components, its first nested component gets the events this row does not
 * use, and findFocusedSize follows that chain down to the focused level.
 */
package app.stock;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class ListContainer extends Component
{
  /**
   * Index of the highlighted child; it can differ from selectedTab while the user moves the
   * cursor.
   */
  protected int selected = 0;
  /**
   * Index of the active child, marked with type 1.
   */
  protected int selectedTab = 0;
  /**
   * Code of the active child, returned by findFocusedSize when this level has focus.
   */
  private int selectedSize;
  /**
   * Gap in pixels between children; onCreate sets it to 0, so children touch.
   */
  private int layoutDepth;

  public ListContainer(Component parent)
  {
    super(parent);
  }

  /**
   * Requires index to be a valid child position. Makes this row focused and sets both the cursor
   * and the active tab to index.
   */
  protected final void select(int index)
  {
    this.selected = index;
    this.selectedTab = index;
    this.status = 1;
    ((Component)this.children.elementAt(this.selected)).status = 1;
    ((Component)this.children.elementAt(this.selectedTab)).type = 1;
    this.selectedSize = ((Component)this.children.elementAt(this.selectedTab)).code;
  }

  /**
   * Needs at least one child, because the width is divided by the child count. Leftover pixels are
   * left at the right edge: width 240 with 7 children gives widths of 34 and uses 238 pixels.
   */
  protected final void onCreate()
  {
    this.layoutDepth = 1;
    int i = this.children.size();
    this.layoutDepth = 0;
    int j = this.bounds.width() / i;
    int k = this.bounds.left + this.layoutDepth;
    for (int m = 0; m < i; m++) {
      Component child = (Component)this.children.elementAt(m);
      child.setBounds(k, this.bounds.top, j, this.bounds.height());
      k += j + this.layoutDepth;
    }
  }

  /**
   * Converts width and height to the right and bottom edges that bounds stores.
   */
  protected final void setBounds(int x, int y, int width, int height)
  {
    this.bounds.set(x, y, x + width, y + height);
  }

  protected final void onPaint(Graphics g)
  {
    g.setColor(0);
    // Clears the area to black, one pixel past the width and height, before each child paints over
    // it.
    g.fillRect(this.bounds.left, this.bounds.top, this.bounds.width() + 1, this.bounds.height() + 1);
    int i = this.children.size();
    for (int j = 0; j < i; j++)
      ((Component)this.children.elementAt(j)).onPaint(g);
  }

  /**
   * When the row regains focus from status 0, the cursor first snaps back to the active tab. The
   * new status is then copied to that child.
   */
  protected final void setStatus(short status)
  {
    if (this.status == 0)
      this.selected = this.selectedTab;
    this.status = status;
    ((Component)this.children.elementAt(this.selected)).status = this.status;
  }

  /**
   * codeMinus2 passes focus down to the first nested component of the active tab, or forwards the
   * key to it when this row is not focused. With no nested component the row loses focus and
   * returns false. codeMinus4 and codeMinus3 move the cursor forward and back with wraparound,
   * codeMinus5 makes the cursor's child the active tab, and codeMinus1 hands focus to the parent.
   */
  protected final boolean handleKey(int key)
  {
    if (key == ChartUtils.codeMinus2) {
      Vector nested = ((Component)this.children.elementAt(this.selectedTab)).children;
      if ((this.status == 1) && (nested.size() > 0)) {
        ((Component)nested.elementAt(0)).setStatus((short)1);
        setStatus((short)0);
        return true;
      }

      if (nested.size() > 0) {
        Component child = (Component)nested.elementAt(0);
        return child.handleKey(key);
      }
      setStatus((short)0);
      return false;
    }if ((key == ChartUtils.codeMinus1) || (key == ChartUtils.codeMinus4) || (key == ChartUtils.codeMinus3) || (key == ChartUtils.codeMinus5))
    {
      if ((this.status == 1) && ((key == ChartUtils.codeMinus4) || (key == ChartUtils.codeMinus3))) {
        ((Component)this.children.elementAt(this.selected)).status = 0;
        if (key == ChartUtils.codeMinus4) {
          // Wraps forward: with 4 children, cursor 3 moves to 0.
          this.selected += 1;
          this.selected %= this.children.size();
        } else {
          this.selected -= 1;
          // Wraps backward: with 4 children, cursor 0 moves to 3.
          if (this.selected < 0) {
            this.selected = (this.children.size() - 1);
          }
        }
        ((Component)this.children.elementAt(this.selected)).status = 1;
        return true;
      }

      if ((this.status == 1) && (key == ChartUtils.codeMinus5)) {
        ((Component)this.children.elementAt(this.selectedTab)).type = 0;
        this.selectedTab = this.selected;

        ((Component)this.children.elementAt(this.selectedTab)).type = 1;
        this.selectedSize = ((Component)this.children.elementAt(this.selectedTab)).code;

        return true;
      }if ((this.status == 1) && (key == ChartUtils.codeMinus1)) {
        if (this.parent != null) {
          this.parent.setStatus((short)1);
          setStatus((short)0);
          return true;
        }

        setStatus((short)0);
        // With no parent the row just loses focus and reports the key as unused.
        return false;
      }
      Vector nested;
      // Keys this row did not use go down only when the nested component is currently active
      // (status above 0).
      if ((nested = ((Component)this.children.elementAt(this.selectedTab)).children).size() > 0) {
        Component child = (Component)nested.elementAt(0);
        if (child.status > 0)
          return child.handleKey(key);
      }
    }
    return false;
  }

  /**
   * A press on a child only moves the cursor and focus; the active tab changes on release. A
   * childless child's type is cleared on press. A press outside every child takes focus off this
   * row and is passed to the active tab's nested component.
   */
  protected final boolean handlePress(int x, int y) {
    int i = this.children.size();
    Component child;
    for (int j = 0; j < i; j++) {
      if ((child = (Component)this.children.elementAt(j)).containsPoint(x, y)) {
        ((Component)this.children.elementAt(this.selected)).status = 0;
        this.status = 1;
        child.status = 1;
        if (child.children.size() == 0) {
          child.type = 0;
        }
        this.selected = j;
        return true;
      }
    }

    if (i > 0) {
      setStatus((short)0);
      Vector nested;
      if ((nested = ((Component)this.children.elementAt(this.selectedTab)).children).size() > 0) {
        child = (Component)nested.elementAt(0);
        return child.handlePress(x, y);
      }
    }

    return false;
  }

  /**
   * A release on a child makes it both cursor and active tab, stores its code and takes focus off
   * its nested component. A release outside every child is handled as in handlePress.
   */
  protected final boolean handleRelease(int x, int y) {
    int i = this.children.size();
    Component child;
    Vector nested;
    for (int j = 0; j < i; j++) {
      if ((child = (Component)this.children.elementAt(j)).containsPoint(x, y)) {
        ((Component)this.children.elementAt(this.selected)).status = 0;

        ((Component)this.children.elementAt(this.selectedTab)).type = 0;
        this.status = 1;
        child.status = 1;
        child.type = 1;
        this.selectedSize = child.code;

        this.selected = j;
        this.selectedTab = j;
        if ((nested = ((Component)this.children.elementAt(this.selectedTab)).children).size() > 0) {
          ((Component)nested.elementAt(0)).setStatus((short)0);
        }
        return true;
      }
    }

    if (i > 0) {
      setStatus((short)0);
      if ((nested = ((Component)this.children.elementAt(this.selectedTab)).children).size() > 0) {
        child = (Component)nested.elementAt(0);
        return child.handleRelease(x, y);
      }
    }

    return false;
  }

  // walks down the nested containers until the focused one is found
  protected final int findFocusedSize() {
    // The loop casts each nested first element to ListContainer, so each nested level must be one.
    // It returns -1 when a level without focus has no nested components under its cursor.
    ListContainer current;
    Vector nested;
    for (current = this; current.status != 1; 
      current = (ListContainer)nested.elementAt(0))
      if ((nested = ((Component)current.children.elementAt(current.selected)).children).size() <= 0)
        return -1;
    return current.selectedSize;
  }

  /**
   * Painting delegates to onPaint, which draws the background and then every child.
   */
  protected final void paint(Graphics g)
  {
    onPaint(g);
  }
}
