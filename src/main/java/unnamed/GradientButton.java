/*
 * Draws rounded rectangles filled with a two-band vertical gradient: the top half runs from
 * upperStart to upperEnd, the bottom half from lowerStart to lowerEnd. drawTabBackground picks its
 * colours from a style number, and paint picks a normal or selected set and then adds a centred
 * label. Both share one algorithm. CircleRasterizer walks an arc inside an 8x8 (or smaller) corner
 * box, and each point is shifted by dw/dh to give all four corners. The arc rows are drawn as
 * horizontal spans, then the straight middle is filled row by row. Colour channels are kept times
 * four so per-row steps stay in integers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GradientButton
{
  public static void drawTabBackground(Graphics g, int x, int y, int width, int height, int style)
  {
    // Rect takes left, top, right, bottom, hence the x + width and y + height.
    Rect rect = new Rect(x, y, x + width, y + height);
    int upperStart = 0;
    int upperEnd = 0;
    int lowerStart = 0;
    int lowerEnd = 0;

    // Styles 0 and 3 give the same colours; any other style leaves all four at zero.
    switch (style)
    {
      case 0:
        upperStart = 6843499;
        upperEnd = 2171167;
        lowerStart = 2171167;
        lowerEnd = 2171167;
        break;

      case 1:
        upperStart = 16146519;
        upperEnd = 15477038;
        lowerStart = 14098469;
        lowerEnd = 10294296;
        break;

      case 2:
        upperStart = rgb(96, 114, 152);
        upperEnd = rgb(23, 59, 117);
        lowerStart = rgb(39, 78, 141);
        lowerEnd = rgb(31, 63, 123);
        break;

      case 3:
        upperStart = 6843499;
        upperEnd = 2171167;
        lowerStart = 2171167;
        lowerEnd = 2171167;
        break;

      case 4:
        upperStart = rgb(241, 114, 0);
        upperEnd = rgb(246, 133, 0);
        lowerStart = rgb(246, 133, 0);
        lowerEnd = rgb(241, 114, 0);
        break;

      default:
        break;
    }

    int W = rect.measureWidth();
    int H = rect.measureHeight();
    // 圆角半径最多 8 像素
    int w0 = W < 8 ? W : 8;
    int h0 = H < 8 ? H : 8;
    // dw and dh shift points from the corner box to the far corners; for a 60x20 rect, w0 = h0 =
    // 8, dw = 52 and dh = 12.
    int dw = W - w0;
    int dh = H - h0;
    Point point = new Point();
    Point point1 = new Point();
    Point point2 = new Point();
    Point point3 = new Point();
    int upperStepR = 0;
    int upperStepG = 0;
    int upperStepB = 0;
    int lowerStepR = 0;
    int lowerStepG = 0;
    int lowerStepB = 0;
    // Each band spreads its colour change over half the height in rows.
    int midH = rect.measureHeight() / 2;
    // 颜色分量放大 4 倍，便于整数插值
    int upperR = (upperStart >>> 16 & 0xFF) << 2;
    int upperG = (upperStart >>> 8 & 0xFF) << 2;
    int upperB = (upperStart & 0xff) << 2;
    int lowerR = (lowerStart >>> 16 & 0xFF) << 2;
    int lowerG = (lowerStart >>> 8 & 0xff) << 2;
    int lowerB = (lowerStart & 0xff) << 2;

    // A height below 2 gives midH 0, which keeps the steps at zero (flat colours) and avoids
    // dividing by zero.
    if (midH > 0)
    {
      // Shift binds looser than minus, so the channel difference is scaled by 4 before dividing;
      // e.g. midH 10, red 100 to 40: (-60 << 2) / 10 = -24 per row, so 400 - 240 = 160 after 10
      // rows, and >>> 2 gives 40.
      upperStepR = ((upperEnd >>> 16 & 0xFF) - (upperStart >>> 16 & 0xFF) << 2) / midH;
      upperStepG = ((upperEnd >>> 8 & 0xff) - (upperStart >>> 8 & 0xFF) << 2) / midH;
      upperStepB = ((upperEnd & 0xff) - (upperStart & 0xFF) << 2) / midH;
      lowerStepR = ((lowerEnd >>> 16 & 0xff) - (lowerStart >>> 16 & 0xFF) << 2) / midH;
      lowerStepG = ((lowerEnd >>> 8 & 0xff) - (lowerStart >>> 8 & 0xFF) << 2) / midH;
      lowerStepB = ((lowerEnd & 0xff) - (lowerStart & 0xFF) << 2) / midH;
    }

    Rect rect2 = new Rect();
    // Corner box at the top-left, capped at 8x8, that the rasterizer walks.
    rect2.set(rect.left, rect.top, rect.left + w0, rect.top + h0);
    CircleRasterizer circleRasterizer = new CircleRasterizer(rect2);
    // The first step primes the four points and records the starting row; the loop below runs
    // until advance returns true.
    circleRasterizer.advance(point, point1, point2, point3);
    int y0 = point.y;

    while (!circleRasterizer.advance(point, point1, point2, point3))
    {
      // Steps on the row already drawn are skipped, so each row gets one span per band.
      if (point.y != y0)
      {
        // Each span starts one pixel further right; point1 moves to the right corner, point2 to
        // the bottom, point3 to the bottom-right.
        point.x++;
        point1.x += dw;
        point2.x++;
        point2.y += dh;
        point3.x += dw;
        point3.y += dh;
        // The top span is coloured by its distance from the top, the bottom span by its distance
        // below the centre row.
        g.setColor(upperR + (point.y - rect.top) * upperStepR >>> 2, upperG + (point.y - rect.top) * upperStepG >>> 2, upperB + (point.y - rect.top) * upperStepB >>> 2);
        g.drawLine(point.x, point.y, point1.x, point1.y);
        g.setColor(lowerR + (point3.y - rect.getCenter().y) * lowerStepR >>> 2, lowerG + (point3.y - rect.getCenter().y) * lowerStepG >>> 2, lowerB + (point3.y - rect.getCenter().y) * lowerStepB >>> 2);
        g.drawLine(point2.x, point2.y, point3.x, point3.y);
        y0 = point.y;
      }
    }

    // When the top arc has reached the bottom arc's row, these one-pixel moves cancel the
    // increments below for point.y, so the middle fill starts on that row instead of the next.
    if (point.y >= point2.y)
    {
      point.y--;
      point3.y++;
    }

    // The last arc points become the fill limits: point.x + 1 on the left, point3 moved to the far
    // corner on the right and bottom.
    point.x++;
    point.y++;
    point3.x += dw;
    point3.y += dh;

    // The straight middle is filled in two loops split at the centre row, each continuing its own
    // band's gradient.
    for (int row = point.y; row < rect.getCenter().y; row++)
    {
      g.setColor(upperR + (row - rect.top) * upperStepR >>> 2, upperG + (row - rect.top) * upperStepG >>> 2, upperB + (row - rect.top) * upperStepB >>> 2);
      g.drawLine(point.x, row, point3.x, row);
    }

    for (int row = rect.getCenter().y; row < point3.y; row++)
    {
      g.setColor(lowerR + (row - rect.getCenter().y) * lowerStepR >>> 2, lowerG + (row - rect.getCenter().y) * lowerStepG >>> 2, lowerB + (row - rect.getCenter().y) * lowerStepB >>> 2);
      g.drawLine(point.x, row, point3.x, row);
    }
  }

  /**
   * Expects 0..255 per channel; nothing masks larger values before they are packed as 0xRRGGBB.
   */
  private static int rgb(int red, int green, int blue)
  {
    return red << 16 | green << 8 | blue;
  }

  public int index;
  public String label;
  /**
   * Must be set before paint runs, since paint reads it unchecked.
   */
  public Rect bounds;
  public boolean selected;

  /**
   * Starts with an empty label and not selected.
   */
  GradientButton()
  {
    label = "";
    selected = false;
  }

  public final void paint(Graphics g)
  {
    int upperStart = 0;
    int upperEnd = 0;
    int lowerStart = 0;
    int lowerEnd = 0;

    {
      upperStart = 8356752;
      upperEnd = 7238528;
      lowerStart = 7238528;
      lowerEnd = 7238528;
    }

    // Selection replaces all four colours.
    if (selected)
    {
      upperStart = 16697696;
      upperEnd = 16560690;
      lowerStart = 16155904;
      lowerEnd = 15823360;
    }

    Rect rect = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    int W = rect.measureWidth();
    int H = rect.measureHeight();
    int w0 = W < 8 ? W : 8;
    int h0 = H < 8 ? H : 8;
    int dw = W - w0;
    int dh = H - h0;
    Point point = new Point();
    Point point1 = new Point();
    Point point2 = new Point();
    Point point3 = new Point();
    int upperStepR = 0;
    int upperStepG = 0;
    int upperStepB = 0;
    int lowerStepR = 0;
    int lowerStepG = 0;
    int lowerStepB = 0;
    int midH = rect.measureHeight() / 2;
    // Same interpolation as drawTabBackground, with the red and green bytes read through TextUtil.
    int upperR = TextUtil.getByte2(upperStart) << 2;
    int upperG = TextUtil.getByte1(upperStart) << 2;
    int upperB = (upperStart & 0xff) << 2;
    int lowerR = TextUtil.getByte2(lowerStart) << 2;
    int lowerG = TextUtil.getByte1(lowerStart) << 2;
    int lowerB = (lowerStart & 0xff) << 2;

    if (midH > 0)
    {
      upperStepR = (TextUtil.getByte2(upperEnd) - TextUtil.getByte2(upperStart) << 2) / midH;
      upperStepG = (TextUtil.getByte1(upperEnd) - TextUtil.getByte1(upperStart) << 2) / midH;
      upperStepB = ((upperEnd & 0xff) - (upperStart & 0xff) << 2) / midH;
      lowerStepR = (TextUtil.getByte2(lowerEnd) - TextUtil.getByte2(lowerStart) << 2) / midH;
      lowerStepG = (TextUtil.getByte1(lowerEnd) - TextUtil.getByte1(lowerStart) << 2) / midH;
      lowerStepB = ((lowerEnd & 0xff) - (lowerStart & 0xff) << 2) / midH;
    }

    Rect rect2 = new Rect();
    rect2.set(rect.left, rect.top, rect.left + w0, rect.top + h0);
    CircleRasterizer circleRasterizer = new CircleRasterizer(rect2);
    circleRasterizer.advance(point, point1, point2, point3);
    int y0 = point.y;

    while (!circleRasterizer.advance(point, point1, point2, point3))
    {
      if (point.y != y0)
      {
        point.x++;
        point1.x += dw;
        point2.x++;
        point2.y += dh;
        point3.x += dw;
        point3.y += dh;
        g.setColor(upperR + (point.y - rect.top) * upperStepR >>> 2, upperG + (point.y - rect.top) * upperStepG >>> 2, upperB + (point.y - rect.top) * upperStepB >>> 2);
        g.drawLine(point.x, point.y, point1.x, point1.y);
        g.setColor(lowerR + (point3.y - rect.getCenter().y) * lowerStepR >>> 2, lowerG + (point3.y - rect.getCenter().y) * lowerStepG >>> 2, lowerB + (point3.y - rect.getCenter().y) * lowerStepB >>> 2);
        g.drawLine(point2.x, point2.y, point3.x, point3.y);
        y0 = point.y;
      }
    }

    if (point.y >= point2.y)
    {
      point.y--;
      point3.y++;
    }

    point.x++;
    point.y++;
    point3.x += dw;
    point3.y += dh;

    for (int row = point.y; row < rect.getCenter().y; row++)
    {
      g.setColor(upperR + (row - rect.top) * upperStepR >>> 2, upperG + (row - rect.top) * upperStepG >>> 2, upperB + (row - rect.top) * upperStepB >>> 2);
      g.drawLine(point.x, row, point3.x, row);
    }

    for (int row = rect.getCenter().y; row < point3.y; row++)
    {
      g.setColor(lowerR + (row - rect.getCenter().y) * lowerStepR >>> 2, lowerG + (row - rect.getCenter().y) * lowerStepG >>> 2, lowerB + (row - rect.getCenter().y) * lowerStepB >>> 2);
      g.drawLine(point.x, row, point3.x, row);
    }

    // Centred with the current font; a label wider than the bounds starts left of them. Anchor 20
    // is TOP | LEFT.
    int labelWidth = g.getFont().stringWidth(label);
    int labelLeft = (bounds.measureWidth() - labelWidth) / 2;
    g.setColor(Colors.white);
    g.drawString(label, bounds.left + labelLeft, bounds.top + 3, 20);
  }
}
