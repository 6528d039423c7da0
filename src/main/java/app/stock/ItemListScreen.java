/*
 * Shows a paged, selectable list of text items received from the server and opens the chosen item
 * in an ItemListScreen2 detail screen. The constructor picks the soft keys by kind: 300 and 400
 * get a menu from buildMenu, and other kinds get an OK key. writeTo sends kind, tag and contract
 * id, and readFrom accepts only a reply whose header echoes those three values, turning it into
 * ListItem objects whose wrapped text sits in notes. paintContent then draws one page of them from
 * scrollTop. Key and touch handlers share selected, scrollTop and mode: mode 0 keeps keys on the
 * list, while 1 and 2 route them to handleCommand and handleMenuCommand.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemListScreen extends Screen {

	/**
	 * Request type: it chooses the menu layout, is written into every request, and must match the
	 * type echoed in the reply; kinds 101 and 102 also change the reply layout readFrom expects.
	 */
	protected short		kind;
	/**
	 * Category filter sent with each request; it starts at -1 and only handleKey for kind 300
	 * changes it.
	 */
	private byte		tag 		= -1;
	protected ListItem[] 	items 		= null;
	/**
	 * Absolute index into items, not a row number within the visible page.
	 */
	protected int 		selected 	= 0;
	/**
	 * Index of the item drawn in the first list row.
	 */
	protected int		scrollTop 	= 0;
	protected int		mode		= 0;
	protected int		pageSize2		= 10;
	/**
	 * Rows reserved above the list, so row r is drawn at (r + rowOffset) * barHeight and touch
	 * rows are shifted by the same amount.
	 */
	protected int		rowOffset	= 1;

	public ItemListScreen(BasePage screen, String s, short kind) {
		super(screen);
		
		sidePanel.paged			= true;
		this.kind 				= kind;
		// Leaves two bar heights for header and menu, e.g. screenHeight 320 and barHeight 20 give
		// 320 / 20 - 2 = 14 rows per page.
		this.pageSize2			= screenHeight / barHeight - 2;

		initMenu();

		if (this.kind == 300) {
			
			setMenuItem(0, menuKey);
			
			buildMenu();

		} else if (this.kind == 400) {
			
			// Resumes at the refresher's current position, which is one higher than the array
			// index: currentIndex 3 selects items[2], and scrollTop = selected puts it at the top
			// of the page.
			if (MainCanvas.instance.refresher.currentIndex > 0)
			{
				selected = MainCanvas.instance.refresher.currentIndex - 1;
			}
			
			scrollTop = selected;
			
			setMenuItem(0, menuKey);
			
			buildMenu();

		} else {

			setMenuItem(0, okKey);			
		}
		
		setMenuItem(5, backKey);

		listView.showing		= true;
		listView.title			= s;
	}
        
	protected void paintContent(Graphics g) {
		ListItem item;
		int i = 0, count = 0;

		if (items != null) count = items.length;

		// With a contract set and no list title, the header line shows the data set's message or,
		// failing that, a price cell for the contract.
		if (dataSet.contractId > 0 && listView.title.length() == 0) {

			if (dataSet.message.length() != 0) {
				
				g.setColor(Strings.yellowColor);
				g.drawString(dataSet.message, itemHeight, 0, 20);
				
			} else {

				PriceCell cell = new PriceCell();

				cell.marketCode = dataSet.contractId;
				cell.type = -2;
				cell.value = dataSet.contractId;

				cell.draw(g, itemHeight, Strings.scaleB + 1, 20);
			}
		}

		g.setColor(Strings.whiteColor);

		// pendingLogin separates "still loading" (false, set by onDataReady) from "reply arrived
		// but empty" (set true by readFrom), so an empty list shows the matching notice.
		if (!pendingLogin && count == 0) {

			g.drawString("正在下载资讯, 请稍等...", 0, barHeight + Strings.scaleB, 20);

			return;

		} else if (count == 0) {

			g.drawString("没有相关资讯信息!", 0, barHeight + Strings.scaleB, 20);

			return;
		}

		// Draws at most pageSize2 rows from scrollTop and stops at the end of the array or at the
		// first null entry.
		for (int index = 0; index < pageSize2; index++) {

			int iy = (index + rowOffset) * barHeight;
			int notesCount = 0;

			i = scrollTop + index;

			if (i >= count) break;

			item = items[i];

			if (item == null) break;

			if (item.notes != null && item.notes.size() > 0)
			{
				notesCount = item.notes.size();
			}

			int color	= 0xb2b2b2;

			if (selected == i) {

				color = Strings.yellowColor;

				drawButton(g, 0, iy, clipRect.right, barHeight, styleBlue, 0, 8, 8);
			}

			// Only the first wrapped line is shown; when the title wrapped onto more lines, its
			// last character is swapped for "..." to mark the cut.
			String title = (String)item.notes.elementAt(0);

			if (notesCount > 1)
			{
				String subTitle	= title.substring(0, title.length() - 1);

				title = subTitle + "...";
			}
			Strings.drawText(g, title, 0, iy + Strings.scaleB, 20, color, 0);
		}
	}

	/**
	 * Opens a detail screen over the whole array at the selected index, handing over the data set
	 * and list title; returns false and stays put when there are no items, the index is out of
	 * range or the entry is null.
	 */
	protected final boolean openSelected() {
		boolean flag = false;

		if (items != null) {
			int i = items.length;

			if (selected >= 0 && selected < i) {

				ListItem item = items[selected];

				if (item != null) {

					ItemListScreen2 screen = new ItemListScreen2(this, items, selected);

					screen.dataSet = dataSet;
					screen.message = listView.title;

					MainCanvas.instance.setScreen(screen);

					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * In mode 0, codeMinus1 and codeMinus2 move the selection and codeMinus5 opens it. Any key not
	 * consumed there goes to the mode's command handler, then codeMinus6 (expand menu for kinds
	 * 300 and 400, otherwise open), and finally the base class.
	 */
	protected void handleKeyAction(int keyCode) {
		boolean flag = false;

		if (mode == 0) {
			if (keyCode == Strings.codeMinus1 || keyCode == Strings.codeMinus2 || keyCode == Strings.codeMinus3 || keyCode == Strings.codeMinus4) {
				int prevSelected = selected;

				if (keyCode == Strings.codeMinus1) {

					selected--;

					// Moving up past the first item leaves the list: focus goes to mode 2 with the
					// list header highlighted.
					if (selected < 0) {

						selected	= 0;
						scrollTop	= 0;
						
						mode = 2; 
						
						listView.highlighted = true;

					} else if (selected < scrollTop)
						scrollTop = selected;

					flag = true;

				} else if (keyCode == Strings.codeMinus2 && items != null) {

					selected++;

					// Moving down past the last item keeps the last item selected and hands focus
					// to mode 1.
					if (selected >= items.length) {

						selected	= items.length - 1;
						
						mode		= 1;
						
						menu.setStatus((short) 1);
					}

					// Snaps the page to the selection's page start, e.g. pageSize2 14 and selected
					// 15 give scrollTop 14.
					scrollTop = selected / pageSize2 * pageSize2;

					flag = true;
				}

				// Side panel sync and repaint happen only when the selection really changed.
				if (prevSelected != selected) {

					if(sideOpen) {
						sidePanel.setPosition(selected);
					}

					MainCanvas.instance.repaintList();
				}

			} else if (keyCode == Strings.codeMinus5) {

				flag = openSelected();
			}
		}
		if (!flag) {
			if (mode == 1 && handleCommand(keyCode)) {

			} else if (mode == 2 && handleMenuCommand(keyCode)) {

			} else if (keyCode == Strings.codeMinus6) {

				if (kind == 300 || kind == 400) {

					menuNode.setExpanded(true);

					MainCanvas.instance.repaintList();
				} else

					openSelected();

			} else
				super.handleKeyAction(keyCode);
		}
	}

	protected void onBeforeSwitch() {
	
		mode = 1; 
	}
	
	/**
	 * Returns focus from the commands to the list, on its last item.
	 */
	protected void onCancel() {
	
		mode 		= 0;
		if (items != null)
			selected 	= items.length - 1;
	
		if(sideOpen) {
			sidePanel.setPosition(selected);
		}
	}
	
	protected void resetMenuSelection() {
		
		mode = 2;
		
		menu.setStatus((short) 0);
		
		listView.highlighted = true;
	}
	
	protected void onLeftKey() {
		
		mode = 0;
			
		listView.highlighted = false;
			
		selected = 0;
			
		if(sideOpen) {
			sidePanel.setPosition(selected);
		}
	}
	
	protected void onRightKey() {
	
		mode = 1;
	
		menu.setStatus((short) 1);

		listView.highlighted = false;
	}
	
	/**
	 * Clears the list and selection before a new request; clearing pendingLogin makes paintContent
	 * show the loading notice until readFrom runs.
	 */
	protected final void onDataReady() {

		loading 		= false;
		pendingLogin 	= false;
		items = null;

		selected	= 0;
		scrollTop 	= 0;

		updateSideMenuWidth(0, 0, pageSize2);
	}

	/**
	 * Reply layout: short type, byte tag, int id, then a flag byte whose high bit means a message
	 * follows instead of a list. A list is a short count followed by per-item fields. Any
	 * exception is swallowed; entries not yet parsed stay null, and paintContent stops at the
	 * first null. Always returns true.
	 */
	public final boolean readFrom(DataInputStream dis, NetworkThread networkthread) {

		try {

			items = null;

			int dataId = 0;
			short sType = dis.readShort();
			byte tagByte = dis.readByte();
			dataId = dis.readInt();

			// A reply for another type, tag or contract is skipped, but the flags at the end are
			// still set.
			if (kind == sType && tag == tagByte && dataSet.contractId == dataId) {

				int length;
				int flag;
				// high bit set: the server sent a message instead of a list
				if (((flag = dis.readByte()) & 0x80) != 0) {
				    loading = true;
				    short dataModel = dis.readShort();
				    String model = Strings.readString(dis);
				    String msg  = Strings.readString(dis);
				    hint = msg;
				    pendingLogin = true;
				    waiting = true;
				    showMessage(parent, 101, hint, dataModel, model);
				    return true;
				}
				
				if ((length = dis.readShort()) > 0)
				{
					pendingLogin = true;
				}
				
				items = new ListItem[length];
				
				for (int k = 0; k < length; k++) {
					
					// without a requested id every item carries its own
					int itemId = dataId;
					if (dataId <= 0)
					{
					    itemId = dis.readInt();
					}
					
					long ms 	= dis.readLong();
					int  data	= dis.readInt();
					
					String s 	= Strings.readString(dis);
					
		            s = s.trim();
		            // Numbers titles from 1, e.g. "Title" at k = 0 becomes "1.Title".
		            s = String.valueOf(k+1) + '.' + s;

		            items[k] = new ListItem(kind, itemId, ms, data, s);

		            // Kinds other than 101 and 102 carry two more strings: the first is discarded
		            // and the second, with "..." appended, is wrapped into fills.
		            if (kind != 101 && kind != 102)
		            {
		            	Strings.readString(dis);
						
		            	String summary = Strings.readString(dis) + "...";
						items[k].fills = new Vector();
						wrapText(summary, items[k].fills);
						
						int tempCount = items[k].fills.size();
						
		            }
					
					
	                if (s != null && s.length() > 0)
	                {
		                items[k].notes = new Vector();
		                wrapText(s, items[k].notes);
	                }
				}

				selected = 0;

				updateSideMenuWidth(selected, length, pageSize2);
				
		        MainCanvas.instance.repaintList();

			}
			
			// Setting waiting ends NetworkThread.run, which loops only while page.waiting is
			// false.
			pendingLogin = true;
		    waiting = true;
		} catch (Exception exception) {
		}
		
		return true;
	}

	/**
	 * Request body: short kind, byte tag, int contract id and a trailing byte 8, eight bytes in
	 * all.
	 */
	public final void writeTo(DataOutputStream dos) {
		try {

			loading = false;

			dos.writeShort(kind); 
			dos.writeByte(tag);  
			dos.writeInt(dataSet.contractId);     
		
			dos.writeByte(8);
		} catch (Exception e) {
		}
	}

	/**
	 * Equals the byte count writeTo produces (2 + 1 + 4 + 1 = 8); NetworkThread uses it as the
	 * body length in Content-Length and in the request header.
	 */
	public final int getKind() {
		return 8;
	}
	
	/**
	 * NetworkThread sends nothing and stops polling when this returns 0, and a data reply must
	 * carry level 909 + 1 = 910.
	 */
	public short getState() {
		if (pendingLogin == false)
			return 909;
		return 0;
	}

	public final int getDefaultIndex() {
		if (kind == 101)
			return 8; 
		return 9;   
	}

	/**
	 * Touch-down selects the row under the finger and moves focus to the list without opening it.
	 */
	protected boolean onTouchDown(int x, int y) {
		if (super.onTouchDown(x, y))
			return true;

		if (selectAtY(y))
			mode = 0;

		MainCanvas.instance.repaintList();

		return false;
	}

	/**
	 * Releasing on a list row opens that item.
	 */
	protected boolean onTouchUp(int x, int y) {
		if (super.onTouchUp(x, y))
			return true;

		if(selectAtY(y)) {
			
			openSelected();
		}
		
		return false;
	}
	
	/**
	 * Maps a y coordinate to an item, e.g. barHeight 20 and rowOffset 1 turn y = 65 into row 65 /
	 * 20 - 1 = 2, i.e. items[scrollTop + 2]. Touches above the list give a negative row and are
	 * rejected, as are rows past the page or the array.
	 */
	protected final boolean selectAtY(int touchYPos) {
	
		int position = touchYPos / barHeight - rowOffset;
		
		if (position < 0 || position >= pageSize2)
			return false;
		
		position = scrollTop + position;
		
		if (items == null || position >= items.length)
			return false;

		if (selected != position) {
			
			selected = position;

			if(sideOpen) {
				sidePanel.setPosition(selected);
			}
		}
			
		return true;
	}

	/**
	 * Jumps to an absolute index, e.g. from the side panel, and snaps the page as the down key
	 * does; focus goes to the list only when rowOffset is 1.
	 */
	protected final void onSelect(int offset) {
		
		if (selected != offset)
		{
			if (rowOffset == 1)
			{
				mode = 0;
			}else
			{
				mode = 1;			
			}
	        
			selected = offset;
			
			scrollTop = selected / pageSize2 * pageSize2;

			MainCanvas.instance.repaintList();
			
		}
	}

	/**
	 * Rebuilds the menu from scratch so repeated calls do not stack entries; ids 100 and 710 and
	 * the category ids come back through handleKey.
	 */
	private void buildMenu() {

		if (kind == 300) {
			
			menuNode.children.removeAllElements();
			menuNode.addChild(new MenuNode(100, "信息内容"));

			menuNode.addChild(new MenuNode(2, Strings.categoryNames[2]));
			menuNode.addChild(new MenuNode(4, Strings.categoryNames[4]));
			menuNode.addChild(new MenuNode(5, Strings.categoryNames[5]));

		} else if (kind == 400) {
			
			menuNode.children.removeAllElements();
			
			menuNode.addChild(new MenuNode(100, "查看内容"));
			menuNode.addChild(new MenuNode(710, "查看帮助"));
		}
	}

	/**
	 * Kind 300: 100 opens the item, and an id from -1 to 5 that differs from tag becomes the new
	 * filter, then clears and reloads the list. Kind 400: 100 opens, and 710 opens an
	 * AccountScreen with 710 - 700 + 100 = 110 while still returning false.
	 */
	public final boolean handleKey(int id) {

		if (kind == 300) {

			if (id == 100) {
				
				openSelected();

				return true;
			}

			if (id >= -1 && id <= 5 && tag != id) {
				
				tag = (byte) id;

				onDataReady();
				startLoading();

				return true;
			}

		} else if (kind == 400) { 
			
			if (id == 100) {
				
				openSelected();

				return true;
			}
			
			if (id == 710)
			{
				MainCanvas.instance.setScreen(new AccountScreen(this, 105,
						id - 700 + 100, ""));
			}
		}
		
		return false;
	}
	/**
	 * Replaces the list with the given array and wraps "n.remark" into each notes, e.g. index 0
	 * with remark "Notice" gives "1.Notice". The array and each entry must be non-null, as both
	 * are dereferenced.
	 */
	public final void setItems(ListItem[] items)
	{
        this.items = null;

        this.items = items;
        int len = this.items.length;
        
		for (int i = 0; i < len; i++)
		{
			this.items[i].notes = new Vector();
            
            StringBuffer stringBuffer2 = new StringBuffer();
            
            stringBuffer2.append(i+1);
            stringBuffer2.append(".");
            stringBuffer2.append(this.items[i].remark);
            
            wrapText(stringBuffer2.toString(), this.items[i].notes);
		}

        updateSideMenuWidth(selected, len, pageSize2);
	}
}
