/*
 * Draws an on-screen stock-code keypad and turns taps and keys into edits of a shared input field.
 * The constructor picks the input (the parent editor's field or the screen's key bar), then layout
 * sizes a five-row grid whose first row shows the typed code and a mode switch, which paintContent
 * and paintKeyBar draw. onPointerPressed maps a touch to a key index in selected, and
 * onPointerClick turns that index into a key code and passes it to onKey, which edits the input,
 * toggles the mode or submits. letterMode decides both the column count and which code table is
 * used.
 */
package app.stock;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 完全自定义键盘输入界面
 * 1. 数字键盘, 带代码前缀键
 * 2. 英文字母键盘
 * 同时适合文字键盘和数字键盘的两种输入模式
 */
public final class KeypadScreen extends Screen
{
    // 标题栏
    private String label = "操盘手键盘";

    // 按键间距
    private int margin = 2;

    // 每个按键高度, 宽度
    private int rowHeight, keyWidth;

    /**
     * top is the y where the keypad area starts, just below the title bar; areaHeight is the
     * screen height below the bar.
     */
    private int top, areaHeight;

    /**
     * Index into the current code table of the key under the last press; -1 means no key is
     * waiting for onPointerClick.
     */
    private int selected = -1;

    /**
     * When true the grid has 4 columns and uses digitCodes; when false it has 7 columns and uses
     * letterCodes.
     */
    private boolean letterMode = true;

    /**
     * Set by a press on the mode label; the next click clears it and toggles the mode.
     */
    private boolean dropdownOpen = false;

    private Image arrowIcon = null;

    /**
     * Static, so the input chosen by the latest constructor is shared by every instance.
     */
    private static ProxyView input = null;

    /**
     * Values below 1000 are character codes, 1000 appends "000", other values from 1000 up append
     * their value minus 1000 as a code prefix, and 2000 is backspace drawn two cells wide; 15
     * entries fill a 4-by-4 grid minus one cell.
     */
    private int digitCodes[] = { 1600, 49, 50, 51, 1601,
    						    52, 53, 54, 1000,
                                55, 56, 57, 1300,
                                48, 2000 };

    /**
     * Character codes for A to Z plus the 2000 backspace; 27 entries fill a 7-by-4 grid minus one
     * cell.
     */
    private int letterCodes[] =
    {
        65, 66, 67, 68, 69, 70, 71, 72, 
        73, 74, 75, 76, 77, 78, 79, 80,
	81, 82, 83, 84, 85, 86, 87, 88, 
        89, 90, 2000
    };
        
    public KeypadScreen(BasePage parent)
    {
        super(parent);

	// Editor parents lend their own field and set letterMode from its case; any other parent falls
	// back to the key bar, forced to upper case and hidden.
	boolean inited = false;
	if (this.parent instanceof WatchlistEditor)
	{
		WatchlistEditor view = (WatchlistEditor)this.parent;
		input = view.input;
		input.view.flags = 16;
		letterMode = input.view.upperCase;
		inited = true;
	}

	if (!inited)
	{
		input = keyBar;
		keyBar.view.upperCase = true;
		keyBar.hidden = true;
	}

    	// 计算界面的布局
    	layout();
        onTick();
    }
    
    private void layout()
    {
        top = barHeight + 1;

	areaHeight = screenHeight - barHeight;
	
	margin = 2;
        // Five rows share the height: one display row and four key rows. E.g. screenHeight 320,
        // barHeight 30: top 31, areaHeight 290, rowHeight = 257 / 5 - 2 = 49.
        rowHeight = (areaHeight - top - margin) / 5 - margin;
        // With screenWidth 240, 4 columns give keyWidth (240 - 6) / 4 = 58 and 7 columns give (240
        // - 12) / 7 = 32.
        if (letterMode)
            keyWidth = (screenWidth - margin * 3) / 4;
        else
            keyWidth = (screenWidth - margin * 6) / 7;
    }

    protected final void paintContent(Graphics g)
    {
    	int cols = 4;
    	if (!letterMode)
    		cols = 7;
    	
	Rect rect = new Rect();
	// The display row sits one margin below top and is one row tall; the fill is inset one pixel
	// inside the border.
	rect.setBounds(0, top + margin, screenWidth-1, top + margin + rowHeight);
	Strings.drawBorderLines(g, rect, 2254489, 16, 8);

	rect.setBounds(rect.left+1, rect.top+1, rect.right-1, rect.bottom-1);
	Strings.fillGradient(g, rect,
		Strings.whiteColor,
		Strings.whiteColor,
		Strings.whiteColor,
		Strings.whiteColor, 1170943, 16, 8);

	int w = rect.right;
	int h = top + margin + rowHeight/2 - Strings.fontHeight/2;
	int wd = w - 5;

	// The mode label area starts about one and a half label widths left of the right edge, close
	// to the hit box used by onPointerPressed.
	rect.left = wd - Strings.font.stringWidth("字母")*3/2 - 5;
	// A highlighted button marks the label while a press on it is pending.
	if (dropdownOpen)
	{
		drawButton(g, rect.left, rect.top, rect.right-rect.left-1, rect.bottom - rect.top,
		4, 0, 16, 16);
	}

	int alpha = Strings.font.getHeight()/2;
	g.drawImage(arrowIcon, rect.left+5, rect.top+(rect.height()-alpha)/2, Graphics.TOP|Graphics.LEFT); 

    	g.setColor(0);
    	if (letterMode)
	    	g.drawString("字母", wd, h, Graphics.RIGHT|Graphics.TOP);
    	else
	    	g.drawString("数字", wd, h, Graphics.RIGHT|Graphics.TOP);

	int  base;
        int x, y;
        for(int i = 0; i < 4; i++)
            for(int j = 0; j < cols; j++)
                if (i != 3 || j != cols - 1)
                {
                    x = (keyWidth + margin) * j;
                    y = top + margin + (rowHeight + margin) * (i + 1);
                    // k is the row-major index into the code table; e.g. with 4 columns, row 1
                    // column 2 gives 6, the '5' key.
                    int k = i * cols + j;

                    int code;
                    if (letterMode)
            		code = digitCodes[k];
                	else
            		code = letterCodes[k];
                	
                    base = styleWhite;
                    if (selected == k)
                        base = styleOrange;

                    if (code == 2000)
                    	drawButton(g, x + 1, y + 1, keyWidth << 1, rowHeight - 1, base,
                            8947848, 16, 8);
                    else
                        drawButton(g, x + 1, y + 1, keyWidth - 2, rowHeight - 1, base,
                        	8947848, 16, 8);

                    // Codes below 1000 print as their character, 1000 as "000", 2000 as backspace,
                    // and prefix codes as the number minus 1000, so 1601 shows "601".
                    String desc = "";
                    if (code < 1000)
                    	desc = desc + (char)code;
                    else if (code == 1000)
                    	desc = "000";
                    else if (code == 2000)
                    	desc = "退格"; 
                    else
                    	desc = String.valueOf(code - 1000);

		    if (selected == i * cols + j)
		    	g.setColor(Strings.yellowColor);
		    else
                    	g.setColor(0);
                    // Backspace text is centred across its double width.
                    if (code == 2000)                    
                    	g.drawString(desc, x + keyWidth, y + rowHeight/3, Graphics.TOP|Graphics.HCENTER);
                    else
                    	g.drawString(desc, x + keyWidth/2, y + rowHeight/3, Graphics.TOP|Graphics.HCENTER); 
                }
    }


    protected final void paintKeyBar(Graphics g)
    {
	g.setFont(Strings.font);
	g.setColor(Strings.darkRedColor);

	int y = top + margin + rowHeight/2 - Strings.fontHeight/2;
	int x = margin;
    	// The text shows only while getAltValue is positive; a market tag for styles 0, 1 and 2 is
    	// prepended.
    	String desc = input.getAltValue() > 0 ? input.getText() : "";
    	
    	if (ProxyView.getStyle() == 0)
    		desc = "SH " + desc;
    	else if (ProxyView.getStyle() == 1)
    		desc = "SZ " + desc;
    	else if (ProxyView.getStyle() == 2)
    		desc = "HK " + desc;
	
	g.setColor(0);
	g.drawString(desc, x, y, Graphics.LEFT|Graphics.TOP);
	g.setColor(255);

	// A vertical caret is drawn right after the last character.
	int w = x + Strings.font.stringWidth(desc);
	int h = y + Strings.fontHeight;
        g.drawLine(w, y+1, w, h - 1);
    }


    public final void onKey(int keyCode)
    {
       // Global keys take priority and stop further handling.
       if (Screen.handleGlobalKey(keyCode))
       {
       		// 全局处理
	       return;
       }
       
	// send marks an editor parent, which receives the typed code and has its capacity switched
	// with the mode.
	boolean send = parent instanceof WatchlistEditor;

	         // Submit keys act only while getAltValue is positive: with an editor or no parent,
	         // the text is copied to the editor and the name dialog opens before the editor gets
	         // codeMinus6; any other parent hands the key to the key bar.
	         if (input.getAltValue() > 0 &&
	               (keyCode == Strings.codeMinus6 || keyCode == Strings.codeMinus5))
	         {
	         	if (parent == null || send)
	        	{
	        		if (send)
	        		{
		        		WatchlistEditor view = (WatchlistEditor)this.parent;
		        		view.input.setText(input.getText());
		        	}
		        	MainCanvas.instance.openNameDialog();

		        	if (send)
		        	{
		        		WatchlistEditor view = (WatchlistEditor)this.parent;
		        		view.handleKeyAction(Strings.codeMinus6);
		        	}
	        	}
	        	else if (!send)
	        	{
			       if (keyBar.onKey(Strings.codeMinus6))
			       MainCanvas.instance.repaintList();
	        	}
			       return;
	         }
	         else if (keyCode == Strings.codeMinus7)
	         {
		        	// codeMinus7 clears the code and resets its style before opening the name
		        	// dialog, which an editor parent opens a second time.
		        	input.setText("");
		        	input.setStyle((byte) -1);
		        	MainCanvas.instance.openNameDialog();
		        	if (send)
		        		MainCanvas.instance.openNameDialog();
			       return;
	         }
	         else if (keyCode == Strings.codeMinus4 || keyCode == 35)
	         {
	        	// The mode toggle (codeMinus4 or '#') is ignored for secure fields; otherwise case
	        	// and letterMode flip together, and layout reruns because the column count and key
	        	// width change.
	        	if (input.view.secure)
	        		return;
		        input.view.upperCase = !input.view.upperCase;
		        if (send)
		         {
		        	// In an editor, upper case allows 6 characters and the other case 4.
		        	if (input.view.upperCase)
		        		input.view.capacity = 6;
		        	else
		        		input.view.capacity = 4;
		        	
		        	
		        }
		        letterMode = !letterMode;
		        layout();
		         MainCanvas.instance.repaintList();
			       return;
	         }
	         else
	         {
		       // Other keys go to the input; an accepted sixth character in an editor submits at
		       // once through a recursive codeMinus6, and with flags 16 outside letterMode four
		       // characters submit through codeMinus5.
		       boolean accepted = input.onKey(keyCode);
		       if (send && accepted && input.view.length > 5)
		       {
		       		// 输入6位股票代码
				       onKey(Strings.codeMinus6);
				       return;
		       }

		        if (input.view.flags == 16 && !letterMode
		        		&& input.view.getText().length() >= 4)
		        {
		        	// 输入4位数股票代码
		       		onKey(Strings.codeMinus5);
		        }
		        else
		        {
		        	MainCanvas.instance.repaintList();
		        }
	         }
    }
    
    protected final void onMenuItem(int index)
    {
    	// Menu items 1281 to 1284 stop here and never reach the base screen.
    	if (index >= 1281 && index <= 1284)
    		return;

        super.onMenuItem(index);
    }
    
    protected final void onPointerPressed(int x, int y)
    {
        // Presses on the menu only trigger a repaint; the menu acts on release.
        if (menu.containsPoint(x, y))
        {
            MainCanvas.instance.repaintList();
            return;
        }

        // Hit box of the mode label in the display row.
        int k = screenWidth - 12  - Strings.font.stringWidth("字母")*3/2; // 字母
        if (x > k && x < screenWidth - 1
                  && y > top + margin
                  && y < top + margin + rowHeight)
        {
        	dropdownOpen = true;
            MainCanvas.instance.repaintList();
            return;
        }

        int cols = 4;
        int length = digitCodes.length;
        if (!letterMode)
        {
        	cols = 7;
        	length = letterCodes.length;
        }

	// Converts the point to a cell, subtracting one row for the display. E.g. keyWidth 58, margin
	// 2, top 31, rowHeight 49: x 130 gives column 2, y 140 gives 111 / 51 - 1 = 1, so index 6.
	int gridX = x / (keyWidth + margin);
	int gridY = ((y - top + margin) / (rowHeight + margin)) - 1;
	int index = gridY * cols + gridX;
	// Negative indexes (presses on the display row) are ignored; an index equal to the table
	// length, the right half of the wide backspace, is clamped to the backspace.
	if (index >= 0 && index <= length)
        {
		if (index > length - 1)
			index = length - 1;

		selected = index;
		
		MainCanvas.instance.repaintList();
        }
    }

    protected final void onPointerClick(int x, int y)
    {
    	// A released menu item is dispatched instead of a key.
    	if (menu.handleRelease(x, y))
    	{
			selectedIndex = menu.findFocusedSize();
			onMenuItem(selectedIndex);
    		return;
    	}
    	
        if (dropdownOpen)
        {
        	// 切换数字/字母键盘
        	dropdownOpen = false;
		onKey(Strings.codeMinus4);
        	return;
        }
        
        // Only a key chosen by onPointerPressed is typed; the selection is cleared afterward, so a
        // click without a fresh press does nothing.
        if (selected >= 0)
        {
            int code;

            int length;
            if (letterMode)
            {
            	length = digitCodes.length;
               	code = digitCodes[selected];
            }
            else
            {
            	length = letterCodes.length;
               	code = letterCodes[selected];
            }

        	if (selected >= length)
        		return;

        	// 删除键
        	if (selected > length-2)
        	{
			onKey(Strings.codeMinus8);
        	}
		else if (code >= 1000)
		{
			// 代码前缀键
			int digit = code - 1000;
			String text = input.view.getText();
			if (digit == 0)
				input.view.setText(text + "000");
			else
				input.view.setText(text + digit);

			if (input.view.getText().length() >= input.view.capacity)
			{
				onKey(Strings.codeMinus5);
			}
		}
		else
		{
			// Character keys, e.g. 65 for A, go through onKey like a hardware key.
			onKey(code);
		}
					

	    	selected = -1;
		MainCanvas.instance.repaintList();
        }
    }


    protected final void onTick()
    {
        // Builds a title bar without search that shows the keypad title, a menu with OK and back,
        // and a square arrow icon half the font height tall; if the icon file cannot be read,
        // arrowIcon keeps its earlier value.
        listView = new TitleBar(false);
        listView.showing = true;
        listView.title = label;
                
        initMenu();
        setMenuItem(0, okKey);
        setMenuItem(5, backKey);

        try
        {
        	int alpha = Strings.font.getHeight()/2;
        	arrowIcon = Image.createImage("/icons/downarrow.png");
            arrowIcon = ImageUtil.resizeImage(arrowIcon, alpha, alpha);
        }
        catch (IOException e)
        {
        }
    }

    protected final void onRetry()
    {
    	super.onRetry();
	       // Leaving the keypad hides the input and restores upper case.
	       if (!input.hidden)
	       		input.hidden = true;
       input.view.upperCase = true;
    }    
}
