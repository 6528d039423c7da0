/*
 * Scrollable, word-wrapping text panel with its own bounds and font. setText breaks the text into
 * a Vector of lines at the current width. paint draws one page of lines starting at scrollOffset,
 * plus an optional scrollbar. scrollUp and scrollDown move by a page, and handleKey moves by a
 * line. Line height and lines per page are recomputed in paint whenever a change to the bounds,
 * font, padding or scrollbar has set dirty2.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextViewer extends UiComponent {
	private Rect 		bounds2;
	private Vector 		lines;
	private Font 		font3;
	private boolean 	dirty2;
	private boolean 	showBorder;
	private int 		padding;
	private int 		scrollbarWidth;
	private int 		lineSpacing;
	private int 		lineHeight;
	/**
	 * Stays zero until the first paint, so paging before any paint moves by zero lines.
	 */
	private int 		linesPerPage;
	private int 		scrollOffset;
	/**
	 * The colours are used by role, not by name: highlightColor draws the text, scrollThumbColor
	 * the border and scrollbar frame, textColor the scrollbar thumb, and scrollTrackColor the
	 * track.
	 */
	private int 		textColor;
	private int 		scrollTrackColor;
	private int 		scrollThumbColor;
	private int 		highlightColor;
	private int 		backgroundColor;
	
	public TextViewer() {
		this.bounds2 = new Rect();
		this.padding = 8;
		this.lineSpacing = 4;
		this.scrollbarWidth = 15;
		this.textColor = 0x660000;
		this.scrollTrackColor = 0x666666;
		this.scrollThumbColor = 0x660000;
		this.highlightColor = 0xffff00;
		this.backgroundColor = 0x000000;
		this.font3 = Font.getFont(0, 0, 0);
		this.dirty2 = true;
		this.showBorder = true;
		this.lineHeight = 0;
		this.linesPerPage = 0;
		this.scrollOffset = 0;
		this.lines = new Vector();
		this.scrollOffset = 0;
		this.frozen = true;
	}
	
	public final void hideScrollbar() {
		this.scrollbarWidth = 0;
		this.dirty2 = true;
	}
	
	public final void clearPadding() {
		this.padding = 0;
		this.dirty2 = true;
	}
	
	public final void hideBorder() {
		this.showBorder = false;
	}
	
	/**
	 * Only color is used: it becomes the background, and the text switches to the fixed grey
	 * 0x888988.
	 */
	public final void setHighlight(int itemId, int color) {
		this.highlightColor = 0x888988;
		this.backgroundColor = color;
	}
	
	/**
	 * Takes a width and height and stores right = x + width and bottom = y + height.
	 */
	public final void setBounds3(int x, int y, int width, int height) {
		this.bounds2.set(x, y, x + width, y + height);
		this.dirty2 = true;
	}
	
	// wraps the text into lines that fit the width, breaking between words where possible
	public final void setText(String text) {
		this.lines.removeAllElements();
		if (text == null) {
			return;
		}
		int len = text.length();
		if (len == 0) {
			return;
		}
		
		String line = "";
		int sz = this.lines.size();
		if (sz > 0) {
			line = (String) this.lines.elementAt(sz - 1);
			this.lines.removeElementAt(sz - 1);
		}
		
		// The usable width leaves out the scrollbar and the padding on both sides and is read at
		// this moment, so set the bounds, font, padding and scrollbar before setText. For example,
		// 160 wide with a 15-pixel bar and padding 8 leaves 160 - 15 - 16 = 129.
		int avail = this.bounds2.getWidth() - this.scrollbarWidth - (this.padding << 1);
		int w = this.font3.stringWidth(line);
		String special = "";
		String word = "";
		
		for (int i = 0; i < len; ++i) {
			char ch = text.charAt(i);
			switch (ch) {
			case '\n':
				// On a newline, a word that does not fit gets its own line after the current one;
				// otherwise it ends the current line. Either way the next line starts empty.
				if (word.length() > 0) {
					if (w + this.font3.stringWidth(word) > avail) {
						this.lines.addElement(line);
						this.lines.addElement(word);
						line = "";
					} else {
						line = new StringBuffer(String.valueOf(line)).append(word).toString();
						this.lines.addElement(line);
						line = "";
					}
					word = "";
				} else {
					this.lines.addElement(line);
					line = "";
				}
				w = this.font3.stringWidth(line);
				break;
			case '\t':
				// A tab is placed as four spaces.
				special = "    ";
				break;
			default:
				// Only letters with case and digits build a word. Any other character flushes the
				// pending word and is placed alone, so spaces, punctuation and CJK characters
				// (which have no case) can break a line anywhere.
				if (Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch)) {
					word = new StringBuffer(String.valueOf(word)).append(ch).toString();
				} else {
					if (word.length() > 0) {
						int sw = this.font3.stringWidth(word);
						// A word that would reach or pass the width starts the next line rather
						// than being split; a word wider than the whole line stays unbroken and
						// overflows.
						if (w + sw >= avail) {
							this.lines.addElement(line);
							line = word;
							w = sw;
						} else {
							line = new StringBuffer(String.valueOf(line)).append(word).toString();
							w += sw;
						}
						word = "";
					}
					special = new StringBuffer(String.valueOf(special)).append(ch).toString();
				}
				break;
			}
			
			if (special.length() > 0) {
				int sw = this.font3.stringWidth(special);
				if (w + sw >= avail) {
					this.lines.addElement(line);
					line = special;
					w = sw;
				} else {
					line = new StringBuffer(String.valueOf(line)).append(special).toString();
					w += sw;
				}
				special = "";
			}
			
			// The last character flushes any pending word and the final line. Text ending in '\n'
			// adds one blank line so the trailing break shows.
			if (i == len - 1) {
				if (word.length() > 0) {
					if (w + this.font3.stringWidth(word) >= avail) {
						this.lines.addElement(line);
						line = word;
					} else {
						line = new StringBuffer(String.valueOf(line)).append(word).toString();
					}
					this.lines.addElement(line);
				} else if (line.length() > 0) {
					this.lines.addElement(line);
				}
				if (ch == '\n') {
					this.lines.addElement("");
				}
			}
		}
	}
	
	public final void setFont(Font font) {
		this.font3 = font;
		this.dirty2 = true;
	}
	
	public final void paint(Graphics g) {
		// A page holds (height - 2*padding)/lineHeight lines, at least 1: height 100, padding 8
		// and a 14-pixel font with spacing 4 give 84/18 = 4.
		if (this.dirty2) {
			this.lineHeight = this.font3.getHeight() + this.lineSpacing;
			this.linesPerPage = (this.bounds2.getHeight() - 2 * this.padding) / this.lineHeight;
			if (this.linesPerPage == 0) {
				this.linesPerPage = 1;
			}
			this.dirty2 = false;
		}
		
		g.setColor(this.backgroundColor);
		g.fillRect(this.bounds2.left, this.bounds2.top, this.bounds2.getWidth(), this.bounds2.getHeight());
		
		if (this.showBorder) {
			g.setColor(this.scrollThumbColor);
			RectPainter.drawRectangle(g, this.bounds2.left, this.bounds2.top, this.bounds2.getWidth(), this.bounds2.getHeight());
		}
		
		g.setColor(this.highlightColor);
		g.setFont(this.font3);
		
		int total = this.lines.size();
		// Drawing stops at the end of the page or of the lines, whichever comes first; each line
		// sits lineHeight lower, anchored TOP|LEFT (20).
		for (int i = this.scrollOffset; i < this.scrollOffset + this.linesPerPage && i < total; ++i) {
			String line = (String) this.lines.elementAt(i);
			g.drawString(line, this.bounds2.left + this.padding, 
					this.bounds2.top + this.padding + (i - this.scrollOffset) * this.lineHeight, 
					20);
		}
		
		Graphics gr = g;
		TextViewer tv = this;
		int cx, cy, cw, ch, sx, sy;
		
		if (tv.scrollbarWidth != 0) {
			cx = tv.bounds2.right - tv.scrollbarWidth;
			cy = tv.bounds2.top;
			gr.setColor(tv.scrollTrackColor);
			gr.fillRect(cx, cy + tv.scrollbarWidth, tv.scrollbarWidth - 1, tv.bounds2.getHeight() - (tv.scrollbarWidth << 1));
			gr.setColor(tv.scrollThumbColor);
			RectPainter.drawRectangle(gr, cx, cy, tv.scrollbarWidth - 1, tv.bounds2.getHeight());
			RectPainter.drawRectangle(gr, cx, cy, tv.scrollbarWidth - 1, tv.scrollbarWidth - 1);
			RectPainter.drawRectangle(gr, cx, tv.bounds2.bottom - tv.scrollbarWidth, tv.scrollbarWidth - 1, tv.scrollbarWidth - 1);
			
			// Square arrow cells sit at both ends of the track, with triangles two-thirds of the
			// bar width: a 15-pixel bar gives 10-pixel arrows.
			ch = (tv.scrollbarWidth << 1) / 3;
			cy = tv.bounds2.top + (tv.scrollbarWidth - ch) / 2;
			gr.fillTriangle(cx + tv.scrollbarWidth / 2, cy,
					cx + (tv.scrollbarWidth - ch) / 2, cy + ch,
					cx + (tv.scrollbarWidth + ch) / 2, cy + ch);
			cy = tv.bounds2.bottom - (tv.scrollbarWidth + ch) / 2;
			gr.fillTriangle(cx + (tv.scrollbarWidth - ch) / 2, cy,
					cx + (tv.scrollbarWidth + ch) / 2, cy,
					cx + tv.scrollbarWidth / 2, cy + ch);
			
			gr.setColor(tv.textColor);
			
			if ((cw = tv.lines.size()) > 0) {
				// The thumb scales the track by linesPerPage and scrollOffset over the line count:
				// a 70-pixel track, 4 lines per page and 20 lines give a 14-pixel thumb, placed
				// 70*offset/20 below the upper cell.
				sx = (tv.bounds2.getHeight() - (tv.scrollbarWidth << 1)) * tv.linesPerPage / cw;
				sy = tv.bounds2.top + tv.scrollbarWidth + (tv.bounds2.getHeight() - (tv.scrollbarWidth << 1)) * tv.scrollOffset / cw;
			} else {
				sy = tv.bounds2.top + tv.scrollbarWidth;
				sx = 0;
			}
			// The thumb is clipped so it stops at the lower arrow cell, and a thumb with no length
			// left is not drawn.
			if (sy + sx > tv.bounds2.bottom - tv.scrollbarWidth) {
				sx = tv.bounds2.bottom - tv.scrollbarWidth - sy;
			}
			if (sx > 0) {
				gr.fillRect(cx + 1, sy, tv.scrollbarWidth - 2, sx);
			}
		}
	}
	
	public final void scrollUp() {
		// Pages up, clamping the offset at 0.
		if (this.scrollOffset - this.linesPerPage <= 0) {
			this.scrollOffset = 0;
		} else {
			this.dirty2 = false;
			this.scrollOffset -= this.linesPerPage;
			this.requestRepaint();
		}
	}
	
	public final void scrollDown() {
		// Pages down only while lines remain below the current page, so the last page can show
		// fewer than linesPerPage lines.
		if (this.lines.size() - (this.scrollOffset + this.linesPerPage) <= 0) {
			return;
		}
		this.dirty2 = false;
		this.scrollOffset += this.linesPerPage;
		this.requestRepaint();
	}
	
	/**
	 * UP and DOWN scroll one line, and only while the scrollbar is shown; the result says whether
	 * the offset moved, so a key pressed at either end reports false.
	 */
	public final boolean handleKey(int key) {
		if (this.scrollbarWidth == 0) {
			return false;
		}
		boolean result = false;
		
		if (key == Keys.UP) {
			if (this.scrollOffset > 0) {
				this.scrollOffset--;
				result = true;
			}
		} else if (key == Keys.DOWN && this.scrollOffset < this.lines.size() - this.linesPerPage) {
			this.scrollOffset++;
			result = true;
		}
		
		return result;
	}
}
