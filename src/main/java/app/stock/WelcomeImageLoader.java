/*
 * A background thread that fills in the given LoginAdScreen's adImage. When Strings.emptyString is
 * not empty it is parsed as an integer, otherwise 0 is used. At or below a fixed threshold the
 * bundled image resource is loaded; above it, LoginAdScreen.loadAdImage is called.
 */
package app.stock;

import javax.microedition.lcdui.Image;

final class WelcomeImageLoader extends Thread
{
    private final LoginAdScreen host;

    WelcomeImageLoader(final LoginAdScreen host)
    {
        this.host = host;
    }

    public final void run()
    {
        int testFlag = 0;
        if(!Strings.emptyString.equals("")) testFlag = Integer.parseInt(Strings.emptyString);
        else testFlag = 0;
        if(testFlag <= 20121130)
        {
            try
            {
                this.host.adImage = Image.createImage("/welpic.png");
            }
            catch(Exception e)
            {
                // A load failure only prints the trace and leaves adImage as it was.
                e.printStackTrace();
            }
        }
        else
        {
            LoginAdScreen.loadAdImage(this.host);
        }
    }
}
