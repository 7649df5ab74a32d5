/*
 * Runs an automatic sync and clears the syncPending flag whether the sync completes or fails.
 */
package app.bookmark;

import app.media.Constants;

public final class AutoSyncTask extends SyncTask
{
	public AutoSyncTask()
	{
		super(SyncMode.AUTO_SYNC);
	}

	@Override
	public final void onPostExecute()
	{
		Constants.defaultInstance.syncPending.clear();
	}

	@Override
	public final void onFailure(String message)
	{
		Constants.defaultInstance.syncPending.clear();
	}
}
