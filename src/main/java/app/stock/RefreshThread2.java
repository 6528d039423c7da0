/*
 * A background thread that calls ScrollBar.repeatStep on its owner every 150 ms until
 * stopRequested is set.
 */
package app.stock;

final class RefreshThread2 extends Thread
{
	boolean stopRequested = false;
	private final ScrollBar owner;

	RefreshThread2(final ScrollBar owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		try
		{
			while (!this.stopRequested)
			{
				// It sleeps before each step, so the first step comes 150 ms after start. An
				// interrupt ends the loop through the catch.
				Thread.sleep(150);
				ScrollBar.repeatStep(this.owner);
			}
		}
		catch (final Exception e)
		{
		}
	}
}
