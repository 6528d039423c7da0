/*
 * Shows bank-to-securities transfer records as a paged table. buildLayout sizes a TableView to the
 * space between the title and the bottom buttons, adds the prev, next and back buttons, then sends
 * a ConfigPacket request with this page as its callback. onResponse takes the reply, drops columns
 * that are blank in every row, adds table columns from the headers and computes the page count.
 * The table then pulls each cell through getCell and buildItem, which offset the row by pageIndex
 * times the rows per page. The page buttons and scrolling past the table's top or bottom change
 * pageIndex with wraparound, and the dialog callbacks dismiss the open dialog and choose a
 * navigation step from its state code.
 */
package unnamed;

import cn.brilaria.TradeController;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/**
 * 银证转帐记录页面.
 */
public final class ExchangeHistoryPage extends BasePage implements ResultListener,  DataCallback , PointerListener 
{

    /**
     * Table for the current page; created only if absent in buildLayout, reset and dropped in
     * release.
     */
    private TableView               qtMTList = null;
    /**
     * Rows from the last reply, each a Vector of String cells; filled by onResponse and read by
     * buildItem.
     */
    private Vector rows;  
    /**
     * Zero-based page shown; set to 0 on every reply that carries rows.
     */
    private int pageIndex;
    /**
     * Rows divided by rows per page, rounded up; stays 0 until a reply with rows arrives.
     */
    private int pageCount;
    private ButtonItem  back   = null;
    private ButtonItem  prev   = null;
    private ButtonItem  next   = null;
    /**
     * A third of the table width; every column added in onResponse gets this width.
     */
    private int colWidth;
    /**
     * Data rows per page, derived from the table height in buildLayout.
     */
    private int rowNum;
    /**
     * Column titles from the reply, pruned in step with rows.
     */
    private Vector headers;
    protected final void buildLayout()
    {
    
    	setTitle("查看转帐记录");
    	setSubtitle("银证转帐");
    	
    	createButtons();
    	//  记录列表
    	if (this.qtMTList == null)
    	{
    		this.qtMTList = new TableView(this);
    	}
    	
    	Rect r = new Rect();
    	// Table area: starts below the title and one button row, ends above the footer and two bar
    	// heights plus a 4 px margin, inset 2 px on each side.
    	r.set(bounds.left+2, bounds.top+titleHeight+ButtonItem.getRowHeight()+1, bounds.right-2, bounds.bottom-getFooterHeight()-barHeight -barHeight-4);    	
    	// Each row takes the font height plus 2 px, and one row is kept for the header; e.g. 200
    	// px high with a 16 px font gives 200/18 = 11, so 10 data rows.
    	rowNum = (r.getHeight() / (font.getHeight()+2))-1;
    	qtMTList.setTableBounds(r.left, r.top, r.getWidth(), r.getHeight());
    	qtMTList.setRowCount(rowNum);
    	colWidth = r.getWidth()/3;
    	qtMTList.setHeaderVisible(true);
    	qtMTList.setArrowsEnabled(true);
		qtMTList.resetFrozenColumns();		
		qtMTList.resetSelection();
    	qtMTList.updateLayout();
    	qtMTList.setDividersVisible(true);
    	qtMTList.setCellColor(Keys.styleList);
    	addComponent(qtMTList);
    	    	
    	relayout();
    	if(recordButton2!=null)
    		this.recordButton2.setDirty(true);
    	
    	// Page buttons are 55 px wide unless the label is wider, in which case they take the label
    	// width.
    	int btnwidth=55;
        int temw = font.stringWidth("上页");
    	if(temw>=btnwidth)
    	{
    		btnwidth = temw;
    	}

    	int btntop = bounds.bottom - headerHeight - barHeight - ButtonItem.getRowHeight();
        // Centers the three buttons using 3*btnwidth+9 as the row width; e.g. a 240 px screen with
        // 55 px buttons starts at (240-165-9)/2 = 33.
        int rectLeft = bounds.left + (bounds.getWidth() - 3* btnwidth -9) / 2;
        int btnH = ButtonItem.getRowHeight();        
        this.prev = new ButtonItem("上页",this);                
        this.prev.setBounds(rectLeft , btntop , btnwidth , btnH);
        this.prev.setTag(Keys.styleAction);
        this.prev.setNormalColor(0xffffff);
        addComponent(this.prev);

        this.next = new ButtonItem("下页",this);        
        this.next.setBounds(this.prev.getBounds().right + 3 , btntop , btnwidth , btnH);
        this.next.setTag(Keys.styleNav);
        this.next.setNormalColor(0xffffff);
        addComponent(this.next);

        // The back button's width is worked out again from its own label.
        btnwidth=55;
        temw = font.stringWidth("返回");
    	if(temw>=btnwidth)
    	{
    		btnwidth = temw;
    	}
        
    	this.back = new ButtonItem("返回",this);
    	this.back.setBounds(this.next.getBounds().right + 3 , btntop ,  btnwidth, btnH);
    	this.back.setTag(Keys.styleBack);
    	this.back.setNormalColor(0xffffff);
    	addComponent(this.back);
    	
    	super.buildLayout();
    	if (bankTransferButton != null)
    	{
    		bankTransferButton.setDirty(true);
    	}
    	//展示数据
    	try
    	{
    		
    		// Request with empty start and end dates, for the customer at StockDatabase's selected
    		// index; open sends it with this page as the callback, so the reply arrives in
    		// onResponse.
    		ConfigPacket p = new ConfigPacket();
    		p.name = "startdate=|enddate="; 

    		int cusNum = StockDatabase.getInstance().selectedIndex;
    		StockDatabase.getInstance().fillOrderItem(p,cusNum);
    		
    	StockDatabase.getInstance().primaryTimer.open(p, this);
    	}
    	catch(Exception e)
    	{
    		// A failed request is only logged; the table stays empty.
    		System.out.println("---PageExchangeHistory--requestData-e="+e);
    	}

    	
    }

    
    /**
     * 释放.
     * <p>
     */
    public final void release() {
    	// New buttons are created on every buildLayout, so release frees their skins and drops all
    	// references, resetting the table first.
    	if (qtMTList != null) qtMTList.reset();
    	qtMTList = null;
    	disposeButton(prev);
    	disposeButton(next);
    	disposeButton(back);
    	prev = null;
    	next = null;    	
    	back = null;
    }
    
    public void disposeButton(ButtonItem btn) {
        if (btn != null) {
            btn.releaseSkin();
        }
    }
    /**
     * 按钮点击.
     * <p>
     */
    public final void onButtonClick(ButtonItem btn) {
    	// Base handling runs first, then the click is matched against this page's own buttons.
    	super.onButtonClick(btn);
    	if ( btn.equals(back) ) {    		
			TradeController.getCanvas().goBack(true);
    	}  else if (btn.equals(prev)) {
			prevPage();
    	} else if (btn.equals(next)) {
			nextPage();
    	}    	
    }
    
    public final boolean prevPage() {    	
    	// Turns a page only while the prev button holds selection; otherwise the call came from
    	// scrolling and just moves focus.
    	if (prev.isSelected()) {
			if (pageIndex > 0) {
				pageIndex--;
			} else { 
				// From the first page it wraps to the last, e.g. pageCount 3 gives index 2; with
				// one page or none it returns false without refreshing.
				pageIndex = (short) (pageCount - 1);
				if (pageIndex <= 0) return false;
			}
    		// These three calls make the table fetch its cells again through getCell for the new
    		// page.
    		qtMTList.refreshLayout();
    		qtMTList.selectFirstRow(); 
			qtMTList.updateLayout();    		
			// revert title
			if (pageCount > 1) {
				// The page indicator is shown only when there is more than one page.
				setSubtitle("银证转帐　" + (pageIndex+1) + " / " + pageCount);
				relayout();
			}
			return true;
		}
    	// Focus goes to the previous component and the event is reported handled.
    	moveFocus(-1);
		return true;
    }
    
    public final boolean nextPage() {
    	if (next.isSelected()) {    		
			// From the last page it wraps to the first, e.g. pageCount 3 and index 2 gives 0; with
			// one page the same page is refreshed.
			if (pageIndex < (pageCount - 1)) {
				pageIndex++;
			} else {
				pageIndex = 0;
			}
			qtMTList.refreshLayout();
			qtMTList.selectFirstRow();
			qtMTList.updateLayout();
			// revert title
			if (pageCount > 1) {
				setSubtitle("银证转帐　" + (pageIndex+1) + " / " + pageCount);
				relayout();
			}
			
    		return true;
    	}
    	// Without a selected next button, focus moves forward instead of paging.
    	moveFocus(1);
    	return true;
    }
    /**
     * 响应回调.
     * <p>
     */
    public final void onResponse(final Packet packet)
    {
    	try
    	{
    		
    		// The table is cleared and its row count restored before the packet is checked, so a
    		// null reply leaves an empty table.
    		if(qtMTList!=null)
    		{
    		  qtMTList.reset();
    		  qtMTList.setRowCount(rowNum);
    		}
    		
    		if(packet ==null)
    			return;
    			

			// Only a ConfigPacket with rows replaces the data; any other packet just lays the
			// screen out again with the old page count.
			if (packet instanceof ConfigPacket && ((ConfigPacket)packet).rows != null)
			{ 
				ConfigPacket config = (ConfigPacket)packet;				
				headers = config.header;
				rows = config.rows;
				
				
				// For each column whose first cell is blank after trim, counts blank cells from
				// the top; only when every row is blank, e.g. 4 of 4, is that column removed from
				// all rows and from the headers.
				if(rows.size()>0)
				for(int j=0;j<((Vector)rows.elementAt(0)).size();j++)
				{
					String str=(String)((Vector)rows.elementAt(0)).elementAt(j);
					if("".equals(str.trim()))
					{
						int tem=0;
						for(int i=0;i<rows.size();i++){
							String sss=(String)((Vector)rows.elementAt(i)).elementAt(j);
							if("".equals(sss.trim())){
								tem++;
							}else{
								break;
							}
							
						}
						if(tem==rows.size()){
							for(int i=0;i<rows.size();i++){
								((Vector)rows.elementAt(i)).removeElementAt(j);
							}
							headers.removeElementAt(j);
						}
							
					}
				}
				
				// Label cleanup: if the second-to-last character is ':' it is deleted and the last
				// one kept, so "Date: " becomes "Date ".
				String[] colNames = new String[headers.size()];	
				for(int i=0;i<headers.size();i++)
				{
					StringBuffer buf = new StringBuffer();					
					buf.append((String)headers.elementAt(i));
					if(buf.charAt(buf.length()-2)==':')
					{
						buf.delete(buf.length()-2, buf.length()-1);
					}					
					colNames[i]=buf.toString();			
				}
				
	        	for (int i = 0; i < colNames.length; i++)
	        	{
	        		
	        		qtMTList.addColumn(colNames[i], 3, colWidth);
	        	}	
				
				pageIndex = (short) 0;
				if (qtMTList != null)
				{
					// Ceiling division: 23 rows at 10 per page gives 2 + 1 = 3 pages; no rows
					// gives 0.
					int _pageCount = (rows.size() % qtMTList.getRowCount() == 0 ? 0 : 1);
					pageCount = rows.size() / qtMTList.getRowCount() + _pageCount;
					qtMTList.updateLayout();
					qtMTList.selectFirstRow();
				}
			
			}
	
			if (pageCount > 1)
			{
				setSubtitle("银证转帐     " + (pageIndex+1) + " / " + pageCount);
			}
	
			//revert screen
			//  回显示数据时， 界面数据量或重大改动时， 需要该代码。
			relayout(); 
    	}
    	catch(Exception e)
    	{
    		// Any exception is printed; the table stays as cleared above.
    		e.printStackTrace();
    		System.out.println("---QueryHistoryForm-responseExchCallBack-e="+e);
    	}
    	
    	
    }

    /**
     * 选中回调.
     * <p>
     */
    public final void onSelect(int index)
    {    	

    }

    /**
     * 重绘.
     * <p>
     */
    public final void repaintRegion(int x,int y, int w, int h)
    {
        // The table's repaint requests go straight to the trade canvas.
        Canvas c = (Canvas)TradeController.getCanvas();
        c.repaint(x,y,w,h);
    }
        
	
	
	/**
	 * 在对话框被关闭的时候被调用.
	 * <p>
	 * @param	dialog	对话框对象
	 */
	public final void onItemUpdated(PageDialog dialog) {
		// State -1 restarts the session after dismissing; any other state just dismisses. Both
		// relayout.
		if(this.dialog == null) return;
		
		if (((PageDialog)this.dialog).getState() == -1){
			this.dialog.dismiss();
			this.dialog = null;	
			TradeMenuPage.restartSession();
		}
		else
		{
			this.dialog.dismiss();
			this.dialog = null;
		}
		
		this.relayout();
		return;
	}
	
	/**
	 * Each known state dismisses the dialog and runs one step: -1 and 0 nothing else, 2 restarts
	 * the session, 4 clears login, 5 returns to main, 6 and 11 exit to stock, 9 resets the primary
	 * timer and goes home, 10 goes back, 12 goes home. Unknown states leave the dialog open.
	 */
	public final void onItemLoaded(PageDialog dialog) {
		if(this.dialog == null) return;
		if (((PageDialog)this.dialog).getState() == -1) {
			this.dialog.dismiss();
    		this.dialog = null;
		}
		else if (((PageDialog)this.dialog).getState() == 0) {
			this.dialog.dismiss();
    		this.dialog = null;
		}
		else if (((PageDialog)this.dialog).getState() == 2) 
		{
			this.dialog.dismiss();
    		this.dialog = null;
			TradeMenuPage.restartSession();
		}		
		else if (((PageDialog)this.dialog).getState() == 4) 
		{
			this.dialog.dismiss();
    		this.dialog = null;
			TradeMenuPage.clearLoginState();
		} 
		else if (((PageDialog)this.dialog).getState() == 5)  {  
			this.dialog.dismiss();
    		this.dialog = null;
			TradeController.getCanvas().returnToMain();
		}
		else if (((PageDialog)this.dialog).getState() == 6)
		{
        this.dialog.dismiss();
        this.dialog = null;
        TradeMenuPage.exitToStock();
			
		} 
		else if (((PageDialog)this.dialog).getState() == 9) 
		{
        this.dialog.dismiss();
        this.dialog = null;
        StockDatabase.getInstance().primaryTimer.reset();
        StockDatabase.getInstance().primaryTimer.incrementCounter();
        StockDatabase.getInstance().dirty = false;
        TradeMenuPage.navigateHome();
			
		}  
		else if (((PageDialog)this.dialog).getState() == 10) 
		{
        this.dialog.dismiss();
        this.dialog = null;
    		TradeController.getCanvas().goBack(false);
		}
		else if (((PageDialog)this.dialog).getState() == 11) 
		{			
			this.dialog.dismiss();
			this.dialog = null;
			TradeMenuPage.exitToStock();
		}
		else if (((PageDialog)this.dialog).getState() == 12) 
		{				
			this.dialog.dismiss();
    		this.dialog = null;
			TradeMenuPage.navigateHome();
		}
		
		this.relayout();
	}
	
	/**
	 * 在Item加载失败的时候被调用.
	 * <p>
	 */
	public final void onLoadFailed() {
		// A load failure only dismisses the dialog.
		if(this.dialog == null) return;
		
		this.dialog.dismiss();
		this.dialog = null;
		
		this.relayout();
	}
	 /**
	   *
	   * 创建一个项目内容
	   *
	   * @param itemIndex int
	   * @param scrollIndex int
	   * @return TaggedText
	   */
	 
	  public final TaggedText buildItem(int itemIndex, int scrollIndex) {   	
	    // The table passes a row within the page; this makes it absolute, e.g. page 2 with 10 rows
	    // per page and row 3 gives 23. Null is returned before data arrives or past the last row
	    // or cell.
	    itemIndex = (this.pageIndex * this.qtMTList.getRowCount()) + itemIndex;
	    TaggedText t = null;    
	    if (rows == null || rows.isEmpty() || itemIndex >= rows.size()) 
	    	return t;
	
	    Vector row = (Vector) rows.elementAt(itemIndex);
	
	    if (row == null || row.isEmpty() || scrollIndex >= row.size()) 
	    	return t;
	
	    // Column 0 is drawn in 0xffff, column 1 in 0xffff00 and the rest in 0xaaaaaa, all with
	    // spaces removed.
	    switch (scrollIndex) {
	      case 0:
	        t = new TaggedText(TextUtil.removeSpaces((String)row.elementAt(scrollIndex)), 0xffff);
	        break;
	      case 1:
	        t = new TaggedText(TextUtil.removeSpaces((String)row.elementAt(scrollIndex)), 0xffff00);
	        break;
	      default:
	    	t = new TaggedText(TextUtil.removeSpaces((String)row.elementAt(scrollIndex)), 0xaaaaaa);
	        break;
	    }
	    return t;
	  }
	

    // the table's events, under this screen's names
    public final boolean onScrollAboveTop() {
        // Scrolling above the top pages back only when the prev button is selected; otherwise it
        // moves focus.
        return prevPage();
    }

    public final boolean onScrollBelowBottom() {
        return nextPage();
    }

    public final void onRowActivated(int row) {
        onSelect(row);
    }

    public final void repaintArea(int x, int y, int width, int height) {
        repaintRegion(x, y, width, height);
    }

    /**
     * The table fetches each cell here, so paging depends on buildItem's offset.
     */
    public final TaggedText getCell(int row, int column) {
        return buildItem(row, column);
    }
}
