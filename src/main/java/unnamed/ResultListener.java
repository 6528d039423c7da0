/*
 * Callbacks the owner receives when a dialog's item loads, updates or fails to load.
 */
package unnamed;

public interface ResultListener {
	public abstract void onItemLoaded(PageDialog dialog);

	public abstract void onLoadFailed();

	public abstract void onItemUpdated(PageDialog dialog);
}
