/*
 * A list that splits its height evenly into itemCount rows, with text pulled row by row from a
 * Painter. Each row's string comes from listener.getString, is wrapped to textWidth and cached in
 * wrappedLines. paint then draws only the rows inside the clip, plus an optional selection fill
 * and focus frame. Up/down move the selection; past either end they call isReady or isRunning on
 * the listener. Repaint requests go through listener.drawRegion. The expected order is setBounds2,
 * then setTextWidth and setItemCount, then refresh.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListView extends UiComponent
{
  private boolean selectable;
  private int rowHeight;
  /**
   * Pixels left over after dividing the height by itemCount; rowBounds gives them to the first
   * rows.
   */
  private int rowRemainder;
  private int itemCount;
  /**
   * Rows whose text the listener returned non-null; the selection cannot go past them.
   */
  private int selectableCount;
  private int selectedIndex;
  private boolean showSeparators;
  private int backColor;
  private int selectColor;
  private Painter listener;
  private Font font2;
  private boolean needsRepaint;
  private Rect clipRect;
  private Vector wrappedLines;
  private int textWidth;
  private int lineHeight;
  private Image background;

  /**
   * A null listener leaves every row blank and disables the paging and repaint callbacks.
   */
  public ItemListView(Painter listener)
  {
    selectable = true;
    rowHeight = 0;
    rowRemainder = 0;
    itemCount = 0;
    selectableCount = 0;
    selectedIndex = 0;
    showSeparators = true;
    backColor = 460551;
    selectColor = 153;
    Font.getFont(0, 0, 0);
    // Rows are drawn in the small system font, but wrapping and line spacing are measured with
    // AppConfig.smallFont.
    font2 = Font.getFont(0, 0, 8);
    needsRepaint = false;
    clipRect = new Rect();
    wrappedLines = null;
    textWidth = 0;
    lineHeight = AppConfig.smallFont.getHeight();
    background = null;
    this.listener = listener;
    background = null;
  }

  /**
   * Emptying the cache makes the next paint rebuild it; the selection returns to row 0 even after
   * disableSelection.
   */
  public final void clear()
  {
    if (wrappedLines != null)
    {
      wrappedLines.removeAllElements();
    }

    selectedIndex = 0;
    requestRepaint(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
  }

  public final void setItemCount(int itemCount)
  {
    this.itemCount = itemCount;
  }

  public final int getItemCount()
  {
    return itemCount;
  }

  public final int getTextWidth()
  {
    return textWidth;
  }

  public final void setTextWidth(int textWidth)
  {
    this.textWidth = textWidth;
  }

  public final void disableSelection()
  {
    selectable = false;
    // -1 matches no row, so no highlight is drawn.
    selectedIndex = -1;
  }

  public final int getLineHeight()
  {
    return lineHeight;
  }

  public final int getLineSpacing()
  {
    return lineHeight;
  }

  /** The lines keep the font's height; the spacing is drawn between rows. */
  public final void setLineSpacing(int spacing)
  {
  }

  /** Long items are always wrapped to the text width. */
  public final void setWrapText(boolean wrap)
  {
  }

  public final void setMultiLine(boolean multiLine)
  {
  }

  public final void setSelectable(boolean selectable)
  {
    this.selectable = selectable;
  }

  public final void setBackColor(int backColor)
  {
    this.backColor = backColor;
  }

  public final void paint(Graphics g)
  {
    Rect clip = new Rect();
    clip.set(g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
    // Kept so the row loop can skip rows outside this clip.
    clipRect.copyFrom(clip);

    // Precedence makes this "outside, or (no overlap and nothing pending)".
    if (clip.isOutside(bounds) || !clip.intersects(bounds) && !needsRepaint)
    {
      return;
    }

    // Lines are built lazily on the first paint or after clear.
    if (wrappedLines == null || wrappedLines.isEmpty())
    {
      rebuildLines();
    }

    if (rowHeight == 0)
    {
      updateRowHeights();
    }

    g.setFont(font2);

    for (int i = 0; i < itemCount; i++)
    {
      int j = i;
      Graphics graphics = g;
      ItemListView listView = this;

      if (j >= 0 && j < listView.itemCount)
      {
        Rect rect;
        Rect rect1 = rect = listView.rowBounds(j);

        if (!listView.clipRect.isOutside(rect1))
        {
          // Row backgrounds are painted only when selectable; otherwise text is drawn over
          // whatever is already there.
          if (listView.selectable)
          {
            graphics.setColor(listView.backColor);
            graphics.fillRect(rect.left, rect.top, listView.bounds.right - rect.left, rect.getHeight());

            if (j == listView.selectedIndex)
            {
              graphics.setColor(listView.selectColor);
              graphics.fillRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
            }
          }

          graphics.setColor(0xffffff);

          if (listView.wrappedLines != null && listView.wrappedLines.isEmpty() == false && j < listView.wrappedLines.size() && listView.wrappedLines.elementAt(j) != null && ((Vector) listView.wrappedLines.elementAt(j)).isEmpty() == false)
          {
            for (int k = 0; k < ((Vector) listView.wrappedLines.elementAt(j)).size(); k++)
            {
              // Lines sit 3px in from the left and 2px below the row top, lineHeight + 2 apart;
              // with lineHeight 12 they land at top+2, top+16, top+30.
              graphics.drawString((String) ((Vector) listView.wrappedLines.elementAt(j)).elementAt(k), rect1.left + 3, rect1.top + 2 + (listView.lineHeight + 2) * k, 20);
            }
          }

          if (listView.showSeparators)
          {
            // The separator uses the row's last pixel row.
            graphics.drawLine(rect1.left, rect1.bottom - 1, rect1.right, rect1.bottom - 1);
          }
        }
      }
    }

    // The inherited focus flag draws a two-pixel frame.
    if (selected)
    {
      g.setColor(focusColor);
      g.drawRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
      g.drawRect(bounds.left + 1, bounds.top + 1, bounds.getWidth() - 2, bounds.getHeight() - 2);
    }

    needsRepaint = false;
  }

  public final boolean handleKey(int keyCode)
  {
    // Repaint area is one pixel taller than the bounds.
    Rect rect = new Rect(bounds.left, bounds.top, bounds.left + bounds.getWidth(), bounds.top + bounds.getHeight() + 1);

    if (keyCode == Keys.LEFT || keyCode == Keys.RIGHT)
    {
      requestRepaint(rect.left, rect.top, rect.getWidth(), rect.getHeight());
      return true;
    }

    if (keyCode == Keys.UP)
    {
      if (!selectable)
      {
        return false;
      }

      // The repaint covers the new row and the one below it, the old selection; 3 to 2 repaints
      // rows 2 and 3.
      if (selectedIndex > 0)
      {
        selectedIndex--;
        rect.top = rowBounds(selectedIndex).top;
        rect.bottom = rowBounds(selectedIndex + 1).bottom;
        requestRepaint(rect.left, rect.top, rect.getWidth(), rect.getHeight());
        return true;
      }

      // At the top row the listener is asked to page back; its result is ignored.
      if (listener != null)
      {
        listener.isReady();
      }

      requestRepaint(rect.left, rect.top, rect.getWidth(), rect.getHeight());
      return true;
    }
    else if (keyCode == Keys.DOWN)
    {
      if (!selectable)
      {
        return false;
      }

      // The repaint is taken before the increment, so it covers the old and new rows.
      if (selectedIndex < selectableCount - 1)
      {
        rect.top = rowBounds(selectedIndex).top;
        rect.bottom = rowBounds(selectedIndex + 1).bottom;
        selectedIndex++;
        requestRepaint(rect.left, rect.top, rect.getWidth(), rect.getHeight());
        return true;
      }

      // Past the last row with text, the listener is asked to page forward.
      if (listener != null)
      {
        listener.isRunning();
      }

      requestRepaint(rect.left, rect.top, rect.getWidth(), rect.getHeight());
      return true;
    }
    else if (keyCode == Keys.FIRE)
    {
      if (!selectable)
      {
        return false;
      }

      // Fire is consumed but triggers no action.
      if (listener != null)
      {
        return true;
      }

      return false;
    }

    return false;
  }

  public final void resetSelection()
  {
    selectedIndex = 0;
  }

  public final void setBounds2(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);

    // textWidth is reset to the full width, so setTextWidth has to come after this call.
    bounds.set(x, y, x + width, y + height);

    textWidth = width;
  }

  /**
   * Rebuilds text and row heights, then repaints the whole bounds.
   */
  public final void refresh()
  {
    rebuildLines();
    Rect rect = new Rect();
    rect.copyFrom(bounds);
    repaintBounds();
  }

  private void rebuildLines()
  {
    if (wrappedLines == null)
    {
      wrappedLines = new Vector();
    }
    else
    {
      wrappedLines.removeAllElements();
    }

    // setSize pads with nulls up to itemCount, so a row stays null when its text is missing.
    wrappedLines.setSize(itemCount);

    // 取不到内容的行数
    int i = 0;

    for (int j = 0; j < wrappedLines.size(); j++)
    {
      // With no listener nothing is counted as missing, so selectableCount equals itemCount.
      if (listener == null)
      {
        continue;
      }

      String s;

      if ((s = listener.getString(j)) != null)
      {
        Vector vlist = TextUtil.wrapText(s, AppConfig.smallFont, textWidth);
        wrappedLines.setElementAt(vlist, j);
      }
      else
      {
        i++;
      }
    }

    // With NoticeScreen's getString returning null past the last item, a short last page has fewer
    // selectable rows.
    selectableCount = itemCount - i;
    updateRowHeights();
  }

  private void updateRowHeights()
  {
    // With no items the previous row height is kept, possibly 0.
    if (itemCount == 0)
    {
      return;
    }
    else
    {
      // e.g. height 100 with 7 items gives rowHeight 14 and rowRemainder 2.
      rowHeight = bounds.getHeight() / itemCount;
      rowRemainder = bounds.getHeight() % itemCount;
      return;
    }
  }

  // 前 rowRemainder 行各多占一个像素
  private Rect rowBounds(int i)
  {
    Rect rect = new Rect();
    rect.left = bounds.left;

    // With 14 and 2: row 0 spans top+0..15, row 1 top+15..30, row 2 top+30..44.
    if (i < rowRemainder)
    {
      rect.top = bounds.top + i * (rowHeight + 1);
      rect.bottom = rect.top + rowHeight + 1;
    }
    else
    {
      rect.top = bounds.top + i * rowHeight + rowRemainder;
      rect.bottom = rect.top + rowHeight;
    }

    rect.right = bounds.right;
    return rect;
  }

  private void requestRepaint(int x, int y, int width, int height)
  {
    // The pending flag lets the next paint go ahead even when the clip does not overlap the
    // bounds.
    needsRepaint = true;

    if (listener != null)
    {
      listener.drawRegion(x, y, width, height);
    }
  }

  public final boolean handlePointerPressed(int x, int y)
  {
    // Consumed only when the base handler accepts the press and selection is enabled.
    if (super.onPointerPressed(x, y) && selectable)
    {
      new StringBuffer("m_nCurSelecteddown:").append(selectedIndex).toString();
      return true;
    }

    return false;
  }

  public final boolean hitTest(int x, int y)
  {
    if (bounds == null || bounds.contains(x, y) == false || selectable == false)
    {
      return false;
    }

    // Needs rowHeight from an earlier paint or refresh, because a zero here would throw. The
    // remainder is ignored, so rows near the bottom can map one row late.
    int i = (y - bounds.top) / rowHeight;

    if (listener == null || i < 0)
    {
      return true;
    }

    // Tapping the selected row leaves it as is; taps below the rows with text select the last of
    // them.
    if (selectedIndex == i)
    {

      if (listener != null)
      {
      }
    }
    else if (i < selectableCount)
    {
      selectedIndex = i;
    }
    else
    {
      selectedIndex = selectableCount - 1;
    }

    new StringBuffer("m_nCurSelectedup:").append(selectedIndex).toString();
    return true;
  }
}
