package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ButtonItem extends UiComponent 
{ 
	{
	color = 0xdddddd;
	}
    private int color;           // text color (0xRRGGBB)
    private String text = null;
    private ClickListener listener = null;
    private ImageCache skin = null;
    
    public ButtonItem(String text, ClickListener listener)
    {
        this.text = text;
        this.listener = listener;
    }
    
    public static int getRowHeight()
    {
        Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        return textFont.getHeight() + 4;
    }

    public static int preferredHeight()
    {
        return getRowHeight();
    }

    public final void setTextColor(int color)
    {
        this.color = color;
    }
    
    public final boolean putImage(short type, Image image)
    {
        if(skin == null) skin = new ImageCache();
        return skin.putImage(type, image);
    }

    public final void setText(String text)
    {
        this.text = text;
    }

    public final boolean hitTest(int x, int y)
    {
        if(super.hitTest(x, y) == true)
        {
            if(listener != null) listener.onButtonClick(this);
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public final boolean handleKey(int code)
    {
        if(code == Keys.SELECT)
        {
            if(listener != null) listener.onButtonClick(this);
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private void drawTiledBar(Graphics g, Image left, Image middle, Image right)
    {
        if(left != null) g.drawImage(left, bounds.left, bounds.top, Graphics.TOP | Graphics.LEFT);
        int x = bounds.left;
        if(left != null) x += left.getWidth();
        int w = middle.getWidth();
        int right_x = bounds.right;
        if(right != null) right_x -= right.getWidth();
        while(x < right_x)
        {
            if(x + w > right_x - 1) x = right_x - w;
            g.drawImage(middle, x, bounds.top, Graphics.TOP | Graphics.LEFT);
            x += w;
        }
        if(right != null) g.drawImage(right, bounds.right, bounds.top, Graphics.TOP | Graphics.RIGHT);
    }
    
    public final void paintContent(Graphics g)
    {
        if(skin == null)
        {
            // draw background
            if(dirty)
            {
                GradientButton.drawTabBackground(g, bounds.left, bounds.top, 
                    bounds.getWidth(), bounds.getHeight(), 1);
            }
            else
            if(visible)
            {
                GradientButton.drawTabBackground(g, bounds.left, bounds.top, 
                    bounds.getWidth(), bounds.getHeight(), 0);
            }
            
            // draw stripe
            if(selected)
            {
                GradientButton.drawTabBackground(g, bounds.left, bounds.top, 
                    bounds.getWidth(), bounds.getHeight(), 4);
            }
        }
        else
        {
            // draw background
            if(dirty)
            {
                Image left = skin.getImage((short) 10);
                Image middle = skin.getImage((short) 11);
                Image right = skin.getImage((short) 12);
                if(left == null && middle == null && right == null)
                {
                    // no skin images, fall back to the drawn background
                    GradientButton.drawTabBackground(g, bounds.left, bounds.top, 
                        bounds.getWidth(), bounds.getHeight(), 1);
                }
                else
                {
                    drawTiledBar(g, left, middle, right);
                }
            }
            else
            if(visible)
            {
                Image left = skin.getImage((short) 4);
                Image middle = skin.getImage((short) 5);
                Image right = skin.getImage((short) 6);
                if(left == null && middle == null && right == null)
                {
                    // no skin images, fall back to the drawn background
                    GradientButton.drawTabBackground(g, bounds.left, bounds.top, 
                        bounds.getWidth(), bounds.getHeight(), 0);
                }
                else
                {
                    drawTiledBar(g, left, middle, right);
                }
            }
            
            // draw stripe
            if(selected)
            {
                Image left = skin.getImage((short) 7);
                Image middle = skin.getImage((short) 8);
                Image right = skin.getImage((short) 9);
                if(left == null && middle == null && right == null)
                {
                    // no skin images, fall back to the drawn background
                    GradientButton.drawTabBackground(g, bounds.left, bounds.top, 
                        bounds.getWidth(), bounds.getHeight(), 4);
                }
                else
                {
                    drawTiledBar(g, left, middle, right);
                }
            }
        }
        
        // draw text
        if (text != null)
        {
            g.setFont(font);

            if (!selected)
                g.setColor(color);
            else
                g.setColor(0xffffff);

            int textWidth = font.stringWidth(text);
            int textHeight = font.getHeight();
            g.drawString(text, bounds.left + (bounds.getWidth() - textWidth) / 2,
                    bounds.top + (bounds.getHeight() - textHeight) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        // without a skin, draw a rounded frame around the component
        if(skin == null)
        {
            if(selected)
            {
                g.setColor(focusColor);
                g.drawRoundRect(bounds.left, bounds.top, bounds.getWidth() - 0, bounds.getHeight() - 0, 10, 10);
                g.drawRoundRect(bounds.left + 1, bounds.top + 1, bounds.getWidth() - 0 - 2, bounds.getHeight() - 0 - 2, 10, 10);
            }
            else
            {
                g.setColor(disabledColor);
                g.drawRoundRect(bounds.left, bounds.top, bounds.getWidth() - 0, bounds.getHeight() - 0, 10, 10);
                g.drawRoundRect(bounds.left + 1, bounds.top + 1, bounds.getWidth() - 0 - 2, bounds.getHeight() - 0 - 2, 10, 10);
            }
        }
    }
    
    public final void activate()
    {
        releaseSkin();
    }

    public final void releaseSkin()
    {
        if(skin != null)
        {
            skin.clear();
            skin = null;
        }
    }
}
