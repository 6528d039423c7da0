package app.stock;

final class NetworkRetryThread extends Thread {

	private final LoginAdScreen connector;
	protected int seconds;

	NetworkRetryThread(final LoginAdScreen connector) {
		this.connector = connector;
		seconds = 0;
	}

	public final void run() {
		try {
			while (seconds < 99) {
				++seconds;
				Thread.sleep(1000L);
				if (seconds % 20 != 0) {
					continue;
				}
				if ((ChartUtils.level = ++ChartUtils.level % 3) == 0) {
					MainCanvas.instance.refresher.defaultText = "\u6b63\u5728\u5c1d\u8bd5cmwap/uniwap\u8fde\u63a5\u7f51\u7edc...";
				} else if (ChartUtils.level == 2) {
					MainCanvas.instance.refresher.defaultText = "\u6b63\u5728\u5c1d\u8bd5ctwap\u8fde\u63a5\u7f51\u7edc...";
				} else {
					MainCanvas.instance.refresher.defaultText = "\u6b63\u5728\u5c1d\u8bd5cmnet/uninet/ctnet\u8fde\u63a5\u7f51\u7edc...";
				}
				connector.startLoading();
			}
			if (LoginAdScreen.isAdLoaded(connector)) {
				connector.onRetry();
				connector.onFocusLost();
				connector.adImage = null;
			}
			Thread.sleep(30000L);
			connector.startLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
