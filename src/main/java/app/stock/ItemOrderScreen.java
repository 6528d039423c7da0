/*
 * Lets the user reorder and replace a list of columns, each a short id with a display name, before
 * handing the result to a parent StockListScreen. The constructor copies the arrays, so edits stay
 * local until menu ids 5001 or 5002 pass them to the parent's fillColumns or saveColumns. Keys
 * move cursor, touches drag a row to a new slot, and the menu built by buildMenu swaps the current
 * column with a chosen one. The static loadItems and saveItems keep an id list in the "emstock"
 * record store under a key the caller gives.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

public final class ItemOrderScreen extends Screen {
   private short[] itemIds = null;
   private String[] itemNames = null;
   private int cursor = 0;
   /**
    * True between a touch down on a row and its release; while it is set, paintContent draws the
    * drop marker.
    */
   private boolean editing;
   /**
    * Last y of the drag, used for both the marker and the drop slot.
    */
   private int dragY;
   /**
    * 0 routes up and down keys to the list; 1 offers keys to handleCommand first.
    */
   private int mode = 0;

   public ItemOrderScreen(BasePage parent, short[] ids, String[] names) {
      super(parent);
      // Later code indexes both arrays at the same position, so names needs at least as many
      // entries as ids.
      this.itemIds = new short[ids.length];

      for(int i = 0; i < this.itemIds.length; ++i) {
         this.itemIds[i] = ids[i];
      }

      this.itemNames = new String[names.length];

      for(int i = 0; i < this.itemNames.length; ++i) {
         this.itemNames[i] = new String(names[i]);
      }

      this.buildMenu();
      sidePanel.paged = true;
      super.updateSideMenu(this.cursor, this.itemIds.length);
      this.onTick();
   }

   /**
    * Resets the title bar and soft keys; the constructor also runs this.
    */
   protected final void onTick() {
      listView.showing = true;
      listView.title = "";
      listView.highlighted = false;
      super.initMenu();
      super.setMenuItem(0, menuKey);
      super.setMenuItem(5, backKey);
   }

   protected final void paintContent(Graphics g) {
      // The header image, when there is one, pushes the first heading right by its width plus 4
      // through Screen.itemHeight.
      if (Screen.bgImage != null) {
         g.drawImage(Screen.bgImage, 2, (Screen.barHeight - Screen.bgImage.getHeight()) / 2, 20);
         Screen.itemHeight = Screen.bgImage.getWidth() + 4;
      } else {
         Screen.itemHeight = 0;
      }

      g.setFont(Strings.font);
      g.setColor(Strings.yellowColor);
      g.drawString("列数", Screen.itemHeight, Strings.scaleB, 20);
      g.drawString("指标名称", clipRect.right, Strings.scaleB, 24);
      // Shows the page holding cursor. Each row is labelled with its 1-based position, and the
      // name lines up with the left edge of the right-hand heading.
      int pageStart = this.cursor / Screen.pageSize * Screen.pageSize;
      int labelWidth = Strings.font.stringWidth("指标名称");

      for(int row = 0; row < Screen.pageSize && pageStart + row < this.itemIds.length; ++row) {
         int y = Screen.barHeight * (row + 1);
         if (this.cursor == pageStart + row) {
            Screen.drawButton(g, 0, y, clipRect.right, Screen.barHeight, Screen.styleBlue, 0, 8, 8);
         }

         g.setColor(Strings.whiteColor);
         g.drawString("第" + (pageStart + row + 1) + "列", 0, y, 20);
         g.drawString(this.itemNames[pageStart + row], clipRect.right - labelWidth, y, 20);
      }

      if (this.editing) {
         // drop marker below the row under the finger
         int line;
         g.setColor(Strings.yellowColor);
         // dragY / barHeight + 1 is the bottom edge of the row under the finger, because the title
         // bar takes the first bar; the marker is two pixels thick.
         g.drawLine(0, (line = this.dragY / Screen.barHeight + 1) * Screen.barHeight, clipRect.right, line * Screen.barHeight);
         g.drawLine(0, line * Screen.barHeight + 1, clipRect.right, line * Screen.barHeight + 1);
      }

   }

   protected final void handleKeyAction(int key) {
      // In mode 0 up and down move cursor, clamped to the list. Passing the last row switches to
      // mode 1 and sets the menu status to 1. Nothing moves when there are fewer than two columns.
      if (this.mode == 0 && (key == Strings.codeMinus1 || key == Strings.codeMinus2)) {
         int count = this.itemIds.length;
         if (count > 1) {
            int previous = this.cursor;
            if (key == Strings.codeMinus1) {
               --this.cursor;
               if (this.cursor < 0) {
                  this.cursor = 0;
               }
            } else {
               ++this.cursor;
               if (this.cursor >= count) {
                  this.cursor = count - 1;
                  this.mode = 1;
                  menu.setStatus((short)1);
               }
            }

            if (previous != this.cursor) {
               if (sideOpen) {
                  sidePanel.setPosition(this.cursor);
               }

               MainCanvas.instance.repaintList();
               return;
            }
         }

      } else if (this.mode != 1 || !super.handleCommand(key)) {
         if (key == Strings.codeMinus7) {
            if (this.editing) {
               this.editing = false;
               MainCanvas.instance.repaintList();
               return;
            } else {
               MainCanvas.instance.openNameDialog();
            }
         } else {
            if (key == Strings.codeMinus6) {
               if (this.editing) {
                  this.editing = false;
                  MainCanvas.instance.repaintList();
                  return;
               }

               this.menuNode.setExpanded(true);
               MainCanvas.instance.repaintList();
            }

         }
      }
   }

   protected final void onBeforeSwitch() {
      this.mode = 1;
   }

   protected final void onCancel() {
      this.mode = 0;
   }

   protected final void onSelect(int index) {
      this.cursor = index;
      MainCanvas.instance.repaintList();
   }

   /**
    * Menu ids are 5000 for the submenu, each column's own id for its entry, and 5001 and 5002 for
    * the parent actions. handleKey tells entries apart only by id.
    */
   private void buildMenu() {
      this.menuNode.children.removeAllElements();
      MenuNode options = new MenuNode(5000, "当前项设置为");

      for(int i = 0; i < this.itemIds.length; ++i) {
         options.addChild(new MenuNode(this.itemIds[i], this.itemNames[i]));
      }

      this.menuNode.addChild(options);
      this.menuNode.addChild(new MenuNode(5001, "恢复默认"));
      this.menuNode.addChild(new MenuNode(5002, "保存"));
   }

   protected final boolean onTouchDown(int x, int y) {
      int row;
      if (super.onTouchDown(x, y)) {
         return true;
      } else if ((row = y / Screen.barHeight - 1) >= 0 && row < Screen.pageSize) {
         this.editing = true;
         this.dragY = y;
         int index;
         if ((index = row + this.cursor / Screen.pageSize * Screen.pageSize) < this.itemIds.length) {
            if (this.cursor != index) {
               this.cursor = index;
               if (sideOpen) {
                  sidePanel.setPosition(this.cursor);
               }

               MainCanvas.instance.repaintList();
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   protected final boolean onTouchUp(int x, int y) {
      if (super.onTouchUp(x, y)) {
         return true;
      } else {
         if (this.editing) {
            int pageStart = this.cursor / Screen.pageSize * Screen.pageSize;
            int target;
            // target is the row under the last drag point, and the moved column lands just below
            // it. With A, B, C, D: cursor 3 and target 0 shift B and C down, giving A, D, B, C;
            // cursor 0 and target 2 shift B and C up, giving B, C, A, D. cursor itself is not
            // moved.
            if ((target = this.dragY / Screen.barHeight + pageStart - 1) < this.itemIds.length) {
               this.mode = 0;
               short movedId;
               int i;
               if (target > this.cursor) {
                  movedId = this.itemIds[this.cursor];
                  String movedName = this.itemNames[this.cursor];

                  for(i = this.cursor; i < target; ++i) {
                     this.itemIds[i] = this.itemIds[i + 1];
                     this.itemNames[i] = this.itemNames[i + 1];
                  }

                  this.itemIds[target] = movedId;
                  this.itemNames[target] = movedName;
               } else if (target < this.cursor) {
                  movedId = this.itemIds[this.cursor];
                  String movedName = this.itemNames[this.cursor];

                  for(i = this.cursor; i > target + 1; --i) {
                     this.itemIds[i] = this.itemIds[i - 1];
                     this.itemNames[i] = this.itemNames[i - 1];
                  }

                  this.itemIds[target + 1] = movedId;
                  this.itemNames[target + 1] = movedName;
               }
            }

            this.editing = false;
            MainCanvas.instance.repaintList();
         }

         return false;
      }
   }

   protected final boolean onTouchMove(int x, int y) {
      if (super.onTouchMove(x, y)) {
         return true;
      } else {
         // dragY follows only moves larger than one row height, and only while the row under the
         // finger lies within the page and the list.
         if (this.editing && Math.abs(y - this.dragY) > Screen.barHeight) {
            int pageStart = this.cursor / Screen.pageSize * Screen.pageSize;
            int row;
            if ((row = y / Screen.barHeight - 1) < Screen.pageSize && row + pageStart < this.itemIds.length) {
               this.dragY = y;
               MainCanvas.instance.repaintList();
            }
         }

         return false;
      }
   }

   /**
    * Always reports the id as handled.
    */
   public final boolean handleKey(int id) {
      if (id == 5001) {
         if (this.parent instanceof StockListScreen) {
            ((StockListScreen)this.parent).fillColumns(this.itemIds, this.itemNames);
         }
      } else if (id == 5002) {
         if (this.parent instanceof StockListScreen) {
            ((StockListScreen)this.parent).saveColumns(this.itemIds, this.itemNames);
         }
      } else {
         // Example: ids 10, 20, 30 with cursor 0 and id 30. Slot 2 gets 10, then slot 0 gets 30,
         // giving 30, 20, 10. If id is not in the list, only the cursor slot changes.
         short currentId = this.itemIds[this.cursor];
         String currentName = this.itemNames[this.cursor];

         // the chosen item swaps places with the current one
         for(int i = 0; i < this.itemIds.length; ++i) {
            if (this.itemIds[i] == id) {
               this.itemIds[i] = currentId;
               this.itemNames[i] = currentName;
               break;
            }
         }

         MenuNode options = (MenuNode)this.menuNode.children.elementAt(0);
         this.itemIds[this.cursor] = (short)id;
         // The name comes from the submenu entry with that id.
         this.itemNames[this.cursor] = options.getLabelById(id);
      }

      return true;
   }

   /**
    * Record layout: the key as UTF, an int equal to the bytes written so far plus 4 (the header
    * length including this int), the marker "x", then each id as a short. Only a non-empty list is
    * saved, though the old record is cleared first either way. The store is closed in every case.
    */
   private static boolean writeRecord(String key, short[] ids) {
      boolean saved = false;
      RecordCache cache = RecordCache.open("emstock");

      try {
         cache.clearRecord(key);
         ByteDataWriter writer;
         (writer = new ByteDataWriter()).writeUtf(key);
         writer.writeInt(writer.toByteArray().length + 4);
         int count;
         if ((count = ids.length) > 0) {
            writer.writeUtf("x");

            for(int i = 0; i < count; ++i) {
               writer.writeShort(ids[i]);
            }

            writer.buffer.close();
            cache.saveRecord(key, writer.buffer.toByteArray());
            writer.reset();
            saved = true;
         }
      } catch (Exception e) {
         saved = false;
      } finally {
         cache.close();
      }

      return saved;
   }

   /**
    * After a successful write it calls RecordCache.delete with the same key.
    */
   public static void saveItems(String key, short[] ids) {
      if (writeRecord(key, ids)) {
         RecordCache.delete(key);
      }

   }

   /**
    * Reads the layout writeRecord produces into the caller's array and returns true only when
    * every slot was filled. Slots read before a short record or an error stay overwritten even
    * when false is returned.
    */
   public static boolean loadItems(String key, short[] ids) {
      if (!RecordCache.recordStoreExists("emstock")) {
         return false;
      } else {
         boolean loaded = false;
         RecordCache cache = RecordCache.open("emstock");
         byte[] data = cache.loadRecord(key);

         try {
            if (data != null && data.length > 0) {
               DataReader reader;
               (reader = new DataReader(key, data)).readString();
               reader.readInt();
               String marker;
               if ((marker = reader.readString()).equals("x")) {
                  int i;
                  for(i = 0; reader.available() > 0 && i < ids.length; ++i) {
                     ids[i] = reader.readShort();
                  }

                  if (i == ids.length) {
                     loaded = true;
                  }
               } else {
                  // without the "x" marker the ids are stored in reverse order, the last one in place of the marker
                  int i = ids.length - 1;
                  ids[i] = Short.parseShort(marker);
                  --i;

                  // Success needs i to reach -1, meaning every slot from the end down to 0 was
                  // read; a marker that is not a number throws and gives false.
                  for(; reader.available() > 0 && i >= 0; --i) {
                     ids[i] = reader.readShort();
                  }

                  if (i == -1) {
                     loaded = true;
                  }
               }

               reader.close();
            }
         } catch (Exception e) {
            loaded = false;
         } finally {
            cache.close();
         }

         return loaded;
      }
   }
}
