/*
 * Draws seven line series on a chart, then shades stretches of records where the first three
 * per-record values meet fixed threshold patterns, tracked as low, rise, high and cross runs. Each
 * run is a start/end index pair that opens on the first matching record and extends while matches
 * continue; it closes, and its box is painted, when a non-matching record comes at least two past
 * its end or the last record is reached. The legend shows four labelled values of a chosen record,
 * and updateRange fixes the lower bound of the value range at zero or below the negated maximum.
 */
package app.stock;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

final class IndicatorPainter extends ObvIndicator {
   private final ChartScreen data;

   IndicatorPainter(ChartScreen data) {
      super(data);
      this.data = data;
      this.hasValue = true;
      this.seriesCount = 7;
      this.title = "QSDD";
      this.labels[0] = "D";
      this.labels[1] = "Z";
      this.labels[2] = "C";
      this.labels[3] = "1=";
   }

   final int getLabelCount() {
      return 1;
   }

   /**
    * The saved state is a single zero byte; a write failure is ignored.
    */
   final void writeState(DataOutputStream stream) {
      try {
         stream.writeByte(0);
      } catch (Exception e) {
         ;
      }
   }

   final void drawSeries(Graphics graphics, int start, int end) {
      // One color per series, indexed by series number, so the array must hold at least
      // seriesCount entries.
      int[] colors = new int[]{9210508, 16776960, 16711836, 3237326, 65280, 10249628, 16737692};

      for(int series = 0; series < this.seriesCount; ++series) {
         this.drawLineSeries(graphics, series, start, end, colors[series]);
      }

      // first and last record index of each highlighted run, -1 while no run is open
      int crossStart = -1;
      int crossEnd = -1;
      int highStart = -1;
      int highEnd = -1;
      int lowStart = -1;
      int lowEnd = -1;
      int riseStart = -1;
      int riseEnd = -1;

      // A record is used only when its kind does not exceed the chart's limit date, or when no
      // positive limit is set.
      for(int index = start; index < end; ++index) {
         if(((ListState)ChartScreen.getRecords(this.data).elementAt(index)).kind <= ChartScreen.getLimitDate(this.data) || ChartScreen.getLimitDate(this.data) <= 0) {
            ListState current = (ListState)ChartScreen.getRecords(this.data).elementAt(index);
            // index - 1 > 0 means records 0 and 1 are never examined, since every test compares
            // with the previous record.
            if(index - 1 > 0 && index - 1 < ChartScreen.getRecords(this.data).size()) {
               ListState previous = (ListState)ChartScreen.getRecords(this.data).elementAt(index - 1);
               if(current.times[2] < 12000L && current.times[1] < 8000L && (current.times[0] < 7200L || previous.times[0] < 5000L)
                     && (current.times[1] > previous.times[1] || current.times[0] > previous.times[0])
                     || current.times[2] < 8000L && current.times[1] < 7000L && current.times[0] < 15000L && current.times[0] > previous.times[0]
                     || current.times[2] < 10000L && current.times[1] < 7000L && current.times[0] < 1000L) {
                  if(lowStart < 0) {
                     lowStart = index;
                  }

                  lowEnd = index;
               } else if(lowStart >= 0 && (index - lowEnd >= 2 || index == ChartScreen.getRecords(this.data).size() - 1)) {
                  int left = this.data.indexToX(lowStart - start - 1);
                  int top = this.toY(0L) + 1 - 3;
                  int right = this.data.indexToX(lowEnd - start + 1);
                  int bottom = this.data.volumeBottom;
                  Strings.fillRectBox(graphics, new Rect(left, top, right, bottom), 65376);
                  lowEnd = -1;
                  lowStart = -1;
               }

               // The cross run needs the previous record above all three thresholds and columns 2
               // and 0 in opposite order in the previous and current records.
               if(previous.times[1] > 85000L && previous.times[0] > 85000L && previous.times[2] > 65000L && isCrossed(previous, current, 2, 0)) {
                  if(crossStart < 0) {
                     crossStart = index;
                  }

                  crossEnd = index;
               }

               // The rise, high and cross checks also read two records back, so they run only from
               // index 3 on.
               if(index - 2 > 0 && index - 2 < ChartScreen.getRecords(this.data).size()) {
                  ListState beforePrevious;
                  if((beforePrevious = (ListState)ChartScreen.getRecords(this.data).elementAt(index - 2)) != null && previous != null && current != null) {
                     if(current.times[2] < 15000L && previous.times[2] < 15000L && current.times[1] < 18000L && current.times[0] > previous.times[0]
                           && isCrossed(current, previous, 0, 2) && current.times[0] > current.times[1]
                           && (previous.times[0] < 5000L || beforePrevious.times[0] < 5000L)
                           && (current.times[1] >= current.times[2] || previous.times[0] < 1000L)) {
                        if(riseStart < 0) {
                           riseStart = index;
                        }

                        riseEnd = index;
                     } else {
                        // The rise box extends half a bar width past the x of its first and last
                        // record.
                        int halfBar = ChartScreen.getBarWidth(this.data) / 2;
                        if(riseStart >= 0 && (index - riseEnd >= 2 || index == ChartScreen.getRecords(this.data).size() - 1)) {
                           int left = this.data.indexToX(riseStart - start) - halfBar;
                           int top = this.toY(7997L);
                           int right = this.data.indexToX(riseEnd - start) + halfBar;
                           int bottom = this.toY(0L) + 1 - 3;
                           Strings.fillRectBox(graphics, new Rect(left, top, right, bottom), 15539236);
                           riseEnd = -1;
                           riseStart = -1;
                        }
                     }
                  }

                  if(current.times[1] < previous.times[1] && previous.times[1] > 80000L && (previous.times[0] > 95000L || beforePrevious.times[0] > 95000L)
                        && current.times[2] > 60000L && current.times[0] < 83500L && current.times[0] < current.times[1]
                        && current.times[0] < current.times[2] + 4000L) {
                     if(highStart < 0) {
                        highStart = index;
                     }

                     highEnd = index;
                  } else if(highStart >= 0 && (index - highEnd >= 2 || index == ChartScreen.getRecords(this.data).size() - 1)) {
                     int left = this.data.indexToX(highStart - start - 1);
                     int top = this.data.volumeTop;
                     int right = this.data.indexToX(highEnd - start + 1);
                     int bottom = this.toY(100000L) - 1;
                     Rect area = new Rect(left, top, right, bottom);
                     graphics.setStrokeStyle(0);
                     Strings.fillRectBox(graphics, area, 15539236);
                  }

                  if(crossStart >= 0 && (index - crossEnd >= 2 || index == ChartScreen.getRecords(this.data).size() - 1)) {
                     // With no high run open, highStart is -1, which is always <= crossEnd, so the
                     // cross box is drawn.
                     if(highStart <= crossEnd || highEnd > crossStart) {
                        int halfBar = ChartScreen.getBarWidth(this.data) / 2;
                        int left = this.data.indexToX(crossStart - start) - halfBar;
                        int top = this.data.volumeTop;
                        int right = this.data.indexToX(crossEnd - start) + halfBar;
                        int bottom = this.toY(100000L);
                        Strings.fillRectBox(graphics, new Rect(left, top, right, bottom), 255);
                     }

                     crossEnd = -1;
                     crossStart = -1;
                  }

                  if(highStart >= 0 && (index - highEnd >= 2 || index == ChartScreen.getRecords(this.data).size() - 1)) {
                     highEnd = -1;
                     highStart = -1;
                  }
               }
            }
         }
      }

   }

   /**
    * True only when the two records order the two columns strictly oppositely, e.g. first has
    * column 0 at 90 above column 2 at 80 while second has 70 below 75; equal values or a null
    * record give false.
    */
   private static boolean isCrossed(ListState first, ListState second, int column, int otherColumn) {
      if(first != null && second != null) {
         long firstValue = first.times[column];
         long secondValue = second.times[column];
         long firstOther = first.times[otherColumn];
         long secondOther = second.times[otherColumn];
         if((firstValue <= firstOther || secondValue >= secondOther) && (firstValue >= firstOther || secondValue <= secondOther)) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   final int toY(long value) {
      return this.data.valueToY(value);
   }

   /**
    * The x argument is ignored; the row always starts at x 2.
    */
   final void drawLegend(Graphics graphics, int x, int y, int recordIndex, short type) {
      int[] colors;
      this.drawLegendRow(graphics, 2, y, recordIndex, type, colors = new int[]{9210508, 16776960, 16711836, 3237326, 65280, 10249628, 16737692});
   }

   final void drawLegendRow(Graphics graphics, int x, int y, int recordIndex, short type, int[] colors) {
      // Only a title of "MA " is drawn; any other title is skipped by advancing x past its width
      // plus tinyRowHeight.
      if(this.title.equals("MA ")) {
         Strings.drawText(graphics, this.title, x, y, 36, Strings.yellowColor, 2);
         x += Strings.textWidth(this.title, 1);
      } else {
         x += Strings.textWidth(this.title, 2) + Strings.tinyRowHeight;
      }

      PriceCell cell;
      (cell = new PriceCell()).showSign = 2;
      // Type 5 formats with market code 1; other types use the chart's contract id, and prevClose
      // is passed as the precision.
      if(type == 5) {
         cell.marketCode = 1;
      } else {
         cell.marketCode = this.data.dataSet.contractId;
      }

      cell.precision = this.data.dataSet.prevClose;
      cell.type = type;
      int size = ChartScreen.getRecords(this.data).size();

      for(int column = 0; column < 4; ++column) {
         String label = this.labels[column];
         // Columns with a negative x show only their label; otherwise the formatted value is
         // appended, or 0 when recordIndex falls outside the records.
         if(this.getColumnX(column) >= 0) {
            if(recordIndex >= 0 && recordIndex < size) {
               cell.value = this.getValue(recordIndex, column);
            } else {
               cell.value = 0L;
            }

            label = label + cell.text();
         }

         Strings.drawText(graphics, label, x, y - Strings.tinyRowHeight + 2, 20, colors[column], 1);
         x += Strings.textWidth(label, 1) + 2;
      }

   }

   final void updateRange(int start, int end) {
      // hasValue is cleared, then accumulateRange runs for each series whose column x is
      // non-negative.
      this.hasValue = false;

      for(int series = 0; series < this.seriesCount; ++series) {
         if(this.getColumnX(series) >= 0) {
            this.accumulateRange(series, start, end);
         }
      }

      // max is the larger of |maxValue| and 100, and min works out to 0 whatever minValue is, so
      // the first branch is taken: with maxValue 250 and minValue -40 the range becomes -251 to
      // 250, and a non-negative minValue becomes 0.
      long max = Math.abs(this.maxValue) > 100L ? Math.abs(this.maxValue) : 100L;
      long min = Math.abs(this.minValue) != 0L ? 0L : Math.abs(this.minValue);
      long larger;
      if((larger = max > min ? max : min) == max) {
         if(this.minValue < 0L) {
            this.minValue = -max - 1L;
            return;
         }

         this.minValue = min;
         return;
      }

      if(this.maxValue > 0L) {
         this.maxValue = min + 1L;
      } else {
         this.maxValue = min > 100L ? min : 100L;
      }

   }
}
