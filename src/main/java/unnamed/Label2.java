/*
 * Non-interactive text label: it ignores keys and paints its text in the normal colour (grey by
 * default), placed within its bounds by alignment.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Label2 extends UiComponent {
	private String text;
	private short alignment;
	
	public Label2(String text) {
		// Alignment 4 is the default and right-aligns; 1 is left and 2 is centred, and any other
		// value draws nothing.
		this.alignment = 4;
		this.text = null;
		this.frozen = true;
		this.text = text;
		this.setNormalColor(0x888888);
	}
	
	public final void setText(String newText) {
		if (newText != null) {
			this.text = new String(newText);
		} else {
			this.text = null;
		}
	}
	
	public final String getText() {
		return (this.text == null) ? "" : this.text;
	}
	
	public final void setAlignment(short align) {
		this.alignment = align;
	}
	
	public final boolean handleKey(int keyCode) {
		return false;
	}
	
	protected final void paintContent(Graphics g) {
		if (this.text != null) {
			int h = this.font.getHeight();
			int w = this.font.stringWidth(this.text);
			g.setFont(this.font);
			g.setColor(this.normalColor);
			
			switch (this.alignment) {
			case 4:
				// Anchor 24 is RIGHT|TOP, one pixel in from the right edge, and the top offset
				// centres the font height vertically; 20 below is LEFT|TOP.
				g.drawString(this.text, this.bounds.right - 1, this.bounds.top + (this.bounds.getHeight() - h) / 2, 24);
				break;
			case 1:
				g.drawString(this.text, this.bounds.left + 1, this.bounds.top + (this.bounds.getHeight() - h) / 2, 20);
				break;
			case 2:
				g.drawString(this.text, this.bounds.left + (this.bounds.getWidth() - w) / 2, this.bounds.top + (this.bounds.getHeight() - h) / 2, 20);
				break;
			}
		}
	}
}
