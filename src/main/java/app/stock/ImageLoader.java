/*
 * Background thread that loads the logo into BasePage.bgImage, loads the scroll bar images only
 * when ChartUtils.inited is set, then loads page 1 of the canvas model and refreshes it.
 */
package app.stock;

import javax.microedition.lcdui.Image;

final class ImageLoader extends Thread {
    private final MainCanvas manager;

    ImageLoader(MainCanvas mgr) {
        manager = mgr;
    }

    public final void run() {
        try {
            BasePage.bgImage = Image.createImage("/logo.png");
            if (ChartUtils.inited) {
                ScrollBar.prevIcon = Image.createImage("/pic/uparrow.png");
                ScrollBar.nextIcon = Image.createImage("/pic/downarrow.png");
                ScrollBar.thumbTopImage = Image.createImage("/pic/scrup.png");
                ScrollBar.thumbBottomImage = Image.createImage("/pic/scrdown.png");
                ScrollBar.thumbMiddleImage = Image.createImage("/pic/scrmiddle.png");
            }
            // Any exception, including a missing image, silently skips the remaining steps.
            manager.model.loadPage(1);
            manager.model.refresh();
        } catch (Exception ignored) {
        }
    }
}
