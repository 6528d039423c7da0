/*
 * Draws the top bar of a screen: a background image, a logo at the left, a title, and, when search
 * is enabled, a search item at the right with a clock and a label. loadLogo sizes the bar to the
 * screen width and bar height and builds the background, and addChild then appends the search
 * item, so searchEnabled must be set before addChild runs, as the constructor does. onPaint draws
 * nothing until showing is set.
 */
package app.stock;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主屏幕标题栏
 */
final class TitleBar extends Component
{
    // logo图标
    protected Image logo = null;
    protected boolean showing = false;

    protected boolean searchEnabled;

    // 可选背景图像
    private Image background = null;
    /**
     * x at which the logo would sit flush right; addChild moves it left by the search icon width.
     */
    protected int logoX = 0;

    // 标题
    protected String label = "查股";
    protected String title;

    private Image searchSelected = null;
    /**
     * When true the search item is drawn with its selected image and the label turns white.
     */
    protected boolean highlighted = false;
    protected boolean clockEnabled;
    
    public TitleBar(boolean canSearch)
    {
        super(null);

        // UI layout and logo
        loadLogo();
        title = "";
        searchEnabled = canSearch;
        clockEnabled = true;
        addChild(null);
    }

    private void loadLogo()
    {
	// Bounds are reset here to the full screen width and the bar height.
	bounds.setBounds(0, 0, Screen.screenWidth, Screen.barHeight);
        try
        {
            logo = Image.createImage("/logo.png");
        }
        catch (IOException ex)
        {
        }
        // 绘制缓冲
        background = ImageUtil.createButtonImage(bounds.width(),
                bounds.height(), 4);

	logoX = Screen.screenWidth - logo.getWidth();
    }

    protected final void setBounds(int x, int y, int w, int h)
    {
        bounds.setBounds(x, y, x + w, y + h);
        loadLogo();

        // Old children are dropped before addChild adds a fresh search item, so the item is not
        // added twice.
        children.removeAllElements();
        addChild(null);
    }

    protected final void addChild(Component item)
    {
	if (searchEnabled)
	{
		Image image = null;
	        try
	        {
	            image = Image.createImage("/icons/stock_search.png");
		     searchSelected = Image.createImage("/icons/search_select.png");
	        }
	        catch (IOException ex) { }
	        // The icon keeps its width but is stretched to the bar height; the item sits at the
	        // right edge, shifted two pixels right.
	        int width = image.getWidth();
	        int height = bounds.height();

		logoX -= width;
		
	        image = ImageUtil.resizeImage(image, width, height);
	        searchSelected = ImageUtil.resizeImage(searchSelected, width, height);
	        MenuItem label = new MenuItem(null, image, 123456);
	       	label.setBounds(bounds.right-width+2, bounds.top, width, bounds.height());
	        children.addElement(label);
	}
    }

    protected final void onPaint(Graphics g)
    {
    	if (!showing)
    		return;
         if (background != null)
         {
            g.drawImage(background, bounds.left, bounds.top,
                        Graphics.TOP | Graphics.LEFT);
         }
         else
         {
        	  Screen.drawButton(g, 0, 0, Screen.screenWidth, Screen.barHeight, 0, 0, 0, 0);
         }

         // The logo is centred vertically, or pinned to the top when it is taller than the bar.
         int top = (bounds.height() - logo.getHeight()) / 2;
         if (top < 0)
             top = 0;
         g.drawImage(logo, bounds.left, top, Graphics.TOP | Graphics.LEFT);

         g.setFont(Strings.font);

	int center = bounds.left + logo.getWidth() + 2;
	g.setColor(Strings.yellowColor);
         // The title is centred vertically; when the font is at least as tall as the bar,
         // Strings.scaleB is used as the offset.
         int ypadding = (bounds.height() - Strings.font.getHeight()) / 2;
         if (ypadding <= 0)
         	ypadding = Strings.scaleB;
         
         g.drawString(title, center, bounds.top + ypadding, Graphics.TOP | Graphics.LEFT);
	
	if (children.size() > 0 && searchEnabled)
	{
		Component item = (Component) children.elementAt(0);
		int color = 0;
		if (highlighted)
		{
			color = 0xFFFFFF;
			g.drawImage(searchSelected, item.bounds.left-1, item.bounds.top-1, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			item.onPaint(g);
		}
		if (searchSelected != null && clockEnabled)
		{
			// While news data has a latest id and the network is online, the id is shown as a
			// time: e.g. 93015 gives 9, and 3015 / 100 gives the minutes 30, padded to two digits.
			// Otherwise the device's local time is shown zero-padded, like "08:05".
			if (NewsPage.latestId != -1 && NetworkThread.online)
			{
				String desc = (NewsPage.latestId/10000)+":"+Strings.padNumber((NewsPage.latestId%10000)/100, 2);
				g.drawString(desc + "", item.bounds.right - searchSelected.getWidth() - 1, item.bounds.top+1, Graphics.TOP | Graphics.RIGHT);
			}
			else
			{			
			        final Calendar c = Calendar.getInstance(TimeZone.getDefault());
			        String hour = c.get(Calendar.HOUR_OF_DAY) < 10 ?
				        "0"+c.get(Calendar.HOUR_OF_DAY) : ""+c.get(Calendar.HOUR_OF_DAY);
			        String min = c.get(Calendar.MINUTE) < 10 ?
				        "0"+c.get(Calendar.MINUTE) : ""+c.get(Calendar.MINUTE);
			        String desc = hour+":"+min;
				g.drawString(desc, item.bounds.right - searchSelected.getWidth() - 1, item.bounds.top+1, Graphics.TOP | Graphics.RIGHT);
			}
		}
		// The label is centred on labelHeight and drawn right-aligned in the chosen color.
		top = bounds.top + ((bounds.height() + 1 - Strings.labelHeight) >> 1);		
		Strings.drawText(g, label, bounds.right - 2, top, Graphics.TOP | Graphics.RIGHT, color, 13);
	}
    }
}
