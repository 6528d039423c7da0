/*
 * Static drawRectangle outlines a rectangle through Graphics.drawRect; the constructors ignore
 * their arguments.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RectPainter implements ByteSource
{
  public RectPainter(byte value)
  {
  }

  public RectPainter()
  {
  }

  public static synchronized void drawRectangle(Graphics g, int x, int y, int w, int h)
  {
    g.drawRect(x, y, w, h);
    return;
  }
}
