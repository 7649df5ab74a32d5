/*
 * Carries a small UI step to run later, chosen by action. Action 0 sets a progress dialog's
 * message from the string resource in value. Action 2 turns value into a night mode, applies it to
 * the app default and the target activity, clears the pending theme-change flag and recreates the
 * activity. Other action values do nothing.
 */
package app.bookmark;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.seldetra.sleipnir.main.MainActivity;

import app.http.AppUtils;
import app.http.StringPref;
import app.media.AppSettings;
import app.media.Constants;

public final class ActionRunnable implements Runnable
{
	public final Object target;
	/**
	 * Holds a string resource id for action 0 and a setting for AppSettings.toNightMode for action
	 * 2.
	 */
	public int value;
	public final int action;

	public ActionRunnable(int value, int action, Object target)
	{
		this.action = action;
		this.target = target;
		this.value  = value;
	}

	public ActionRunnable(ProgressDialog progress)
	{
		action = 0;
		target = progress;
		value  = 2131821207;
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
		case 2:
			// Apply the night mode setting, then recreate the activity
			int    theme    = AppSettings.toNightMode(value);
			MainActivity activity = (MainActivity)target;
			AppCompatDelegate.setDefaultNightMode(theme);
			// The delegate applies the mode only when it differs from the current one.
			activity.getDelegate().setLocalNightMode(theme);
			StringPref first = Constants.defaultInstance.themeChangePending;
			((SharedPreferences)first.preferences).edit().putBoolean((String)first.key, false).commit();
			activity.recreate();
			break;
		}
	}
}
