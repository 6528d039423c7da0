/*
 * Waits 750 ms on its own thread, clears timeoutFlag, repaints the list and notifies the owner's
 * listener; any exception, including interruption, is swallowed.
 */
package app.stock;

final class RefreshThread extends Thread {
   public int timeoutFlag;
   private final InputField owner;

   RefreshThread(InputField owner) {
      this.owner = owner;
      this.timeoutFlag = 0;
   }

   public final void run() {
      try {
         sleep(750L);
         this.timeoutFlag = 0;
         MainCanvas.instance.repaintList();
         if (this.owner.listener != null) {
            this.owner.listener.update();
         }
      } catch (Exception e) {
      }

   }
}
