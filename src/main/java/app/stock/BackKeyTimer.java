/*
 * Thread that waits one second, then sends the ChartUtils.codeMinus6 key to the given screen; an
 * interrupt skips the key.
 */
package app.stock;

final class BackKeyTimer extends Thread {
	private final PromptScreen screen;

	BackKeyTimer(PromptScreen screen) {
		super();
		this.screen = screen;
	}

	public final void run() {
		try {
			Thread.sleep(1000);
			this.screen.onKey(ChartUtils.codeMinus6);
		}
		catch(InterruptedException e) {
		}
	}
}
