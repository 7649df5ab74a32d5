/*
 * A sync task whose completion step depends on mode2, which is separate from the SyncMode passed
 * to the parent. On success, mode 0 runs its Runnable and mode 1 starts a DelayedTask that runs
 * GroupedActionRunnable code 7 after its 500 ms wait. Mode 2 runs the dialog listener's callback.
 * On failure, modes 0 and 2 show an error dialog, and mode 1 uses SyncTask's own handling.
 */
package app.bookmark;

import app.favicon.GroupedActionRunnable;
import app.pass.settings.PassSettingsClickListener;

public final class SyncTaskRunner extends SyncTask
{
	/**
	 * The first two constructors always sync with MANUAL_SYNC; only the listener constructor takes
	 * a caller-chosen mode.
	 */
	public final int mode2;
	public final Object payload;

	public SyncTaskRunner(PassSettingsClickListener passLogout)
	{
		super(SyncMode.MANUAL_SYNC);
		mode2   = 1;
		payload = passLogout;
	}

	public SyncTaskRunner(Runnable onFinished)
	{
		super(SyncMode.MANUAL_SYNC);
		mode2   = 0;
		payload = onFinished;
	}

	public SyncTaskRunner(BookmarkDialogListener account, SyncMode mode)
	{
		super(mode);
		mode2   = 2;
		payload = account;
	}

	@Override
	public final void onPostExecute()
	{
		Object payload = this.payload;
		switch (mode2)
		{
		case 0:
			((Runnable)payload).run();
			break;
		case 1:
			final PassSettingsClickListener pol = (PassSettingsClickListener)payload;
			GroupedActionRunnable restartApp = new GroupedActionRunnable(7, pol);
			new DelayedTask(restartApp).execute(2);
			break;
		default:
			final BookmarkDialogListener account = (BookmarkDialogListener)payload;
			account.callback.run();
			break;
		}
	}

	@Override
	public void onFailure(String message)
	{
		switch (mode2)
		{
		case 0:
		case 2:
			BaseSyncTask.showErrorDialog(message);
			break;
		default:
			super.onFailure(message);
			break;
		}
	}
}
