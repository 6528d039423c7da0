package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GradientButton
{
  public static void drawTabBackground(Graphics graphics, int i, int j, int k, int l, int i1)
  {
    Rect rect = new Rect(i, j, i + k, j + l);
    int j1 = 0;
    int k1 = 0;
    int l1 = 0;
    int i2 = 0;

    switch (i1)
    {
      case 0:
        j1 = 6843499;
        k1 = 2171167;
        l1 = 2171167;
        i2 = 2171167;
        break;

      case 1:
        j1 = 16146519;
        k1 = 15477038;
        l1 = 14098469;
        i2 = 10294296;
        break;

      case 2:
        j1 = rgb(96, 114, 152);
        k1 = rgb(23, 59, 117);
        l1 = rgb(39, 78, 141);
        i2 = rgb(31, 63, 123);
        break;

      case 3:
        j1 = 6843499;
        k1 = 2171167;
        l1 = 2171167;
        i2 = 2171167;
        break;

      case 4:
        j1 = rgb(241, 114, 0);
        k1 = rgb(246, 133, 0);
        l1 = rgb(246, 133, 0);
        i2 = rgb(241, 114, 0);
        break;

      default:
        break;
    }

    Graphics g = graphics;
    int j2 = j1;
    int k2 = k1;
    int l2 = l1;
    int i3 = i2;
    Rect rect1 = rect;
    int W = rect1.measureWidth();
    int H = rect1.measureHeight();
    // 圆角半径最多 8 像素
    int w0 = W < 8 ? W : 8;
    int h0 = H < 8 ? H : 8;
    int dw = W - w0;
    int dh = H - h0;
    Point point = new Point();
    Point point1 = new Point();
    Point point2 = new Point();
    Point point3 = new Point();
    int i7 = 0;
    int j7 = 0;
    int k7 = 0;
    int l7 = 0;
    int i8 = 0;
    int j8 = 0;
    int midH = rect1.measureHeight() / 2;
    // 颜色分量放大 4 倍，便于整数插值
    int k8 = (j2 >>> 16 & 0xFF) << 2;
    int l8 = (j2 >>> 8 & 0xFF) << 2;
    int i9 = (j2 & 0xff) << 2;
    int j9 = (l2 >>> 16 & 0xFF) << 2;
    int k9 = (l2 >>> 8 & 0xff) << 2;
    int l9 = (l2 & 0xff) << 2;

    if (midH > 0)
    {
      i7 = ((k2 >>> 16 & 0xFF) - (j2 >>> 16 & 0xFF) << 2) / midH;
      j7 = ((k2 >>> 8 & 0xff) - (j2 >>> 8 & 0xFF) << 2) / midH;
      k7 = ((k2 & 0xff) - (j2 & 0xFF) << 2) / midH;
      l7 = ((i3 >>> 16 & 0xff) - (l2 >>> 16 & 0xFF) << 2) / midH;
      i8 = ((i3 >>> 8 & 0xff) - (l2 >>> 8 & 0xFF) << 2) / midH;
      j8 = ((i3 & 0xff) - (l2 & 0xFF) << 2) / midH;
    }

    Rect rect2 = new Rect();
    rect2.set(rect1.left, rect1.top, rect1.left + w0, rect1.top + h0);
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
        g.setColor(k8 + (point.y - rect1.top) * i7 >>> 2, l8 + (point.y - rect1.top) * j7 >>> 2, i9 + (point.y - rect1.top) * k7 >>> 2);
        g.drawLine(point.x, point.y, point1.x, point1.y);
        g.setColor(j9 + (point3.y - rect1.getCenter().y) * l7 >>> 2, k9 + (point3.y - rect1.getCenter().y) * i8 >>> 2, l9 + (point3.y - rect1.getCenter().y) * j8 >>> 2);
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

    for (int k4 = point.y; k4 < rect1.getCenter().y; k4++)
    {
      g.setColor(k8 + (k4 - rect1.top) * i7 >>> 2, l8 + (k4 - rect1.top) * j7 >>> 2, i9 + (k4 - rect1.top) * k7 >>> 2);
      g.drawLine(point.x, k4, point3.x, k4);
    }

    for (int l4 = rect1.getCenter().y; l4 < point3.y; l4++)
    {
      g.setColor(j9 + (l4 - rect1.getCenter().y) * l7 >>> 2, k9 + (l4 - rect1.getCenter().y) * i8 >>> 2, l9 + (l4 - rect1.getCenter().y) * j8 >>> 2);
      g.drawLine(point.x, l4, point3.x, l4);
    }
  }

  private static int rgb(int i, int j, int k)
  {
    return i << 16 | j << 8 | k;
  }

  public int index;
  public String label;
  public Rect bounds;
  public boolean selected;

  GradientButton()
  {
    label = "";
    selected = false;
  }

  public final void paint(Graphics g)
  {
    int i2 = 0;
    int j2 = 0;
    int k2 = 0;
    int l2 = 0;

    {
      i2 = 8356752;
      j2 = 7238528;
      k2 = 7238528;
      l2 = 7238528;
    }

    if (selected)
    {
      i2 = 16697696;
      j2 = 16560690;
      k2 = 16155904;
      l2 = 15823360;
    }

    Graphics g1 = g;
    int i3 = i2;
    int j3 = j2;
    int k3 = k2;
    int l3 = l2;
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
    int i7 = 0;
    int j7 = 0;
    int k7 = 0;
    int l7 = 0;
    int i8 = 0;
    int j8 = 0;
    int midH = rect.measureHeight() / 2;
    int k8 = TextUtil.getByte2(i3) << 2;
    int l8 = TextUtil.getByte1(i3) << 2;
    int i9 = (i3 & 0xff) << 2;
    int j9 = TextUtil.getByte2(k3) << 2;
    int k9 = TextUtil.getByte1(k3) << 2;
    int l9 = (k3 & 0xff) << 2;

    if (midH > 0)
    {
      i7 = (TextUtil.getByte2(j3) - TextUtil.getByte2(i3) << 2) / midH;
      j7 = (TextUtil.getByte1(j3) - TextUtil.getByte1(i3) << 2) / midH;
      k7 = ((j3 & 0xff) - (i3 & 0xff) << 2) / midH;
      l7 = (TextUtil.getByte2(l3) - TextUtil.getByte2(k3) << 2) / midH;
      i8 = (TextUtil.getByte1(l3) - TextUtil.getByte1(k3) << 2) / midH;
      j8 = ((l3 & 0xff) - (k3 & 0xff) << 2) / midH;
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
        g1.setColor(k8 + (point.y - rect.top) * i7 >>> 2, l8 + (point.y - rect.top) * j7 >>> 2, i9 + (point.y - rect.top) * k7 >>> 2);
        g1.drawLine(point.x, point.y, point1.x, point1.y);
        g1.setColor(j9 + (point3.y - rect.getCenter().y) * l7 >>> 2, k9 + (point3.y - rect.getCenter().y) * i8 >>> 2, l9 + (point3.y - rect.getCenter().y) * j8 >>> 2);
        g1.drawLine(point2.x, point2.y, point3.x, point3.y);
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

    for (int k4 = point.y; k4 < rect.getCenter().y; k4++)
    {
      g1.setColor(k8 + (k4 - rect.top) * i7 >>> 2, l8 + (k4 - rect.top) * j7 >>> 2, i9 + (k4 - rect.top) * k7 >>> 2);
      g1.drawLine(point.x, k4, point3.x, k4);
    }

    for (int l4 = rect.getCenter().y; l4 < point3.y; l4++)
    {
      g1.setColor(j9 + (l4 - rect.getCenter().y) * l7 >>> 2, k9 + (l4 - rect.getCenter().y) * i8 >>> 2, l9 + (l4 - rect.getCenter().y) * j8 >>> 2);
      g1.drawLine(point.x, l4, point3.x, l4);
    }

    int i5 = g.getFont().stringWidth(label);
    int j5 = (bounds.measureWidth() - i5) / 2;
    g.setColor(Colors.white);
    g.drawString(label, bounds.left + j5, bounds.top + 3, 20);
  }
}
