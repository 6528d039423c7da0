/*
 * Background thread that calls Screen.repaintTick about once a second until stopped is set. Any
 * exception, including an interrupt during sleep, ends it.
 */
package app.stock;

final class RefreshThread3 extends Thread {

    protected boolean stopped;
	private final BasePage midlet;

    RefreshThread3(BasePage screen) {
		midlet = screen;
        stopped = false;
    }

    public final void run() {
        try {
            while (!stopped) {
                sleep(1000L);
                Screen.repaintTick();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }
}
