/*
 * Implements an on-screen touch keypad that edits the text of a NumericInputField. attach copies
 * the field's limits and current text and builds one of two button grids. paint draws a display
 * bar above the grid, and the pointer handlers hit-test through findButton. A press only
 * highlights a button; the release performs its action. Confirm writes the text back to the field
 * and notifies its listener. Cancel just clears open. Screen size must be set through setSize
 * before attach, because the key rectangles are fixed when a layout is built.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Colors {
   public static int white = 16777215;
   /**
    * Colour of the top bar of the panel, behind the text box.
    */
   private static int highlight = '\uffff';
   /**
    * Cleared by the confirm and cancel keys; nothing in this class sets it to true.
    */
   public boolean open = false;
   /**
    * Placeholder until attach recomputes it from the font height.
    */
   private int rowHeight = 16;
   private Font font;
   private int padding = 3;
   /**
    * 0 is the numeric grid, 1 lower-case letters, 2 upper-case letters. It carries over from one
    * attach to the next unless the field is numeric-only.
    */
   private int mode = 0;
   private String input = "";
   private int screenHeight = 300;
   private int screenWidth = 240;
   /**
    * 21 = three rows of six keys plus the three-key control row; letterButtons holds 31 = four
    * rows of seven plus the same control row.
    */
   private GradientButton[] numButtons = new GradientButton[21];
   private GradientButton[] letterButtons = new GradientButton[31];
   private int maxLength = 30;
   private NumericInputField target;
   private boolean masked = false;
   private boolean numericOnly = false;
   /**
    * Button under the current press. It is shared by the press and release handlers and filled in
    * by findButton; null when the pointer hit no key.
    */
   private GradientButton pressed = null;

   public final void attach(NumericInputField field) {
      this.target = field;
      this.font = Font.getFont(0, 0, 0);
      // Each row is the font height plus padding above and below, so with padding 3 a 16-pixel
      // font gives 22-pixel rows.
      this.rowHeight = this.font.getHeight() + (this.padding << 1);
      this.numericOnly = field.numericOnly;
      this.masked = field.passwordMode;
      // Numeric-only fields always start on the numeric grid, since the mode key is ignored for
      // them.
      if(this.numericOnly) {
         this.mode = 0;
      }

      this.maxLength = field.maxLength;
      this.input = field.getText();
      if(this.input == null) {
         this.input = "";
      }

      if(this.mode == 0) {
         this.buildLayout();
         return;
      }

      this.buildLetterLayout();
   }

   private void buildLayout() {
      // Integer division may leave a remainder, which is split evenly into the left margin, e.g.
      // width 250 gives 41-pixel keys and a 2-pixel margin.
      int keyWidth = this.screenWidth / 6;
      int leftMargin = (this.screenWidth - keyWidth * 6) / 2;
      // Three key rows plus the control row occupy the bottom four rows; paint draws the display
      // bar in the row above.
      int topY = this.screenHeight - 4 * this.rowHeight;

      int y;
      int x;
      int index;
      for(y = 0; y < 3; ++y) {
         x = topY + y * this.rowHeight;

         for(index = 0; index < 6; ++index) {
            int keyX = leftMargin + index * keyWidth;
            this.numButtons[y * 6 + index] = new GradientButton();
            this.numButtons[y * 6 + index].bounds = new Rect(keyX, x, keyX + keyWidth, x + this.rowHeight);
            // Columns 2–5 get consecutive numbers 1–4, 5–8 and 9–12 per row. Only slots below 16
            // get a digit label (value mod 10), so row 2 yields "9" and "0" at slots 14 and 15.
            if(index > 1) {
               this.numButtons[y * 6 + index].index = index - 1 + (y << 2);
               if(y * 6 + index < 16) {
                  this.numButtons[y * 6 + index].label = (new StringBuffer()).append((index - 1 + (y << 2)) % 10).toString();
               }
            }
         }
      }

      // The two left columns become preset keys. Only the label matters on release, because the
      // default branch appends the label text, not the index.
      this.numButtons[0].index = 600;
      this.numButtons[0].label = "600";
      this.numButtons[1].index = 1000;
      this.numButtons[1].label = "000";
      this.numButtons[6].index = 300;
      this.numButtons[6].label = "300";
      this.numButtons[7].index = 2000;
      this.numButtons[7].label = "002";
      this.numButtons[12].index = 900;
      this.numButtons[12].label = "900";
      this.numButtons[13].index = 200;
      this.numButtons[13].label = "200";
      // Slot 16 keeps its loop index but types "."; slot 17 becomes backspace through index -4.
      this.numButtons[16].label = ".";
      this.numButtons[17].index = -4;
      this.numButtons[17].label = "←";
      // Control row: three equal keys across the full width with indices -1, -2 and -3, which
      // onPointerReleased treats as cancel, mode switch and confirm.
      x = this.screenWidth / 3;
      y = (this.screenWidth - x * 3) / 2;
      index = topY + 3 * this.rowHeight;

      for(int index1 = 0; index1 < 3; ++index1) {
         this.numButtons[index1 + 18] = new GradientButton();
         this.numButtons[index1 + 18].index = -(index1 + 1);
         int btnX = y + index1 * x;
         this.numButtons[index1 + 18].bounds = new Rect(btnX, index, btnX + x, index + this.rowHeight);
      }

      this.numButtons[18].label = "取消";
      this.numButtons[19].label = "12/ab/AB";
      this.numButtons[20].label = "确定";
   }

   /**
    * Builds the 7-column letter grid. Its 28 slots hold 26 letters, "*" and backspace, with the
    * same control row beneath.
    */
   private void buildLetterLayout() {
      String[] keys = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "*", "←"};
      if(this.mode == 2) {
         keys = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "*", "←"};
      }

      int keyWidth = this.screenWidth / 7;
      int leftMargin = (this.screenWidth - keyWidth * 7) / 2;
      int topY = this.screenHeight - 5 * this.rowHeight;

      int y;
      int x;
      int index;
      int index1;
      for(y = 0; y < 4; ++y) {
         x = topY + y * this.rowHeight;

         for(index = 0; index < 7; ++index) {
            index1 = leftMargin + index * keyWidth;
            this.letterButtons[y * 7 + index] = new GradientButton();
            this.letterButtons[y * 7 + index].bounds = new Rect(index1, x, index1 + keyWidth, x + this.rowHeight);
            // Any index of 5000 or more falls to the default branch on release, so each key
            // appends its label.
            this.letterButtons[y * 7 + index].index = 5000 + y * 7 + index;
            this.letterButtons[y * 7 + index].label = keys[y * 7 + index];
         }
      }

      // Replaces the last slot's letter index so "←" deletes rather than being typed.
      this.letterButtons[27].index = -4;
      y = this.screenWidth / 3;
      x = (this.screenWidth - y * 3) / 2;
      index = topY + 4 * this.rowHeight;

      for(index1 = 0; index1 < 3; ++index1) {
         this.letterButtons[index1 + 28] = new GradientButton();
         this.letterButtons[index1 + 28].index = -(index1 + 1);
         int bx = x + index1 * y;
         this.letterButtons[index1 + 28].bounds = new Rect(bx, index, bx + y, index + this.rowHeight);
      }

      this.letterButtons[28].label = "取消";
      this.letterButtons[29].label = "12/ab/AB";
      this.letterButtons[30].label = "确定";
   }

   private void paintLetters(Graphics g) {
      g.setFont(this.font);
      // Six rows: the display bar, four letter rows and the control row, matching
      // buildLetterLayout's top of height minus five rows.
      int top = this.screenHeight - 6 * this.rowHeight;
      g.setColor(0);
      g.fillRect(0, top, this.screenWidth, 6 * this.rowHeight);
      g.setColor(9934755);
      g.drawRect(0, top, this.screenWidth, 6 * this.rowHeight);
      g.setColor(highlight);
      g.fillRect(0, top, this.screenWidth, this.rowHeight);
      g.setColor(16777215);
      // The white text box is inset 2 pixels horizontally and padding-2 pixels vertically inside
      // the bar.
      g.fillRect(2, top + this.padding - 2, this.screenWidth - 4, this.rowHeight - 2 * (this.padding - 2));
      g.setColor(0);
      String displayText = this.input;
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      g.drawString(displayText, 4, top + this.padding, 20);

      for(int i = 0; i < 31; ++i) {
         this.letterButtons[i].paint(g);
      }

   }

   public final void paint(Graphics g) {
      if(this.mode == 0) {
         Graphics g1 = g;
         Colors self = this;
         g1.setFont(self.font);
         // Five rows: display bar plus the four rows laid out by buildLayout.
         int top = self.screenHeight - 5 * self.rowHeight;
         g1.setColor(0);
         g1.fillRect(0, top, self.screenWidth, 5 * self.rowHeight);
         g1.setColor(9934755);
         g1.drawRect(0, top, self.screenWidth, 5 * self.rowHeight);
         g1.setColor(highlight);
         g1.fillRect(0, top, self.screenWidth, self.rowHeight);
         g1.setColor(16777215);
         g1.fillRect(2, top + self.padding - 2, self.screenWidth - 4, self.rowHeight - 2 * (self.padding - 2));
         g1.setColor(0);
         String displayText = "";
         // Masked fields show one '*' per typed character, e.g. "1234" is drawn as "****".
         if(self.masked) {
            int len = self.input.length();

            for(int i = 0; i < len; ++i) {
               displayText = (new StringBuffer(String.valueOf(displayText))).append('*').toString();
            }
         } else {
            displayText = self.input;
         }

         g1.drawString(displayText, 4, top + self.padding, 20);

         for(int i = 0; i < 21; ++i) {
            self.numButtons[i].paint(g1);
         }

      } else {
         this.paintLetters(g);
      }
   }

   /**
    * Acts on the button under the release point, not the one that was pressed. Any highlight from
    * the press is cleared first. Always returns true, so the event counts as consumed.
    */
   public final boolean onPointerReleased(int x, int y) {
      if(this.pressed != null) {
         this.pressed.selected = false;
      }

      this.pressed = null;
      this.findButton(x, y);
      if(this.pressed != null) {
         switch(this.pressed.index) {
         case -4:
            // Backspace on empty input does nothing.
            if(this.input != null && this.input.length() > 0) {
               this.input = this.input.substring(0, this.input.length() - 1);
            }
            break;
         case -3:
            this.open = false;
            // Commits: the edited text goes to the field, then the field's listener gets the value
            // with true.
            this.target.setText(this.input);
            this.target.listener.onValueChanged(this.target, this.input, true);
            break;
         case -2:
            // Cycles 0→1→2→0 and rebuilds the matching grid into its array, so the new key
            // rectangles use the current size.
            if(!this.numericOnly) {
               ++this.mode;
               this.mode %= 3;
               if(this.mode == 0) {
                  this.buildLayout();
               } else {
                  this.buildLetterLayout();
               }
            }
            break;
         case -1:
            // Cancel closes without writing the text back to the field.
            this.open = false;
            break;
         default:
            // The whole label must fit, e.g. with maxLength 6 and "12345" typed, "000" (3 chars)
            // is rejected while "1" is accepted.
            if(this.input.length() + this.pressed.label.length() <= this.maxLength) {
               this.input = (new StringBuffer(String.valueOf(this.input))).append(this.pressed.label).toString();
            }
         }
      }

      return true;
   }

   public final boolean onPointerPressed(int x, int y) {
      this.pressed = null;
      this.findButton(x, y);
      if(this.pressed != null) {
         this.pressed.selected = true;
      }

      return true;
   }

   /**
    * Returns the first button in array order whose rectangle contains the point and stores it in
    * pressed. It never clears pressed itself, so callers null it first.
    */
   private GradientButton findButton(int x, int y) {
      int i;
      if(this.mode == 0) {
         for(i = 0; i < 21; ++i) {
            if(this.numButtons[i].bounds.contains(x, y)) {
               this.pressed = this.numButtons[i];
               break;
            }
         }
      } else {
         for(i = 0; i < 31; ++i) {
            if(this.letterButtons[i].bounds.contains(x, y)) {
               this.pressed = this.letterButtons[i];
               break;
            }
         }
      }

      return this.pressed;
   }

   /**
    * Note the order: height first, then width.
    */
   public final void setSize(int height, int width) {
      this.screenHeight = height;
      this.screenWidth = width;
   }
}
