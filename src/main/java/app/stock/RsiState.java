/*
 * Renders RSI with two series whose labels come from ChartUtils.params entries 12 and 13.
 * writeState sends the series count and both parameters as shorts. updateRange fixes the scale at
 * 0 to 100000 instead of measuring the data.
 */
package app.stock;

import java.io.DataOutputStream;

final class RsiState
  extends SeriesRenderer
{
  RsiState(ChartScreen parent)
  {
    super(parent);
    this.seriesCount = 2;
    this.title = "RSI ";
    for (int i = 0; i < this.seriesCount; i++) {
      // Each label is the parameter followed by '='; a parameter of 6 gives "6=".
      this.labels[i] = (String.valueOf(ChartUtils.params[(i + 12)]) + '=');
    }
  }

  final int getLabelCount()
  {
    return 5;
  }

  final void writeState(DataOutputStream out)
  {
    try
    {
      out.writeByte(2);
      for (int i = 0; i < 2; i++)
        out.writeShort((short)ChartUtils.params[(i + 12)]);
    }
    catch (Exception e) {
    }
  }

  final void updateRange(int start, int end) {
    this.hasValue = true;
    // The data is not read, so start and end have no effect on the range.
    this.maxValue = 100000L;
    this.minValue = 0L;
  }
}
