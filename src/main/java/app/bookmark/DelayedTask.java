/*
 * Background task whose work is only a 500 ms sleep. After that it runs the callback on success or
 * failure alike. An interrupt ends the sleep early and is swallowed.
 */
package app.bookmark;

import app.favicon.GroupedActionRunnable;

public final class DelayedTask extends BaseSyncTask
{
	public final Runnable callback;
	public final int delayMillis = 500;

	public DelayedTask(GroupedActionRunnable callback)
	{
		super(2131821205);
		this.callback = callback;
	}

	@Override
	public final void doInBackground()
	{
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {}
	}

	@Override
	public final void onPostExecute()
	{
		if (callback != null) callback.run();
	}

	@Override
	public final void onFailure(String message)
	{
		if (callback != null) callback.run();
	}
}
