/*
 * Base node of a tree of screen elements. It holds a rectangle, type, status and code values, a
 * parent link and a Vector of children. Its create, paint, key and touch hooks do nothing, and the
 * key and touch hooks return false to mean unhandled.
 */
package app.stock;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Component
{
	protected Rect bounds = new Rect();
	protected short type;
	protected short status;
	protected int code;
	protected Vector children = new Vector();
	protected Component parent;

	public Component(Component parent)
	{
		this.parent = parent;
	}

	public Component()
	{
		this(null);
	}

	protected void onCreate() { }

	protected void onPaint(Graphics g) { }

	protected boolean handleKey(int key) { return false; }

	protected boolean handlePress(int x, int y) { return false; }

	protected boolean handleRelease(int x, int y) { return false; }

	protected void setStatus(short status)
	{
		this.status = status;
	}

	protected void setBounds(int x, int y, int w, int h)
	{
		// Width and height become right and bottom edges: x 10 and w 20 give right 30.
		this.bounds.setBounds(x, y, x + w, y + h);
	}

	protected final boolean containsPoint(int x, int y)
	{
		// Both edges are inclusive, so a point exactly on right or bottom counts as inside.
		if ((x >= this.bounds.left) && (x <= this.bounds.right)
			&& (y >= this.bounds.top) && (y <= this.bounds.bottom))
		{
			return true;
		}
		return false;
	}

	protected void addChild(Component item)
	{
		this.children.addElement(item);
	}
}
