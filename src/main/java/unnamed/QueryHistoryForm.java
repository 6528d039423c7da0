/*
 * Shows trade records for a date range as a paged table, one third of the table's width per
 * column. buildLayout places two eight-digit date fields, a GO button, the table and a row of four
 * buttons, then runs queryByDates at once. The fields start at today's date, or at the pair stored
 * earlier by handleEvent. queryByDates checks the dates and passes a request to primaryTimer.open
 * with this screen as listener. onResponse rebuilds the columns from the reply, keeps its rows and
 * counts pages, and the table reads each cell through getCell at the current pageIndex, which the
 * page buttons and scroll callbacks move with wraparound.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import cn.brilaria.TradeController;
import javax.microedition.lcdui.Canvas;

//query history
public final class QueryHistoryForm extends TradeMenu implements ResultListener, TextEditListener, DataCallback, PointerListener
{
	private TableView table = null;
	private ButtonItem returnButton = null;
	private ButtonItem prevButton = null;
	private ButtonItem nextButton = null;
	/**
	 * Zero-based page shown now; getCell offsets every row by pageIndex times the table's row
	 * count.
	 */
	private int pageIndex = 0;
	/**
	 * Starts at 1 and is recomputed by onResponse from the row count; it can drop to 0 when a
	 * reply has no rows.
	 */
	private int pageCount = 1;
	private NumericInputField startDateField;
	private Label2 toLabel;
	private NumericInputField endDateField;
	private ButtonItem queryButton2;
	private ButtonItem refreshButton = null;
	/**
	 * Column headers and data rows of the last reply. They are replaced only when a reply carries
	 * non-null rows, so otherwise the previous result stays.
	 */
	private Vector titles;
	private Vector rows;
	/**
	 * Set in buildLayout from the Calendar. queryByDates compares both fields with it to choose
	 * the request type.
	 */
	private String today = "";
	private String[] range; // the dates handed on by the history query page
	/**
	 * A third of the table width, given to every column that onResponse adds.
	 */
	private int columnWidth;
	private int rowsPerPage;

	/**
	 * Maps a visible row to the stored row at pageIndex * rowCount + row; with pageIndex 2, 10
	 * rows per page and row 3 it reads rows[23]. Null comes back when there is no data, the index
	 * is past the end, the row is null or empty, or the row has fewer cells than col.
	 */
	public final TaggedText getCell( int row, int col ) {
		int index = pageIndex * table.getRowCount() + row;
		TaggedText cell = null;
		Vector rowData;
		if ( rows != null && !rows.isEmpty() && index < rows.size() && (rowData = (Vector)rows.elementAt(index)) != null && !rowData.isEmpty() && col < rowData.size() ) {
			// Columns 0 and 1 get their own fixed tag values; any later column falls through to
			// 0xaaaaaa.
			switch ( col ) {
				case 0:
					return new TaggedText( (String)rowData.elementAt(col), 65535 );
				case 1:
					return new TaggedText( (String)rowData.elementAt(col), 16776960 );
			}

			return cell = new TaggedText( (String)rowData.elementAt(col), 0xaaaaaa );
		} else {
			return cell;
		}
	}

	protected final void buildLayout() {
		this.setTitle("\u6210\u4ea4\u67e5\u8be2\u7ed3\u679c");
		this.setHint("\u5de6\u53f3\u952e\u79fb\u52a8\u8868\u683c\u5217,\u6309\u786e\u5b9a\u5356\u51fa,1,2,3\u9009\u62e9\u6309\u94ae\u3002");
		this.createButtons();
		if ( this.dealButton != null ) {
			this.dealButton.setDirty(true);
		}

		// Calendar field 1 is YEAR, 2 is MONTH (zero-based, hence the +1) and 5 is DAY_OF_MONTH.
		// Each goes through padLeft with width 2 to form the string kept in today.
		Calendar calendar = Calendar.getInstance();
		this.today = new StringBuffer( String.valueOf(TextUtil.padLeft(2, calendar.get(1))) )
			.append( TextUtil.padLeft(2, calendar.get(2) + 1) ).append( TextUtil.padLeft(2, calendar.get(5)) ).toString();
		// The two date fields share whatever width is left after the label and button text and a
		// 30-pixel allowance.
		int fieldWidth = ( this.bounds.getWidth() - this.font.stringWidth("\u81f3\u67e5\u8be2") - 30 )/ 2;
		int rowHeight = ButtonItem.getRowHeight();
		this.startDateField = new NumericInputField(this);
		this.startDateField.setBounds( this.bounds.left + 5, this.bounds.top + this.titleHeight + ButtonItem.getRowHeight() + 2, fieldWidth, rowHeight );
		this.startDateField.setMaxLength(8);
		this.startDateField.enableNumericMode();
		this.startDateField.alignRight();
		// Without a range from handleEvent, both fields show today's date.
		this.startDateField.setText( this.range == null ? this.today : this.range[0] );
		this.addComponent(this.startDateField);
		this.toLabel = new Label2("\u81f3");
		this.toLabel.setBounds( this.startDateField.getBounds().right + 2, this.startDateField.getBounds().top, this.font.stringWidth("\u81f3") + 5, rowHeight );
		this.addComponent(this.toLabel);
		this.endDateField = new NumericInputField(this);
		this.endDateField.setBounds( this.toLabel.getBounds().right + 2, this.startDateField.getBounds().top, fieldWidth, ButtonItem.getRowHeight() );
		this.endDateField.setMaxLength(8);
		this.endDateField.enableNumericMode();
		this.endDateField.alignRight();
		this.endDateField.setText( this.range == null ? this.today : this.range[1] );
		this.addComponent(this.endDateField);
		int goWidth = this.font.stringWidth("\u67e5\u8be2") + 10;
		this.queryButton2 = new ButtonItem( "GO", this );
		this.queryButton2.setBounds( this.endDateField.getBounds().right + 5, this.startDateField.getBounds().top, goWidth, rowHeight );
		this.addComponent(this.queryButton2);
		// The table is created only once and reused when the layout is built again.
		if ( this.table == null ) {
			this.table = new TableView(this);
		}

		Rect tableRect = new Rect();
		tableRect.set( this.bounds.left + 2, this.bounds.top + this.titleHeight + 5 + ( ButtonItem.getRowHeight() << 1 ), this.bounds.right - 2,
				this.bounds.bottom - this.getBottomBarHeight() - this.bottomBarHeight - ButtonItem.getRowHeight() - 10 );
		// Rows per page is the table height over one text line plus 2 pixels, minus one; a
		// 200-pixel table with an 18-pixel font gives 200 / 20 - 1 = 9.
		this.rowsPerPage = tableRect.getHeight() / ( this.font.getHeight() + 2 ) - 1;
		this.table.setTableBounds( tableRect.left, tableRect.top, tableRect.getWidth(), tableRect.getHeight() );
		this.table.setRowCount(this.rowsPerPage);
		this.columnWidth = tableRect.getWidth() / 3;
		this.table.setArrowsEnabled(true);
		this.table.setHeaderVisible(true);
		this.table.resetSelection();
		this.table.updateLayout();
		this.table.trySetSelected(true);
		this.table.setTag(Keys.tableTag);
		this.addComponent(this.table);
		this.refreshScreen();
		// Four buttons with three 3-pixel gaps take up 9 pixels of gap. Each button is a quarter
		// of what remains, but never narrower than one label's text.
		int minButtonWidth = ( this.table.getBounds().getWidth() - 9 )/ 4;
		int labelWidth = this.font.stringWidth("\u4e0a\u9875");
		int buttonWidth = minButtonWidth > labelWidth?minButtonWidth:labelWidth;
		int buttonTop = this.bounds.bottom - this.bottomMargin - this.bottomBarHeight - ButtonItem.getRowHeight() - 5;
		// Centers the four buttons and their 9 pixels of gaps across the screen.
		int buttonLeft = this.bounds.left + ( this.bounds.getWidth() - (buttonWidth<<2) - 9 )/ 2;
		int buttonHeight = ButtonItem.getRowHeight();
		this.prevButton = new ButtonItem( "\u4e0a\u9875", this );
		this.prevButton.setBounds( buttonLeft, buttonTop, buttonWidth, buttonHeight );
		this.prevButton.setTag(Keys.prevTag);
		this.prevButton.setNormalColor(0xffffff);
		this.addComponent(this.prevButton);
		this.nextButton = new ButtonItem( "\u4e0b\u9875", this );
		this.nextButton.setBounds( this.prevButton.getBounds().right + 3, buttonTop, buttonWidth, buttonHeight );
		this.nextButton.setTag(Keys.nextTag);
		this.nextButton.setNormalColor(0xffffff);
		this.addComponent(this.nextButton);
		this.refreshButton = new ButtonItem( "\u5237\u65b0", this );
		this.refreshButton.setBounds( this.nextButton.getBounds().right + 3, buttonTop, buttonWidth, buttonHeight );
		this.refreshButton.setTag(Keys.refreshTag);
		this.refreshButton.setNormalColor(0xffffff);
		this.addComponent(this.refreshButton);
		this.returnButton = new ButtonItem( "\u8fd4\u56de", this );
		this.returnButton.setBounds( this.refreshButton.getBounds().right + 3, buttonTop, buttonWidth, buttonHeight );
		this.returnButton.setTag(Keys.backTag);
		this.returnButton.setNormalColor(0xffffff);
		this.addComponent(this.returnButton);
		super.buildLayout();
		if ( this.queryButton != null ) {
			this.queryButton.setDirty(true);
		}

		// The first query runs as soon as the layout is built, so the table fills without a key
		// press.
		this.queryByDates();
	}

	/**
	 * Null is ignored, so the buttons can be passed whether or not they were ever built.
	 */
	public final void disposeButton( ButtonItem button ) {
		if ( button != null ) {
			button.releaseSkin();
		}
	}

	/**
	 * Resets and drops the table and releases the skins of the five buttons. After this the page
	 * methods have no table or buttons to work with until buildLayout runs again.
	 */
	public final void releaseComponents() {
		if ( this.table != null ) {
			this.table.reset();
		}

		this.table = null;
		this.disposeButton(this.returnButton);
		this.disposeButton(this.prevButton);
		this.disposeButton(this.nextButton);
		this.disposeButton(this.refreshButton);
		this.disposeButton(this.queryButton2);
		this.returnButton = null;
		this.prevButton = null;
		this.nextButton = null;
		this.refreshButton = null;
		this.queryButton2 = null;
	}

	/**
	 * The array must hold at least two strings. It takes effect only if it is stored before
	 * buildLayout reads range[0] and range[1].
	 */
	public final void handleEvent( Object obj ) {
		this.range = (String[]) obj;
	}

	/**
	 * The dialog argument is not used; the shared activeDialog field decides the outcome. State -1
	 * also restarts the trade session.
	 */
	public final void onItemUpdated( PageDialog dialog ) {
		if ( activeDialog == null ) {
			return;
		}

		if ( ((PageDialog) ( activeDialog )).getState() == -1 ) {
			activeDialog.release();
			activeDialog = null;
			TradeMenuPage.restartSession();
		} else {
			activeDialog.release();
			activeDialog = null;
		}

		refreshScreen();
	}

	/**
	 * Each listed state releases the dialog and then takes its own navigation step. Any other
	 * state leaves the dialog open, but the screen is still redrawn.
	 */
	public final void onItemLoaded( PageDialog dialog ) {
		if ( activeDialog == null ) {
			return;
		}

		if ( ( (PageDialog) ( activeDialog ) ).getState() == -1 ) {
			activeDialog.release();
			activeDialog = null;
		} else if ( ( (PageDialog) ( activeDialog ) ).getState() == 0 ) {
			activeDialog.release();
			activeDialog = null;
		} else if ( ( (PageDialog) ( activeDialog ) ).getState() == 2 ) {
			activeDialog.release();
			activeDialog = null;
			TradeMenuPage.restartSession();
		} else if ( ( (PageDialog) ( activeDialog ) ).getState() == 4 ) {
			activeDialog.release();
			activeDialog = null;
			TradeMenuPage.clearLoginState();
		} else if ( ( (PageDialog) ( activeDialog ) ).getState() == 5 ) {
			activeDialog.release();
			activeDialog = null;
			TradeController.getCanvas().returnToMain();
		} else if ( ( (PageDialog) ( activeDialog ) ).getState() == 6 ) {
			activeDialog.release();
			activeDialog = null;
			TradeMenuPage.exitToStock();
		} else if ( ( (PageDialog) ( activeDialog ) ).getState() == 9 ) {
			activeDialog.release();
			activeDialog = null;
			StockDatabase.getInstance().primaryTimer.reset();
			StockDatabase.getInstance().primaryTimer.incrementCounter();
			StockDatabase.getInstance().dirty = false;
			TradeMenuPage.navigateHome();
		} else if ( ( (PageDialog) ( activeDialog ) ).getState() == 10 ) {
			activeDialog.release();
			activeDialog = null;
			TradeController.getCanvas().goBack(false);
		} else if ( ( (PageDialog) ( activeDialog ) ).getState() == 11 ) {
			activeDialog.release();
			activeDialog = null;
			TradeMenuPage.exitToStock();
		} else if ( ( (PageDialog) ( activeDialog ) ).getState() == 12 ) {
			activeDialog.release();
			activeDialog = null;
			TradeMenuPage.navigateHome();
		}

		refreshScreen();
	}

	/**
	 * Only closes the dialog and redraws, with no navigation.
	 */
	public final void onLoadFailed() {
		if ( activeDialog == null ) {
			return;
		}

		activeDialog.release();
		activeDialog = null;
		refreshScreen();
	}

	public final void onKey( int key ) {
	}

	/**
	 * Passes the rectangle straight to the MIDP Canvas repaint of the current canvas.
	 */
	public final void repaintArea( int x, int y, int width, int height ) {
		( (Canvas) ( TradeController.getCanvas() ) ).repaint( x, y, width, height );
	}

	/**
	 * With the previous button not selected, the call is treated as key -1 and the page stays.
	 * From the first page it wraps to the last, e.g. from page 0 of 3 to page 2. With a single
	 * page the wrap lands on 0, and false is returned with nothing redrawn.
	 */
	public final boolean showPreviousPage() {
		if ( !prevButton.isSelected() ) {
			this.handleKey(-1);
		} else {
			if ( pageIndex > 0 ) {
				--pageIndex;
			} else {
				pageIndex = (short)( pageCount - 1 );
				if ( pageIndex <= 0 ) {
					return false;
				}
			}

			table.refreshLayout();
			table.selectFirstRow();
			table.updateLayout();
			// The title shows a page counter only when there is more than one page.
			if ( pageCount > 1 ) {
				setTitle( new StringBuffer("\u6210\u4ea4\u67e5\u8be2\u7ed3\u679c    ")
						.append( pageIndex + 1 )
						.append(" / ")
						.append(pageCount).toString() );
				refreshScreen();
			}
		}

		return true;
	}

	/**
	 * Like showPreviousPage, but it forwards key 1 when the next button is not selected, and it
	 * wraps from the last page to 0. It always returns true.
	 */
	public final boolean showNextPage() {
		if ( !nextButton.isSelected() ) {
			this.handleKey(1);
		} else {
			if ( pageIndex < pageCount - 1 ) {
				++pageIndex;
			} else {
				pageIndex = 0;
			}

			table.refreshLayout();
			table.selectFirstRow();
			table.updateLayout();
			if ( pageCount > 1 ) {
				setTitle( new StringBuffer("\u6210\u4ea4\u67e5\u8be2\u7ed3\u679c    ")
						.append( pageIndex + 1 )
						.append(" / ")
						.append(pageCount).toString() );
				refreshScreen();
			}
		}

		return true;
	}

	/**
	 * The superclass handles the click first. GO and the refresh button both run the same date
	 * query.
	 */
	public final void onButtonClick( ButtonItem button ) {
		super.onButtonClick(button);
		if ( button.equals(returnButton) ) {
			TradeController.getCanvas().goBack(true);
		} else if ( button.equals(prevButton) ) {
			showPreviousPage();
		} else if ( button.equals(nextButton) ) {
			showNextPage();
		} else if ( button.equals(queryButton2) ) {
			queryByDates();
		} else if ( button.equals(refreshButton) ) {
			queryByDates();
		}

	}

	/**
	 * A null field text skips the length check. Any text that is not eight characters opens a
	 * prompt and sends nothing.
	 */
	private void queryByDates() {
		boolean valid = true;
		if ( startDateField.getText() != null && startDateField.getText().length() != 8
				|| endDateField.getText() != null && endDateField.getText().length() != 8 ) {
			TextUtil.showDialog( 0, "\u63d0\u793a",
					"\u957f\u5ea6\u5fc5\u987b\u4e3a8\u4f4d\u683c\u5f0f\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u3002\n\u4f8b:20100501",
					this );
			valid = false;
		}

		if ( valid ) {
			// When both dates equal today, a HistoryRequest with query type 19 is sent for the
			// current date. The date is read again from the Calendar rather than taken from the
			// field.
			if ( startDateField.getText().equals(today) && endDateField.getText().equals(today) ) {
				try {
					HistoryRequest request = new HistoryRequest();
					Calendar calendar = Calendar.getInstance();
					request.beginDate = new StringBuffer( String.valueOf( TextUtil.padLeft(2, calendar.get(1)) ) )
						.append( TextUtil.padLeft(2, calendar.get(2) + 1) )
						.append( TextUtil.padLeft(2, calendar.get(5)) ).toString();
					request.endDate = request.beginDate;
					request.queryType = 19;
					StockDatabase.getInstance().fillDefaultOption(request);
					StockDatabase.getInstance().primaryTimer.open( request, this );
				} catch ( Exception e ) {
					System.out.println( new StringBuffer("---QueryHistoryForm-requestTodayData-e=").append(e).toString() );
				}
			} else {
				// Eight-digit dates compare as plain integers, so the end must be numerically at
				// least the start.
				int startDate = Integer.parseInt( startDateField.getText() );
				if ( Integer.parseInt( endDateField.getText() ) >= startDate ) {
					try {
						ServerReply request = new ServerReply();
						String start = startDateField.getText();
						String end = endDateField.getText();
						if ( start.length() != 8 || end.length() != 8 ) {
							TextUtil.showDialog( 0, "\u63d0\u793a",
									"\u65e5\u671f\u4f4d\u6570\u9519\u8bef!", this );
							return;
						}

						// Characters 4 and 5 are the month, checked to lie in 1..12; characters 6
						// and 7 are the day, checked to lie in 1..31. Each failed check shows its
						// own prompt and returns without sending.
						String startPart = start.substring(4, 6); //start month
						String endPart = end.substring(4, 6);
						if ( Integer.parseInt(startPart) > 12 || Integer.parseInt(startPart) <= 0 ) {
							TextUtil.showDialog( 0, "\u63d0\u793a",
									"\u5f00\u59cb\u6708\u4efd\u9519\u8bef!", this );
							return;
						}

						if ( Integer.parseInt(endPart) > 12 || Integer.parseInt(endPart) <= 0 ) {
							TextUtil.showDialog( 0, "\u63d0\u793a",
									"\u7ed3\u675f\u6708\u4efd\u9519\u8bef!", this );
							return;
						}

						startPart = start.substring(6, start.length()); //start day
						endPart = end.substring(6, end.length());
						if ( Integer.parseInt(startPart) > 31 || Integer.parseInt(startPart) <= 0 ) {
							TextUtil.showDialog( 0, "\u63d0\u793a",
									"\u5f00\u59cb\u5929\u6570\u9519\u8bef!", this );
							return;
						}

						if ( Integer.parseInt(endPart) > 31 || Integer.parseInt(endPart) <= 0 ) {
							TextUtil.showDialog( 0, "\u63d0\u793a",
									"\u7ed3\u675f\u5929\u6570\u9519\u8bef!", this );
							return;
						}

						// The range travels in the request's code and title fields, start then
						// end.
						request.code = start;
						request.title = end;
						StockDatabase.getInstance().fillDefaultOption(request);
						StockDatabase.getInstance().primaryTimer.open( request, this );
					} catch ( Exception e ) {
						System.out.println( new StringBuffer("---QueryHistoryForm-requestHistoryData-e=").append(e).toString() );
					}
				} else {
					TextUtil.showDialog( 0, "\u63d0\u793a", "\u7ed3\u675f\u65e5\u671f\u4e0d\u80fd\u5728\u5f00\u59cb\u65e5\u671f\u4e4b\u524d!", this );
				}

			}
		}
	}

	/**
	 * The table is cleared and its row count restored before the packet is examined, so a null
	 * packet leaves an empty table. Any exception while rebuilding is printed and the table stays
	 * as far as it got.
	 */
	public final void onResponse( Packet packet ) {
		try {
			int i = 0;
			if ( table != null ) {
				table.reset();
				table.setRowCount(rowsPerPage);
			}

			if ( packet == null ) {
				return;
			} else {
				if ( packet instanceof HistoryRequest ) {
					HistoryRequest todayReply;
					if ( (todayReply = (HistoryRequest)packet).rows != null ) {
						titles = todayReply.headers;
						rows = todayReply.rows;
					}
				} else {
					ServerReply historyReply;
					if ( packet instanceof ServerReply && (historyReply = (ServerReply)packet).rows != null ) {
						titles = historyReply.header;
						rows = historyReply.rows;
					}
				}

				String[] columnTitles = new String[titles.size()];
				for ( i = 0; i < titles.size(); ++i ) {
					StringBuffer buffer;
					( buffer = new StringBuffer() ).append( (String)titles.elementAt(i) );
					// A colon in second-to-last place is removed, so "ab:c" becomes "abc".
					if ( buffer.charAt( buffer.length() - 2 ) == ':' ) {
						buffer.delete( buffer.length() - 2, buffer.length() - 1 );
					}

					columnTitles[i] = buffer.toString();
				}

				for ( i = 0; i < columnTitles.length; ++i ) {
					table.addColumn( columnTitles[i], 3, columnWidth );
				}

				pageIndex = 0;
				if ( table != null ) {
					// The page count rounds up: 25 rows at 10 per page gives 2 + 1 = 3 pages, 20
					// rows gives 2, and no rows gives 0.
					i = rows.size() % table.getRowCount() == 0?0:1;
					pageCount = rows.size() / table.getRowCount() + i;
					table.updateLayout();
					table.selectFirstRow();
				}

				// A result of one page keeps whatever title was set before.
				if ( pageCount > 1 ) {
					setTitle( new StringBuffer("\u6210\u4ea4\u67e5\u8be2\u7ed3\u679c    ")
							.append( pageIndex + 1 )
							.append(" / ")
							.append( pageCount ).toString() );
				}

				refreshScreen();
			}
		} catch ( Exception e ) {
			System.out.println( new StringBuffer("---QueryHistoryForm-responseExchCallBack-e=").append(e).toString() );
		}
	}

	/**
	 * An editable field is handed to the controller's showScreen. Otherwise textBgColor is opened
	 * and attached to that field.
	 */
	public final void onEditCancelled( NumericInputField field ) {
		if ( field.isEditable() ) {
			TradeController.instance.showScreen(field);
		} else {
			textBgColor.open = true;
			textBgColor.attach(field);
		}

	}

	public final void onValueChanged( NumericInputField field, String value, boolean flag ) {
	}

	// the table's events, under this screen's names
	public final boolean onScrollAboveTop() {
		return showPreviousPage();
	}

	public final boolean onScrollBelowBottom() {
		return showNextPage();
	}

	/**
	 * Row activation goes to onKey, which does nothing.
	 */
	public final void onRowActivated(int row) {
		onKey(row);
	}
}
