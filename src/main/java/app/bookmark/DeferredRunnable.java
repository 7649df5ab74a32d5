/*
 * Opens an edit dialog for a fresh item and hands it the stored task as its completion callback.
 * Action 0 edits a new label from BookmarkDatabase.newLabel(); any other value edits a blank,
 * non-permanent GroupItem with an empty name.
 */
package app.bookmark;

import app.adblock.BackgroundTask;

public final class DeferredRunnable implements Runnable
{
	public final Runnable task;
	public final int action;

	public DeferredRunnable(BackgroundTask task, int action)
	{
		this.action = action;
		this.task   = task;
	}

	@Override
	public final void run()
	{
		Runnable task = this.task;
		switch (action)
		{
		case 0:
			BookmarkDatabase.newLabel().showEditDialog(task);
			break;

		default:
			new GroupItem(null, null, "", null, null, null, null, null,
					Boolean.FALSE, null, null, null, null, null).showEditDialog(task);
			break;
		}
	}
}
