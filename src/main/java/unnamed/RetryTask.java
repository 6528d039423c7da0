/*
 * Runnable that signals its HttpWorker ready whenever HttpWorker.isDataReady reports it is not.
 */
package unnamed;

final class RetryTask implements Runnable {
    private HttpWorker owner;

    RetryTask(HttpWorker httpWorker) {
        this.owner = httpWorker;
    }

    public final void run() {
        if (!HttpWorker.isDataReady(this.owner)) {
            HttpWorker.signalReady(this.owner);
        }
    }
}
