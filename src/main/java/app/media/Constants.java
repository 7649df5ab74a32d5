/*
 * Builds a single AppSettings over the default shared preferences when this class is first loaded.
 */
package app.media;

import androidx.preference.PreferenceManager;

import app.http.AppUtils;

public abstract class Constants {
    public static final AppSettings defaultInstance = new AppSettings(PreferenceManager.getDefaultSharedPreferences(AppUtils.appContext));
}
