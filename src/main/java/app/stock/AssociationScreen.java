/*
 * Shows a two-level tree of related boards downloaded from the network. Each group is a caption
 * row followed by its item rows, and all rows form one flat list indexed by selected. writeTo
 * sends the board id, and readFrom parses the reply into groups, the index-aligned groupSizes and
 * itemCount. paintContent walks groupSizes to map a page of flat indexes back to a group and row
 * while drawing red tree lines. Keys, touches and the side panel all move selected, and confirming
 * an item opens a StockListScreen for it.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class AssociationScreen extends Screen {
   /**
    * ImageUtil entries in display order; each supplies a caption, its items and, for server
    * groups, a code.
    */
   private Vector groups = new Vector();
   /**
    * Total flat rows: one caption per group plus every item.
    */
   private int itemCount = 0;
   private int visibleCount = 0;
   private int selected = 0;
   private int pendingCount = 0;
   /**
    * Item count per group, index-aligned with groups; group i occupies groupSizes[i] + 1 flat
    * rows.
    */
   private int[] groupSizes;
   /**
    * Shown while visibleCount is zero; readFrom replaces it when the reply's flags byte is zero.
    */
   private String emptyMessage = "正在下载数据...";
   /**
    * Per-item codes for the group built from flag bit 2; they replace the group code when an item
    * of the last group is opened.
    */
   private short[] groupIds;
   /**
    * 0 routes keys to the list, 1 to handleCommand and 2 to handleMenuCommand; see
    * handleKeyAction.
    */
   private int focusState = 0;

   public AssociationScreen(BasePage parent, int boardId) {
      super(parent);
      sidePanel.paged = true;
      listView.showing = true;
      listView.title = "板块联想";
      super.initMenu();
      super.setMenuItem(0, okKey);
      super.setMenuItem(5, backKey);
      // The id stored here is what writeTo later sends as the request.
      dataSet.contractId = boardId;
   }

   /**
    * visibleCount stays zero until this runs, so paintContent shows emptyMessage before then.
    */
   protected final void onDataReady() {
      this.visibleCount = this.itemCount;
      super.updateSideMenu(this.selected, this.visibleCount);
   }

   /**
    * A selection made outside the list returns focus to the list and repaints the whole screen.
    */
   protected final void onSelect(int index) {
      if (index != this.selected) {
         this.focusState = 0;
         this.selected = index;
         ((Canvas)MainCanvas.instance).repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
      }

   }

   public final int getKind() {
      return 4;
   }

   public final short getState() {
      return 23001;
   }

   protected final void paintContent(Graphics g) {
      if (this.visibleCount == 0) {
         g.setColor(Strings.whiteColor);
         g.drawString(this.emptyMessage, 0, Screen.barHeight + Strings.scaleB, 20);
         return;
      }

      // First flat index of the page holding selected; with pageSize 4 and selected 5 this gives
      // 4.
      int pageStart = this.selected / Screen.pageSize * Screen.pageSize;
      int rowsSoFar = 0;
      int row = 0;
      int group;

      // find the group and the row within it where the page starts
      for(group = 0; group < this.groupSizes.length; ++group) {
         rowsSoFar += this.groupSizes[group] + 1;
         int offset;
         // offset <= 0 means the page starts inside this group, and row becomes its position
         // there. With groupSizes {2, 3} and pageStart 4, group 0 ends at 3 (offset 1) and group 1
         // ends at 7 (offset -3), so row = -3 + 4 = 1, the first item of group 1. When offset is
         // exactly 0, row equals size + 1, one past the group, and the drawing loop rolls over to
         // the next caption.
         if ((offset = pageStart - rowsSoFar) <= 0) {
            row = offset + (this.groupSizes[group] + 1);
            break;
         }
      }

      int firstRow = row;
      int firstGroup = group;
      int rowHeight;
      int lineTop = rowHeight = Screen.barHeight;
      int lineBottom = rowHeight;
      boolean drawTreeLine = true;
      // The red trunk at x 15 joins the group captions and is skipped when the page starts in the
      // last group. It starts at the top of the content area, or at the middle of the first row
      // when the page starts in group 0.
      if (group < this.groupSizes.length - 1) {
         if (group > 0) {
            lineTop = rowHeight;
         } else {
            lineTop = rowHeight + (Screen.barHeight >> 1);
         }

         // remaining counts page lines from the start row through the caption of the last group,
         // which the increment below adds. If they fit, the trunk ends in the middle of that
         // caption row; otherwise it ends at the page bottom.
         int remaining = this.groupSizes[group] - row + 1;

         for(int next = group + 1; next < this.groupSizes.length - 1; ++next) {
            remaining += this.groupSizes[next] + 1;
         }

         ++remaining;
         if (remaining > Screen.pageSize) {
            lineBottom = (Screen.pageSize + 1) * Screen.barHeight;
         } else {
            lineBottom = remaining * Screen.barHeight + (Screen.barHeight >> 1);
         }
      } else {
         drawTreeLine = false;
      }

      int currentGroup = group;
      ImageUtil entry = (ImageUtil)this.groups.elementAt(group);

      // Each line shows flat index pageStart + line while row and group advance together; a row
      // past the group's size rolls over to the next group's caption.
      for(int line = 0; line < Screen.pageSize && group < this.groupSizes.length; ++line) {
         int index = pageStart + line;
         if (row > this.groupSizes[group]) {
            row = 0;
            ++group;
            if (group >= this.groupSizes.length) {
               return;
            }
         }

         if (currentGroup != group) {
            entry = (ImageUtil)this.groups.elementAt(group);
            currentGroup = group;
         }

         // Stops at the end of data on a short last page.
         if (index >= this.itemCount) {
            break;
         }

         int y = Screen.barHeight * (line + 1);
         // The trunk is drawn when the selected row is reached, and clearing drawTreeLine keeps it
         // from being drawn twice.
         if (this.selected == index) {
            Screen.drawButton(g, 0, y, clipRect.right, Screen.barHeight, Screen.styleBlue, 0, 8, 8);
            if (drawTreeLine) {
               g.setStrokeStyle(1);
               g.setColor(255, 0, 0);
               g.drawLine(15, lineTop, 15, lineBottom);
               g.setStrokeStyle(0);
               drawTreeLine = false;
            }
         }

         // Item rows get a branch at x 30 running from the middle of the row above to this row's
         // middle. The first row of the page starts at its own top so the line stays below the
         // title bar.
         if (row > 0 && row <= this.groupSizes[group]) {
            g.setStrokeStyle(1);
            int top;
            if (row == firstRow && group == firstGroup) {
               top = y;
            } else {
               top = y - (Screen.barHeight >> 1);
            }

            g.setColor(255, 0, 0);
            g.drawLine(30, top, 30, y + (Screen.barHeight >> 1));
            this.drawItem(g, 30, y, entry.items[row - 1], 35, false, line, row, group);
            ++row;
         } else if (row == 0) {
            this.drawItem(g, 15, y, entry.caption, 30, true, line, row, group);
            ++row;
         }
      }
   }

   /**
    * Draws a connector from x to x + width at the row middle, then the text to the right of it,
    * yellow for captions and white for items. A caption's filled square is half a wide glyph
    * across and is centred on x. Anchor 20 is TOP|LEFT.
    */
   private void drawItem(Graphics g, int x, int y, String text, int width, boolean header, int line, int row, int group) {
      int boxSize = Strings.font.stringWidth("框") >> 1;
      int boxY = y + (Screen.barHeight - boxSize >> 1);
      g.setStrokeStyle(1);
      g.setColor(255, 0, 0);
      g.drawLine(x, y + (Screen.barHeight >> 1), x + width, y + (Screen.barHeight >> 1));
      g.setStrokeStyle(0);
      if (header) {
         g.fillRect(x - (boxSize >> 1), boxY, boxSize, boxSize);
         g.setColor(Strings.yellowColor);
      } else {
         g.setColor(Strings.whiteColor);
      }

      int textX = x + width;
      g.drawString(text, textX, y + Strings.scaleB, 20);
      // the branch continues below the last visible row
      if (line == Screen.pageSize - 1 && row < this.groupSizes[group]) {
         g.setStrokeStyle(1);
         g.setColor(255, 0, 0);
         g.drawLine(textX - width, Screen.barHeight * Screen.pageSize + (Screen.barHeight >> 1), textX - width, Screen.barHeight * (Screen.pageSize + 1));
         g.setStrokeStyle(0);
      }

   }

   /**
    * Maps a touch to a row of the current page, skipping the title bar (y / barHeight - 1). A hit
    * selects the row without opening it and consumes the event.
    */
   protected final boolean onTouchDown(int x, int y) {
      if (super.onTouchDown(x, y)) {
         return true;
      } else {
         int row;
         int index;
         if ((row = y / Screen.barHeight - 1) >= 0 && row < Screen.pageSize && (index = row + this.selected / Screen.pageSize * Screen.pageSize) < this.itemCount) {
            if (this.selected != index) {
               this.focusState = 0;
               this.setSelected(index);
               ((Canvas)MainCanvas.instance).repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Works like onTouchDown, then runs the codeMinus6 action, so lifting a finger on a row opens
    * it.
    */
   protected final boolean onTouchUp(int x, int y) {
      if (super.onTouchUp(x, y)) {
         return true;
      } else {
         int row;
         int index;
         if ((row = y / Screen.barHeight - 1) >= 0 && row < Screen.pageSize && (index = row + this.selected / Screen.pageSize * Screen.pageSize) < this.itemCount) {
            if (this.selected != index) {
               this.focusState = 0;
               this.setSelected(index);
            }

            this.handleKeyAction(Strings.codeMinus6);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Clamps to 0..itemCount - 1, skipping the upper clamp when itemCount is 0, and keeps the side
    * panel in step.
    */
   private void setSelected(int index) {
      this.selected = index;
      if (this.itemCount != 0 && this.selected >= this.itemCount) {
         this.selected = this.itemCount - 1;
      } else if (this.selected < 0) {
         this.selected = 0;
      }

      if (sideOpen) {
         sidePanel.setPosition(this.selected);
      }

   }

   /**
    * Jumps to the last row and gives focus back to the list.
    */
   protected final void onCancel() {
      this.focusState = 0;
      this.selected = this.itemCount - 1;
      if (sideOpen) {
         sidePanel.setPosition(this.selected);
      }

   }

   protected final void onBeforeSwitch() {
      this.focusState = 1;
   }

   /**
    * Moves focus to the title, the same state the up key reaches above the first row.
    */
   protected final void resetMenuSelection() {
      this.focusState = 2;
      listView.highlighted = true;
      menu.setStatus((short)0);
   }

   protected final void onLeftKey() {
      this.focusState = 0;
      listView.highlighted = false;
      this.selected = 0;
      if (sideOpen) {
         sidePanel.setPosition(this.selected);
      }

   }

   /**
    * Hands keys to handleCommand, as happens when the down key passes the last row.
    */
   protected final void onRightKey() {
      this.focusState = 1;
      listView.highlighted = false;
      menu.setStatus((short)1);
   }

   /**
    * The loop runs at most twice: in list focus codeMinus5 is rewritten to codeMinus6 and
    * rechecked, so both keys open the selection. When focus is 1 or 2 and that handler declines
    * the key, the loop exits, codeMinus6 still opens the selection and other keys go to the
    * superclass.
    */
   protected final void handleKeyAction(int key) {
      while(true) {
         if (this.focusState == 1 && super.handleCommand(key)) {
            return;
         }

         if (this.focusState == 2 && super.handleMenuCommand(key)) {
            return;
         }

         if (this.focusState != 0) {
            break;
         }

         // codeMinus1 moves up and codeMinus2 moves down. Above the first row focus goes to the
         // title (state 2), and below the last row it goes to the commands (state 1) with the
         // selection pinned to the last row.
         if (key == Strings.codeMinus1 || key == Strings.codeMinus2) {
            if (this.itemCount > 0) {
               int previous = this.selected;
               if (key == Strings.codeMinus1) {
                  if (this.selected > 0) {
                     --this.selected;
                  } else {
                     this.focusState = 2;
                     listView.highlighted = true;
                  }
               } else {
                  if (this.selected >= this.itemCount - 1) {
                     this.selected = this.itemCount - 1;
                     menu.setStatus((short)1);
                     this.focusState = 1;
                     MainCanvas.instance.repaintList();
                     return;
                  }

                  ++this.selected;
               }

               if (previous != this.selected) {
                  if (sideOpen) {
                     sidePanel.setPosition(this.selected);
                  }

                  MainCanvas.instance.repaintList();
               }
            }

            return;
         }

         if (key != Strings.codeMinus5) {
            break;
         }

         key = Strings.codeMinus6;
      }

      if (key == Strings.codeMinus6) {
         int total = 0;
         int group = 0;
         int row = 0;
         if (this.visibleCount > 0) {
            // Converts selected back to a group and row. With groupSizes {2, 3} and selected 5,
            // group 0 ends at total 3 and group 1 at 7; 5 < 7, so the group is 1 and row is 5 - 3
            // = 2, the second item. A selection exactly on a boundary stops the loop with row 0, a
            // caption, so nothing opens.
            for(int i = 0; i < this.groupSizes.length; ++i) {
               total += this.groupSizes[i] + 1;
               if (this.selected - total < 0) {
                  group = i;
                  int groupStart = total - (this.groupSizes[i] + 1);
                  row = this.selected - groupStart;
                  break;
               }

               if (this.selected - total == 0) {
                  break;
               }
            }
         }

         // row 0 is the group caption, the items follow it
         if (row > 0) {
            --row;
            ImageUtil entry;
            // Server groups pass their code negated; items of the last group use their own id from
            // groupIds when one is present.
            short code = (short)-(entry = (ImageUtil)this.groups.elementAt(group)).code;
            if (group == this.groupSizes.length - 1 && this.groupIds != null && this.groupIds.length > 0) {
               code = this.groupIds[row];
            }

            StockListScreen form;
            (form = new StockListScreen((Screen)null, code, entry.items[row], (short)0, 1, 3)).onDataReady();
            MainCanvas.instance.setScreen(form);
         }

         return;
      }

      super.handleKeyAction(key);
   }

   /**
    * Reply layout: a flags byte; if bit 2 is set, a count, a caption and count pairs of (short id,
    * string); then a group count and, per group, a short code, a caption, an item count and the
    * item strings. A zero flags byte only swaps emptyMessage. Always returns false, and an
    * exception ends parsing without being rethrown.
    */
   public final boolean readFrom(DataInputStream stream, NetworkThread listener) {
      try {
         this.pendingLogin = true;
         this.waiting = true;
         this.itemCount = 0;
         byte flags;
         if ((flags = stream.readByte()) != 0) {
            this.groups.removeAllElements();
            // bit 2: a leading group whose items carry their own ids
            if ((flags & 2) != 0) {
               short count = stream.readShort();
               // The extra group's caption counts as one row.
               ++this.itemCount;
               this.groupIds = new short[count];
               ImageUtil entry;
               (entry = new ImageUtil(this)).caption = Strings.readString(stream);
               entry.items = new String[count];

               for(int i = 0; i < count; ++i) {
                  ++this.itemCount;
                  this.groupIds[i] = stream.readShort();
                  entry.items[i] = Strings.readString(stream);
               }

               // Every group is inserted at the front, so this group, read first, ends up last and
               // the server groups end up in reverse reading order.
               this.groups.insertElementAt(entry, 0);
            }

            short groupCount = stream.readShort();
            int extra = 0;
            if (this.itemCount > 0) {
               extra = 1;
            }

            this.groupSizes = new int[groupCount + extra];
            // The last slot holds the extra group's item count, where itemCount - 1 removes its
            // caption. Server groups fill the slots in front of it in the same reversed order as
            // groups.
            this.groupSizes[groupCount + extra - 1] = this.itemCount - 1;

            for(int i = 0; i < groupCount; ++i) {
               ++this.itemCount;
               ImageUtil entry;
               (entry = new ImageUtil(this)).code = stream.readShort();
               entry.caption = Strings.readString(stream);
               short size = stream.readShort();
               entry.items = new String[size];
               this.groupSizes[groupCount - i - 1] = size;

               for(int j = 0; j < size; ++j) {
                  entry.items[j] = Strings.readString(stream);
                  ++this.itemCount;
               }

               this.groups.insertElementAt(entry, 0);
            }

            // the first group moves behind the next two
            if (groupCount > 2) {
               // With groups A, B, C, D the result is B, C, A, D, and groupSizes is rotated the
               // same way so both stay aligned.
               ImageUtil first = (ImageUtil)this.groups.elementAt(0);
               int firstSize = this.groupSizes[0];
               this.groups.removeElementAt(0);
               this.groups.insertElementAt(first, 2);
               this.groupSizes[0] = this.groupSizes[1];
               this.groupSizes[1] = this.groupSizes[2];
               this.groupSizes[2] = firstSize;
            }

            this.onDataReady();
            ((Canvas)MainCanvas.instance).repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
         } else {
            this.emptyMessage = "无联想的板块";
         }
      } catch (Exception e) {
      }

      return false;
   }

   public final void writeTo(DataOutputStream stream) {
      try {
         // The request is the board id as a 4-byte int; write errors are swallowed.
         stream.writeInt(dataSet.contractId);
      } catch (Exception e) {
      }

   }
}
