package unnamed;

import cn.brilaria.TradeController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 用户界面的组件.
 * <p>
 */
public abstract class UiComponent {
	
	/** locked */
	protected boolean  frozen          = false;
	/** modified */
	protected  boolean  dirty = false;
	/** selected */
	protected boolean  selected      = false;
	/** visible */
	protected boolean  visible       = true;
	/** erase background */
	private boolean  eraseBackground = true;
	protected int normalColor = 0x999999; // 正常
	protected int disabledColor = 0x999999; // 不可用文本颜色 
	protected int focusColor = 0xffff; // 选中 	
	protected Rect       bounds   = new Rect(0, 0, 0, 0);
	protected Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * The default tag is Integer.MAX_VALUE, so hasTag is true only when asked for that exact
	 * value.
	 */
	private int tag=Integer.MAX_VALUE;

	/**
	 * 绘制组件.
	 * <p>
	 * @param g graphics
	 */
	public void paint(Graphics g) {
		if (visible) {
			Rect clip = new Rect();
			// The clip is converted to right and bottom edges, the form Rect.set takes, as
			// setBounds also shows.
			clip.set(g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
			boolean  isVisible = !bounds.isOutside(clip);
			// Painting is skipped when the bounds miss the clip. Otherwise the background is
			// filled black unless disableErase was called.
			if (isVisible) {
				if (eraseBackground) {
					g.setColor(0);
					 g.fillRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
				}
				paintContent(g);
			}
		}
	}

	/**
	 * 具体绘制.
	 * <p>
	 * @param g graphics
	 */
	protected void paintContent(Graphics g) {
	}

	public abstract boolean handleKey(int gameKey);

	/**
	 * 获取边界.
	 * <p>
	 * @return
	 */
	public final Rect getBounds() { 
		return this.bounds;
	}

	/**
	 * 获取选中状态.
	 * <p>
	 * @return
	 */
	public final boolean isSelected() {
		return this.selected;
	}

	/**
	 * 设置选中状态.
	 * <p>
	 * @param	select ModeToggle ON/OFF.
	 * @return 	achieved result
	 */
	public final boolean trySetSelected(boolean select) {
		// A locked or hidden component refuses selection; it returns false and selected is left
		// unchanged.
		if ((frozen) || (!visible)) return false;
		this.selected = select;
		return true;
	}

	/**
	 * Focus and selection are the same flag.
	 */
	public final boolean isFocused() {
		return this.selected;
	}

	public final void requestRepaint() {
		repaintBounds();
	}

	public final void setSelected(boolean select) {
		trySetSelected(select);
	}

	/**
	 * 锁定.
	 * <p>
	 */
     public final void lock() {
		// Locking also clears selection, and nothing here unlocks.
		this.frozen = true;
		if (frozen) {
			this.selected = false;
		}
	}

	/**
	 * 设置是否修改状态.
	 * <p>
	 * @param	dirty	是否被修改
	 */
	public final void setDirty(boolean dirty) { 
		this.dirty = dirty;
	}

	/**
	 * 禁止清屏.
	 */
    public final void disableErase() {
		this.eraseBackground = false;
	}

	/**
	 * 获取是否被修改的状态.
	 * <p>
	 * @return	true/false
	 */
	public final boolean isDirty() {
		return this.dirty;
	}

	/**
	 * 是否可见.
	 * <p>
	 * @return
	 */
	public final boolean isVisible() {
		return this.visible;
	}

	/**
	 * 设置可见.
	 * <p>
	 * @param	visible	是否可见
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * 设置正常颜色.
	 * <p>
	 * @param	normalColor	颜色
	 */
	public final void setNormalColor(int normalColor)
	{
		this.normalColor = normalColor;
	}

	/**
	 * 设置边界
	 * <p>
	 * @param x ,y ,w, h
	 */	
	public final void setBounds(int x , int y , int w, int h) {
		// Width and height become right and bottom edges: x 10 with w 20 gives right 30.
		this.bounds.set(x , y , x+w, y+h);
	}
	/**
	 * 设置tag.
	 * <p>
	 * @param tag
	 */
	public final void setTag(int tag){
		this.tag=tag;
		}
	/**
	 * 判断tag.
	 * <p>
	 * @param tag
	 * @return true or false
	 */
	public final boolean hasTag(int tag){
		if(this.tag==tag){
			return true;
		}else{
			return false;
			}
		}
	 /**
	  * A press inside selects the component and a press outside deselects it, both subject to
	  * trySetSelected's lock and visibility rules.
	  */
	 public boolean onPointerPressed(final int x, final int y) {
		if (bounds != null && bounds.contains(x, y)) {
			trySetSelected(true);
			return true;
		}
		trySetSelected(false);
		return false;
	}
	 public boolean hitTest(final int x, final int y) {
		if (bounds != null && bounds.contains(x, y)) {
			return true;
		}
		return false;
	}
    public final void repaintBounds() {
        Canvas c = TradeController.getCanvas();
        if (c != null) {
            // One pixel is added to width and height so the right and bottom edge pixels are
            // repainted too.
            c.repaint(bounds.left, bounds.top, bounds.getWidth() + 1, bounds.getHeight() + 1);
        }
    }
	
}
