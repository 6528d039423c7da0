/*
 * Draws one menu or tab item from its type and status: a background image chosen per state, an
 * optional label, and an optional icon at the right edge. The three constructors build a text
 * item, an image-only item, or a text item with an icon. In the image-only case, forceImage makes
 * painting fall back to normalImage when the image for the current state is null. paint and draw
 * both just call onPaint, and contains delegates to containsPoint.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuItem extends Component {
	protected String label;
	protected Image normalImage;
	protected Image hoverImage;
	protected Image pressedImage;
	private Image icon;
	private int align;
	private boolean forceImage;
	/**
	 * Any value above 0 turns the resting text color from white to 0xCACACA; the hover and pressed
	 * states override it.
	 */
	private int highlight;

	public MenuItem(Component parent, String label, int code, int align, int highlight) {
		super(null);
		this.normalImage = null;
		this.hoverImage = null;
		this.pressedImage = null;
		this.icon = null;
		this.forceImage = false;
		this.highlight = 0;
		this.label = label;
		this.code = code;
		this.align = align;
		this.highlight = highlight;
	}

	public MenuItem(Component parent, Image normalImage, int code) {
		super(null);
		this.normalImage = null;
		this.hoverImage = null;
		this.pressedImage = null;
		this.icon = null;
		this.forceImage = false;
		this.highlight = 0;
		this.normalImage = normalImage;
		this.code = code;
		this.label = null;
		this.forceImage = true;
	}

	public MenuItem(Component parent, String label, Image icon, int code, int align) {
		super(null);
		this.normalImage = null;
		this.hoverImage = null;
		this.pressedImage = null;
		this.icon = null;
		this.forceImage = false;
		this.highlight = 0;
		this.icon = icon;
		this.label = label;
		this.code = code;
		this.align = align;
	}

	protected final void onPaint(Graphics graphics) {
		Image image = null;
		int color = ChartUtils.whiteColor;
		if(this.highlight > 0) {
			color = 0xCACACA;
		}

		// Combines type (doubled) and status into one state: 0 normal, 1 hover with yellow text, 2
		// pressed with white text, 3 hover image with yellow text. For example, type 1 with status
		// 1 gives 3. States 2 and 3 paint any children first, so the item is drawn over them.
		int paintState = (this.type << 1) + this.status;
		if(paintState > 1 && this.children != null && this.children.size() > 0) {
			int count = this.children.size();
			for(int i = 0; i < count; ++i) {
				((Component)this.children.elementAt(i)).onPaint(graphics);
			}
		}

		if(paintState == 0) {
			image = this.normalImage;
		}
		else if(paintState == 1) {
			image = this.hoverImage;
			color = ChartUtils.yellowColor;
		}
		else if(paintState == 2) {
			image = this.pressedImage;
			color = ChartUtils.whiteColor;
		}
		else if(paintState == 3) {
			color = ChartUtils.yellowColor;
			image = this.hoverImage;
		}

		if(this.forceImage && image == null) {
			image = this.normalImage;
		}

		if(image != null) {
			// Anchor 20 is TOP|LEFT, so the image's top-left corner sits at the item's top-left
			// corner.
			graphics.drawImage(image, this.bounds.left, this.bounds.top, 20);
		}

		int textX = this.bounds.left + 1;
		int textY = this.bounds.top;
		int textWidth = 0;
		if(this.label != null) {
			// vertical layout falls back to horizontal when three characters fit across the screen and the line fits in height
			if(this.align == 13 && 3 * ChartUtils.font.stringWidth("\u6df1\u5733\u4e0a\u6d77") < BasePage.screenWidth && ChartUtils.font.getHeight() < this.bounds.height()) {
				// This change to align is permanent, so every later paint of this item uses the
				// plain layout.
				this.align = 0;
			}

			if(this.align == 13) {
				// In the vertical layout, the width is labelHeight per character. The label is
				// centred in the height by (height - labelHeight) >> 1; for example, height 30 and
				// labelHeight 20 give an offset of 5. If the label is as tall as the item or
				// taller, the offset falls back to scaleB.
				textWidth = ChartUtils.labelHeight * this.label.length();
				int offset = this.bounds.height() - ChartUtils.labelHeight >> 1;
				if(offset <= 0) {
					offset = ChartUtils.scaleB;
				}

				textY = this.bounds.top + offset;
			}
			else if(this.align != 1) {
				graphics.setFont(ChartUtils.font);
				textWidth = ChartUtils.font.stringWidth(this.label);
				textY = this.bounds.top + ChartUtils.scaleB;
			}

			if(this.icon == null) {
				// Without an icon, the label is centred across the width; for example, width 100
				// and textWidth 40 put it at left + 30. With align 1, textWidth stays 0, so this
				// start point is the middle of the item.
				textX = textX - 1 + (this.bounds.width() - textWidth >> 1);
			}

			graphics.setColor(color);
			// Only align 0 uses a plain drawString; every other layout goes through
			// ChartUtils.drawText with the align value.
			if(this.align != 0) {
				ChartUtils.drawText(graphics, this.label, textX, textY, 20, color, this.align);
			}
			else {
				graphics.drawString(this.label, textX, textY, 20);
			}
		}

		if(this.icon != null) {
			// Anchor 24 is TOP|RIGHT, so the icon's right edge sits on bounds.right, and it is
			// centred vertically in the item.
			graphics.drawImage(this.icon, this.bounds.right, this.bounds.top + (this.bounds.height() - this.icon.getHeight()) / 2, 24);
		}
	}

	protected final void paint(Graphics graphics) {
		this.onPaint(graphics);
	}

	protected final void draw(Graphics graphics) {
		this.onPaint(graphics);
	}

	protected final boolean contains(int x, int y) {
		return this.containsPoint(x, y);
	}
}
