/*
 * Shows a form for two dates typed as eight digits in year, month, day order, such as 20090101. If
 * both dates pass the checks, it opens page 7 with the two strings. buildLayout places each row
 * from the bottom edge of the row above it. onButtonClick checks each date on its own, then checks
 * the gap between them, and stops at the first error with a dialog and focus on the field at
 * fault. The popup callbacks read the shared popup's state, release it, and then pick where to
 * navigate.
 */
package unnamed;

import cn.brilaria.TradeController;

public final class HistoryQueryScreen extends TradeMenu implements ResultListener, TextEditListener {
   private Label2 startLabel = null;
   private Label2 endLabel = null;
   private Label2 startHintLabel = null;
   private Label2 endHintLabel = null;
   private NumericInputField startInput = null;
   private NumericInputField endInput = null;
   private ButtonItem queryButton3 = null;
   private ButtonItem backButton = null;

   protected final void buildLayout() {
      this.setTitle("历史成交查询");
      this.setHint("开始日期和结束日期相差必须少于90天。");
      this.createButtons();
      if(this.dealButton != null) {
         this.dealButton.setDirty(true);
      }

      // The first row starts below the title and one button-row height, plus 5 pixels.
      int top = bounds.top + titleHeight + 5 + ButtonItem.getRowHeight();
      int labelWidth = font.stringWidth("开始日期") + 15;
      int left = bounds.left;
      int rowHeight = font.getHeight() + 5;
      // The input fills the width left after the label and a 15-pixel margin, and sits 5 pixels
      // right of its label.
      int inputWidth = bounds.getWidth() - labelWidth - 15;
      this.startLabel = new Label2("开始日期");
      this.startLabel.setBounds(left, top, labelWidth, rowHeight);
      this.addComponent(this.startLabel);
      this.startInput = new NumericInputField(this);
      // Eight characters is exactly the length onButtonClick accepts; any other length is treated
      // as an invalid date.
      this.startInput.setMaxLength(8);
      this.startInput.setBounds(this.startLabel.getBounds().right + 5, top, inputWidth, rowHeight);
      this.startInput.trySetSelected(true);
      this.addComponent(this.startInput);
      // Each hint label goes 10 pixels below its label and is indented 15 pixels.
      int startHintTop = this.startLabel.getBounds().bottom + 10;
      this.startHintLabel = new Label2("格式如: 20090101");
      this.startHintLabel.setBounds(this.startLabel.getBounds().left + 15, startHintTop, labelWidth, rowHeight);
      this.startHintLabel.setAlignment((short)1);
      this.addComponent(this.startHintLabel);
      int endTop = this.startHintLabel.getBounds().bottom + 10;
      this.endLabel = new Label2("结束日期");
      this.endLabel.setBounds(left, endTop, labelWidth, rowHeight);
      this.addComponent(this.endLabel);
      this.endInput = new NumericInputField(this);
      this.endInput.setMaxLength(8);
      this.endInput.setBounds(this.endLabel.getBounds().right + 5, endTop, inputWidth, rowHeight);
      this.addComponent(this.endInput);
      int endHintTop = this.endLabel.getBounds().bottom + 10;
      this.endHintLabel = new Label2("格式如: 20090301");
      this.endHintLabel.setBounds(this.endLabel.getBounds().left + 15, endHintTop, labelWidth, rowHeight);
      this.endHintLabel.setAlignment((short)1);
      this.addComponent(this.endHintLabel);
      int buttonTop = this.endHintLabel.getBounds().bottom + 20;
      int textWidth = font.stringWidth("1.上一页");
      // Buttons are at least 80 pixels wide, or wider if the text "1.上一页" needs more room.
      int buttonWidth = 80 > textWidth ? 80 : textWidth;
      // The offset halves the width left after two buttons and 10 pixels. For example, a 240-pixel
      // width with 80-pixel buttons gives left + (240 - 160 - 10) / 2 = left + 35.
      int buttonLeft = bounds.left + (bounds.getWidth() - (buttonWidth << 1) - 10) / 2;
      int buttonHeight = ButtonItem.getRowHeight();
      this.queryButton3 = new ButtonItem("查询", this);
      this.queryButton3.setBounds(buttonLeft, buttonTop, buttonWidth, buttonHeight);
      this.queryButton3.setNormalColor(16777215);
      this.addComponent(this.queryButton3);
      this.backButton = new ButtonItem("返回", this);
      this.backButton.setBounds(this.queryButton3.getBounds().right + 20, buttonTop, buttonWidth, buttonHeight);
      this.backButton.setNormalColor(16777215);
      this.addComponent(this.backButton);
      super.buildLayout();
      if(this.queryButton3 != null) {
         this.queryButton3.setDirty(true);
      }

   }

   public final void disposeButton(ButtonItem button) {
      if(button != null) {
         button.releaseSkin();
      }

   }

   /**
    * Button skins are released before the references are cleared, because disposeButton does
    * nothing once it is passed null.
    */
   public final void releaseComponents() {
      this.startLabel = null;
      this.endLabel = null;
      this.startHintLabel = null;
      this.endHintLabel = null;
      this.startInput = null;
      this.endInput = null;
      this.disposeButton(this.queryButton3);
      this.disposeButton(this.backButton);
      this.queryButton3 = null;
      this.backButton = null;
   }

   public final void handleEvent(Object event) {
   }

   public final void onButtonClick(ButtonItem button) {
      super.onButtonClick(button);
      // Back leaves the screen at once, so the query checks below never run for it.
      if(button.equals(this.backButton)) {
         TradeController.getCanvas().goBack(true);
         return;
      }

      if(button.equals(this.queryButton3)) {
         String startText = this.startInput.getText();
         String endText = this.endInput.getText();
         // The zeros act as sentinels: if a text is null or not exactly 8 characters long, its
         // parts stay 0 and fail the range check, so the input is reported as invalid.
         int startYear = 0;
         int startMonth = 0;
         int startDay = 0;
         int endYear = 0;
         int endMonth = 0;
         int endDay = 0;
         if(startText != null && startText.length() == 8) {
            startYear = Integer.parseInt(startText.substring(0, 4));
            startMonth = Integer.parseInt(startText.substring(4, 6));
            startDay = Integer.parseInt(startText.substring(6, 8));
         }

         // The year must be 1900 to 2099, the month 1 to 12, and the day 1 to 31; the day is not
         // checked against the month's length, so 20090231 passes.
         if(startYear > 2099 || startYear < 1900 || startMonth > 12 || startMonth <= 0 || startDay > 31 || startDay <= 0) {
            TextUtil.showDialog(0, "输入错误", "开始日期输入不合法,请检查后重新输入。", this);
            this.requestFocus(this.startInput);
            this.redraw();
            return;
         }

         if(endText != null && endText.length() == 8) {
            endYear = Integer.parseInt(endText.substring(0, 4));
            endMonth = Integer.parseInt(endText.substring(4, 6));
            endDay = Integer.parseInt(endText.substring(6, 8));
         }

         if(endYear > 2099 || endYear < 1900 || endMonth > 12 || endMonth <= 0 || endDay > 31 || endDay <= 0) {
            TextUtil.showDialog(0, "输入错误", "结束日期输入不合法,请检查后重新输入。", this);
            this.requestFocus(this.endInput);
            this.redraw();
            return;
         }

         // Approximate day difference, counting 365 days a year and 30 days a month
         int dayDiff;
         // Start 20090101 and end 20090301 give (2008*365 + 90 + 1) - (2008*365 + 30 + 1) = 60,
         // which is accepted. Start 20091215 and end 20100310 give exactly 90, which is also
         // accepted, since only values above 90 are rejected.
         if((dayDiff = (endYear - 1) * 365 + endMonth * 30 + endDay - ((startYear - 1) * 365 + startMonth * 30 + startDay)) > 90) {
            TextUtil.showDialog(0, "输入错误", "结束日期与开始日期相差不能超过90天。", this);
            this.requestFocus(this.startInput);
            this.redraw();
            return;
         }

         // A negative difference means the end date comes before the start. The check above cannot
         // catch this case, because it only rejects values above 90.
         if(dayDiff < 0) {
            TextUtil.showDialog(0, "输入错误", "结束日期小于开始日期。", this);
            this.requestFocus(this.startInput);
            this.redraw();
            return;
         }

         Integer.parseInt(startText);
         Integer.parseInt(endText);
         // Both raw eight-character strings are passed to page 7 in start, end order.
         TradeController.getCanvas().showPage((short)7, true, new String[] {startText, endText});
      }

   }

   /**
    * State -1 also restarts the session after the popup closes; any other state only closes the
    * popup.
    */
   public final void onItemUpdated(PageDialog dialog) {
      if(this.popup == null) {
         return;
      }

      if(((PageDialog)this.popup).getState() == -1) {
         this.popup.release();
         this.popup = null;
         TradeMenuPage.restartSession();
      } else {
         this.popup.release();
         this.popup = null;
      }

      this.redraw();
   }

   /**
    * Each matched state releases the popup and clears the field before its follow-up action.
    * States -1 and 0 only close the popup. A state that is not listed leaves the popup open, but
    * the screen is still redrawn.
    */
   public final void onItemLoaded(PageDialog dialog) {
      if(this.popup == null) {
         return;
      }

      if(((PageDialog)this.popup).getState() == -1) {
         this.popup.release();
         this.popup = null;
      } else if(((PageDialog)this.popup).getState() == 0) {
         this.popup.release();
         this.popup = null;
      } else if(((PageDialog)this.popup).getState() == 2) {
         this.popup.release();
         this.popup = null;
         TradeMenuPage.restartSession();
      } else if(((PageDialog)this.popup).getState() == 4) {
         this.popup.release();
         this.popup = null;
         TradeMenuPage.clearLoginState();
      } else if(((PageDialog)this.popup).getState() == 5) {
         this.popup.release();
         this.popup = null;
         TradeController.getCanvas().returnToMain();
      } else if(((PageDialog)this.popup).getState() == 6) {
         this.popup.release();
         this.popup = null;
         TradeMenuPage.exitToStock();
      } else if(((PageDialog)this.popup).getState() == 9) {
         this.popup.release();
         this.popup = null;
         // State 9 stops and resets the database's primary timer and clears its dirty flag before
         // going home.
         StockDatabase.getInstance().primaryTimer.stop();
         StockDatabase.getInstance().primaryTimer.reset();
         StockDatabase.getInstance().dirty = false;
         TradeMenuPage.navigateHome();
      } else if(((PageDialog)this.popup).getState() == 10) {
         this.popup.release();
         this.popup = null;
         TradeController.getCanvas().goBack(false);
      } else if(((PageDialog)this.popup).getState() == 11) {
         this.popup.release();
         this.popup = null;
         TradeMenuPage.exitToStock();
      } else if(((PageDialog)this.popup).getState() == 12) {
         this.popup.release();
         this.popup = null;
         TradeMenuPage.navigateHome();
      }

      this.redraw();
   }

   /**
    * A failed load only closes any open popup and redraws the screen.
    */
   public final void onLoadFailed() {
      if(this.popup == null) {
         return;
      }

      this.popup.release();
      this.popup = null;
      this.redraw();
   }

   /**
    * When editing is cancelled, the field is handed back to the controller's showScreen.
    */
   public final void onEditCancelled(NumericInputField field) {
      TradeController.instance.showScreen(field);
   }

   public final void onValueChanged(NumericInputField field, String text, boolean changed) {
   }
}
