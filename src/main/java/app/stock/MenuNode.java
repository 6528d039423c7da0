/*
 * Models a tree of popup menus: each node is an item with an id and label and, when it has
 * children, a submenu that can be opened, laid out, painted and driven by keys or pointer. The
 * open path follows each node's selectedIndex through children whose expanded flag is set, and
 * paint, handleKey and both pointer handlers walk that path from the node they are called on. A
 * layout method must run before painting or hit-testing, since it sets the bounds, visibleRows and
 * arrow rectangles those read. Choosing a leaf closes its menu and reports the leaf id to a
 * KeyHandler.
 */
package app.stock;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuNode {
   private boolean expanded = false;
   /**
    * Widest child label in pixels, recomputed by each layout method and reused by paint as the row
    * width.
    */
   private int maxLabelWidth = 0;
   public Vector children = new Vector();
   /**
    * Index of the highlighted child; it also picks which child's submenu lies on the open path.
    */
   public int selectedIndex = 0;
   /**
    * Index of the first child shown in the window of visibleRows rows.
    */
   private int scrollOffset = 0;
   /**
    * Set by a layout method when the children do not fit, which adds the up and down arrow areas;
    * neither layout method sets it back to false.
    */
   private boolean scrolling = false;
   /**
    * Text inset from a row's left edge, and the gap of the submenu marker from the right edge.
    */
   private static int PADDING = 5;
   private static int ROW_HEIGHT = 25;
   /**
    * Set in the static block to PADDING + ROW_HEIGHT, 5 + 25 = 30, and added to maxLabelWidth to
    * give the menu width.
    */
   private static int MARGIN;
   /**
    * Rows that fit in bounds: the bounds height divided by Screen.barHeight.
    */
   private int visibleRows;
   private KeyHandler listener;
   /**
    * Set when a level is closed or the pointer changes the selection, and cleared on each level
    * that handleKey passes through.
    */
   public boolean needsRedraw;
   private int itemId;
   private String label;
   private Rect bounds;
   private Rect upArrowBounds;
   private Rect downArrowBounds;
   /**
    * bounds widened by a 2-pixel strip above, or to cover both arrow areas when scrolling; used
    * for the background and for pointer hit tests.
    */
   public Rect hitBounds;
   /**
    * Menu that holds this node; set by addChild, null for the root.
    */
   private MenuNode parent;
   /**
    * Pressed look for the arrow buttons; set on a pointer release over an arrow and cleared by the
    * next press.
    */
   private boolean upPressed;
   private boolean downPressed;

   /**
    * Creates an item with its id and label; the no-argument form leaves itemId 0 and label null.
    */
   public MenuNode(int itemId, String label) {
      this.visibleRows = 0;
      this.bounds = new Rect();
      this.upArrowBounds = new Rect();
      this.downArrowBounds = new Rect();
      this.hitBounds = new Rect();
      this.parent = null;
      this.listener = null;
      this.needsRedraw = false;
      this.upPressed = false;
      this.downPressed = false;
      this.itemId = itemId;
      this.label = label;
   }

   public MenuNode() {
      this.visibleRows = 0;
      this.bounds = new Rect();
      this.upArrowBounds = new Rect();
      this.downArrowBounds = new Rect();
      this.hitBounds = new Rect();
      this.parent = null;
      this.listener = null;
      this.needsRedraw = false;
      this.upPressed = false;
      this.downPressed = false;
   }

   /**
    * The KeyHandler receives leaf ids through handleKey and refresh calls from setExpanded.
    */
   public final void setListener(KeyHandler listener) {
      this.listener = listener;
   }

   public final boolean isExpanded() {
      return this.expanded;
   }

   /**
    * Returns the label of the first child with the id, or null when none matches.
    */
   public final String getLabelById(int id) {
      int count = this.children.size();

      for(int index = 0; index < count; ++index) {
         MenuNode child;
         if ((child = (MenuNode)this.children.elementAt(index)).itemId == id) {
            return child.label;
         }
      }

      return null;
   }

   /**
    * Unlike the key and pointer paths, this also asks the listener to refresh.
    */
   public final void setExpanded(boolean expanded) {
      this.expanded = expanded;
      if (this.listener != null) {
         this.listener.refresh();
      }

   }

   /**
    * Sizes and places this node's submenu: width is the widest label plus MARGIN, height one
    * barHeight per child.
    */
   public final void layoutItems() {
      this.maxLabelWidth = 0;
      int count = this.children.size();

      for(int index = 0; index < count; ++index) {
         MenuNode child = (MenuNode)this.children.elementAt(index);
         int labelWidth;
         if ((labelWidth = ChartUtils.font.stringWidth(child.label)) > this.maxLabelWidth) {
            this.maxLabelWidth = labelWidth;
         }
      }

      int width = this.maxLabelWidth + MARGIN;
      int height = this.children.size() * Screen.barHeight;
      int maxBottom = Screen.screenHeight - (Screen.barHeight + 2);
      // A list that would come within two bars of the bottom is cut to whole rows and scrolls;
      // with barHeight 20, screenHeight 320 and 20 children, 400 >= 280, so height becomes (16 -
      // 4) * 20 = 240 and maxBottom 280.
      if (height >= Screen.screenHeight - (Screen.barHeight << 1)) {
         height = (Screen.screenHeight / Screen.barHeight - 4) * Screen.barHeight;
         maxBottom = Screen.screenHeight - (Screen.barHeight << 1);
         this.scrolling = true;
      }

      // A root menu sits at the left edge, ending at maxBottom; in the example it spans 40 to 280,
      // giving 12 visible rows.
      if (this.parent == null) {
         this.bounds.left = 0;
         this.bounds.bottom = maxBottom;
         this.bounds.top = this.bounds.bottom - height;
         this.bounds.right = this.bounds.left + width;
      } else {
         // A submenu opens one pixel right of its parent, shifted left if it would pass the screen
         // edge, and its top lines up with the parent's selected row as shown on screen.
         this.bounds.left = this.parent.bounds.right + 1;
         if (this.bounds.left + width > Screen.screenWidth) {
            this.bounds.left = Screen.screenWidth - width;
         }

         this.bounds.right = this.bounds.left + width - 1;
         MenuNode parentNode = this.parent;
         // This is the row on screen, not the list index: with parent top 100, selectedIndex 3 and
         // scrollOffset 1, row 2 puts the top at 100 + 2 * 20 = 140.
         int parentRow = parentNode.selectedIndex - parentNode.scrollOffset;
         this.bounds.top = this.parent.bounds.top + parentRow * Screen.barHeight;
         this.bounds.bottom = this.bounds.top + height;
         // Pushed up so the bottom never passes maxBottom, keeping the full height.
         if (this.bounds.top + height > maxBottom) {
            this.bounds.bottom = maxBottom;
            this.bounds.top = this.bounds.bottom - height;
         }
      }

      this.visibleRows = (this.bounds.bottom - this.bounds.top) / Screen.barHeight;
      this.hitBounds.left = this.bounds.left;
      this.hitBounds.right = this.bounds.right;
      this.hitBounds.top = this.bounds.top - 2;
      this.hitBounds.bottom = this.bounds.bottom;
      // Arrow strips are barHeight - 2 tall, directly above and below the rows; in the example the
      // up arrow spans 22 to 40 and the down arrow 280 to 298, and hitBounds grows to cover both.
      if (this.scrolling) {
         this.upArrowBounds.left = this.downArrowBounds.left = this.bounds.left;
         this.upArrowBounds.right = this.downArrowBounds.right = this.bounds.right;
         this.upArrowBounds.top = this.bounds.top - Screen.barHeight + 2;
         this.upArrowBounds.bottom = this.bounds.top;
         this.downArrowBounds.top = this.bounds.bottom;
         this.downArrowBounds.bottom = this.bounds.bottom + Screen.barHeight - 2;
         this.hitBounds.left = this.upArrowBounds.left;
         this.hitBounds.right = this.downArrowBounds.right;
         this.hitBounds.top = this.upArrowBounds.top;
         this.hitBounds.bottom = this.downArrowBounds.bottom;
      }

   }

   /**
    * Lays out a root menu inside the given box, aligned to its left or right edge; for a node with
    * a parent the bounds stay as they were and only the derived fields are updated.
    */
   public final void layoutAt(int left, int right, int top, int bottom, boolean alignLeft) {
      this.maxLabelWidth = 0;
      int count = this.children.size();

      for(int index = 0; index < count; ++index) {
         MenuNode child = (MenuNode)this.children.elementAt(index);
         int labelWidth;
         if ((labelWidth = ChartUtils.font.stringWidth(child.label)) > this.maxLabelWidth) {
            this.maxLabelWidth = labelWidth;
         }
      }

      int width = this.maxLabelWidth + MARGIN;
      int height;
      // When the children overflow the box, two rows are given up and top moves down one bar for
      // the arrows; a box from 40 to 300 with barHeight 20 and 20 children gives (13 - 2) * 20 =
      // 220, with rows from 60 to 280.
      if ((height = this.children.size() * Screen.barHeight) > bottom - top) {
         height = (bottom - top) / Screen.barHeight - 2;
         height *= Screen.barHeight;
         top += Screen.barHeight;
         this.scrolling = true;
      }

      if (this.parent == null) {
         this.bounds.top = top;
         this.bounds.bottom = top + height;
         if (alignLeft) {
            this.bounds.left = left;
            this.bounds.right = this.bounds.left + width;
         } else {
            this.bounds.right = right;
            this.bounds.left = this.bounds.right - width;
         }
      }

      this.visibleRows = (this.bounds.bottom - this.bounds.top) / Screen.barHeight;
      this.hitBounds.left = this.bounds.left;
      this.hitBounds.right = this.bounds.right;
      this.hitBounds.top = this.bounds.top - 2;
      this.hitBounds.bottom = this.bounds.bottom;
      if (this.scrolling) {
         this.upArrowBounds.left = this.downArrowBounds.left = this.bounds.left;
         this.upArrowBounds.right = this.downArrowBounds.right = this.bounds.right;
         this.upArrowBounds.top = this.bounds.top - Screen.barHeight + 2;
         this.upArrowBounds.bottom = this.bounds.top;
         this.downArrowBounds.top = this.bounds.bottom;
         this.downArrowBounds.bottom = this.bounds.bottom + Screen.barHeight - 2;
         this.hitBounds.left = this.upArrowBounds.left;
         this.hitBounds.right = this.downArrowBounds.right;
         this.hitBounds.top = this.upArrowBounds.top;
         this.hitBounds.bottom = this.downArrowBounds.bottom;
      }

   }

   /**
    * Adding any child resets selection and scroll to the first item.
    */
   public final void addChild(MenuNode child) {
      child.parent = this;
      this.children.addElement(child);
      this.selectedIndex = 0;
      this.scrollOffset = 0;
   }

   /**
    * Renames every child with oldId, not only the first, giving it newId and newLabel.
    */
   public final void updateItem(int oldId, int newId, String newLabel) {
      int count = this.children.size();

      for(int index = 0; index < count; ++index) {
         MenuNode child;
         if ((child = (MenuNode)this.children.elementAt(index)).itemId == oldId) {
            child.itemId = newId;
            child.label = newLabel;
         }
      }

   }

   /**
    * Paints each open level from this node down, stopping at the first node that is not expanded,
    * so deeper submenus are drawn over their parents.
    */
   public final void paint(Graphics g) {
      MenuNode node;
      for(node = this; node.expanded; node = (MenuNode)node.children.elementAt(node.selectedIndex)) {
         int textX = node.bounds.left + PADDING;
         int rowY = node.bounds.top;
         int rowWidth = node.maxLabelWidth + MARGIN;
         g.setColor(4407883);
         g.fillRect(node.hitBounds.left, node.hitBounds.top, node.hitBounds.right - node.hitBounds.left, node.hitBounds.bottom - node.hitBounds.top);
         g.setColor(9934755);
         g.drawRect(node.hitBounds.left, node.hitBounds.top, node.hitBounds.right - node.hitBounds.left, node.hitBounds.bottom - node.hitBounds.top);
         // Each arrow is drawn black when there are more rows in its direction and white when not;
         // the up arrow, for example, turns black once scrollOffset exceeds 0.
         if (node.scrolling) {
            Rect arrowRect;
            (arrowRect = new Rect()).copyFrom(node.upArrowBounds);
            arrowRect.inset(2, 2);
            int half = (arrowRect.bottom - arrowRect.top) / 2;
            int style = node.upPressed ? Screen.styleBlue : Screen.styleGray;
            Screen.drawButton(g, arrowRect.left, arrowRect.top, arrowRect.right - arrowRect.left, arrowRect.bottom - arrowRect.top, style, 0, 16, 8);
            int centerX = arrowRect.left + (arrowRect.right - arrowRect.left) / 2;
            int arrowY = arrowRect.top + half / 2;
            if (node.scrollOffset > 0) {
               g.setColor(0);
            } else {
               g.setColor(ChartUtils.whiteColor);
            }

            g.fillTriangle(centerX, arrowY, centerX - half, arrowY + half, centerX + half, arrowY + half);
            arrowRect.copyFrom(node.downArrowBounds);
            arrowRect.inset(2, 2);
            style = node.downPressed ? Screen.styleBlue : Screen.styleGray;
            Screen.drawButton(g, arrowRect.left, arrowRect.top, arrowRect.right - arrowRect.left, arrowRect.bottom - arrowRect.top, style, 0, 8, 8);
            arrowY = arrowRect.bottom - half / 2;
            g.setColor(ChartUtils.whiteColor);
            if (node.scrollOffset + node.visibleRows < node.children.size()) {
               g.setColor(0);
            } else {
               g.setColor(ChartUtils.whiteColor);
            }

            g.fillTriangle(centerX, arrowY, centerX - half, arrowY - half, centerX + half, arrowY - half);
         }

         g.setFont(ChartUtils.font);

         // Draws visibleRows rows starting at scrollOffset; the selected row gets a blue button
         // and yellow text.
         for(int row = 0; row < node.visibleRows; ++row) {
            int index;
            if (node.selectedIndex == (index = node.scrollOffset + row)) {
               Screen.drawButton(g, node.bounds.left + 2, rowY, rowWidth - 4, Screen.barHeight - 1, Screen.styleBlue, 0, 8, 8);
               g.setColor(ChartUtils.yellowColor);
            } else {
               g.setColor(ChartUtils.whiteColor);
            }

            MenuNode child = (MenuNode)node.children.elementAt(index);
            g.drawString(child.label, textX, rowY + ChartUtils.scaleB, 20);
            // Children that have their own children get a right-pointing marker a quarter bar
            // high, set in from the right edge by PADDING.
            if (child.children.size() > 0) {
               int size = Screen.barHeight / 4;
               int tipX = node.bounds.right - PADDING;
               int tipY = rowY + (size << 1);
               g.setColor(ChartUtils.lightGrayColor);
               g.fillTriangle(tipX, tipY, tipX - size, tipY - size, tipX - size, tipY + size);
            }

            rowY += Screen.barHeight;
         }
      }

   }

   /**
    * Acts on the deepest open level: after the descent, node is the level whose selected child is
    * not expanded and current is that child; every level passed needs at least one child, since
    * elementAt on an empty Vector throws.
    */
   public final boolean handleKey(int keyCode) {
      MenuNode node = this;
      MenuNode current;
      // Descend to the deepest open submenu, clearing the redraw flag on the way
      while(true) {
         current = (MenuNode)node.children.elementAt(node.selectedIndex);
         node.needsRedraw = false;
         if (!current.expanded) {
            break;
         }

         node = current;
      }

      // codeMinus1 moves up and wraps to the last item, with the window scrolled to put it on the
      // bottom row; 20 children and 12 visible rows give selectedIndex 19 and scrollOffset 8.
      if (keyCode == ChartUtils.codeMinus1) {
         --node.selectedIndex;
         if (node.selectedIndex < 0) {
            node.selectedIndex = node.children.size() - 1;
            node.scrollOffset = node.selectedIndex - node.visibleRows + 1;
         }

         // Scrolls one row when the selection leaves the top of the window.
         if (node.selectedIndex == node.scrollOffset - 1) {
            --node.scrollOffset;
         }

         return true;
      } else if (keyCode == ChartUtils.codeMinus2) {
         ++node.selectedIndex;
         if (node.selectedIndex >= node.children.size()) {
            node.selectedIndex = 0;
            node.scrollOffset = 0;
         }

         if (node.selectedIndex - node.scrollOffset >= node.visibleRows) {
            ++node.scrollOffset;
         }

         return true;
      } else if (keyCode != ChartUtils.codeMinus3 && keyCode != ChartUtils.codeMinus7 && keyCode != 35) {
         // codeMinus4 only opens a submenu; for a leaf or an already open item it returns false.
         if (keyCode == ChartUtils.codeMinus4) {
            if (!current.expanded && current.children.size() > 0) {
               current.expanded = true;
               current.layoutItems();
               return true;
            }
         } else if (keyCode == ChartUtils.codeMinus6 || keyCode == ChartUtils.codeMinus5) {
            if (current.children.size() > 0) {
               if (!current.expanded) {
                  current.expanded = true;
                  current.layoutItems();
               }
            } else {
               node.expanded = false;
               if (node.listener != null) {
                  node.listener.handleKey(current.itemId);
               } else if (node.parent.listener != null) {
                  node.parent.expanded = false;
                  node.parent.listener.handleKey(current.itemId);
               }
            }

            return true;
         }

         return false;
      } else {
         // Closes the deepest open level and marks it and its parent for redraw; returns false
         // when nothing was open.
         if (node.expanded) {
            node.expanded = false;
            node.needsRedraw = true;
            if (node.parent != null) {
               node.parent.needsRedraw = true;
            }

            return true;
         }

         return false;
      }
   }

   /**
    * Follows open submenus only while the point lies inside them, then looks for the row under the
    * point in the level it reaches.
    */
   protected final boolean handlePointerPress(int x, int y) {
      MenuNode node;
      MenuNode child;
      for(node = this; (child = (MenuNode)node.children.elementAt(node.selectedIndex)).expanded && child.hitBounds.contains(x, y); node = child) {
         ;
      }

      if (node.bounds.contains(x, y)) {
         Rect rowRect;
         (rowRect = new Rect()).left = node.bounds.left + 2;
         rowRect.right = node.bounds.right - 2;

         for(int row = 0; row < node.visibleRows; ++row) {
            int index = node.scrollOffset + row;
            rowRect.top = node.bounds.top + row * Screen.barHeight;
            rowRect.bottom = rowRect.top + Screen.barHeight;
            if (rowRect.contains(x, y)) {
               // A press on the already selected row acts on it: if its submenu is open, it closes
               // the deepest open menu below; otherwise it opens the item or fires the leaf as
               // codeMinus6 does. A press on another row returns false and leaves the selection to
               // the release.
               if (node.selectedIndex == index) {
                  MenuNode item = (MenuNode)node.children.elementAt(index);
                  if (item.expanded) {
                     node.handleKey(ChartUtils.codeMinus3);
                  } else {
                     node.handleKey(ChartUtils.codeMinus6);
                  }

                  return true;
               }

               return false;
            }
         }
      }

      // Outside the rows, a press only clears arrow flags left by the last release, and reports
      // handled only if one was set.
      if (!node.upPressed && !node.downPressed) {
         return false;
      } else {
         node.upPressed = false;
         node.downPressed = false;
         return true;
      }
   }

   /**
    * A release selects the row under the point or, when scrolling, steps the selection with the
    * arrows; it returns false outside hitBounds.
    */
   protected final boolean handlePointerRelease(int x, int y) {
      MenuNode node;
      MenuNode child;
      for(node = this; (child = (MenuNode)node.children.elementAt(node.selectedIndex)).expanded && child.hitBounds.contains(x, y); node = child) {
         ;
      }

      if (node.hitBounds.contains(x, y)) {
         MenuNode selected;
         if (node.bounds.contains(x, y)) {
            Rect rowRect;
            (rowRect = new Rect()).left = node.bounds.left + 2;
            rowRect.right = node.bounds.right - 2;

            for(int row = 0; row < node.visibleRows; ++row) {
               int index = node.scrollOffset + row;
               rowRect.top = node.bounds.top + row * Screen.barHeight;
               rowRect.bottom = rowRect.top + Screen.barHeight;
               if (rowRect.contains(x, y)) {
                  // Moving to a different row first closes the old selection's submenu, so only
                  // one path stays open.
                  if (node.selectedIndex != index) {
                     selected = (MenuNode)node.children.elementAt(node.selectedIndex);
                     selected.expanded = false;
                     node.needsRedraw = true;
                  }

                  node.selectedIndex = index;
                  return true;
               }
            }
         } else if (node.scrolling) {
            if (node.upArrowBounds.contains(x, y)) {
               node.upPressed = true;
               // Closing the selected child's submenu first makes handleKey stop at this level and
               // move its selection, instead of descending into the open submenu.
               selected = (MenuNode)node.children.elementAt(node.selectedIndex);
               if (selected.expanded) {
                  selected.expanded = false;
               }

               node.handleKey(ChartUtils.codeMinus1);
               node.needsRedraw = true;
               return true;
            }

            if (node.downArrowBounds.contains(x, y)) {
               node.downPressed = true;
               selected = (MenuNode)node.children.elementAt(node.selectedIndex);
               if (selected.expanded) {
                  selected.expanded = false;
               }

               node.handleKey(ChartUtils.codeMinus2);
               node.needsRedraw = true;
               return true;
            }
         }
      }

      return false;
   }

   static {
      // Runs after PADDING and ROW_HEIGHT are set, since static initialisers run in textual order.
      MARGIN = PADDING + ROW_HEIGHT;
   }
}
