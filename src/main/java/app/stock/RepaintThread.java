package app.stock;

/**
 * 滚动信息栏的动画: slides a new line up into the ticker bar, then scrolls it to the left.
 */
final class RepaintThread extends Thread {
   private final TickerScreen owner;
   boolean stopped;

   RepaintThread(TickerScreen owner) {
      this.owner = owner;
      this.stopped = false;
   }

   public final void run() {
      try {
         while(!this.stopped) {
            Thread.sleep(200L);
            synchronized(this.owner) {
               if(this.owner.baseOffset < BasePage.barHeight) {
                  this.owner.baseOffset += 4;
                  if(this.owner.baseOffset > BasePage.barHeight) {
                     this.owner.baseOffset = BasePage.barHeight;
                  }
               } else {
                  ++this.owner.charIndex;
               }
            }

            MainCanvas.instance.repaint(0, BasePage.screenHeight - BasePage.barHeight, BasePage.screenWidth, BasePage.barHeight);
         }
      } catch (Exception e) {
         ;
      }
   }
}
