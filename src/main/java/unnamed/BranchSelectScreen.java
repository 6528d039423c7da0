/*
 * Shows a paged list of entries fetched by one list request and stores the entry the user picks as
 * the broker code and user name. init sends the request with this screen as the callback, and
 * onResponse splits each '|'-separated row. When lastOpenX is 1 it first lists only the region
 * rows; otherwise it lists every branch name. Picking a region refills items through fillList and
 * records baseIndex, so a later pick maps the visible index back to a row in rows. hasNext and
 * hasPrevious either move focus or change pages and rebuild the title with the page count.
 */
package unnamed;

import cn.galvizo.StockMlet;
import cn.brilaria.TradeController;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class BranchSelectScreen extends PagedScreen implements DataCallback {
   /**
    * Display strings for the current list, either region names or branch names. It stays null
    * until a non-empty response arrives, and until then getItemAt returns null.
    */
   private Vector items = null;
   /**
    * Raw response rows of the form code|name|region, indexed by absolute row number.
    */
   private Vector rows;
   /**
    * Set once fillList has put branch names in items. In region mode it makes the next selection
    * pick a branch instead of a region.
    */
   private boolean listFilled;
   private int rowCount;
   /**
    * Row in rows that item 0 corresponds to; a branch selection adds the absolute item index to
    * it.
    */
   private int baseIndex = 0;

   /**
    * The title depends on the mode: lastOpenX 0 gives the branch title and any other value gives
    * the region title. The list request is sent after super.init; if sending fails the error is
    * only printed and items stays null.
    */
   protected final void init() {
      if(StockDatabase.getInstance().lastOpenX == 0) {
         this.setTitle("选择营业部");
      } else {
         this.setTitle("选择地区");
      }

      this.setHint("左右键选择列表，方向键改变焦点。");
      super.init();
      EntryListPacket packet = new EntryListPacket();
      StockDatabase.getInstance().fillDefaultOption(packet);

      try {
         StockDatabase.getInstance().primaryTimer.request(packet, this);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void handleEvent(Object event) {
   }

   public final void reset() {
   }

   /**
    * Maps a row on the current page to an absolute index: page size 8, pageIndex 2 and row 3 give
    * 19. Returns null for a column beyond the list's column count or for an index past the end of
    * items.
    */
   public final TaggedText getItemAt(int index, int column) {
      int itemIndex = index;
      if(this.pageList != null) {
         itemIndex = this.pageIndex * this.pageList.getPageSize() + index;
      }

      if(this.pageList != null && column > this.pageList.getColumnCount()) {
         return null;
      } else {
         if(this.items != null && this.items.size() != 0 && itemIndex < this.items.size()) {
            String text = (String)this.items.elementAt(itemIndex);
            return new TaggedText(text, 16711185);
         } else {
            return null;
         }
      }
   }

   /**
    * If the next button does not have focus, the key only moves focus. Otherwise it advances one
    * page, wrapping from the last page to the first, and puts the list back on its first row. With
    * more than one page it writes "current / total" into the title. It always returns true.
    */
   public final boolean hasNext() {
      if(!this.nextButton.isFocused()) {
         this.moveFocus(1);
      } else {
         if(this.pageIndex < this.pageCount - 1) {
            ++this.pageIndex;
         } else {
            this.pageIndex = 0;
         }

         this.pageList.resetFocus();
         this.pageList.selectFirstRow();
         this.pageList.refresh();
         if(this.pageCount > 1) {
            if(StockDatabase.getInstance().lastOpenX == 1) {
               this.setTitle((new StringBuffer("地区列表　")).append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
            } else {
               this.setTitle((new StringBuffer("营业部列表　")).append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
            }

            this.redraw();
         }
      }

      return true;
   }

   /**
    * Works like hasNext going backwards. Wrapping from page 0 lands on pageCount - 1, and if that
    * is 0 or less, as with a single page, it returns false without refreshing.
    */
   public final boolean hasPrevious() {
      if(!this.prevButton.isFocused()) {
         this.moveFocus(-1);
      } else {
         if(this.pageIndex > 0) {
            --this.pageIndex;
         } else {
            this.pageIndex = (short)(this.pageCount - 1);
            if(this.pageIndex <= 0) {
               return false;
            }
         }

         this.pageList.resetFocus();
         this.pageList.selectFirstRow();
         this.pageList.refresh();
         if(this.pageCount > 1) {
            if(StockDatabase.getInstance().lastOpenX == 1) {
               this.setTitle((new StringBuffer("地区列表　")).append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
            } else {
               this.setTitle((new StringBuffer("营业部列表　")).append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
            }

            this.redraw();
         }
      }

      return true;
   }

   /**
    * Replaces items with the second field of count rows beginning at start: start 5 and count 3
    * copy rows 5, 6 and 7. items must already exist.
    */
   private void fillList(String title, int count, int start) {
      this.setTitle(title);
      this.items.removeAllElements();

      for(int row = start; row < start + count; ++row) {
         String name = (String)TextUtil.split((String)this.rows.elementAt(row), '|').elementAt(1);
         this.items.addElement(name);
      }

      this.listFilled = true;
   }

   public final void onItemSelected(int index) {
      int itemIndex = index;
      if(this.pageList != null) {
         itemIndex = this.pageIndex * this.pageList.getPageSize() + index;
      }

      if(itemIndex >= 0) {
         int startRow = 0;
         // In region mode, before any branches are listed, the chosen index names a region. The
         // loop finds the (itemIndex + 1)-th region row and counts rows until the next region row.
         if(StockDatabase.getInstance().lastOpenX == 1 && !this.listFilled) {
            // Rows with a region in the third column start a region; the following rows up to the next region belong to it
            int regionCount = 0;
            int branchCount = 0;
            boolean found = false;

            for(int row = 0; row < this.rowCount; ++row) {
               String region = (String)TextUtil.split((String)this.rows.elementAt(row), '|').elementAt(2);
               if(!"".equals(region) && !"0".equals(region)) {
                  ++regionCount;
                  if(regionCount == itemIndex + 1) {
                     startRow = row;
                     branchCount = 0;
                     found = true;
                  }

                  // Stops on reaching the next region, so that row is not counted. If there is no
                  // later region, the count runs to the end of rows.
                  if(found && regionCount == itemIndex + 2) {
                     break;
                  }
               }

               if(found) {
                  ++branchCount;
               }
            }

            // Example: with region rows at 0, 4 and 9, picking item 1 gives startRow 4 and
            // branchCount 5, so rows 4 to 8 become the list. An index past the last region leaves
            // branchCount at 0 and the list empty.
            int endRow = startRow + branchCount - 1;
            this.baseIndex = startRow;
            this.fillList("选择营业部", endRow - startRow + 1, startRow);
            this.pageIndex = 0;
            if(this.pageList != null) {
               // The page count is a ceiling division: 13 items at page size 5 give 2 + 1 = 3
               // pages.
               int extraPage = this.items.size() % this.pageList.getPageSize() == 0 ? 0 : 1;
               this.pageCount = this.items.size() / this.pageList.getPageSize() + extraPage;
               this.pageList.refresh();
               this.pageList.selectFirstRow();
            }

            if(this.pageCount > 1) {
               this.setTitle((new StringBuffer("营业部列表　")).append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
            }

            this.redraw();
            return;
         }

         // Branch choice. baseIndex stays 0 unless a region was picked, so baseIndex plus the
         // absolute item index is the row in rows. The first two fields become brokerCode and
         // userName, the page reloads and the config is saved; a failed save is only printed.
         int row = this.baseIndex + itemIndex;
         String entry;
         String code = (String)TextUtil.split(entry = (String)this.rows.elementAt(row), '|').elementAt(0);
         String name = (String)TextUtil.split(entry, '|').elementAt(1);
         StockDatabase.getInstance().brokerCode = code;
         StockDatabase.getInstance().userName = name;
         TradeController.getCanvas().reloadPage();

         try {
            StockDatabase.getInstance().saveConfig();
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.redraw();
      }
   }

   public final void repaintRegion(int x, int y, int width, int height) {
      ((Canvas)TradeController.getCanvas()).repaint(x, y, width, height);
   }

   /**
    * An empty response returns at once and leaves the previous items and rows unchanged.
    */
   public final void onResponse(Packet packet) {
      EntryListPacket list;
      if((list = (EntryListPacket)packet).count == 0) {
         return;
      }

      this.items = new Vector();
      this.rowCount = list.count;
      this.rows = list.entries;
      // Region mode lists only rows whose third field is neither empty nor "0". These are the same
      // rows the region scan in onItemSelected counts, so both places must use the same test.
      if(StockDatabase.getInstance().lastOpenX == 1) {
         for(int row = 0; row < this.rowCount; ++row) {
            String region = (String)TextUtil.split((String)this.rows.elementAt(row), '|').elementAt(2);
            if(!"".equals(region) && !"0".equals(region)) {
               this.items.addElement(region);
            }
         }

         this.pageIndex = 0;
         if(this.pageList != null) {
            int extraPage = this.items.size() % this.pageList.getPageSize() == 0 ? 0 : 1;
            this.pageCount = this.items.size() / this.pageList.getPageSize() + extraPage;
            this.pageList.refresh();
            this.pageList.selectFirstRow();
         }

         if(this.pageCount > 1) {
            this.setTitle((new StringBuffer("地区列表　")).append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
         }

         this.redraw();
      } else {
         // Branch mode lists every row's name starting at row 0. This sets listFilled, so the next
         // selection goes straight to a branch.
         this.fillList("选择营业部", this.rowCount, 0);
         this.pageIndex = 0;
         if(this.pageList != null) {
            int extraPage = this.items.size() % this.pageList.getPageSize() == 0 ? 0 : 1;
            this.pageCount = this.items.size() / this.pageList.getPageSize() + extraPage;
            this.pageList.refresh();
            this.pageList.selectFirstRow();
         }

         if(this.pageCount > 1) {
            this.setTitle((new StringBuffer("营业部列表　")).append(this.pageIndex + 1).append(" / ").append(this.pageCount).toString());
         }

         this.redraw();
      }
   }

}
