/*
 * Drives a menu screen that draws one of three layouts from the same items vector: an icon grid
 * for page 1 when ChartUtils.inited is set, a browse layout for pages 106 and 115 when
 * ChartUtils.pageId is 80002, and a numbered text list otherwise. The browse layout shows option
 * labels in rows of three above a paged list of fetched headlines. Key and touch handlers share
 * one focus value that moves between the bottom menu (-3), the title bar (-4), the top tab bar
 * (-2), the headline list (-1) and the items (0 and up). Opening an item forms the route
 * pageType*100 plus the item's code, or its position plus one, and navigate either opens another
 * screen or calls loadPage to refill items for a child page. For the browse layout, navigate sets
 * dataMode and pendingRoute and starts loading, getState then reports 1603 and writeTo sends the
 * route, and readFrom stores the reply in stockList, clears dataMode and reloads the page so
 * onDataReady can lay it out.
 */
package app.stock;

import cn.galvizo.StockMlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * pageType and topBar are assigned only in loadPage, so loadPage must run before the browse layout
 * is painted or handles keys.
 */
public final class MenuScreen2 extends Screen {
   /**
    * Current page code. Child pages use parent*100 plus an item code, so 106 is the child of page
    * 1 reached through the item with code 6; restoreSelection reverses this with /100 and %100.
    */
   private int pageType;
   private String title;
   /**
    * Option entries of the current page in display order; loadPage clears and refills it. An
    * Option's code is its route suffix, or 0 when the suffix is its position plus one.
    */
   private Vector items;
   /**
    * Index into items for the grid and text-list layouts; paint clamps it to the last item when
    * choosing the page, and openSelected reads it.
    */
   private int selected = 0;
   /**
    * Pixel width of the widest label, computed in loadPage and used to centre the numbered column.
    */
   private int columnWidth = 0;
   /**
    * Index of the first item drawn in the grid; the handlers here only ever reset it to 0 or leave
    * it unchanged.
    */
   private int scrollOffset = 0;
   /**
    * Grid shape for page 1, set by relayout: 4 rows by 3 columns in portrait, 3 by 4 in landscape.
    * The side panel position on this page is selected/gridColumns, the grid row.
    */
   private int gridRows = 4;
   private int gridColumns = 3;
   /**
    * Highlight image drawn centred behind the selected cell; paintContent draws no grid while it
    * is null.
    */
   private Image selectImage = null;
   /**
    * Icon images for the grid, matched to items by index; created in the constructor only when
    * ChartUtils.inited is set.
    */
   private Vector thumbnails;
   /**
    * Parallel to listNames: navigate maps page 10601+n to listNames[n] and listIds[n], so 10603
    * gives index 2 and id 302. Both arrays hold eleven entries and must stay the same length.
    */
   private short[] listIds = new short[]{
      (short)315, (short)301, (short)302, (short)303, (short)304, (short)305, (short)306, (short)307, (short)308, (short)309, (short)310
   };
   private String[] listNames = new String[]{
      "\u8d44\u91d1\u901a\u62a5", "\u4eca\u65e5\u8981\u95fb", "\u4ea4\u6613\u63d0\u793a", "\u53d1\u884c\u4e0a\u5e02", "\u540d\u5bb6\u70b9\u91d1", "\u8dd1\u9a6c\u573a", "\u677f\u5757\u76d1\u63a7", "\u4e2a\u80a1\u70b9\u8bc4", "\u884c\u4e1a\u7814\u7a76", "\u6570\u636e\u7edf\u8ba1", "\u5916\u56f4\u80a1\u6307"
   };
   /**
    * Parallel to courseNames; pages 11501 to 11505 map to index pageType-11501, so 11502 opens id
    * 317.
    */
   private short[] courseIds = new short[]{(short)316, (short)317, (short)318, (short)319, (short)320};
   private String[] courseNames = new String[]{"\u65b0\u624b\u5165\u95e8", "\u4e2d\u7ea7\u57f9\u8bad", "\u9ad8\u7ea7\u63d0\u5347", "\u529f\u80fd\u63a8\u8350", "\u535a\u58eb\u7b54\u7591"};
   /**
    * Parallel to fundNames; pages 1062002 to 1062005 map to index pageType-1062002, so 1062003
    * opens id 312. Page 10620 lists these names after one extra leading entry.
    */
   private short[] fundIds = new short[]{(short)311, (short)312, (short)313, (short)314};
   private String[] fundNames = new String[]{"\u9ec4\u91d1\u5916\u6c47\u77f3\u6cb9", "\u5f00\u653e\u57fa\u91d1\u53d1\u884c", "\u57fa\u91d1\u8bc4\u7ea7\u7814\u7a76", "\u7406\u8d22\u4ea7\u54c1\u4fe1\u606f"};
   /**
    * Twelve icon files under /pic, loaded in this order by relayout; the order must match the
    * twelve items loadPage adds for page 1.
    */
   private String[] thumbFiles = new String[]{
      "wdzx.png", "zltj.png", "zdpm.png", "gzqh.png", "dpbk.png", "gszb.png", "jpzx.png", "nbskt.png", "tjhy.png", "wtjy.png", "agds.png", "xtgn.png"
   };
   /**
    * Target code handed to AccountScreen; navigate clears it on each call and it stays 0 when the
    * route is handled another way.
    */
   private int pendingPage = 0;
   /**
    * Route that writeTo sends: 0 for page 106, 1 for page 115, set by navigate before loading
    * starts.
    */
   private int pendingRoute;
   /**
    * Headlines parsed by readFrom as OrderEntry objects; onDataReady shortens their remark text in
    * place to fit the row width.
    */
   private Vector stockList;
   /**
    * Nonzero while a browse fetch is outstanding: 1 for page 106, 2 for page 115. It makes
    * loadPage return before filling items, makes paint show the download message and lets getState
    * report a request; readFrom sets it back to 0.
    */
   private int dataMode = 0;
   /**
    * Gap in pixels between option labels in the browse layout; half of it is the left margin of
    * each option row.
    */
   private int itemWidth;
   private int rowCount;
   /**
    * Height of one option row in the browse layout, stretched by onDataReady so the rows exactly
    * fill listTop.
    */
   private int rowHeight;
   /**
    * Height of the option area, rounded up to a whole number of bars; the headline list starts
    * this far below the two top bars.
    */
   private int listTop;
   /**
    * Headlines per screen in the browse layout; the visible page starts at
    * cursor/pageRows*pageRows.
    */
   private int pageRows;
   /**
    * Number of headlines. listSize and totalCount are both set from stockList.size() in
    * onDataReady; stepping back from the first headline moves focus to the options only while they
    * are equal.
    */
   private int listSize = 0;
   private int totalCount = 0;
   /**
    * Index of the highlighted headline, kept within 0..listSize-1 by setCursor.
    */
   private int cursor = 0;
   private int lastIndex = 0;
   /**
    * The inherited menuNode as it stood when this object was built; buildBottomMenu rebuilds its
    * children and codeMinus6 expands it.
    */
   private final MenuNode rootMenu = this.menuNode;
   /**
    * Shared focus: 0 and up is an item or option index, -1 the headline list, -2 the top tab bar,
    * -3 the bottom menu bar, -4 the title bar, which goes with listView.highlighted being true.
    */
   private int focus = -1;
   // the page (106 or 115) whose headlines stockList holds
   private int listPage;

   /**
    * Starts with pendingLogin and waiting set, as readFrom and the back key also leave them, so
    * getState returns 0 until navigate starts a fetch.
    */
   public MenuScreen2(BasePage parent) {
      super(null);
      this.sidePanel.paged = true;
      this.items = new Vector();
      if (ChartUtils.inited) {
         this.thumbnails = new Vector();
      }

      this.pendingLogin = true;
      this.waiting = true;
      listView.showing = true;
      listView.title = "\u64cd\u76d8\u624b\u4e3b\u529b\u7248";
   }

   /**
    * After the base layout, the browse layout docks the side panel at the right edge below both
    * top bars and, while the panel is open, narrows clipRect to its left edge so headline
    * highlight bars stop short of it. On the grid page relayout also chooses the grid shape and
    * reloads the icons.
    */
   public final void relayout() {
      super.relayout();
      if ((this.pageType == 106 || this.pageType == 115) && ChartUtils.pageId == 80002) {
         this.sidePanel.bounds.setBounds(
            Screen.screenWidth - ScrollBar.thumbWidth - 1, 2 * Screen.barHeight + 1, Screen.screenWidth - 1, Screen.screenHeight - Screen.barHeight - 1
         );
         this.sidePanel.layout();
         this.clipRect.setBounds(0, 0, Screen.screenWidth, Screen.screenHeight);
         if (sideOpen) {
            this.clipRect.right = this.sidePanel.bounds.left - 1;
         } else {
            this.clipRect.right = Screen.screenWidth;
         }
      }

      if (ChartUtils.inited && this.pageType == 1) {
         try {
            if (this.selectImage == null) {
               this.selectImage = Image.createImage("/pic/sel.png");
            }

            if (this.gridColumns > 0) {
               this.gridColumns = 0;
            }

            // Landscape screens get 3 rows of 4 and portrait screens 4 rows of 3; both give the
            // twelve cells page 1 uses.
            if (Screen.screenWidth > Screen.screenHeight) {
               this.gridRows = 3;
               this.gridColumns = 4;
            } else {
               this.gridRows = 4;
               this.gridColumns = 3;
            }

            // Cleared first so repeated relayouts do not append duplicate icons; after a failed
            // load only the icons before it remain, and paint skips the icon for cells beyond that
            // count.
            this.thumbnails.removeAllElements();

            for (int i = 0; i < 12; i++) {
               String path = "/pic/" + this.thumbFiles[i];
               Image thumb = Image.createImage(path);
               this.thumbnails.addElement(thumb);
            }
         } catch (Exception e) {
            // a failed image load stops filling the thumbnails
         }
      }
   }

   /**
    * Draws one of the three layouts, choosing by pageType, ChartUtils.inited and ChartUtils.pageId
    * in the same way as the key and touch handlers.
    */
   protected final void paintContent(Graphics g) {
      if (ChartUtils.inited && this.pageType == 1) {
         if (this.selectImage != null) {
            try {
               // Cells are at least as large as the highlight image. For a 240x320 screen with
               // 20-pixel bars and a 4x3 grid, rows get (320-40)/4 = 70 pixels and columns 240/3 =
               // 80, so a 60x60 highlight gives 80x70 cells.
               int rowHeight = (Screen.screenHeight - 2 * Screen.barHeight) / this.gridRows;
               int imgWidth = this.selectImage.getWidth();
               int imgHeight = this.selectImage.getHeight();
               int colWidth = Screen.screenWidth / this.gridColumns;
               int cellWidth = imgWidth > colWidth ? imgWidth : colWidth;
               int cellHeight = rowHeight > imgHeight ? rowHeight : imgHeight;
               int top = Screen.barHeight + 2;

               for (int row = 0; row < this.gridRows; row++) {
                  for (int col = 0; col < this.gridColumns; col++) {
                     // Row-major item index from scrollOffset; the break only leaves the column
                     // loop, but every later cell has a larger index, so nothing more is drawn.
                     int index = this.scrollOffset + row * this.gridColumns + col;
                     if (index >= this.items.size()) {
                        break;
                     }

                     int x = col * cellWidth + cellWidth / 2;
                     int y = top + row * cellHeight + cellHeight / 2;
                     if (index == this.selected && this.selectImage != null) {
                        // Anchor 3 is HCENTER|VCENTER, so both the highlight and the icon are
                        // centred on the cell centre.
                        g.drawImage(this.selectImage, x, y, 3);
                     }

                     Image img = null;
                     int thumbCount = 0;
                     if (this.thumbnails != null) {
                        thumbCount = this.thumbnails.size();
                     }

                     // Cells whose index has no loaded icon get only the highlight.
                     if (index < thumbCount) {
                        img = (Image)this.thumbnails.elementAt(index);
                     }

                     if (img != null) {
                        g.drawImage(img, x, y, 3);
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } else if ((this.pageType == 106 || this.pageType == 115) && ChartUtils.pageId == 80002) {
         this.topBar.onPaint(g);
         // While a fetch runs (dataMode 1 or 2) items are empty, so only the download message is
         // drawn.
         if (this.dataMode != 1 && this.dataMode != 2) {
            int x = this.itemWidth >> 1;

            for (int i = 0; i < this.items.size(); i++) {
               // Three options per row: i/3 picks the row, and x returns to the left margin at
               // every multiple of three.
               int y = 2 * Screen.barHeight + i / 3 * this.rowHeight;
               if (i % 3 == 0) {
                  x = this.itemWidth >> 1;
               }

               Option col = (Option)this.items.elementAt(i);
               // Label width is estimated as labelHeight per character, the same estimate
               // hitTestLeft uses for hit areas, so the two must change together.
               int width = ChartUtils.labelHeight * col.label.length();
               int fg = 16763904;
               if (this.focus == i) {
                  fg = 16711680;
                  Screen.drawButton(g, x, y, width, ChartUtils.labelHeight + 5, Screen.styleBlue, 0, 8, 8);
               }

               ChartUtils.drawText(g, col.label, x, y + 6, 20, fg, 13);
               g.setColor(fg);
               g.drawLine(x, y + ChartUtils.labelHeight + 5, x + width, y + ChartUtils.labelHeight + 5);
               // Moves past this label and one gap to the next option in the row.
               x = x + this.itemWidth + ChartUtils.labelHeight * col.label.length();
            }

            // First headline of the page holding the cursor; with pageRows 7 and cursor 9 the page
            // shows headlines 7 to 13.
            int firstRow = this.cursor / this.pageRows * this.pageRows;

            for (int row = 0; row < this.pageRows; row++) {
               int rowIndex = row + firstRow;
               if (rowIndex >= this.listSize) {
                  break;
               }

               // Headline rows start below the two top bars and the option area, one bar high
               // each.
               int rowY = Screen.barHeight * (row + 2) + this.listTop;
               if (this.cursor == rowIndex && this.focus == -1) {
                  Screen.drawButton(g, 0, rowY, this.clipRect.right, Screen.barHeight, Screen.styleBlue, 0, 8, 8);
               }

               int dataY = rowY + ChartUtils.scaleB;
               // Bullet square a quarter of one character wide, vertically centred in the row; the
               // text starts four squares in.
               int boxSize = ChartUtils.font.stringWidth("\u6846") >> 2;
               g.setColor(16763904);
               g.fillRect(1, dataY + (Screen.barHeight - boxSize >> 1), boxSize, boxSize);
               OrderEntry data = (OrderEntry)this.stockList.elementAt(rowIndex);
               g.setColor(11711154);
               if (this.cursor == rowIndex && this.focus == -1) {
                  g.setColor(16776960);
               }

               // Anchor 20 is TOP|LEFT; the text is 0xFFFF00 on the highlighted row while the list
               // holds focus and 0xB2B2B2 otherwise.
               g.drawString(data.remark, boxSize << 2, dataY, 20);
            }
         } else {
            g.setColor(ChartUtils.whiteColor);
            g.drawString("\u6b63\u5728\u4e0b\u8f7d\u6570\u636e...", 0, 2 * Screen.barHeight + ChartUtils.scaleB, 20);
         }
      } else {
         int size = this.items.size();
         // A selected index past the end is clamped to the last item for choosing the page; with
         // no items the page start is 0 and the loop draws nothing.
         int current = this.selected >= size ? size - 1 : this.selected;
         int pageStart = current / Screen.pageSize * Screen.pageSize;
         // x is where numbers end and labels begin: the widest label is centred in clipRect, then
         // x moves right by the width of ". " so the number fits on its left.
         int x = (this.clipRect.right - this.columnWidth) / 2 + ChartUtils.font.stringWidth(". ");

         for (int row = 0; row < Screen.pageSize; row++) {
            int i = pageStart + row;
            if (i >= size) {
               break;
            }

            int y = Screen.barHeight * (row + 1) + 1;
            if (this.selected == i) {
               Screen.drawButton(g, 0, y, this.clipRect.right, Screen.barHeight, Screen.styleBlue, 0, 8, 8);
               g.setColor(ChartUtils.yellowColor);
            } else {
               g.setColor(ChartUtils.whiteColor);
            }

            int baseline = y + ChartUtils.scaleB;
            // Anchor 24 (TOP|RIGHT) makes the 1-based number and dot end at x; the label follows
            // at anchor 20 (TOP|LEFT).
            g.drawString(i + 1 + ". ", x, baseline, 24);
            g.drawString(((Option)this.items.elementAt(i)).label, x, baseline, 20);
         }
      }
   }

   /**
    * Moves the highlight to the last headline and, outside the browse layout, to the last item,
    * with the side panel following; on the grid page the panel position is the grid row.
    */
   protected final void onCancel() {
      this.focus = -1;
      this.cursor = this.listSize - 1;
      if (this.pageType != 115 && this.pageType != 106 || ChartUtils.pageId != 80002) {
         this.selected = this.items.size() - 1;
         if (this.sideOpen) {
            if (ChartUtils.inited && this.pageType == 1) {
               this.sidePanel.setPosition(this.selected / this.gridColumns);
            } else {
               this.sidePanel.setPosition(this.selected);
            }
         }
      } else if (this.sideOpen) {
         this.sidePanel.setPosition(this.cursor);
      }
   }

   /**
    * Hands focus to the bottom menu bar before the screen switches.
    */
   protected final void onBeforeSwitch() {
      this.focus = -3;
   }

   /**
    * Outside the browse layout this jumps to the first item; in it, focus goes to the top tab bar
    * instead. The title bar highlight is cleared either way.
    */
   protected final void onLeftKey() {
      if (this.pageType != 115 && this.pageType != 106 || ChartUtils.pageId != 80002) {
         this.focus = 0;
         this.selected = 0;
         listView.highlighted = false;
         if (this.sideOpen) {
            if (ChartUtils.inited && this.pageType == 1) {
               this.sidePanel.setPosition(this.selected / this.gridColumns);
            } else {
               this.sidePanel.setPosition(this.selected);
            }
         }
      } else {
         this.topBar.setStatus((short)1);
         this.focus = -2;
         listView.highlighted = false;
      }
   }

   /**
    * Gives focus to the bottom menu bar, with the menu status and listView.highlighted kept in
    * step with it.
    */
   protected final void onRightKey() {
      this.focus = -3;
      this.menu.setStatus((short)1);
      listView.highlighted = false;
   }

   /**
    * Moves focus from the bottom menu to the title bar; handleKeyAction then routes keys to
    * handleMenuCommand.
    */
   protected final void resetMenuSelection() {
      this.menu.setStatus((short)0);
      this.focus = -4;
      listView.highlighted = true;
   }

   /**
    * Key dispatch in a fixed order: the bottom menu and the title bar get the first chance when
    * they hold focus, then the browse layout's own navigation, then generic movement and commands.
    * In the browse layout codeMinus1 and codeMinus2 step focus back and forth through top bar,
    * option rows and headlines, while codeMinus3 and codeMinus4 step through options one at a
    * time.
    */
   protected final void handleKeyAction(int action) {
      if (this.focus == -3 && this.handleCommand(action)) {
         return;
      }

      // A codeMinus6 the bottom menu did not take is retried there as codeMinus5; the title bar
      // below gets the same treatment.
      if (this.focus == -3 && action == ChartUtils.codeMinus6) {
         this.handleCommand(ChartUtils.codeMinus5);
         return;
      }

      if (this.focus == -4 && this.handleMenuCommand(action)) {
         return;
      }

      if (this.focus == -4 && action == ChartUtils.codeMinus6) {
         this.handleMenuCommand(ChartUtils.codeMinus5);
         return;
      }

      if ((this.pageType == 115 || this.pageType == 106) && ChartUtils.pageId == 80002) {
         if (this.focus == -2 && this.topBar.handleKey(action)) {
            // On codeMinus5 the value from topBar.findFocusedSize goes to handleRoute, which acts
            // on 1290 to 1292; any other key the bar took only needs a repaint.
            if (action == ChartUtils.codeMinus5) {
               this.selectedIndex = this.topBar.findFocusedSize();
               this.handleRoute(this.selectedIndex);
               return;
            }

            MainCanvas.instance.repaintList();
            return;
         }

         // codeMinus2 leaves the top bar for the first option, codeMinus1 leaves it for the title
         // bar.
         if (this.focus == -2 && action == ChartUtils.codeMinus2) {
            this.topBar.setStatus((short)0);
            this.focus = 0;
            MainCanvas.instance.repaintList();
            return;
         }

         if (this.focus == -2 && action == ChartUtils.codeMinus1) {
            this.topBar.setStatus((short)0);
            this.focus = -4;
            listView.highlighted = true;
            MainCanvas.instance.repaintList();
            return;
         }

         if (action == ChartUtils.codeMinus1) {
            if (this.focus >= 0) {
               // Options sit three to a row, so stepping back by 3 moves up one row; from the
               // first row focus goes to the top bar.
               if (this.focus >= 3) {
                  this.focus -= 3;
               } else {
                  this.topBar.setStatus((short)1);
                  this.focus = -2;
               }
            } else if (this.focus == -1) {
               // Stepping back from the first headline moves focus to the last option, but only
               // while totalCount equals listSize.
               int oldCursor = this.cursor;
               if (this.cursor > 0) {
                  this.cursor--;
               } else if (this.totalCount == this.listSize) {
                  this.focus = this.items.size() - 1;
               }

               if (oldCursor != this.cursor && this.sideOpen) {
                  this.sidePanel.setPosition(this.cursor);
               }
            }

            ((Canvas)MainCanvas.instance).repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
            return;
         }

         if (action == ChartUtils.codeMinus2) {
            if (this.focus >= 0) {
               // Options from index size-3 onward are in the last row (for 13 options, 10 to 12),
               // so stepping forward from them moves to the first headline instead of adding 3.
               if (this.focus <= this.items.size() - 4) {
                  this.focus += 3;
               } else {
                  this.focus = -1;
                  this.cursor = 0;
                  if (this.sideOpen) {
                     this.sidePanel.setPosition(this.cursor);
                  }
               }
            } else if (this.focus == -1) {
               int oldCursor = this.cursor;
               // Past the last headline focus drops to the bottom menu bar.
               if (this.cursor < this.listSize - 1) {
                  this.cursor++;
               } else {
                  this.focus = -3;
                  this.menu.setStatus((short)1);
               }

               if (oldCursor != this.cursor && this.sideOpen) {
                  this.sidePanel.setPosition(this.cursor);
               }
            }

            ((Canvas)MainCanvas.instance).repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
            return;
         }
      }

      // Every action except codeMinus1 and codeMinus2 is handled in this branch; those two fall to
      // the else branch at the end as item movement for the grid and text list.
      if (action != ChartUtils.codeMinus1 && action != ChartUtils.codeMinus2) {
         // On the grid page codeMinus3 and codeMinus4 step one cell and wrap: back from 0 gives
         // size-1, forward from the last gives 0. With one item they do nothing.
         if (ChartUtils.inited && this.pageType == 1 && (action == ChartUtils.codeMinus4 || action == ChartUtils.codeMinus3)) {
            int size;
            if ((size = this.items.size()) > 1) {
               int oldSelected = this.selected;
               if (action == ChartUtils.codeMinus3) {
                  this.selected--;
                  if (this.scrollOffset > 0 && this.selected < this.gridColumns) {
                     this.scrollOffset = 0;
                  }

                  this.selected = this.selected < 0 ? size - 1 : this.selected;
               } else {
                  this.selected++;
                  if (this.selected >= size) {
                     this.selected = 0;
                     this.scrollOffset = 0;
                  }
               }

               if (oldSelected != this.selected) {
                  if (ChartUtils.inited && this.pageType == 1) {
                     this.sidePanel.setPosition(this.selected / this.gridColumns);
                  } else {
                     this.sidePanel.setPosition(this.selected);
                  }

                  MainCanvas.instance.repaintList();
               }
            }
         } else if (ChartUtils.pageId == 80002
            && (this.pageType == 115 || this.pageType == 106)
            && (action == ChartUtils.codeMinus4 || action == ChartUtils.codeMinus3)) {
            // In the browse layout these keys act only while an option has focus: forward from the
            // last option moves to the headline list, back from the first stays put.
            if (this.focus >= 0) {
               if (action == ChartUtils.codeMinus4) {
                  if (this.focus < this.items.size() - 1) {
                     this.focus++;
                  } else {
                     this.focus = -1;
                  }
               } else if (action == ChartUtils.codeMinus3 && this.focus > 0) {
                  this.focus--;
               }

               ((Canvas)MainCanvas.instance).repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
            }
         } else if (action == ChartUtils.codeMinus6) {
            // On page 1 and the two payment pages, whose bottom menu children are cleared,
            // codeMinus6 opens the selected item; elsewhere it expands the menu built by
            // buildBottomMenu.
            if (this.pageType != 1 && this.pageType != 10704 && this.pageType != 1070401) {
               if (this.rootMenu != null) {
                  this.rootMenu.setExpanded(true);
                  MainCanvas.instance.repaintList();
               }
            } else {
               this.openSelected();
            }
         } else if (action == ChartUtils.codeMinus5) {
            this.openSelected();
         } else if (action == ChartUtils.codeMinus7) {
            // Pages below 100 are top level, so this key asks for confirmation in a dialog; deeper
            // pages return to their parent.
            if (this.pageType < 100) {
               PromptScreen dialog = new PromptScreen(this);
               dialog.show("\u60a8\u786e\u8ba4\u8981\u9000\u51fa\u7cfb\u7edf?", "\u786e\u5b9a", "\u53d6\u6d88", 2);
               MainCanvas.instance.setScreen(dialog);
            } else {
               // Leaving a browse page stops the fetch and resets focus, cursor and dataMode, so
               // the parent page fills its items normally.
               if ((this.pageType == 115 || this.pageType == 106) && ChartUtils.pageId == 80002) {
                  listView.title = "\u64cd\u76d8\u624b\u4e3b\u529b\u7248";
                  this.focus = 0;
                  this.cursor = 0;
                  this.dataMode = 0;
                  this.stopLoading();
                  this.pendingLogin = true;
                  this.waiting = true;
               }

               // restoreSelection loads the parent page and so changes pageType; buildBottomMenu
               // therefore receives the parent's code.
               this.restoreSelection();
               this.buildBottomMenu(this.pageType);
               MainCanvas.instance.repaintList();
            }
         } else {
            super.handleKeyAction(action);
         }
      } else {
         int size;
         if ((size = this.items.size()) > 1) {
            int oldSelected = this.selected;
            if (action == ChartUtils.codeMinus1) {
               if (ChartUtils.inited && this.pageType == 1) {
                  // On the grid codeMinus1 and codeMinus2 move by a whole row of gridColumns; in
                  // the text list by one item.
                  this.selected -= this.gridColumns;
                  if (this.scrollOffset > 0 && this.selected < this.gridColumns) {
                     this.scrollOffset = 0;
                  }
               } else {
                  this.selected--;
               }

               // Moving back past the first item hands focus to the title bar.
               if (this.selected < 0) {
                  this.focus = -4;
                  listView.highlighted = true;
               }
            } else {
               int oldScrollOffset = this.scrollOffset;
               if (ChartUtils.inited && this.pageType == 1) {
                  this.selected += this.gridColumns;
               } else {
                  this.selected++;
               }

               // Past the end the key is passed on as key code 35, which MIDP's Canvas defines as
               // KEY_POUND.
               if (this.selected >= size) {
                  if (ChartUtils.inited) {
                     this.scrollOffset = oldScrollOffset;
                  }

                  this.onKey(35);
               }
            }

            if (oldSelected != this.selected) {
               if (this.sideOpen) {
                  if (ChartUtils.inited && this.pageType == 1) {
                     this.sidePanel.setPosition(this.selected / this.gridColumns);
                  } else {
                     this.sidePanel.setPosition(this.selected);
                  }
               }

               MainCanvas.instance.repaintList();
            }
         }
      }
   }

   /**
    * Outside the browse layout this selects and focuses the item; in it, it moves the headline
    * cursor and updates the side menu only when the cursor changes.
    */
   protected final void onSelect(int index) {
      if (this.pageType != 115 && this.pageType != 106 || ChartUtils.pageId != 80002) {
         this.selected = index;
         this.focus = index;
         MainCanvas.instance.repaintList();
      } else {
         int oldCursor = this.cursor;
         this.focus = -1;
         this.cursor = index;
         if (oldCursor != this.cursor) {
            this.updateSideMenu(this.cursor, this.totalCount);
            ((Canvas)MainCanvas.instance).repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
         }
      }
   }

   /**
    * Codes 700 to 734 open AccountScreen with subcode key-600, so 712 gives 112. 80001 and 80002
    * switch the menu style and set ChartUtils.refreshing; every other code acts as codeMinus5.
    * Returns true in all cases.
    */
   public final boolean handleKey(int key) {
      if (key >= 700 && key <= 734) {
         MainCanvas.instance.setScreen(new AccountScreen(this, 105, key - 700 + 100, ""));
      } else if (key == 80001) {
         ChartUtils.pageId = 80001;
         this.navigate(this.pageType);
         ChartUtils.refreshing = true;
      } else if (key == 80002) {
         if (ChartUtils.pageId != 80002) {
            ChartUtils.pageId = 80002;
            // Cached headlines are reused only when listPage shows they belong to this page;
            // otherwise navigate starts a new fetch.
            if (this.stockList == null || this.stockList.size() <= 0 || this.listPage != this.pageType) {
               this.navigate(this.pageType);
            } else {
               this.loadPage(this.pageType);
            }

            ChartUtils.refreshing = true;
         }
      } else {
         this.handleKeyAction(ChartUtils.codeMinus5);
      }

      return true;
   }

   /**
    * On the grid a tap on a new cell selects it and a tap on the selected cell opens it. In the
    * browse layout a tap on a top button routes, on a headline opens it and on an option opens
    * that option. In the text list a tap opens the tapped row at once.
    */
   protected final boolean onTouchUp(int x, int y) {
      if (super.onTouchUp(x, y)) {
         return true;
      } else {
         if (ChartUtils.inited && this.pageType == 1 && y > Screen.barHeight) {
            int rowHeight = (Screen.screenHeight - Screen.gapSize * Screen.barHeight) / this.gridRows;
            int colWidth = this.clipRect.width() / this.gridColumns;
            // Cell index is scrollOffset plus row*gridColumns plus column, with the row measured
            // from half of gapSize bars below the top.
            int index = this.scrollOffset + (y - Screen.barHeight * Screen.gapSize / 2) / rowHeight * this.gridColumns + x / colWidth;
            if (index < this.items.size()) {
               this.focus = 0;
               if (this.selected != index) {
                  this.selected = index;
                  if (this.sideOpen) {
                     this.sidePanel.setPosition(this.selected / this.gridColumns);
                  }

                  MainCanvas.instance.repaintList();
               } else {
                  this.handleKeyAction(ChartUtils.codeMinus5);
               }

               return true;
            }
         } else if ((this.pageType == 115 || this.pageType == 106) && ChartUtils.pageId == 80002) {
            if (this.topBar.handleRelease(x, y)) {
               this.selectedIndex = this.topBar.findFocusedSize();
               this.handleRoute(this.selectedIndex);
               this.focus = -2;
               MainCanvas.instance.repaintList();
               return true;
            }

            // Taps at or below the start of the headline list, and taps over the two top bars, are
            // treated as row taps; only the option area between them goes to hitTestLeft.
            if (y - this.listTop - 2 * Screen.barHeight >= 0 || y <= 2 * Screen.barHeight) {
               this.focus = -1;
               int rowSub = y - (this.listTop + 2 * Screen.barHeight);
               int rowTmp = rowSub / Screen.barHeight;
               if (rowTmp >= 0 && rowTmp < this.pageRows) {
                  // Row index on the page holding the cursor, as in paint; setCursor moves the
                  // cursor first so openSelected opens the tapped headline.
                  int index = rowTmp + this.cursor / this.pageRows * this.pageRows;
                  if (index < this.listSize) {
                     if (this.cursor != index) {
                        this.setCursor(index);
                     }

                     this.handleKeyAction(ChartUtils.codeMinus5);
                     return true;
                  }
               }
            } else if (this.hitTestLeft(x, y)) {
               this.handleKeyAction(ChartUtils.codeMinus5);
               return true;
            }
         } else {
            // Row 0 of the text list is the first bar below the title, so a tap with y from
            // barHeight up to 2*barHeight maps to the first row of the current page.
            int row = y / Screen.barHeight - 1;
            if (row >= 0 && row < Screen.pageSize) {
               int index = row + this.selected / Screen.pageSize * Screen.pageSize;
               if (index < this.items.size()) {
                  this.focus = 0;
                  if (this.selected != index) {
                     this.selected = index;
                     if (this.sideOpen) {
                        this.sidePanel.setPosition(this.selected);
                     }
                  }

                  this.handleKeyAction(ChartUtils.codeMinus5);
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Maps a tap to an option using paint's geometry and focuses it: rows of rowHeight from
    * 2*barHeight, labels of labelHeight per character separated by gaps of itemWidth, starting
    * half a gap in. Misses the left margin, gaps and missing options. With itemWidth 20 and
    * four-character labels at labelHeight 12 (48 pixels), x = 40 becomes 30, inside the first
    * label; x = 70 becomes 60, passes that label with 12 left, then lands 8 into the gap and
    * misses.
    */
   private boolean hitTestLeft(int x, int y) {
      int offsetY = y - 2 * Screen.barHeight;
      if (offsetY < 0) {
         return false;
      } else {
         int row = offsetY / this.rowHeight;
         if (x - this.itemWidth / 2 <= 0) {
            return false;
         } else {
            x -= this.itemWidth >> 1;
            int col = 0;
            boolean isHit = false;
            int offsetX = row * 3;

            // Walks at most three labels, stopping early when the row has fewer options.
            while (col < 3 && offsetX + col < this.items.size()) {
               Option item = (Option)this.items.elementAt(offsetX + col);
               int itemWidth = ChartUtils.labelHeight * item.label.length();
               if (x - itemWidth < 0) {
                  isHit = true;
                  break;
               }

               x = x - itemWidth - this.itemWidth;
               if (x < 0) {
                  break;
               }

               col++;
            }

            if (!isHit || col >= 3) {
               return false;
            } else {
               this.focus = offsetX + col;
               return true;
            }
         }
      }
   }

   /**
    * Press handling for the browse layout only: a press on the top bar focuses it, on an option
    * focuses that option and on a headline moves the cursor. Opening waits for the release in
    * onTouchUp.
    */
   protected final boolean onTouchDown(int x, int y) {
      if (super.onTouchDown(x, y)) {
         return true;
      } else {
         if (this.pageType == 115 || this.pageType == 106) {
            if (ChartUtils.pageId == 80002) {
               if (this.topBar.handlePress(x, y)) {
                  this.focus = -2;
                  MainCanvas.instance.repaintList();
                  return true;
               }

               // Option area: strictly below the two top bars and above the start of the headline
               // list.
               if (y - this.listTop - 2 * Screen.barHeight < 0 && y > 2 * Screen.barHeight) {
                  if (this.hitTestLeft(x, y)) {
                     ((Canvas)MainCanvas.instance).repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
                     return true;
                  }
               } else {
                  this.focus = -1;
                  int rowSub = y - (this.listTop + 2 * Screen.barHeight);
                  int rowTmp = rowSub / Screen.barHeight;
                  if (rowTmp >= 0 && rowTmp < this.pageRows) {
                     int index = rowTmp + this.cursor / this.pageRows * this.pageRows;
                     if (index < this.listSize) {
                        if (this.cursor != index) {
                           this.setCursor(index);
                           ((Canvas)MainCanvas.instance).repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
                        }

                        return true;
                     }
                  }
               }
            }
         }

         return false;
      }
   }

   /**
    * Clamps to 0..listSize-1, or only to 0 and up while the list is empty, and moves the side
    * panel with it.
    */
   private void setCursor(int index) {
      this.cursor = index;
      if (this.listSize != 0 && this.cursor >= this.listSize) {
         this.cursor = this.listSize - 1;
      } else if (this.cursor < 0) {
         this.cursor = 0;
      }

      if (this.sideOpen) {
         this.sidePanel.setPosition(this.cursor);
      }
   }

   /**
    * Reply layout: a short group count, then per group a short id and short entry count, then per
    * entry an int, a long and two strings, of which the second is read and dropped. Each entry
    * becomes an OrderEntry tagged with its group id. The page to load follows dataMode: 106 for 1,
    * 115 for 2, otherwise page 1; any read failure loads page 1. Always returns true.
    */
   public final boolean readFrom(DataInputStream stream, NetworkThread thread) {
      // Set before parsing, so getState returns 0 from here on.
      this.pendingLogin = true;
      this.waiting = true;

      try {
         short num = stream.readShort();
         this.stockList = new Vector();

         for (int i = 0; i < num; i++) {
            short groupId = stream.readShort();
            short num1 = stream.readShort();

            for (int j = 0; j < num1; j++) {
               int symbol = stream.readInt();
               long reservNO = stream.readLong();
               String name = ChartUtils.readString(stream);
               ChartUtils.readString(stream);
               OrderEntry data = new OrderEntry(groupId, symbol, reservNO, 0, name);
               this.stockList.addElement(data);
            }
         }

         int newPageId = 1;
         if (this.dataMode == 1) {
            newPageId = 106;
         } else if (this.dataMode == 2) {
            newPageId = 115;
         }

         // dataMode must be cleared before loadPage, since a nonzero value makes loadPage return
         // before filling items.
         this.dataMode = 0;
         // Lets handleKey(80002) tell whether the cached list belongs to the page being shown.
         this.listPage = newPageId;
         this.loadPage(newPageId);
      } catch (Exception e) {
         this.dataMode = 0;
         this.loadPage(1);
      }

      MainCanvas.instance.repaintList();
      return true;
   }

   /**
    * Request body: pendingRoute+1, then 2 for route 0, 3 for route 1, otherwise 0; so page 106
    * writes 1 and 2 and page 115 writes 2 and 3. Write errors are ignored.
    */
   public final void writeTo(DataOutputStream stream) {
      try {
         stream.writeShort(this.pendingRoute + 1);
         int v = 0;
         if (this.pendingRoute == 0) {
            v = 2;
         } else if (this.pendingRoute == 1) {
            v = 3;
         }

         stream.writeShort(v);
      } catch (Exception e) {
      }
   }

   public final int getKind() {
      return 4;
   }

   /**
    * Returns 1603 only when pendingLogin is clear and a fetch is outstanding, the state navigate
    * leaves before startLoading; readFrom sets pendingLogin again, so it returns 0 after a reply.
    */
   public final short getState() {
      if (this.pendingLogin) {
         return 0;
      } else if (this.dataMode > 0) {
         // request for the browse-style list
         return 1603;
      } else {
         return 0;
      }
   }

   /**
    * Lays out the browse layout and fits the headlines to the row width. loadPage calls it only
    * after adding the options of page 106 (thirteen) or 115 (five), so rowCount is at least 1.
    */
   protected final void onDataReady() {
      // Leaves room for twelve label characters, three four-character labels at labelHeight each,
      // beside the scroll bar, and splits the rest into three gaps: with a 240-pixel screen, a
      // 6-pixel scroll bar and labelHeight 12, (240-6-2-144)/3 = 29.
      this.itemWidth = (Screen.screenWidth - ScrollBar.thumbWidth - 2 - ChartUtils.labelHeight * 12) / 3;
      // Ceiling of items/3: page 106's thirteen options take 5 rows, page 115's five take 2.
      this.rowCount = this.items.size() / 3;
      if (this.items.size() % 3 > 0) {
         this.rowCount++;
      }

      // Example with labelHeight 12 and 20-pixel bars on page 106: rowHeight 12*3/2+3 = 21,
      // listTop 5*21 = 105, rounded up to 120, and rowHeight becomes 120/5 = 24 so the rows fill
      // that area.
      this.rowHeight = ChartUtils.labelHeight * 3 / 2 + 3;
      this.listTop = this.rowCount * this.rowHeight;
      int offset = this.listTop % Screen.barHeight;
      if (offset != 0) {
         this.listTop += Screen.barHeight - offset;
      }

      this.rowHeight = this.listTop / this.rowCount;
      // Headline rows per page: pageSize less the bars used by the option area and one more;
      // pageSize 14 with listTop 120 and 20-pixel bars gives 14-6-1 = 7.
      this.pageRows = Screen.pageSize - this.listTop / Screen.barHeight - 1;
      int size = this.stockList.size();

      for (int i = 0; i < size; i++) {
         OrderEntry item = (OrderEntry)this.stockList.elementAt(i);

         int j;
         // j counts down from the original length; each pass drops the last character while the
         // text plus one wide character and "..." is wider than the row, stopping at empty text.
         int oldLength = j = item.remark.length();

         // shorten the text until it fits with an ellipsis
         for (int strWidth = 0;
            j > 0 && (strWidth = ChartUtils.font.stringWidth(item.remark + "\u6846" + "...")) > Screen.screenWidth - ScrollBar.thumbWidth - 2;
            j--
         ) {
            item.remark = item.remark.substring(0, j - 1);
         }

         // "..." is appended only when at least one character was removed.
         if (oldLength != j) {
            item.remark = item.remark + "...";
         }
      }

      // setCursor then pulls a cursor left over from a longer list back inside the new one.
      this.totalCount = this.listSize = this.stockList.size();
      this.setCursor(this.cursor);
      // relayout runs last so the side panel and clip use the sizes just computed.
      this.updateSideMenuWidth(this.cursor, this.totalCount, this.pageRows);
      this.relayout();
   }

   /**
    * On child pages this rebuilds the bottom menu: an entry routing to the selected item, a style
    * submenu with 80001 and 80002 on pages 106 and 115, and a help entry. Page codes without a
    * help page in the table leave the menu untouched. Page 1 and the two payment pages instead
    * have their menu children cleared and collapsed.
    */
   private void buildBottomMenu(int pageType) {
      if (this.pageType != 1 && this.pageType != 10704 && this.pageType != 1070401) {
         int helpPageId = -1;
         if (pageType == 104) {
            helpPageId = 702;
         } else if (this.pageType == 106) {
            helpPageId = 705;
         } else if (this.pageType == 107) {
            helpPageId = 711;
         } else if (this.pageType == 10620) {
            helpPageId = 706;
         } else if (this.pageType == 112) {
            helpPageId = 708;
         } else if (this.pageType == 115) {
            helpPageId = 722;
         } else if (this.pageType == 116) {
            helpPageId = 729;
         }

         // Same route openSelected would use: on page 106 with the item of code 20 selected this
         // is 106*100+20 = 10620; with the first item (code 0) it is 10601.
         int startPageId = -1;
         if (this.items != null && this.items.size() > 0) {
            Option item = (Option)this.items.elementAt(this.selected);
            if (item.code > 0) {
               startPageId = this.pageType * 100 + item.code;
            } else {
               startPageId = this.pageType * 100 + this.selected + 1;
            }
         }

         if (helpPageId >= 0 && startPageId >= 0) {
            this.setMenuItem(0, this.menuKey);
            if (this.rootMenu != null && this.rootMenu.children != null) {
               this.rootMenu.children.removeAllElements();
               this.rootMenu.addChild(new MenuNode(startPageId, "\u9009\u62e9"));
               // Only the browse-capable pages get the style submenu, whose codes match the style
               // switches in handleKey.
               if (this.pageType == 115 || this.pageType == 106) {
                  MenuNode menu = new MenuNode(0, "\u6837\u5f0f");
                  menu.addChild(new MenuNode(80001, "\u7ecf\u5178\u6837\u5f0f"));
                  menu.addChild(new MenuNode(80002, "\u6d4f\u89c8\u6837\u5f0f"));
                  this.rootMenu.addChild(menu);
               }

               this.rootMenu.addChild(new MenuNode(helpPageId, "\u5e2e\u52a9"));
            }

            this.relayout();
         }
      } else {
         // Page 1 keeps its own soft keys.
         if (this.pageType != 1) {
            this.setMenuItem(0, this.okKey);
         }

         if (this.rootMenu != null && this.rootMenu.children != null) {
            this.rootMenu.children.removeAllElements();
            this.rootMenu.setExpanded(false);
         }

         this.relayout();
      }
   }

   /**
    * Returns from a child page to its parent: pageType/100 is the parent and pageType%100 the item
    * code that led here, so from 106 it loads page 1 and selects the item added with code 6. If no
    * item has that code the first stays selected. Pages at or below 100 are left unchanged.
    */
   private void restoreSelection() {
      if (this.pageType > 100) {
         int navId = this.pageType % 100;
         if (this.loadPage(this.pageType / 100)) {
            this.selected = 0;
            int size = this.items.size();

            for (int i = 0; i < size; i++) {
               Option item = (Option)this.items.elementAt(i);
               if (item.code == navId) {
                  this.selected = i;
                  if (this.sideOpen) {
                     if (ChartUtils.inited && this.pageType == 1) {
                        this.sidePanel.setPosition(this.selected / this.gridColumns);
                     } else {
                        this.sidePanel.setPosition(this.selected);
                     }
                  }
                  break;
               }
            }

            MainCanvas.instance.repaintList();
         }
      }
   }

   /**
    * Central dispatcher for route codes. Codes listed in this first test open stock list or stock
    * pick screens directly; the rest open a detail screen, set pendingPage for an AccountScreen,
    * or fall through to loadPage to show a child menu on this screen.
    */
   public final void navigate(int pageType) {
      this.pendingPage = 0;
      if (pageType != 101
         && pageType != 103
         && pageType != 104
         && pageType != 105
         && (pageType < 10401 || pageType > 10416)
         && pageType != 1062001
         && pageType != 14619
         && pageType != 14624
         && pageType != 14626) {
         if (pageType == 116) {
            StockListScreen list = new StockListScreen(this.parent, (short)18, "\u677f\u5757\u8d44\u91d1", (short)20, 2, 2);
            list.onDataReady();
            MainCanvas.instance.setScreen(list);
         } else if (pageType == 110) {
            NewsMenuPage page = new NewsMenuPage(this.parent, "\u80a1\u5e02\u76f4\u64ad", (short)300);
            MainCanvas.instance.setScreen(page);
         } else if (pageType >= 10601 && pageType <= 10611 || pageType >= 1062002 && pageType <= 1062005 || pageType == 10614 || pageType >= 11501 && pageType <= 11505
            )
          {
            // Headline, fund and course routes open an ItemListScreen titled from the parallel
            // arrays; a route whose index is past its array leaves itemId at -1 and opens nothing.
            ItemListScreen page = null;
            String title = "";
            short itemId = -1;
            if (pageType == 110) {
               title = "\u80a1\u5e02\u76f4\u64ad";
               itemId = 300;
            } else if (pageType >= 1062002 && pageType <= 1062005) {
               if (pageType - 1062002 < this.fundNames.length) {
                  title = this.fundNames[pageType - 1062002];
                  itemId = this.fundIds[pageType - 1062002];
               }
            } else if (pageType >= 11501 && pageType <= 11505) {
               if (pageType - 11501 < this.courseNames.length) {
                  title = this.courseNames[pageType - 11501];
                  itemId = this.courseIds[pageType - 11501];
               }
            } else if (pageType == 10614) {
               title = "\u64cd\u76d8\u7cbe\u7075";
               itemId = 400;
            } else if (pageType - 10601 < this.listNames.length) {
               title = this.listNames[pageType - 10601];
               itemId = this.listIds[pageType - 10601];
            }

            if (itemId >= 0) {
               page = new ItemListScreen(this.parent, title, itemId);
               TickerScreen refresher = MainCanvas.instance.refresher;
               // For id 400 the entries the ticker refresher already holds are handed to the page,
               // which starts with loading cleared.
               if (itemId == 400 && refresher.entries != null && refresher.entries.length > 0) {
                  page.setItems(refresher.entries);
                  page.pendingLogin = true;
                  page.loading = false;
               }

               MainCanvas.instance.setScreen(page);
            }
         } else if (pageType == 10701) {
            MainCanvas.instance.setScreen(new LoginScreen(this.parent, 0));
         } else if (pageType == 10702) {
            PromptScreen dialog = new PromptScreen(this);
            // The message text embeds ChartUtils.apiKeyValue.
            String msg = "\u6ce8\u518c\u65b9\u6cd51\uff1a\n\u70b9\u51fb\u6ce8\u518c\u6309\u94ae\uff0c\u7cfb\u7edf\u5c06\u81ea\u52a8\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u6ce8\u518c\u3002\n\u6ce8\u518c\u65b9\u6cd52\uff1a\n\u8bf7\u7528\u624b\u673a\u7f16\u8f91\u77ed\u4fe1\u5185\u5bb9A\u53d1\u9001\u5230"
               + ChartUtils.apiKeyValue
               + "\u6ce8\u518c\u3002\n\u4ee5\u4e0a\u4e24\u79cd\u6ce8\u518c\u65b9\u5f0f\u4e0d\u6536\u53d6\u670d\u52a1\u8d39,\u53ea\u6536\u53d6\u57fa\u672c\u901a\u4fe1\u8d39\uff0c\u7531\u79fb\u52a8\u6216\u8054\u901a\u6536\u53d6\uff1b\u6ce8\u518c\u6210\u529f\u540e\u60a8\u5c06\u6536\u5230\u6ce8\u518c\u624b\u673a\u53f7\u5bf9\u5e94\u5bc6\u7801\u7684\u77ed\u4fe1\u3002";
            dialog.show(msg, "\u6ce8\u518c", "\u8fd4\u56de", 4);
            dialog.title = "\u8f6f\u4ef6\u6ce8\u518c";
            dialog.highlightMatches("\u6ce8\u518c\u65b9\u6cd5", ChartUtils.yellowColor);
            MainCanvas.instance.setScreen(dialog);
         } else if (pageType == 10715) {
            MainCanvas.instance.setScreen(new AccountScreen(null, 208, ""));
         } else if (pageType == 10714) {
            MainCanvas.instance.setScreen(new ProfileScreen(this));
         } else if (pageType == 112) {
            this.checkLogin();
         } else {
            // Account routes become pendingPage codes: 10703, 10705 and 10706 give 102, 104 and
            // 105 (pageType-10701+100); 1070403 to 1070405 give 203 to 205; 1070402 gives 201 and
            // 107040102 gives 202; 10710 gives 600 further down.
            if (pageType >= 10701 && pageType <= 10703 || pageType == 10705 || pageType == 10706) {
               this.pendingPage = pageType - 10701 + 100;
            } else if (pageType >= 1070403 && pageType <= 1070405) {
               this.pendingPage = pageType + 201 - 1070401;
            } else if (pageType == 107040102) {
               this.pendingPage = 202;
            } else if (pageType == 1070402) {
               this.pendingPage = 201;
            } else {
               if (pageType == 1070406) {
                  MainCanvas.instance
                     .setScreen(
                        new AccountScreen(
                           this,
                           502,
                           "\u64cd\u76d8\u624b\u63d0\u793a\uff1a\n\u73b0\u53ea\u6709\u624b\u673a\u51b3\u7b56\u7248\u53ef\u795e\u5dde\u884c\u5145\u503c\u624b\u673a\u51b3\u7b56\u7248\u4ec5\u5305\u542b\u64cd\u76d8\u7ebf\u4e70\u5356\u70b9\u51b3\u7b56\u529f\u80fd\uff0c\u624b\u673a\u4e3b\u529b\u7248\u6709\u64cd\u76d8\u7ebf\u4e70\u5356\u51b3\u7b56\u529f\u80fd\u548cL2\u4e3b\u529b\u8d44\u91d1\u7279\u8272\u529f\u80fd\u7ec4\uff0c\u529f\u80fd\u66f4\u591a\uff0c\u7092\u80a1\u66f4\u6709\u6548\u3002\u5982\u8d2d\u4e70\u624b\u673aL2\u4e3b\u529b\u7248\u8bf7\u62e8\u6253400 123 4567\u3002\n\u60a8\u9009\u62e9\u7684\u91d1\u989d\u4e0e\u5145\u503c\u5361\u9762\u989d\u5fc5\u987b\u4e00\u81f4\uff0c\u5426\u5219\u5c06\u53ef\u80fd\u5bfc\u81f4\u652f\u4ed8\u4e0d\u6210\u529f\u3001\u6216\u652f\u4ed8\u4f59\u989d\u4e22\u5931\u3002\n\u652f\u6301\u5168\u56fd\u901a\u7528\u7684\u795e\u5dde\u884c\u5361\uff08\u5361\u53f717\u4f4d\uff09\n\u652f\u6301\u6c5f\u82cf\u79fb\u52a8\u5145\u503c\u5361\uff08\u5361\u53f716\uff09\n\u652f\u6301\u6d59\u6c5f\u79fb\u52a8\u5145\u503c\u5361\uff08\u5361\u53f710\u4f4d\uff09\n\u7eb8\u8d28\u7684\u5145\u503c\u5361\u8bf7\u6495\u5f00\u770b\u5185\u90e8\u7684\u5145\u503c\u5361\u5e8f\u5217\u53f7\u3001\u5bc6\u7801\n"
                        )
                     );
                  return;
               }

               if (pageType == 107040101) {
                  MainCanvas.instance.setScreen(new RechargeScreen(this, 1));
                  return;
               }

               if (pageType == 10707) {
                  MainCanvas.instance.setScreen(new SettingsScreen(this.parent, 0));
                  return;
               }

               if (pageType == 10709) {
                  MainCanvas.instance.setScreen(new KeySetupScreen(this.parent, false));
                  return;
               }

               if (pageType == 10710) {
                  this.pendingPage = 600;
               } else {
                  if (pageType == 10713) {
                     MainCanvas.instance
                        .setScreen(
                           new AccountScreen(
                              null,
                              103,
                              "\u64cd\u76d8\u624b\u4e3b\u529b\u7248java\u624b\u673a\u7248\r\n\u7248\u672c:V3.0.0\r\nBuild:20121018\r\n\u7f51\u5740\uff1awap.stockapp.example\r\n\u7248\u6743\u6240\u6709\uff1a\u793a\u4f8b\u79d1\u6280\r\n"
                           )
                        );
                     return;
                  }

                  // Page 113 shows an information message instead of the recommend screen while
                  // ChartUtils.enabled is false.
                  if (pageType == 113) {
                     if (!ChartUtils.enabled) {
                        Screen.showMessage(
                           MainCanvas.instance.model,
                           101,
                           "\u901a\u8fc7\u63a8\u8350\u597d\u53cb\u529f\u80fd\uff0c\u60a8\u53ef\u5c06\u8f6f\u4ef6\u63a8\u8350\u7ed9\u597d\u53cb\u4f7f\u7528\uff0c\u88ab\u63a8\u8350\u8005\u6ce8\u518c\u5e76\u767b\u9646\u540e\uff0c\u53ef\u83b7\u79ef\u5206\u5956\u52b1\u3002\n\u63a8\u8350\u7684\u670b\u53cb\u8d8a\u591a\uff0c\u4f7f\u7528\u7684\u6b21\u6570\u8d8a\u591a\uff0c\u83b7\u5f97\u7684\u79ef\u5206\u4e5f\u5c31\u8d8a\u591a\uff01\u79ef\u5206\u8fd8\u80fd\u5728\u64cd\u76d8\u624b\u7f51\u7ad9\u4e0a\u5151\u6362\u5404\u7c7b\u5956\u54c1\uff0c\u4f7f\u7528\u672c\u529f\u80fd\u9700\u5148\u8fdb\u884c\u6ce8\u518c\u3002",
                           (short)1,
                           "4001234567"
                        );
                     } else {
                        MainCanvas.instance.setScreen(new RecommendScreen(this));
                     }

                     return;
                  }
               }
            }

            // A route whose suffix under the current page is 700 to 734 also opens AccountScreen
            // 105 with subcode offset-600: on page 1, route 812 gives offset 712 and subcode 112.
            int offset = pageType - this.pageType * 100;
            if (offset >= 700 && offset <= 734) {
               this.pendingPage = 105;
            }

            if (this.pendingPage != 0) {
               // pendingPage 102, 104 and 105 need ChartUtils.enabled; without it the login screen
               // opens instead.
               if ((this.pendingPage == 102 || this.pendingPage == 104 || this.pendingPage == 105) && !ChartUtils.enabled) {
                  MainCanvas.instance.setScreen(new LoginScreen(null, 0));
               } else if (this.pendingPage == 105) {
                  // When 105 came from a small offset, such as route 10706 on page 107 (offset 6),
                  // offset-600 is negative and the plain AccountScreen opens.
                  if ((offset = offset - 700 + 100) > 0) {
                     MainCanvas.instance.setScreen(new AccountScreen(this, this.pendingPage, offset, ""));
                  } else {
                     MainCanvas.instance.setScreen(new AccountScreen(this, this.pendingPage, ""));
                  }
               } else {
                  MainCanvas.instance.setScreen(new AccountScreen(this, this.pendingPage, ""));
               }
            } else if (pageType == 107) {
               MainCanvas.instance.setScreen(new AccountScreen2(this));
            } else {
               // Browse pages are fetched: dataMode and pendingRoute are set before loadPage so it
               // clears items and returns early, and the title text stays empty until the reply
               // arrives.
               if (pageType == 115 && ChartUtils.pageId == 80002) {
                  listView.title = "";
                  this.dataMode = 2;
                  this.pendingRoute = 1;
               } else if (pageType == 106 && ChartUtils.pageId == 80002) {
                  listView.title = "";
                  this.dataMode = 1;
                  this.pendingRoute = 0;
               }

               if (this.loadPage(pageType)) {
                  MainCanvas.instance.repaintList();
               }

               // pendingLogin is cleared before startLoading so getState reports the request.
               if ((pageType == 115 || pageType == 106) && ChartUtils.pageId == 80002) {
                  this.waiting = false;
                  this.pendingLogin = false;
                  this.startLoading();
               }
            }
         }
      } else if (pageType == 14619) {
         // Each stock pick screen is shown with busy cleared.
         SpecialStockScreen page = new SpecialStockScreen(this.parent, "\u9009\u80a1", (short)300);
         page.busy = false;
         MainCanvas.instance.setScreen(page);
      } else if (pageType == 14624) {
         StockPickMenuA page = new StockPickMenuA(this.parent, "\u9009\u80a1", (short)300);
         page.busy = false;
         MainCanvas.instance.setScreen(page);
      } else if (pageType == 14626) {
         StockPickMenuB page = new StockPickMenuB(this.parent, "\u9009\u80a1", (short)300);
         page.busy = false;
         MainCanvas.instance.setScreen(page);
      } else {
         // Stock list routes: 101 self-selected, 103, 104, 1062001, 10412 with its own type and
         // title, and the rest of 10401 to 10416 as type pageType-10401 (10405 gives 4). Each list
         // gets onDataReady before it is shown.
         StockListScreen page = null;
         if (pageType == 101) {
            // The sync page opens first only when not yet synced, ChartUtils.counterC is 0 and
            // host text is present.
            if (SelfSelectSyncPage.synced) {
               page = new StockListScreen(this.parent, (short)12, "", (short)0, 1, 0);
            } else if (ChartUtils.counterC != 0 || ChartUtils.hostText == null || ChartUtils.hostText.length() <= 0) {
               page = new StockListScreen(this.parent, (short)12, "", (short)0, 1, 0);
            } else {
               SelfSelectSyncPage selectPage = new SelfSelectSyncPage();
               MainCanvas.instance.setScreen(selectPage);
               return;
            }
         } else if (pageType == 103) {
            page = new StockListScreen(this.parent, (short)11, "", (short)0, 1, 1);
         } else if (pageType == 104) {
            page = new StockListScreen(this.parent, (short)0, "", (short)42, 1, 0);
         } else if (pageType == 105) {
            String url = "http://chaogu.3g.qq.com";

            try {
               // With ChartUtils.enabled this asks the platform to open a web address; otherwise
               // it marks this screen busy and sets a null screen.
               if (ChartUtils.enabled) {
                  ((MIDlet)StockMlet.instance).platformRequest(url);
               } else {
                  this.busy = true;
                  MainCanvas.instance.setScreen(null);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            return;
         } else if (pageType == 1062001) {
            page = new StockListScreen(this.parent, (short)17, "", (short)42, 1, 4);
         } else if (pageType == 10412) {
            page = new StockListScreen(this.parent, (short)-14, "\u521b\u4e1a\u677f", (short)42, 1, 0);
         } else {
            page = new StockListScreen(this.parent, (short)(pageType - 10401), "", (short)42, 1, 0);
         }

         page.onDataReady();
         MainCanvas.instance.setScreen(page);
      }
   }

   /**
    * A typed number selects that item by its 1-based position and opens it through codeMinus6, so
    * "3" selects index 2. A non-number, a leading zero or a value outside 1..size goes to the base
    * handler.
    */
   protected final void handleCode(String code) {
      int index;
      if (ChartUtils.isNumeric(code) && code.charAt(0) != '0' && (index = Integer.valueOf(code)) > 0 && index <= this.items.size()) {
         this.selected = index - 1;
         this.handleKeyAction(ChartUtils.codeMinus6);
      } else {
         super.handleCode(code);
      }
   }

   /**
    * Code 0 makes the route the item's position plus one, so items added this way must keep their
    * order.
    */
   private void addItem(String text) {
      Option item = new Option(this);
      item.code = 0;
      item.label = text;
      this.items.addElement(item);
   }

   /**
    * A positive code becomes the route suffix whatever the position, so code 16 on page 1 routes
    * to 116.
    */
   private void addItemWithFlag(String text, int flag) {
      Option item = new Option(this);
      item.code = flag;
      item.label = text;
      this.items.addElement(item);
   }

   /**
    * The grid page keeps the side panel closed; other pages pass the index and count to the base
    * implementation.
    */
   public final void updateSideMenu(int index, int count) {
      if (ChartUtils.inited && this.pageType == 1) {
         this.sideOpen = false;
      } else {
         super.updateSideMenu(index, count);
      }
   }

   // routes of the top tab bar
   private void handleRoute(int route) {
      // 1290 and 1291 show page 106 or 115 on this screen through navigate; 1292 loads page 1 in
      // the model and then opens the news page.
      if (route >= 1290 && route <= 1292) {
         switch (route) {
            case 1290:
               this.navigate(106);
               break;
            case 1291:
               this.navigate(115);
               break;
            case 1292:
               MainCanvas.instance.model.loadPage(1);
               NewsMenuPage page = new NewsMenuPage(null, "\u80a1\u5e02\u76f4\u64ad", (short)300);
               MainCanvas.instance.setScreen(page);
         }
      }
   }

   /**
    * A menu command taken while the bottom bar held focus returns focus to the first item. Route
    * 1289, the fifth button of page 1's bottom bar, resets the button at menu.selectedTab to type
    * and status 0, selects tab 0 and opens page 107; other routes go to the base class.
    */
   protected final void onMenuItem(int route) {
      if (this.focus == -3) {
         this.focus = 0;
         this.selected = 0;
         listView.highlighted = false;
      }

      if (route == 1289) {
         int i = this.menu.selectedTab;
         Component item = (Component)this.menu.children.elementAt(i);
         item.type = 0;
         item.status = 0;
         this.menu.selectedTab = 0;
         this.navigate(107);
      } else {
         super.onMenuItem(route);
      }
   }

   protected final boolean reloadCurrent() {
      return this.loadPage(this.pageType);
   }

   /**
    * Rebuilds the screen for a page code: title bar, top tab bar, soft keys and items. Returns
    * true when the page has content or a fetch is pending, and false after showing a message and
    * returning to the parent when it has no items.
    */
   protected final boolean loadPage(int pageType) {
      listView.setBounds(0, 0, Screen.screenWidth, Screen.barHeight);
      listView.showing = true;
      listView.highlighted = false;
      if (pageType != 115 && pageType != 106 || ChartUtils.pageId != 80002) {
         listView.title = "\u64cd\u76d8\u624b\u4e3b\u529b\u7248";
      }
      MenuScreen2 self = this;
      int barHeight = Screen.barHeight;
      // The three top tab buttons carry routes 1290 to 1292 for handleRoute; the bar is rebuilt on
      // every call, before pageType changes.
      MenuItem[] items = new MenuItem[]{
         new MenuItem(null, "\u7cbe\u54c1\u8d44\u8baf", 1290, 13, 1),
         new MenuItem(null, "\u725b\u535a\u58eb", 1291, 13, 1),
         new MenuItem(null, "\u80a1\u5e02\u76f4\u64ad", 1292, 13, 1)
      };
      this.topBar = new ListContainer(null);

      for (int i = 0; i < items.length; i++) {
         this.topBar.addChild(items[i]);
      }

      this.topBar.setBounds(0, Screen.barHeight, Screen.screenWidth, barHeight);
      this.topBar.onCreate();
      // One set of button images, sized from the first button's bounds after onCreate, is shared
      // by all three buttons.
      int width = items[0].bounds.getWidth();
      int height = items[0].bounds.getHeight();
      Image normal = ImageUtil.createButtonImage(width, height, 0);
      Image hover = ImageUtil.createButtonImage(width, height, 6);
      Image press = ImageUtil.createButtonImage(width, height, 1);

      for (int i = 0; i < items.length; i++) {
         items[i].normalImage = normal;
         items[i].hoverImage = hover;
         items[i].pressedImage = press;
      }

      this.pageType = pageType;
      // Page 1 calls initMenu after its items are added instead.
      if (this.pageType != 1) {
         this.initMenu();
      }

      this.items.removeAllElements();
      this.selected = 0;
      this.focus = -1;
      // While a fetch is pending items stay empty and only the soft keys change; readFrom later
      // clears dataMode and calls this again to fill the page.
      if (this.dataMode > 0) {
         this.setMenuItem(0, this.menuKey);
         this.setMenuItem(5, this.cancelKey);
         return true;
      } else {
         if (this.pageType != 1) {
            this.setMenuItem(0, this.okKey);
            this.setMenuItem(5, this.backKey);
         }

         MenuScreen2 self2 = this;
         // Page 1's twelve items must match the twelve icons of thumbFiles in order; their codes
         // become routes such as 101 and 116.
         if (this.pageType == 1) {
            self.title = "\u64cd\u76d8\u624b\u4e3b\u529b\u7248";
            self.addItemWithFlag("\u6211\u7684\u81ea\u9009", 1);
            self.addItemWithFlag("\u4e3b\u529b\u7edf\u8ba1", 16);
            self.addItemWithFlag("\u6da8\u8dcc\u6392\u540d", 4);
            self.addItemWithFlag("\u80a1\u6307\u671f\u8d27", 14519);
            self.addItemWithFlag("\u5927\u76d8\u677f\u5757", 3);
            self.addItemWithFlag("\u80a1\u5e02\u76f4\u64ad", 10);
            self.addItemWithFlag("\u7cbe\u54c1\u8d44\u8baf", 6);
            self.addItemWithFlag("\u725b\u535a\u58eb", 15);
            self.addItemWithFlag("\u63a8\u8350\u597d\u53cb", 13);
            self.addItemWithFlag("\u59d4\u6258\u4ea4\u6613", 12);
            self.addItemWithFlag("A\u80a1\u5927\u8d5b", 5);
            self.addItemWithFlag("\u7cfb\u7edf\u529f\u80fd", 7);
            self.initMenu();
         } else if (self.pageType == 115) {
            self.title = "\u725b\u535a\u58eb\u8bfe\u5802";
            int len = self.courseNames.length;

            for (int i = 0; i < len; i++) {
               self.addItem(self.courseNames[i]);
            }

            self.buildBottomMenu(self.pageType);
         } else if (self.pageType == 106) {
            self.title = "\u7cbe\u54c1\u8d44\u8baf";
            int len = self.listNames.length;

            for (int i = 0; i < len; i++) {
               self.addItem(self.listNames[i]);
            }

            // After the eleven headline names, which route to 10601 to 10611 by position, two
            // coded items route to 10614 and 10620.
            self.addItemWithFlag("\u64cd\u76d8\u7cbe\u7075", 14);
            self.addItemWithFlag("\u57fa\u91d1\u4e0e\u7406\u8d22", 20);
            self.buildBottomMenu(self.pageType);
         } else if (self.pageType == 107) {
            self.title = "\u7cfb\u7edf\u529f\u80fd";
            self.addItemWithFlag("\u7528\u6237\u767b\u5f55", 1);
            self.addItemWithFlag("\u7528\u6237\u6ce8\u518c", 2);
            if (ChartUtils.enabled) {
               self.addItemWithFlag("\u67e5\u8be2\u5bc6\u7801", 15);
               self.addItemWithFlag("\u4fee\u6539\u5bc6\u7801", 14);
               self.addItemWithFlag("\u67e5\u8be2\u5230\u671f\u65e5", 10);
               self.addItemWithFlag("\u8f6f\u4ef6\u7f34\u8d39", 4);
            }

            self.addItemWithFlag("\u8f6f\u4ef6\u5347\u7ea7", 3);
            self.addItemWithFlag("\u7528\u6237\u534f\u8bae", 5);
            self.addItemWithFlag("\u7cfb\u7edf\u8bbe\u7f6e", 7);
            self.addItemWithFlag("\u5173\u4e8e", 13);
            self.buildBottomMenu(self.pageType);
         } else if (self.pageType == 10704) {
            self.title = "\u8f6f\u4ef6\u7f34\u8d39";
            int len = ChartUtils.paymentNames.length;

            for (int i = 0; i < len; i++) {
               self.addItem(ChartUtils.paymentNames[i]);
            }
         } else if (self.pageType == 1070401) {
            self.title = "\u5e74\u5361\u7f34\u8d39";
            self.addItem("\u5e74\u5361\u5145\u503c");
            self.addItem("\u8d2d\u4e70\u5e74\u5361");
         } else if (self.pageType == 10620) {
            self.title = "\u57fa\u91d1\u4e0e\u7406\u8d22";
            self.addItem("\u5f00\u653e\u57fa\u91d1\u51c0\u503c");
            int len = self.fundNames.length;

            for (int i = 0; i < len; i++) {
               self.addItem(self.fundNames[i]);
            }

            self.buildBottomMenu(self.pageType);
         }

         // Non-browse pages size the centred column and the side menu; an empty page shows a
         // message, returns to the parent and yields false.
         if (this.pageType != 115 && this.pageType != 106 || ChartUtils.pageId != 80002) {
            self2 = this;
            this.columnWidth = 0;
            int size;
            if ((size = self2.items.size()) > 0) {
               for (int i = 0; i < size; i++) {
                  Option item = (Option)self2.items.elementAt(i);
                  int width2 = ChartUtils.font.stringWidth(item.label);
                  if (self2.columnWidth < width2) {
                     self2.columnWidth = width2;
                  }
               }

               self2.updateSideMenu(self2.selected, size);
               return true;
            } else {
               Screen.sendRequest("\u6b63\u5728\u5f00\u53d1\uff01", self2, 100);
               self2.restoreSelection();
               return false;
            }
         } else {
            // Browse pages lay out at once and select their own tab: tab 0 for 106, tab 1 for 115.
            this.onDataReady();
            if (pageType == 106) {
               this.topBar.select(0);
            } else {
               this.topBar.select(1);
            }

            return true;
         }
      }
   }

   /**
    * Page 1 gets a six-button bottom bar, each button a sixth of the screen width, with ids 1281
    * to 1286 except the fifth, which is 1289 and handled in onMenuItem.
    */
   protected final void initMenu() {
      if (this.pageType == 1) {
         String[] labels = new String[]{"\u81ea\u9009", "\u5e02\u573a", "\u4ea4\u6613", "\u8d44\u8baf", "\u7cfb\u7edf", "\u9000\u51fa"};
         int barHeight = Screen.barHeight;
         int width = Screen.screenWidth / 6;
         Image normal = ImageUtil.createButtonImage(width, barHeight, 3);
         Image press = ImageUtil.createButtonImage(width, barHeight, 1);
         MenuItem[] items = new MenuItem[labels.length];
         this.menu = new ListContainer(null);
         this.menu.setBounds(0, Screen.screenHeight, Screen.screenWidth, barHeight);
         int offsetX = 0;
         int offsetY = Screen.screenHeight;

         for (int i = 0; i < labels.length; i++) {
            int id = 1280 + 1 + i;
            if (i == 4) {
               id = 1280 + 1 + i + 4;
            }

            items[i] = new MenuItem(null, labels[i], id, 13, 0);
            items[i].normalImage = normal;
            // The pressed-style image serves as hover and the normal one as pressed.
            items[i].hoverImage = press;
            items[i].pressedImage = normal;
            items[i].setBounds(offsetX, offsetY, width, barHeight);
            this.menu.addChild(items[i]);
            offsetX += width;
         }
      } else {
         super.initMenu();
      }
   }

   /**
    * Opens the current choice: the selected item outside the browse layout; in it, the focused
    * option when focus is 0 or more, otherwise the headline list at the cursor.
    */
   private void openSelected() {
      int index = this.selected;
      if (this.pageType != 115 && this.pageType != 106 || ChartUtils.pageId != 80002) {
         // The route suffix is the item's code when positive, else its position plus one; on page
         // 107 the item with code 2 routes to 10702.
         Option option = (Option)this.items.elementAt(index);
         if (option.code > 0) {
            this.navigate(this.pageType * 100 + option.code);
         } else {
            this.navigate(this.pageType * 100 + index + 1);
         }
      } else {
         if (this.focus >= 0) {
            index = this.focus;
            Option option = (Option)this.items.elementAt(index);
            if (option.code > 0) {
               this.navigate(this.pageType * 100 + option.code);
            } else {
               this.navigate(this.pageType * 100 + index + 1);
            }

            return;
         }

         // The headlines are copied into an array and handed to ItemListScreen2 with the cursor,
         // this screen as parent, the shared dataSet and the page title.
         OrderEntry[] items = new OrderEntry[this.stockList.size()];

         for (int i = 0; i < items.length; i++) {
            items[i] = (OrderEntry)this.stockList.elementAt(i);
         }

         ItemListScreen2 page = new ItemListScreen2(this, items, this.cursor);
         page.dataSet = this.dataSet;
         page.message = this.title;
         MainCanvas.instance.setScreen(page);
      }
   }
}
