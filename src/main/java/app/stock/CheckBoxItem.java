/*
 * Draws a text label followed by a square box whose fill and outline colors depend on focus, with
 * a check mark when checked; the select key code flips the checked state.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

final class CheckBoxItem extends Widget {
   protected boolean checked = false;
   protected int boxX;
   protected int boxY;
   private String text;

   CheckBoxItem(String text) {
      this.text = text;
   }

   public final void paint(Graphics graphics) {
      // The box is half a bar tall and placed a quarter bar below the top, so it sits vertically
      // centred in the row; boxX and boxY are recomputed on every paint.
      int boxSize = Screen.barHeight / 2;
      this.boxX = this.bounds.left + 4 + Strings.font.stringWidth(this.text);
      this.boxY = this.bounds.top + Screen.barHeight / 4;
      Strings.drawText(graphics, this.text, this.bounds.left + 2, this.bounds.top + Strings.scaleB, 20, Strings.cyanColor, 0);
      if(this.focused) {
         graphics.setColor(Strings.whiteColor);
      } else {
         graphics.setColor(13948116);
      }

      graphics.fillRect(this.boxX, this.boxY, boxSize, boxSize);
      if(this.focused) {
         Strings.drawRectOutline(graphics, this.boxX, this.boxY, boxSize, boxSize, 16711680);
      } else {
         Strings.drawRectOutline(graphics, this.boxX, this.boxY, boxSize, boxSize, Strings.whiteColor);
      }

      if(this.checked) {
         graphics.setColor(0);
         graphics.drawString("√", this.boxX + (boxSize - Strings.font.stringWidth("√")) / 2, this.boxY + (boxSize - Strings.fontHeight) / 2, 20);
      }

   }

   /**
    * Consumes only codeMinus5, flipping checked; any other key returns false so the caller can
    * handle it.
    */
   public final boolean onKey(int keyCode) {
      if(keyCode == Strings.codeMinus5) {
         this.checked = !this.checked;
         return true;
      } else {
         return false;
      }
   }
}
