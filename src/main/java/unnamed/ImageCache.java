/*
 * Caches Images by a short id in a Hashtable created on the first load or put. loadImage calls
 * TradeScreen.loadImage only when the id has no image yet, putImage stores or replaces one, and
 * getImage returns null for an unknown id or before anything is stored.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private Hashtable imageTable = null;

    /**
     * A cached id returns true without reading the path, so a different path for the same id keeps
     * the old image. A null path or a failed load returns false and stores nothing.
     */
    public final boolean loadImage(short s, String string) {
        if (this.imageTable == null) {
            this.imageTable = new Hashtable();
        }
        if (string == null) {
            return false;
        }
        Integer n = new Integer(s);
        Image image = (Image)this.imageTable.get(n);
        if (image != null) {
            return true;
        }
        image = TradeScreen.loadImage(string);
        if (image != null) {
            this.imageTable.put(n, image);
            return true;
        }
        return false;
    }

    public final boolean putImage(short s, Image image) {
        if (this.imageTable == null) {
            this.imageTable = new Hashtable();
        }
        if (image == null) {
            return false;
        }
        Integer n = new Integer(s);
        this.imageTable.put(n, image);
        return true;
    }

    public final void clear() {
        if (this.imageTable == null) {
            return;
        }
        Enumeration enumeration = this.imageTable.keys();
        while (enumeration.hasMoreElements()) {
            Object object = enumeration.nextElement();
            this.imageTable.remove(object);
        }
    }

    public final Image getImage(short s) {
        if (this.imageTable == null) {
            return null;
        }
        Integer n = new Integer(s);
        Image image = (Image)this.imageTable.get(n);
        return image;
    }
}
