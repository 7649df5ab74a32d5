/*
 * Edits which kinds of data are cleared when exiting, without clearing anything itself. It
 * inflates the same clear-data layout as the immediate-clear dialog but keeps all eleven boxes
 * visible, and loads each box from its setting. It writes them all back only when setDialogEnabled
 * receives true. getDialogView must run before setDialogEnabled, which reads the box fields.
 */
package com.seldetra.sleipnir.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.seldetra.sleipnir.CustomDialogPreference;
import com.seldetra.sleipnir.R;

import app.media.AppSettings;
import app.media.Constants;
import app.http.ViewUtils;

/**
 * 終了時に消去するデータを選択するプリファレンスです。
 */
public class ClearDataWhenExitingDialogPreference extends CustomDialogPreference {

    /**
     * These eleven boxes are null until getDialogView assigns them. Each maps to one AppSettings
     * entry, which is read in getDialogView and written in setDialogEnabled.
     */
    public CheckBox clearTabsBox;
    public CheckBox clearCacheBox;
    public CheckBox clearHistoryBox;
    public CheckBox clearSearchHistoryBox;
    public CheckBox clearCookiesBox;
    public CheckBox clearFormDataBox;
    public CheckBox clearPasswordsBox;
    public CheckBox clearLocationBox;
    public CheckBox clearOfflineDataBox;
    public CheckBox clearSiteSettingsBox;
    public CheckBox clearHistoryAndBookmarksBox;

    /**
     * {@link ClearDataWhenExitingDialogPreference}を作成します。
     *
     * @param context コンテキスト
     * @param attrs   XMLファイル内で規定された属性
     */
    public ClearDataWhenExitingDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout with 8 padding on each side and binds every box by id. A missing id
     * leaves its field null, and the setChecked call below then throws.
     */
    @Override
    public final View getDialogView() {
        View layout = DEFAULT_VALUE.inflateView(R.layout.preference_clear_data);
        ViewUtils.setPaddingDp(layout, 8, 8, 8, 8);

        clearTabsBox = (CheckBox) layout.findViewById(R.id.clear_tabs_box);
        clearCacheBox = (CheckBox) layout.findViewById(R.id.clear_cache_box);
        clearHistoryBox = (CheckBox) layout.findViewById(R.id.clear_history_box);
        clearSearchHistoryBox = (CheckBox) layout.findViewById(R.id.clear_search_suggestions_box);
        clearCookiesBox = (CheckBox) layout.findViewById(R.id.clear_cookies_box);
        clearFormDataBox = (CheckBox) layout.findViewById(R.id.clear_form_data_box);
        clearPasswordsBox = (CheckBox) layout.findViewById(R.id.clear_passwords_box);
        clearLocationBox = (CheckBox) layout.findViewById(R.id.clear_location_box);
        clearOfflineDataBox = (CheckBox) layout.findViewById(R.id.clear_offline_data_box);
        clearSiteSettingsBox = (CheckBox) layout.findViewById(R.id.clear_site_settings_box);
        clearHistoryAndBookmarksBox = (CheckBox) layout.findViewById(R.id.clear_history_and_bookmarks_box);

        AppSettings settings = Constants.defaultInstance;
        clearTabsBox.setChecked(settings.clear_tabs_when_exiting.getValue());
        clearCacheBox.setChecked(settings.clear_cache_when_exiting.getValue());
        clearHistoryBox.setChecked(settings.clear_history_when_exiting.getValue());
        clearSearchHistoryBox.setChecked(settings.clear_search_history_when_exiting.getValue());
        clearCookiesBox.setChecked(settings.clear_cookies_when_exiting.getValue());
        clearFormDataBox.setChecked(settings.clear_form_data_when_exiting.getValue());
        clearPasswordsBox.setChecked(settings.clear_passwords_when_exiting.getValue());
        clearLocationBox.setChecked(settings.clear_location_when_exiting.getValue());
        clearOfflineDataBox.setChecked(settings.clear_offline_data_when_exiting.getValue());
        clearSiteSettingsBox.setChecked(settings.clear_site_settings_when_exiting.getValue());
        // The history-and-bookmarks box is bound to autocomplete_data_deletion_dates rather than
        // to a *_when_exiting setting, both here and when saving.
        clearHistoryAndBookmarksBox.setChecked(settings.autocomplete_data_deletion_dates.getValue());

        return layout;
    }

    /**
     * With false the dialog's choices are dropped and the stored settings stay as they were. With
     * true the current state of every box is saved, checked or not.
     */
    @Override
    public final void setDialogEnabled(boolean which) {
        if (!which){
            return;
        }

        // Writes go to the shared Constants.defaultInstance, so the next getDialogView shows these
        // choices.
        AppSettings settings = Constants.defaultInstance;
        settings.clear_tabs_when_exiting.setValue(clearTabsBox.isChecked());
        settings.clear_cache_when_exiting.setValue(clearCacheBox.isChecked());
        settings.clear_history_when_exiting.setValue(clearHistoryBox.isChecked());
        settings.clear_search_history_when_exiting.setValue(clearSearchHistoryBox.isChecked());
        settings.clear_cookies_when_exiting.setValue(clearCookiesBox.isChecked());
        settings.clear_form_data_when_exiting.setValue(clearFormDataBox.isChecked());
        settings.clear_passwords_when_exiting.setValue(clearPasswordsBox.isChecked());
        settings.clear_location_when_exiting.setValue(clearLocationBox.isChecked());
        settings.clear_offline_data_when_exiting.setValue(clearOfflineDataBox.isChecked());
        settings.clear_site_settings_when_exiting.setValue(clearSiteSettingsBox.isChecked());
        settings.autocomplete_data_deletion_dates.setValue(clearHistoryAndBookmarksBox.isChecked());
    }

}
