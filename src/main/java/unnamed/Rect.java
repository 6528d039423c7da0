/*
 * Axis-aligned rectangle stored by its edges, with width and height worked out as right - left and
 * bottom - top.
 */
package unnamed;

// Rect
// 矩形区域类，提供左上角和右下角坐标，支持相交、包含、复制等操作
public final class Rect
{
	public int left = 0;

	public int top = 0;

	public int right = 0;

	public int bottom = 0;

	public Rect()
	{

	}

	public Rect(int left, int top, int right, int bottom)
	{
		set(left, top, right, bottom);
	}

	public final boolean intersects(Rect rect)
	{
		// Strict comparisons: rectangles that only touch along an edge do not intersect.
		if (rect.left < right && rect.top < bottom && rect.right > left && rect.bottom > top)
		{
			return true;
		}
		return false;
	}

	public final boolean isOutside(Rect rect)
	{
		// The other rectangle is shrunk by one pixel on each side first, so an overlap of a single
		// pixel along an axis still counts as outside.
		if (left < rect.right - 1 && right > rect.left + 1 && top < rect.bottom - 1 && bottom > rect.top + 1)
		{
			return false;
		}
		return true;
	}

	public final boolean contains(int x, int y)
	{
		// Inclusive on all four edges, so the point (right, bottom) counts as inside.
		if (x >= left && x <= right && y >= top && y <= bottom)
		{
			return true;
		}
		return false;
	}

	public final void copyFrom(Rect rect)
	{
		set(rect.left, rect.top, rect.right, rect.bottom);
	}

	public final void set(int x1, int y1, int x2, int y2)
	{
		left = x1;
		top = y1;
		right = x2;
		bottom = y2;
	}

	public final int getWidth()
	{
		return right - left;
	}

	public final int getHeight()
	{
		return bottom - top;
	}

	public final Point getCenter()
	{
		// Integer division rounds the centre toward the top-left: width 5 from left 0 gives x = 2.
		return new Point(left + measureWidth() / 2, top + measureHeight() / 2);
	}

	public final int measureWidth()
	{
		return right - left;
	}

	public final int measureHeight()
	{
		return bottom - top;
	}
}
