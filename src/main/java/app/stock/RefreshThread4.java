/*
 * Background loop that once a second advances the login screen's message scroll, wraps it to 0
 * after the last line, and repaints.
 */
package app.stock;

final class RefreshThread4 extends Thread {
   private final LoginScreen owner;
   boolean stopped;

   RefreshThread4(LoginScreen owner) {
      this.owner = owner;
      this.stopped = false;
   }

   public final void run() {
      try {
         while(true) {
            Thread.sleep(1000L);
            // stopped is checked only after each sleep, so stopping can lag a second; any
            // exception, interruption included, ends the thread silently.
            if(this.stopped) {
               return;
            }

            LoginScreen.advanceScroll(this.owner);
            if(LoginScreen.getScrollOffset(this.owner) >= LoginScreen.getMessageLines(this.owner).size()) {
               LoginScreen.resetScroll(this.owner, 0);
            }

            MainCanvas.instance.repaintList();
         }
      } catch (Exception e) {
         ;
      }
   }
}
