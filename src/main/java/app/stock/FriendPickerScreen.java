/*
 * Lists phone contacts one row each with a check box, lets the user tick entries by key or touch,
 * and on the recommend command hands the ticked numbers to the parent RecommendScreen. Names and
 * phones are parallel vectors filled by loadContacts, and checked is a matching flag array
 * supplied through setChecked; until that array exists the menu commands are ignored. The mode
 * field switches key handling between moving through the list (0) and driving the menu (1).
 */
package app.stock;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public final class FriendPickerScreen extends Screen {
   private final Vector names = new Vector();
   private final Vector phones = new Vector();
   /**
    * Null until setChecked is called; handleKeyAction and handleKey check for that before indexing
    * it.
    */
   private boolean[] checked;
   int cursor = 0;
   private int mode = 0;

   public FriendPickerScreen(BasePage parent) {
      super(parent);
      // The inherited menu entries are replaced by the three commands handleKey acts on: 100
      // recommend, 101 select all, 102 clear all.
      this.menuNode.children.removeAllElements();
      this.menuNode.addChild(new MenuNode(100, "进行推荐"));
      this.menuNode.addChild(new MenuNode(101, "全选"));
      this.menuNode.addChild(new MenuNode(102, "全部取消"));
      this.onTick();
      (new LoaderThread(this)).start();
   }

   protected final void onTick() {
      this.listView.showing = true;
      this.listView.title = "";
      this.listView.highlighted = false;
      this.initMenu();
      this.setMenuItem(0, this.menuKey);
      this.setMenuItem(5, this.backKey);
   }

   protected final void onSelect(int index) {
      if(this.cursor != index) {
         this.cursor = index;
         MainCanvas.instance.repaintList();
      }

   }

   protected final void paintContent(Graphics graphics) {
      graphics.setFont(Strings.font);
      graphics.setColor(Strings.yellowColor);
      graphics.drawString("选择好友", Screen.itemHeight, Strings.scaleB, 20);
      if(this.phones.size() > 0) {
         // Rows are shown a page at a time, chosen by the cursor: with pageSize 5 and cursor 7,
         // pageStart is 5 and rows 5 to 9 are drawn, stopping early at the end of the list.
         int pageStart = this.cursor / Screen.pageSize * Screen.pageSize;

         for(int row = 0; row < Screen.pageSize; ++row) {
            int index;
            if((index = pageStart + row) >= this.names.size()) {
               break;
            }

            // Row 0 sits one bar below the top, leaving the first bar for the title.
            int rowY = Screen.barHeight * (row + 1);
            if(this.cursor == index) {
               Screen.drawButton(graphics, 0, rowY, this.clipRect.right, Screen.barHeight, Screen.styleBlue, 0, 8, 8);
            }

            graphics.setColor(Strings.whiteColor);
            int boxSize = Screen.barHeight / 2;
            int boxY = rowY + boxSize / 2;
            graphics.drawRect(5, boxY, boxSize, boxSize);
            if(this.checked[index]) {
               graphics.drawString("√", 5 + (boxSize - Strings.font.stringWidth("√")) / 2, boxY + (boxSize - Strings.fontHeight) / 2, 20);
            }

            String name = (String)this.names.elementAt(index);
            String phone = (String)this.phones.elementAt(index);
            graphics.setColor(Strings.whiteColor);
            graphics.drawString(name, boxSize + 5 + 5, rowY + Strings.scaleB, 20);
            // Anchor 24 is TOP|RIGHT, so the number is right-aligned to the clip edge while the
            // name starts just after the box.
            graphics.drawString(phone, this.clipRect.right, rowY + Strings.scaleB, 24);
         }

      }
   }

   protected final void onBeforeSwitch() {
      this.mode = 1;
   }

   protected final void onCancel() {
      this.mode = 0;
   }

   public final void handleKeyAction(int keyCode) {
      int size;
      // In list mode the select code toggles the entry under the cursor, guarded against a missing
      // or shorter flag array.
      if(this.mode == 0 && keyCode == Strings.codeMinus5 && this.checked != null && this.cursor < this.checked.length) {
         this.checked[this.cursor] = !this.checked[this.cursor];
         MainCanvas.instance.repaintList();
      } else if(this.mode == 0 && (keyCode == Strings.codeMinus1 || keyCode == Strings.codeMinus2)) {
         if((size = this.phones.size()) <= 1) {
            return;
         }

         int previousCursor = this.cursor;
         if(keyCode == Strings.codeMinus1) {
            --this.cursor;
            if(this.cursor < 0) {
               this.cursor = 0;
            }
         } else {
            ++this.cursor;
            // Moving down past the last entry clamps the cursor and hands keys to the menu by
            // switching to mode 1; moving up simply stops at 0.
            if(this.cursor >= size) {
               this.cursor = size - 1;
               this.mode = 1;
               this.menu.setStatus((short)1);
            }
         }

         if(previousCursor != this.cursor) {
            if(this.sideOpen) {
               this.sidePanel.setPosition(this.cursor);
            }

            MainCanvas.instance.repaintList();
         }

         return;
      }

      // In menu mode handleCommand gets the key first; only keys it does not consume fall through
      // to the soft-key checks below.
      if(this.mode == 1 && this.handleCommand(keyCode)) {
         return;
      }

      if(keyCode == Strings.codeMinus7) {
         MainCanvas.instance.openNameDialog();
         return;
      }

      if(keyCode == Strings.codeMinus6) {
         this.menuNode.setExpanded(true);
         MainCanvas.instance.repaintList();
         return;
      }

   }

   protected final boolean onTouchUp(int x, int y) {
      if(super.onTouchUp(x, y)) {
         return true;
      } else {
         int row;
         // The row is counted from y with the title bar removed: with barHeight 20, y 65 gives row
         // 2, which maps to that row of the cursor's current page.
         if((row = y / Screen.barHeight - 1) >= 0 && row < Screen.pageSize) {
            this.mode = 0;
            int index;
            if((index = row + this.cursor / Screen.pageSize * Screen.pageSize) < this.phones.size()) {
               if(this.cursor != index) {
                  this.cursor = index;
                  if(this.sideOpen) {
                     this.sidePanel.setPosition(this.cursor);
                  }
               } else {
                  // Tapping the row already selected toggles its check box; mode was set to 0
                  // above so the toggle branch applies.
                  this.handleKeyAction(Strings.codeMinus5);
               }

               MainCanvas.instance.repaintList();
               return true;
            }
         }

         return false;
      }
   }

   public final boolean handleKey(int command) {
      // Before the flag array is set, the three menu commands are swallowed rather than touching a
      // null array.
      if(this.checked == null && command >= 100 && command <= 102) {
         return true;
      }
      if(command == 100) {
         // Requires the parent to be a RecommendScreen; each ticked phone is added, and loading
         // starts only when at least one was picked, while the dialog opens either way.
         RecommendScreen recommend = (RecommendScreen)this.parent;
         boolean picked = false;
         int size = this.phones.size();

         for(int i = 0; i < size; ++i) {
            if(this.checked[i]) {
               recommend.addFriend((String)this.phones.elementAt(i));
               picked = true;
            }
         }

         MainCanvas.instance.openNameDialog();
         if(picked) {
            recommend.pendingLogin = false;
            recommend.startLoading();
         }

         return true;
      } else if(command == 101) {
         for(int i = 0; i < this.checked.length; ++i) {
            this.checked[i] = true;
         }

         return true;
      } else if(command == 102) {
         for(int i = 0; i < this.checked.length; ++i) {
            this.checked[i] = false;
         }

         return true;
      } else {
         return false;
      }
   }

   static void loadContacts(FriendPickerScreen screen) {
      try {
         // Opens the PIM contact list read-only; contacts without a phone number are skipped, and
         // only the first name and first number of each are kept, so both vectors stay
         // index-aligned.
         ContactList list = (ContactList)PIM.getInstance().openPIMList(1, 1);
         Enumeration items = list.items();

         while(items.hasMoreElements()) {
            Contact contact = (Contact)items.nextElement();
            if(contact.countValues(115) == 0) {
               continue;
            }
            // 105 is the formatted name field, 115 the telephone field
            screen.names.addElement(contact.getString(105, 0));
            screen.phones.addElement(contact.getString(115, 0));
         }
      } catch (Exception e) {
         MainCanvas.instance.openNameDialog();
      }
   }

   static boolean[] setChecked(FriendPickerScreen screen, boolean[] checked) {
      screen.checked = checked;
      return checked;
   }

   static Vector getPhones(FriendPickerScreen screen) {
      return screen.phones;
   }
}
