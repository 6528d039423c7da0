/*
 * Lets the user edit indicator parameters held in a 60-slot working copy of ChartUtils.params.
 * Page 0 is a selector that chooses an indicator, and pages 1 to 5 are integer fields that show
 * that indicator's slots, starting at its paramOffsets entry. Each field edit is written back into
 * the copy through saveValue. Only the save key copies the values into ChartUtils.params and
 * refreshes the parent chart, so backing out leaves the chart's parameters unchanged.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

public final class ParamSettingsScreen extends Screen {
   private int unusedOffset = 0;
   private int selectedIndex = 0;
   private String[] paramNames = new String[]{"K线均线参数", "成交量均线参数", "MACD参数", "KDJ参数", "RSI参数", "WR参数", "VR参数", "资金流变", "大单比率", "DMI参数", "DMA参数", "TRIX参数", "BRAR参数", "CR参数", "EMV参数", "CCI参数", "ROC参数", "MTM参数", "PSY参数", "SAR参数", "BOLL参数"};
   /**
    * This is the number of parameters for each indicator, using the same index as paramNames and
    * paramOffsets.
    */
   private int[] paramCounts = new int[]{5, 2, 3, 3, 2, 1, 1, 1, 2, 2, 3, 2, 1, 4, 2, 1, 2, 2, 1, 3, 2};
   /**
    * This is the first working-copy slot for each indicator. For example, KDJ (index 3) uses
    * offset 9 with count 3, so it uses slots 9 to 11, and the K-line entry uses 55 to 59, the last
    * slots of the array.
    */
   private int[] paramOffsets = new int[]{55, 3, 6, 9, 12, 15, 18, 21, 24, 30, 32, 35, 37, 38, 42, 44, 45, 47, 49, 50, 53};
   private int[] periodValues = new int[]{0, 2, 3, 4, 5, 6, 7, 8, 10, 13, 14, 15, 16, 17, 20, 22, 23, 24, 26, 21, 25};
   /**
    * This working copy is changed by edits, and ChartUtils.params changes only when the save key
    * is pressed.
    */
   private int[] values;
   private Widget[] pages;
   private OptionSelector periodSelector = null;
   /**
    * When this is 0, arrow keys move focus between pages. When it is 1, keys go to the menu
    * commands first.
    */
   private int editing = 0;

   public ParamSettingsScreen(BasePage parent, short period) {
      super(parent);
      // The copy assumes ChartUtils.params has at least 60 entries.
      this.values = new int[60];

      for(int i = 0; i < 60; ++i) {
         this.values[i] = ChartUtils.params[i];
      }

      this.pages = new Widget[6];
      // A period that matches no periodValues entry falls back to index 0.
      int index = this.indexOf(period);
      this.periodSelector = new OptionSelector(this.periodValues, this.paramNames);
      this.periodSelector.setSelectedIndex(index);
      this.pages[0] = this.periodSelector;
      IntegerField view0 = new IntegerField("指标参数1:", 3);
      IntegerField field0 = (IntegerField)view0;
      ((ProxyView)(view0)).listener = this;
      this.pages[1] = field0;
      IntegerField view1 = new IntegerField("指标参数2:", 3);
      IntegerField field1 = (IntegerField)view1;
      ((ProxyView)(view1)).listener = this;
      this.pages[2] = field1;
      IntegerField view2 = new IntegerField("指标参数3:", 3);
      IntegerField field2 = (IntegerField)view2;
      ((ProxyView)(view2)).listener = this;
      this.pages[3] = field2;
      IntegerField view3 = new IntegerField("指标参数4:", 3);
      IntegerField field3 = (IntegerField)view3;
      ((ProxyView)(view3)).listener = this;
      this.pages[4] = field3;
      IntegerField view4 = new IntegerField("指标参数5:", 3);
      IntegerField field4 = (IntegerField)view4;
      ((ProxyView)(view4)).listener = this;
      this.pages[5] = field4;
      int offset = this.paramOffsets[index];

      int y;
      for(int i = 0; i < this.pages.length; ++i) {
         // The pages are stacked downward. With barHeight 20, page 0 sits at y 24 and page 1 at y
         // 48.
         y = (i + 1) * (barHeight + 4);
         this.pages[i].setBounds(0, y, screenWidth, y + barHeight - 1);
         if (i > 0) {
            ((IntegerField)this.pages[i]).setRange(0, 365);
            // Every field gets text, even beyond the indicator's count, but paintContent shows
            // only the first paramCounts[index] fields.
            if (offset + i - 1 < this.values.length) {
               ((IntegerField)this.pages[i]).setText(new StringBuffer().append("").append(this.values[offset + i - 1]).toString());
            }
         }
      }

      this.pages[0].setFocused(true);
      this.onTick();
   }

   /**
    * The search is linear and returns the first match, or 0 when there is none, so an unknown
    * value selects the first indicator.
    */
   private int indexOf(int value) {
      int result = 0;

      for(int i = 0; i < this.periodValues.length; ++i) {
         if (this.periodValues[i] == value) {
            result = i;
            break;
         }
      }

      return result;
   }

   protected final void onTick() {
      listView.showing = true;
      listView.title = "";
      listView.highlighted = false;
      this.initMenu();
      okKey.label = "保存";
      this.setMenuItem(0, okKey);
      this.setMenuItem(5, backKey);
   }

   protected final void paintContent(Graphics graphics) {
      graphics.setFont(ChartUtils.font);
      graphics.setColor(ChartUtils.yellowColor);
      graphics.drawString("设置参数", itemHeight, ChartUtils.scaleB, 20);
      int index = this.indexOf(this.periodSelector.getSelectedValue());

      // The loop includes the selector. For example, WR has count 1, so only pages 0 and 1 are
      // painted.
      for(int i = 0; i <= this.paramCounts[index]; ++i) {
         this.pages[i].paint(graphics);
      }

   }

   protected final void onBeforeSwitch() {
      this.editing = 1;
   }

   protected final void onCancel() {
      this.editing = 0;
   }

   public final void onKey(int type) {
      // Global keys take precedence over everything else on this screen.
      if (!handleGlobalKey(type)) {
         if (this.editing == 0 && (type == ChartUtils.codeMinus1 || type == ChartUtils.codeMinus2)) {
            this.pages[this.selectedIndex].setFocused(false);
            if (type == ChartUtils.codeMinus1) {
               --this.selectedIndex;
               // Moving up stops at the selector.
               if (this.selectedIndex < 0) {
                  this.selectedIndex = 0;
               }
            } else {
               ++this.selectedIndex;
               int index = this.indexOf(this.periodSelector.getSelectedValue());
               // Moving down past the last visible field keeps focus there, switches to editing 1
               // and sets the menu status, which hands the keys to the menu.
               if (this.selectedIndex > this.paramCounts[index]) {
                  this.selectedIndex = this.paramCounts[index];
                  this.editing = 1;
                  menu.setStatus((short)1);
               }
            }

            this.pages[this.selectedIndex].setFocused(true);
            MainCanvas.instance.repaintList();
         } else if (this.editing == 0 && this.pages[this.selectedIndex].onKey(type)) {
            if (this.selectedIndex == 0) {
               // another indicator was chosen: show its stored parameters
               int index = this.indexOf(this.periodSelector.getSelectedValue());

               // Field i shows values[offset + i - 1], so switching indicators refreshes the
               // visible fields from the working copy rather than from ChartUtils.params.
               for(int i = 1; i <= this.paramCounts[index]; ++i) {
                  ((IntegerField)this.pages[i]).setText(new StringBuffer().append("").append(this.values[this.paramOffsets[index] + i - 1]).toString());
               }
            } else {
               // A key consumed by a field is treated as an edit and stored straight into the
               // working copy.
               this.saveValue();
            }

            MainCanvas.instance.repaintList();
         } else {
            // In editing mode, menu commands are tried before the save and codeMinus7 keys below.
            if (this.editing == 1 && this.handleCommand(type)) {
               return;
            }

            // The save path copies the working values back, then clears the parent's records,
            // resets its scroll and re-applies indicatorType2 so the chart is rebuilt. The parent
            // must be a ChartScreen.
            if (type == ChartUtils.codeMinus6) {
               ChartUtils.refreshing = true;

               for(int i = 0; i < 60; ++i) {
                  ChartUtils.params[i] = this.values[i];
               }

               ((ChartScreen)this.parent).clearRecords();
               ((ChartScreen)this.parent).scrollOffset = 0;
               ((ChartScreen)this.parent).setIndicatorType(((ChartScreen)this.parent).indicatorType2);
               MainCanvas.instance.openNameDialog();
            } else if (type == ChartUtils.codeMinus7) {
               boolean b = false;
               if (this.selectedIndex > 0 && this.pages[this.selectedIndex] != null) {
                  String str = ((IntegerField)this.pages[this.selectedIndex]).getText();
                  int value = Integer.valueOf(str).intValue();
                  int min = ((IntegerField)this.pages[this.selectedIndex]).getMin();
                  int max = ((IntegerField)this.pages[this.selectedIndex]).getMax();
                  // The key reaches the field only when its value is above the minimum, so a field
                  // at 0 does not get it.
                  if (value > min && value <= max) {
                     b = this.pages[this.selectedIndex].onKey(type);
                  }

                  if (b) {
                     MainCanvas.instance.repaintList();
                     return;
                  }
               }

               if (this.selectedIndex == 0 || ChartUtils.codeMinus8 != 0 || ChartUtils.codeMinus8 == 0 && this.selectedIndex > 0 && this.values[0 + this.selectedIndex - 1] == 0) {
                  MainCanvas.instance.openNameDialog();
               }
            }

         }
      }
   }

   protected final boolean onTouchUp(int x, int y) {
      if (super.onTouchUp(x, y)) {
         return true;
      } else {
         int hit = -1;

         // Rows are matched by vertical band with strict bounds, so a touch exactly on a top or
         // bottom edge hits nothing.
         for(int i = 0; i < this.pages.length; ++i) {
            if (y > this.pages[i].bounds.top && y < this.pages[i].bounds.bottom) {
               hit = i;
               break;
            }
         }

         if (hit >= 0) {
            // A touch on any row leaves editing mode, so later arrow keys move focus again.
            this.editing = 0;
            // This checks the page that already has focus, not the touched row. Touches within
            // barHeight of the left or right edge become codeMinus3 or codeMinus4.
            if (this.pages[this.selectedIndex] == this.periodSelector) {
               if (x < barHeight) {
                  this.onKey(ChartUtils.codeMinus3);
               } else if (x > screenWidth - barHeight) {
                  this.onKey(ChartUtils.codeMinus4);
               }

               MainCanvas.instance.repaintList();
            }

            if (this.pages[hit] instanceof IntegerField) {
               ProxyView proxyView = (ProxyView)this.pages[hit];
               proxyView.hitTest(x, y);
            }

            if (this.selectedIndex != hit) {
               this.pages[this.selectedIndex].setFocused(false);
               this.selectedIndex = hit;
               this.pages[this.selectedIndex].setFocused(true);
               MainCanvas.instance.repaintList();
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * The text is parsed as a float, capped at 365 and truncated. For example, "12.7" becomes 12,
    * "500" becomes 365, and empty text becomes "0".
    */
   public final void onValueChanged(ProxyView view, String text) {
      String inputStr = view.getText();
      float inputNum;
      if (inputStr != null && inputStr.length() > 0) {
         inputNum = Float.parseFloat(inputStr);
         if (inputNum > 365.0F) {
            inputNum = 365.0F;
         }

         int iv = (int)inputNum;
         view.setText(new StringBuffer().append("").append(iv).toString());
         this.saveValue();
      } else {
         view.setText("0");
         this.saveValue();
      }

   }

   private void saveValue() {
      // The selector page holds no value, so only fields are stored.
      if (this.selectedIndex > 0) {
         int index = this.indexOf(this.periodSelector.getSelectedValue());
         IntegerField field = (IntegerField)this.pages[this.selectedIndex];
         // For example, RSI is index 4 with offset 12, so field 2 is stored into slot 13.
         this.values[this.paramOffsets[index] + this.selectedIndex - 1] = Integer.valueOf(field.getText());
      }

   }
}
