/*
 * Runs one of three account jobs, chosen by the constructor, as a background sync task. Mode 0
 * does no work and only runs a Runnable afterwards. Mode 1 posts the logged-in client's username
 * and password to the account-removal endpoint. When that succeeds it clears the stored username,
 * password and sync preferences and the client's fields, then finishes the account screen and
 * shows a toast. Mode 2 posts a username to the password-request endpoint and then shows an
 * information dialog. Each request result goes to handleResult, and onPostExecute and onFailure
 * switch on the same mode.
 */
package app.bookmark;

import android.content.DialogInterface;

import app.dialog.AlertDialogBuilder;
import app.http.SyncResult;
import app.appcache.DialogActionListener;
import app.http.AppUtils;
import app.http.Environment2;
import app.http.FormUrlEncodedInputStream;
import app.http.LongPreference;
import app.http.StringPreference;
import app.http.SyncClient;
import app.media.BaseActivity;
import app.media.SimpleFragment;
import app.pass.settings.PassEditAccountClickListener;
import app.dialog.AlertParams;
import app.json.Dict;
import app.sync.SyncSession;

public final class AccountTask extends BaseSyncTask
{
	/**
	 * Set only by the constructors, so payload's type always matches it: 0 holds a Runnable (may
	 * be null), 1 a DialogClickAction, 2 the username String.
	 */
	public final int mode;
	public final Object payload;

	public AccountTask(DialogClickAction confirmDelete)
	{
		super(2131821199);
		mode = 1;
		payload = confirmDelete;
	}

	public AccountTask(Runnable onFinished)
	{
		super(0);
		mode = 0;
		payload = onFinished;
	}

	public AccountTask(String username)
	{
		super(2131821206);
		mode = 2;
		payload = username;
	}

	@Override
	public final void doInBackground()
	{
		switch (mode) {
		case 0:
			break;

		case 1:
			SyncResult result;
			SyncClient client = SyncSession.client;
			// Nothing is sent without a login; the result then carries only the message text.
			if (!client.isLoggedIn()) result = new SyncResult("not logged in");
			else {
				FormUrlEncodedInputStream req = new FormUrlEncodedInputStream();
				req.addParam("username", client.username);
				req.addParam("pass", client.password);
				result = SyncClient.sendRequest("https://api.sync-service.example/sync/removeacc/", req);
				// Credentials are wiped only when the result has no primary String and has a
				// non-null Dict; any other result leaves them stored.
				if ((String)result.primary == null && (Dict)result.secondary != null) {
					((StringPreference)Environment2.INSTANCE.usernamePref).clear();
					((LongPreference)Environment2.INSTANCE.passwordPref).clear();
					((StringPreference)Environment2.INSTANCE.syncPref).clear();
					client.username = null;
					client.password = null;
				}
			}
			handleResult(result);
			break;

		// Mode 2 lands here. A username is requested only while nobody is logged in, and nothing
		// but that username is posted.
		default:
			SyncResult results;
			if (SyncSession.client.isLoggedIn()) results = new SyncResult("already logged in");
			else {
				FormUrlEncodedInputStream request = new FormUrlEncodedInputStream();
				request.addParam("username", (String)payload);
				results = SyncClient.sendRequest("https://api.sync-service.example/sync/reqpass/", request);
			}
			handleResult(results);
			break;
		}
	}

	private final void reset()
	{
	}

	@Override
	public final void onPostExecute()
	{
		Object temp = this.payload;
		switch (mode) {
		case 0:
			Runnable t10 = (Runnable)temp;
			if (t10 != null) t10.run();
			break;

		case 1:
			DialogClickAction temp2 = (DialogClickAction)temp;
			((PassEditAccountClickListener)((DialogActionListener)temp2.target).payload).activity.finish();
			AppUtils.showToast(2131820576, false);
			break;

		case 2:
			BaseActivity ba = SimpleFragment.appState.currentActivity();
			AlertDialogBuilder builder = new AlertDialogBuilder(ba);
			builder.setTitle(2131821354);
			builder.setMessage(2131820981);
			builder.setPositiveButton(2131820716, (DialogInterface.OnClickListener)null);
			builder.show();
			break;
		}
	}

	@Override
	public final void onFailure(String message)
	{
		// Mode 0 runs its callback on failure as well, so the caller continues either way; modes 1
		// and 2 show the failure message in a dialog.
		switch (mode) {
		case 0:
			Runnable t10 = (Runnable)payload;
			if (t10 != null) t10.run();
			break;

		case 1:
			BaseActivity bax = BaseActivity.appState.currentActivity();
			AlertDialogBuilder builderx = new AlertDialogBuilder(bax);
			builderx.setTitle(2131820869);
			((AlertParams)builderx.params).message = message;
			builderx.setPositiveButton(2131820716, (DialogInterface.OnClickListener)null);
			builderx.show();
			break;

		case 2:
			BaseActivity t7 = SimpleFragment.appState.currentActivity();
			AlertDialogBuilder builder = new AlertDialogBuilder(t7);
			builder.setTitle(2131820869);
			((AlertParams)builder.params).message = message;
			builder.setPositiveButton(2131820716, (DialogInterface.OnClickListener)null);
			builder.show();
			break;
		}
	}
}
