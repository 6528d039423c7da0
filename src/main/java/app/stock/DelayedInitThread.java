/*
 * Background thread that waits two seconds, starts the owner's refresher loading, creates the
 * owner's NewsPage loader if it is absent, then starts that loader ten seconds later.
 */
package app.stock;

final class DelayedInitThread extends Thread {

	private final MainCanvas owner;

	DelayedInitThread(MainCanvas ctx) {
		this.owner = ctx;
	}

	public final void run() {
		try {
			Thread.sleep(2000L);
			this.owner.refresher.startLoading();
			if (this.owner.loader == null) {
				this.owner.loader = new NewsPage();
			}

			Thread.sleep(10000L);
			this.owner.loader.startLoading();
		} catch (Exception ignored) {
			// background loading failures are ignored
		}

	}
}
