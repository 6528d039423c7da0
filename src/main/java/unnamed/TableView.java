/*
 * Draws a grid of text cells with an optional header row, a block of frozen leading columns and
 * horizontally scrolled columns after them. addColumn stores a Column object in rows for each
 * column. Cell text comes from the PointerListener's getCell, and rebuildCells copies it into the
 * row-major cellCache; that pass also sets visibleRowCount and, when arrows are enabled, widens
 * columns to fit. paint splits the height into equal row heights the first time it runs and takes
 * its geometry from getRowBounds and getCellBounds. handleKey and hitTest use the same geometry to
 * move the selection, scroll columns, or report activation and scrolling past either end to the
 * listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TableView extends UiComponent {
	/**
	 * Holds one Column per table column in display order; reset empties it.
	 */
	private Vector   rows = new Vector();
	/**
	 * The table area as left, top, right and bottom, set by setTableBounds.
	 */
	private Rect     bounds3 = new Rect();
	private boolean  showDividers = true;
	/**
	 * Whether the top rowHeight pixels form a header row; addColumn sets it from whether the
	 * newest title is null.
	 */
	private boolean  headerVisible = true;
	/**
	 * When false, UP, DOWN and FIRE are refused.
	 */
	private boolean  navigable = true;
	/**
	 * When true, LEFT and RIGHT scroll columns and the header shows scroll arrows. When false,
	 * they move focusColumn cell by cell, and column widths are not recomputed from content.
	 */
	private boolean  arrowsEnabled = true;
	/**
	 * Pixel height of each row and the pixels left over from the table height. paint computes both
	 * while rowHeight is 0, and the first rowRemainder rows are one pixel taller to absorb the
	 * remainder.
	 */
	private int      rowHeight = 0;
	private int      rowRemainder = 0;
	/**
	 * Index of the first non-frozen column shown; it never goes below frozenColumns through the
	 * scroll controls.
	 */
	private int      scrollOffset = 1;
	/**
	 * Column index that gets an up or down indicator in the header, chosen by indicatorDirection
	 * (1 for up); -1 shows none.
	 */
	private int      indicatorRow = -1;
	private int      indicatorDirection = 1;
	/**
	 * Rows per page, as set by setRowCount; cellCache holds rowCount times the column count
	 * entries.
	 */
	private int      rowCount = 0;
	/**
	 * rowCount less the empty cells divided by the column count, from rebuildCells; DOWN and taps
	 * cannot select past it.
	 */
	private int      visibleRowCount = 0;
	private int      selectedRow = 0;
	/**
	 * -1 highlights the whole selected row; any other value highlights only that column of it.
	 */
	private int      focusColumn = -1;
	/**
	 * Leading columns that are drawn whatever scrollOffset is.
	 */
	private int      frozenColumns = 1;
	/**
	 * In a paint pass after dirty3 is set, counts the columns walked in the first painted row
	 * before the one that reaches the right edge. It equals the column count - 1 when the last
	 * column is on screen, which stops scrolling right.
	 */
	private int      paintedColumns = 0;
	private boolean  dirty3 = false;
	private int cellColor = 6686471;
	private int textColor = 10066329;
	private int headerColor = 460551;
	private int selectedColor = 153;
	private int accentColor = 16713479;
	private PointerListener listener;
	private Font headerFont = Font.getFont( Font.FACE_SYSTEM, 0, Font.SIZE_MEDIUM );
	private Font cellFont = Font.getFont( Font.FACE_SYSTEM, 0, Font.SIZE_SMALL );
	private boolean needsRepaint = false;
	private Rect clipRect = new Rect();
	/**
	 * One TaggedText per cell, row-major, at row x column count + column; null entries are empty
	 * cells.
	 */
	private Vector cellCache = null;

	public TableView( PointerListener pointerListener ) {
		this.listener = pointerListener;
	}

	/**
	 * Removes the columns as well as the cell data, and returns scrolling, selection and row
	 * geometry to their starting state; rowHeight 0 makes the next paint recompute it.
	 */
	public final void reset() {
		this.rows.removeAllElements();
		this.rowHeight = 0;
		this.rowRemainder = 0;
		this.scrollOffset = this.frozenColumns;
		this.indicatorRow = -1;
		this.rowCount = 0;
		this.selectedRow = 0;
		if ( this.cellCache != null ) {
			this.cellCache.removeAllElements();
		}
		this.cellCache = null;
	}
	
	/**
	 * Empties the cache without dropping it, so paint's size check triggers a rebuild. It also
	 * moves selection to row 0 and asks for a repaint of the body below the header.
	 */
	public final void refreshLayout() {
		if ( this.cellCache != null ) {
			this.cellCache.removeAllElements();
		}
		this.selectedRow = 0;
		int headerHeight = getHeaderBounds2().getHeight();
		requestRepaint( this.bounds3.left, this.bounds3.top + headerHeight, this.bounds3.getWidth(), this.bounds3.getHeight() - headerHeight );
	}

	/**
	 * A null title hides the header and any other title shows it, so the last column added
	 * decides.
	 */
	public final void addColumn( String title, int alignment, int width ) {
		this.rows.addElement( new Column( title, alignment, width ) );
		if ( title == null ) {
			this.headerVisible = false;
			return;
		}
		this.headerVisible = true;
	}

	public final void setRowCount( int newRowCount ) {
		this.rowCount = newRowCount;
	}

	public final int getRowCount() {
		return this.rowCount;
	}

	public final int getColumnCount() {
		if ( this.rows == null ) {
			return 0;
		}
		return this.rows.size();
	}

	public final void hideDividers() {
		this.showDividers = false;
	}

	public final void setHeaderVisible( boolean visible ) {
		this.headerVisible = visible;
	}

	/**
	 * Re-enables navigation and leaves no row selected (-1) until the next key or tap.
	 */
	public final void resetSelection() {
		this.navigable = true;
		this.selectedRow = -1;
	}

	public final void setDividersVisible( boolean visible ) {
		this.showDividers = visible;
	}

	public final void setCellColor( int color ) {
		this.cellColor = color;
	}

	public final int getPageSize() {
		return getRowCount();
	}

	public final void refresh() {
		updateLayout();
	}

	public final void resetFocus() {
		refreshLayout();
	}

	public final void clear() {
		reset();
	}

	public final void setSelectable( boolean selectable ) {
		this.navigable = selectable;
	}

	public final void setArrowsEnabled( boolean enabled ) {
		this.arrowsEnabled = enabled;
	}

	public final int getSelectedRow() {
		return this.selectedRow;
	}

	public final void selectFirstRow() {
		this.selectedRow = 0;
	}

	public final void resetFocusColumn() {
		this.focusColumn = 0;
	}

	/**
	 * Fetches all cells and column widths again from the listener before repainting.
	 */
	public final void updateLayout() {
		rebuildCells();
		new Rect().copyFrom( this.bounds3 );
		repaintBounds();
	}

	/**
	 * Makes every column scrollable; scrollOffset itself is not changed here.
	 */
	public final void resetFrozenColumns() {
		this.frozenColumns = 0;
	}

	/**
	 * Skips drawing when the clip lies wholly outside the table. The cache is rebuilt whenever its
	 * size no longer matches rowCount times the column count, for example after setRowCount or
	 * addColumn.
	 */
	public final void paint( Graphics graphics ) {
		Rect clipRect = new Rect();
		clipRect.set( graphics.getClipX(), graphics.getClipY(), graphics.getClipX() + graphics.getClipWidth(), graphics.getClipY() + graphics.getClipHeight() );
		this.clipRect.copyFrom( clipRect );
		if ( clipRect.isOutside( this.bounds3 ) ) {
			return;
		}
		if ( clipRect.intersects( this.bounds3 ) || this.needsRepaint ) {
			if ( this.cellCache == null || this.cellCache.size() != this.rowCount * this.rows.size() ) {
				rebuildCells();
			}
			// Row height is fixed on the first paint. With a header, a 205-pixel table and 9 rows
			// give 205 / 10 = 20 pixels with a remainder of 5: the header and rows 5 to 8 are 20
			// pixels, and rows 0 to 4 are 21.
			if ( this.rowHeight == 0 ) {
				if ( this.rowCount != 0 ) {
					if ( this.headerVisible ) {
						this.rowHeight = this.bounds3.getHeight() / ( this.rowCount + 1 );
						this.rowRemainder = this.bounds3.getHeight() % ( this.rowCount + 1 );
					}
					else {
						this.rowHeight = this.bounds3.getHeight() / this.rowCount;
						this.rowRemainder = this.bounds3.getHeight() % this.rowCount;
					}
				}
			}
			Graphics headerGraphics = graphics;
			if ( this.headerVisible ) {
				Rect headerBounds = getHeaderBounds2();
				if ( !this.clipRect.isOutside( headerBounds ) ) {
					headerGraphics.setColor( this.headerColor );
					headerGraphics.fillRect( headerBounds.left, headerBounds.top, this.bounds3.right - headerBounds.left, headerBounds.getHeight() + 1 );
					headerGraphics.setFont( this.headerFont );
					for ( int columnIndex = 0; columnIndex < this.rows.size(); columnIndex++ ) {
						// Only frozen columns and those from scrollOffset on are drawn, so
						// scrolled-out columns take no space.
						if ( columnIndex < this.frozenColumns || columnIndex >= this.scrollOffset ) {
							Rect headerCellBounds = getCellBounds( -1, columnIndex );
							if ( !this.clipRect.isOutside( headerCellBounds ) ) {
								headerGraphics.setColor( this.cellColor );
								headerGraphics.fillRect( headerCellBounds.left, headerCellBounds.top, headerCellBounds.getWidth(), headerCellBounds.getHeight() );
								if ( this.showDividers ) {
									headerGraphics.setColor( this.accentColor );
									RectPainter.drawRectangle( headerGraphics, headerCellBounds.left, headerCellBounds.top, headerCellBounds.getWidth(), headerCellBounds.getHeight() );
								}
								headerGraphics.setColor( this.textColor );
								// Anchor 17 is HCENTER | TOP; the y offset centers the title
								// vertically in the cell.
								headerGraphics.drawString( ( (Column) this.rows.elementAt( columnIndex ) ).title, headerCellBounds.left + headerCellBounds.getWidth() / 2, headerCellBounds.top + ( headerCellBounds.getHeight() - this.headerFont.getHeight() ) / 2, 17 );
								// A left-pointing arrow marks the first scrolled column while
								// columns are hidden to its left.
								if ( columnIndex == this.scrollOffset && this.arrowsEnabled && this.scrollOffset > this.frozenColumns ) {
									drawIndicator( headerGraphics, headerCellBounds, 2, this.textColor );
								}
								if ( columnIndex == this.indicatorRow ) {
									if ( this.indicatorDirection == 1 ) {
										drawIndicator( headerGraphics, headerCellBounds, 1, this.textColor );
									}
									else {
										drawIndicator( headerGraphics, headerCellBounds, -1, this.textColor );
									}
								}
								// Header cells that end before the right edge continue. The one
								// that reaches the edge gets a right arrow if more columns follow,
								// and the header stops there.
								if ( headerCellBounds.right + 1 < this.bounds3.right ) {
									continue;
								}
								if ( columnIndex < this.rows.size() - 1 && this.arrowsEnabled && this.indicatorRow != columnIndex ) {
									drawIndicator( headerGraphics, headerCellBounds, -2, this.textColor );
								}
								break;
							}
						}
					}
				}
			}
			graphics.setFont( this.cellFont );
			for ( int rowIndex = 0; rowIndex < this.rowCount; rowIndex++ ) {
				if ( rowIndex >= 0 ) {
					if ( rowIndex >= this.rowCount ) {
						continue;
					}
				}
				Graphics cellGraphics = graphics;
				Rect rowBounds = getRowBounds( rowIndex );
				if ( this.clipRect.isOutside( rowBounds ) ) {
					continue;
				}
				cellGraphics.setColor( this.headerColor );
				cellGraphics.fillRect( rowBounds.left, rowBounds.top, this.bounds3.right - rowBounds.left, rowBounds.getHeight() );
				// dirty3 restarts the paintedColumns count. It is cleared after the first painted
				// row, so only that row is counted.
				if ( this.dirty3 ) {
					this.paintedColumns = 0;
				}
				for ( int columnIndex = 0; columnIndex < this.rows.size(); columnIndex++ ) {
					boolean drawContinue = true;
					if ( columnIndex < this.rows.size() && ( columnIndex < this.frozenColumns || columnIndex >= this.scrollOffset ) ) {
						Graphics cellCanvas = cellGraphics;
						Rect cellBounds = getCellBounds( rowIndex, columnIndex );
						if ( !this.clipRect.isOutside( cellBounds ) ) {
							if ( rowIndex == this.selectedRow && ( columnIndex == this.focusColumn || this.focusColumn == -1 ) ) {
								cellCanvas.setColor( this.selectedColor );
								cellCanvas.fillRect( cellBounds.left, cellBounds.top, cellBounds.getWidth(), cellBounds.getHeight() );
							}
							if ( this.showDividers ) {
								cellCanvas.setColor( this.accentColor );
								RectPainter.drawRectangle( cellCanvas, cellBounds.left, cellBounds.top, cellBounds.getWidth(), cellBounds.getHeight() );
							}
							TaggedText taggedText = null;
							// The size check guards against a cache smaller than the rows being
							// drawn.
							if ( this.cellCache.size() >= ( rowIndex + 1 ) * this.rows.size() ) {
								taggedText = (TaggedText) this.cellCache.elementAt( rowIndex * this.rows.size() + columnIndex );
							}
							if ( taggedText != null && taggedText.text.length() != 0 ) {
								cellCanvas.setColor( taggedText.code );
								Column column = (Column) this.rows.elementAt( columnIndex );
								int fontHeight = this.cellFont.getHeight();
								// Alignment 1 draws 5 pixels in from the left, 2 starts the text
								// at the cell's horizontal middle, and 3 right-aligns it against
								// the right edge (anchor 24 is RIGHT | TOP). Any other value draws
								// no text.
								switch ( column.alignment ) {
									case 1 :
										cellCanvas.drawString( taggedText.text, cellBounds.left + 5, cellBounds.top + ( cellBounds.getHeight() - fontHeight ) / 2, 20 );
										break;
									case 2 :
										cellCanvas.drawString( taggedText.text, cellBounds.left + cellBounds.getWidth() / 2, cellBounds.top + ( cellBounds.getHeight() - fontHeight ) / 2, 20 );
										break;
									case 3 :
										cellCanvas.drawString( taggedText.text, cellBounds.right - 1, cellBounds.top + ( cellBounds.getHeight() - fontHeight ) / 2, 24 );
										break;
								}
								// Drawing stops at the cell that reaches the table's right edge,
								// so no column after it is drawn in the row.
								if ( cellBounds.right + 1 >= this.bounds3.right ) {
									drawContinue = false;
								}
								else {
									drawContinue = true;
								}
							}
							else {
								if ( cellBounds.right + 1 >= this.bounds3.right ) {
									drawContinue = false;
								}
								else {
									drawContinue = true;
								}
							}
						}
					}
					if ( drawContinue == false ) {
						break;
					}
					if ( this.dirty3 ) {
						this.paintedColumns++;
					}
				}
				this.dirty3 = false;
			}
			// A focused table gets a two-pixel focusColor border.
			if ( this.selected ) {
				graphics.setColor( this.focusColor );
				graphics.drawRect( this.bounds3.left, this.bounds3.top, this.bounds3.getWidth(), this.bounds3.getHeight() );
				graphics.drawRect( this.bounds3.left + 1, this.bounds3.top + 1, this.bounds3.getWidth() - 2, this.bounds3.getHeight() - 2 );
			}
			this.needsRepaint = false;
		}
	}

	/**
	 * Sets dirty3 so the next paint recounts paintedColumns, and repaints the whole table unless a
	 * vertical move narrows the area to two rows. Returns false for keys it does not use and, for
	 * UP, DOWN and FIRE, when navigation is off.
	 */
	public final boolean handleKey( int keyCode ) {
		Rect repaintRect = new Rect( this.bounds3.left, this.bounds3.top, this.bounds3.left + this.bounds3.getWidth(), this.bounds3.top + this.bounds3.getHeight() + 1 );
		this.dirty3 = true;
		if ( keyCode == Keys.LEFT ) {
			// Without arrows, LEFT moves the focus cell. From column 0 it wraps to the last column
			// and recurses with UP to reach the previous row.
			if ( !this.arrowsEnabled ) {
				if ( this.focusColumn > 0 ) {
					this.focusColumn--;
				}
				else {
					if ( this.focusColumn > 0 ) {
						return false;
					}
					this.focusColumn = this.rows.size() - 1;
					handleKey( Keys.UP );
				}
				repaintBounds();
				return true;
			}
			// Scrolling left stops once scrollOffset reaches frozenColumns.
			if ( this.scrollOffset <= this.frozenColumns ) {
				return true;
			}
			this.scrollOffset--;
		}
		else if ( keyCode == Keys.RIGHT ) {
			if ( !this.arrowsEnabled ) {
				if ( this.focusColumn < this.rows.size() - 1 ) {
					this.focusColumn++;
				}
				else {
					if ( this.focusColumn < this.rows.size() - 1 ) {
						return false;
					}
					this.focusColumn = 0;
					handleKey( Keys.DOWN );
				}
				repaintBounds();
				return true;
			}
			// Scrolling right stops once the last paint found the last column on screen.
			if ( this.paintedColumns == this.rows.size() - 1 ) {
				return true;
			}
			this.scrollOffset++;
		}
		else if ( keyCode == Keys.UP ) {
			if ( !this.navigable ) {
				return false;
			}
			if ( this.selectedRow > 0 ) {
				this.selectedRow--;
				// Only the newly selected row and the one below it, which was selected before, are
				// repainted.
				repaintRect.top = getRowBounds( this.selectedRow ).top;
				repaintRect.bottom = getRowBounds( this.selectedRow + 1 ).bottom;
			}
			else if ( this.listener != null ) {
				this.listener.onScrollAboveTop();
			}
		}
		else if ( keyCode == Keys.DOWN ) {
			if ( !this.navigable ) {
				return false;
			}
			// DOWN cannot pass row visibleRowCount - 1; beyond it the listener is notified with
			// onScrollBelowBottom.
			if ( this.selectedRow < this.visibleRowCount - 1 ) {
				repaintRect.top = getRowBounds( this.selectedRow ).top;
				repaintRect.bottom = getRowBounds( this.selectedRow + 1 ).bottom;
				this.selectedRow++;
			}
			else if ( this.listener != null ) {
				this.listener.onScrollBelowBottom();
			}
		}
		else {
			if ( keyCode != Keys.FIRE ) {
				return false;
			}
			if ( !this.navigable ) {
				return false;
			}
			if ( this.listener != null ) {
				this.listener.onRowActivated( this.selectedRow );
				return true;
			}
			return false;
		}
		requestRepaint( repaintRect.left, repaintRect.top, repaintRect.getWidth(), repaintRect.getHeight() );
		return true;
	}

	/**
	 * bounds3 is stored as corners, while the parent receives width and height.
	 */
	public final void setTableBounds( int x, int y, int width, int height ) {
		super.setBounds( x, y, width, height );
		this.bounds3.set( x, y, x + width, y + height );
	}
	
	public final boolean onPointerPressed( int x, int y ) {
		if ( super.onPointerPressed( x, y ) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Turns a tap into a row index by removing the header height (rowHeight) and dividing by
	 * rowHeight; a tap in the header gives -1. Returns true for any tap inside the table,
	 * including before the first paint, when rowHeight is 0 and nothing else happens.
	 */
	public final boolean hitTest( int x, int y ) {
		int rowHeightDiff;
		int rowY;
		int columnIndex;
		if ( this.bounds3 != null && this.bounds3.contains( x, y ) ) {
			rowHeightDiff = y - this.bounds3.top;
			if ( this.headerVisible ) {
				rowHeightDiff = y - this.bounds3.top - this.rowHeight;
			}
			if ( rowHeightDiff < 0 ) {
				rowY = -1;
			}
			else {
				if ( this.rowHeight == 0 ) {
					return true;
				}
				rowY = rowHeightDiff / this.rowHeight;
			}
			if ( this.headerVisible ) {
				if ( this.listener != null ) {
					if ( rowY >= 0 ) {
						// Tapping the selected row activates it; tapping another row selects it,
						// clamped to visibleRowCount - 1.
						if ( this.selectedRow == rowY ) {
							
							if ( this.listener != null ) {
								this.listener.onRowActivated( rowY );
							}
							new StringBuffer( "m_nCurSelectedRowup:" ).append( this.selectedRow ).toString();
							
						}
						else {
							int newSelectedRow = rowY;
							if ( newSelectedRow < this.visibleRowCount ) {
								this.selectedRow = newSelectedRow;
							}
							else {
								this.selectedRow = this.visibleRowCount - 1;
							}
						}
					}
					else {
						// Header taps scroll the columns: middle third scrolls back, right third forward
						columnIndex = ( x - this.bounds3.left ) / ( this.bounds3.getWidth() / 3 );
						// For example, on a 240-pixel-wide table a tap 100 pixels in gives 100 /
						// 80 = 1 and scrolls back; the left third does nothing.
						if ( columnIndex == 1 ) {
							this.dirty3 = true;
							if ( this.scrollOffset <= this.frozenColumns ) {
								return true;
							}
							this.scrollOffset--;
						}
						else if ( columnIndex == 2 ) {
							this.dirty3 = true;
							if ( this.paintedColumns == this.rows.size() - 1 ) {
								return true;
							}
							this.scrollOffset++;
						}
					}
				}
			}
			else if ( this.listener != null && rowY >= 0 ) {
				// Without a header, rows start at the table top and the same select-then-activate
				// rule applies.
				if ( this.selectedRow == rowY ) {
					if ( this.listener != null ) {
						this.listener.onRowActivated( rowY );
					}
				}
				else {
					int newSelectedRow = rowY;
					if ( newSelectedRow < this.visibleRowCount ) {
						this.selectedRow = newSelectedRow;
					}
					else {
						this.selectedRow = this.visibleRowCount - 1;
					}
				}
				new StringBuffer( "m_nCurSelectedRowup:" ).append( this.selectedRow ).toString();
			}
			return true;
		}
		return false;
	}

	/**
	 * Fills a triangle in the given colour. Direction 2 points left from the cell's left edge; 1
	 * points up and -1 points down near the right edge, each 10 pixels; -2 points right at the
	 * right edge. Other values draw nothing.
	 */
	private static void drawIndicator( Graphics graphics, Rect cellBounds, int direction, int indicatorColor ) {
		graphics.setColor( indicatorColor );
		if ( direction == 2 ) {
			graphics.fillTriangle( cellBounds.left + 1, cellBounds.top + cellBounds.getHeight() / 2, cellBounds.left + 1 + 8, cellBounds.top + cellBounds.getHeight() / 2 - 8, cellBounds.left + 1 + 8, cellBounds.top + cellBounds.getHeight() / 2 + 8 );
			return;
		}
		if ( direction == 1 ) {
			graphics.fillTriangle( cellBounds.right - 1, cellBounds.top + cellBounds.getHeight() / 2, cellBounds.right - 1 - 10, cellBounds.top + cellBounds.getHeight() / 2, cellBounds.right - 1 - 5, cellBounds.top + cellBounds.getHeight() / 2 - 10 );
			return;
		}
		if ( direction == -1 ) {
			graphics.fillTriangle( cellBounds.right - 1, cellBounds.top + cellBounds.getHeight() / 2, cellBounds.right - 1 - 10, cellBounds.top + cellBounds.getHeight() / 2, cellBounds.right - 1 - 5, cellBounds.top + cellBounds.getHeight() / 2 + 10 );
			return;
		}
		if ( direction == -2 ) {
			graphics.fillTriangle( cellBounds.right - 1, cellBounds.top + cellBounds.getHeight() / 2, cellBounds.right - 1 - 8, cellBounds.top + cellBounds.getHeight() / 2 - 8, cellBounds.right - 1 - 8, cellBounds.top + cellBounds.getHeight() / 2 + 8 );
		}
	}

	/**
	 * The header is one rowHeight tall, or a zero-height strip at the top when hidden, so body
	 * rows start right below it either way.
	 */
	private Rect getHeaderBounds2() {
		if ( this.headerVisible ) {
			return new Rect( this.bounds3.left, this.bounds3.top, this.bounds3.left + this.bounds3.getWidth(), this.bounds3.top + this.rowHeight );
		}
		return new Rect( this.bounds3.left, this.bounds3.top, this.bounds3.right, this.bounds3.top );
	}

	/**
	 * Example with rowHeight 20 and rowRemainder 3: row 2 spans 42 to 63 below the header and row
	 * 3 starts at 60 + 3 = 63, so the rows tile with no gaps.
	 */
	private Rect getRowBounds( int rowIndex ) {
		Rect rowBounds = new Rect();
		Rect headerBounds = getHeaderBounds2();
		rowBounds.left = headerBounds.left;
		if ( rowIndex < this.rowRemainder ) {
			rowBounds.top = headerBounds.bottom + rowIndex * ( this.rowHeight + 1 );
			rowBounds.bottom = rowBounds.top + this.rowHeight + 1;
		}
		else {
			rowBounds.top = headerBounds.bottom + rowIndex * this.rowHeight + this.rowRemainder;
			rowBounds.bottom = rowBounds.top + this.rowHeight;
		}
		rowBounds.right = headerBounds.right;
		return rowBounds;
	}

	/**
	 * Row -1 means the header. A frozen column sits after the frozen columns before it. A scrolled
	 * column sits after all frozen columns plus the columns from scrollOffset up to it.
	 */
	private Rect getCellBounds( int rowIndex, int columnIndex ) {
		Rect rowBounds;
		if ( rowIndex >= 0 ) {
			rowBounds = getRowBounds( rowIndex );
		}
		else {
			rowBounds = getHeaderBounds2();
		}
		Rect cellBounds = new Rect();
		cellBounds.top = rowBounds.top;
		cellBounds.bottom = rowBounds.bottom;
		cellBounds.left = rowBounds.left;
		int previousFrozenColumn;
		if ( columnIndex < this.frozenColumns ) {
			previousFrozenColumn = 0;
			while ( previousFrozenColumn < columnIndex ) {
				cellBounds.left += ( (Column) this.rows.elementAt( previousFrozenColumn ) ).width;
				previousFrozenColumn++;
			}
		}
		else {
			previousFrozenColumn = 0;
			while ( previousFrozenColumn < this.frozenColumns ) {
				cellBounds.left += ( (Column) this.rows.elementAt( previousFrozenColumn ) ).width;
				previousFrozenColumn++;
			}
			previousFrozenColumn = this.scrollOffset;
			while ( previousFrozenColumn < columnIndex ) {
				cellBounds.left += ( (Column) this.rows.elementAt( previousFrozenColumn ) ).width;
				previousFrozenColumn++;
			}
		}
		cellBounds.right = cellBounds.left + ( (Column) this.rows.elementAt( columnIndex ) ).width;
		// A cell stretches to the table's right edge when it is the last column or the next column
		// would not fit. For example, a cell ending at 180 before a 70-pixel column, in a table
		// ending at 240, stretches to 240.
		if ( columnIndex < this.rows.size() - 1 && cellBounds.right + ( (Column) this.rows.elementAt( columnIndex + 1 ) ).width <= this.bounds3.right ) {
			return cellBounds;
		}
		cellBounds.right = this.bounds3.right;
		return cellBounds;
	}

	/**
	 * Sets needsRepaint, which paint checks alongside the clip test, and asks the listener to
	 * repaint the area.
	 */
	private void requestRepaint( int x, int y, int width, int height ) {
		this.needsRepaint = true;
		if ( this.listener != null ) {
			this.listener.repaintArea( x, y, width, height );
		}
	}

	/**
	 * Asks the listener for every cell and copies non-empty text; empty or null cells stay null
	 * and are counted. With no listener all cells stay null and none are counted, so
	 * visibleRowCount equals rowCount.
	 */
	private void rebuildCells() {
		int emptyCellCount = 0;
		if ( this.cellCache == null ) {
			this.cellCache = new Vector();
		}
		else {
			this.cellCache.removeAllElements();
		}
		this.cellCache.setSize( this.rowCount * this.rows.size() );
		for ( int cellIndex = 0; cellIndex < this.cellCache.size(); cellIndex++ ) {
			if ( this.listener != null ) {
				TaggedText cacheValue = null;
				TaggedText sourceText;
				if ( ( sourceText = this.listener.getCell( cellIndex / this.rows.size(), cellIndex % this.rows.size() ) ) != null && sourceText.text != null && sourceText.text.length() > 0 ) {
					cacheValue = new TaggedText( sourceText.text, sourceText.code );
				}
				else {
					emptyCellCount++;
				}
				this.cellCache.setElementAt( cacheValue, cellIndex );
			}
		}
		if ( this.rows != null && !this.rows.isEmpty() ) {
			// Example: 10 rows of 3 columns with 4 blank rows gives 12 empty cells, so 10 - 12 / 3
			// = 6 rows. Scattered blanks that add up to less than a row's worth do not reduce it.
			this.visibleRowCount = this.rowCount - emptyCellCount / this.rows.size();
		}
		computeColumnWidths();
		this.dirty3 = true;
	}

	/**
	 * Resets each width to minWidth, then widens it to the title or to any cached cell text plus
	 * 15 pixels, measured with cellFont; minWidth 40 and text 52 pixels wide give 67. Nothing
	 * changes when arrows are off.
	 */
	private void computeColumnWidths() {
		if ( this.rows == null || !this.arrowsEnabled ) {
			return;
		}
		for ( int columnIndex = 0; columnIndex < this.rows.size(); columnIndex++ ) {
			Column column;
			( column = (Column) this.rows.elementAt( columnIndex ) ).width = column.minWidth;
			if ( column.title != null ) {
				int headerWidth;
				headerWidth = this.cellFont.stringWidth( column.title );
				headerWidth += 15;
				this.cellFont.getSize();
				if ( headerWidth > column.width ) {
					column.width = headerWidth;
				}
			}
			for ( int rowIndex = 0; rowIndex < this.rowCount; rowIndex++ ) {
				TaggedText cellText;
				if ( ( cellText = (TaggedText) this.cellCache.elementAt( rowIndex * this.rows.size() + columnIndex ) ) != null ) {
					int cellWidth;
					cellWidth = this.cellFont.stringWidth( cellText.text );
					cellWidth += 15;
					if ( cellWidth > column.width ) {
						column.width = cellWidth;
					}
				}
			}
		}
	}
}
