package app.bookmark;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

import com.seldetra.sleipnir.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.adblock.ProgressState;
import app.http.AppUtils;
import app.http.StringPref;
import app.media.AppSettings;
import app.media.Constants;
import appcompat.ThemeDefaults;
import appcompat.ThemeDelegate;
import progress.ProgressIndicator;

/**
 * Runnable whose behavior is picked by action; target and value are cast per action.
 */
public final class ActionRunnable implements Runnable
{
	public final Object target;
	public int value;
	public final int action;

	public ActionRunnable(int value, int action, Object target)
	{
		this.action = action;
		this.target = target;
		this.value  = value;
	}

	/**
	 * When run, value is used as a string resource id and shown as the progress message.
	 */
	public ActionRunnable(ProgressDialog progress)
	{
		action = 0;
		target = progress;
		value  = 2131821207;
	}

	public ActionRunnable(List<? extends EmojiCompat.InitCallback> stopCallbacks, int startOrStop, Throwable ignored)
	{
		action = 3;
		value  = startOrStop;
		Preconditions.checkNotNull(stopCallbacks, "initCallbacks cannot be null");
		// The list is copied, so later changes to the caller's list do not affect run.
		target = new ArrayList<>(stopCallbacks);
	}

	@Override
	public final void run()
	{
		String iDds;
		switch (action) {
		case 0:
			iDds = AppUtils.appContext.getString(value);
			((ProgressDialog)target).setMessage(iDds);
			break;
		case 1:
			ProgressState status = (ProgressState)target;
			ProgressIndicator progressBar = (ProgressIndicator)status.indicator;
			// A null indicator is skipped.
			if (progressBar != null) progressBar.setProgress(value);
			break;
		case 2:
			// Apply the night mode setting, then recreate the activity
			int    theme    = AppSettings.toNightMode(value);
			MainActivity activity = (MainActivity)target;
			ThemeDefaults.setNightMode(theme);
			ThemeDelegate delegate = new ThemeDelegate(activity, null, null, activity);
			// The night mode is updated only when it differs, and applied only if the delegate is
			// created.
			if (delegate.nightMode != theme) {
				delegate.nightMode = theme;
				if (delegate.created) delegate.applyNightMode(true, true);
			}
			// The flag is written with commit, which writes synchronously, so it is stored before
			// recreate runs.
			StringPref first = Constants.defaultInstance.themeChangePending;
			((SharedPreferences)first.preferences).edit().putBoolean((String)first.key, false).commit();
			activity.recreate();
			break;
		case 3:
			ArrayList<EmojiCompat.InitCallback> failCallbacks = (ArrayList<EmojiCompat.InitCallback>)target;
			int t5 = failCallbacks.size();
			int t4 = value;
			int t = 0;
			// A value of 1 calls onInitialized on every callback; any other value calls onFailed.
			if (t4 != 1) {
				while (t < t5) failCallbacks.get(t++).onFailed(null);
			} else {
				while (t < t5) failCallbacks.get(t++).onInitialized();
			}
			break;
		}
	}
}
