package app.stock;

final class LoaderThread extends Thread {

	private final FriendPickerScreen loader;

	LoaderThread(final FriendPickerScreen loader) {
		this.loader = loader;
	}

	public final void run() {
		try {
			FriendPickerScreen.loadContacts(loader);
			FriendPickerScreen.setChecked(loader, new boolean[FriendPickerScreen.getPhones(loader).size()]);
			loader.updateSideMenu(loader.cursor, FriendPickerScreen.getPhones(loader).size());
			MainCanvas.instance.repaintList();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
