/*
 * Shows a dialog of checkboxes for kinds of stored data, and checks each box from its
 * clear_*_on_exit setting. When setDialogEnabled gets true, each box's state is written back to
 * that setting and every checked kind is cleared at once. Cookies, form data, passwords and
 * geolocation are cleared directly through WebView APIs; the rest go to TabManager or are handed
 * to executors as tasks. getDialogView must run before setDialogEnabled, because setDialogEnabled
 * reads the checkbox fields that getDialogView assigns.
 */
package com.seldetra.sleipnir.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;

import com.seldetra.sleipnir.CustomDialogPreference;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.TaskRunnable;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;

import java.util.ArrayList;
import java.util.Iterator;

import app.media.AppSettings;
import app.media.Constants;
import app.media.AppController;
import app.favicon.HistoryDatabase;
import app.favicon.DatabaseHolder;
import app.feed.DbTask;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.main.listeners.AppState;
import app.search.SearchHistoryDatabase;
import app.search.SearchHistoryHolder;
import app.search.DatabaseInitTask;
import app.ui.TabStack;
import app.appcache.BackgroundTask;
import app.http.AppUtils;
import app.http.ExecutorConfig;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.http.ViewUtils;

/**
 * 保存されたデータの消去のプリファレンスです。
 */
public class ClearDataDialogPreference extends CustomDialogPreference {

    /**
     * Each box is bound to the clear_*_on_exit setting with the matching name, and all of them
     * stay null until getDialogView assigns them.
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

    /**
     * {@link ClearDataDialogPreference}を作成します。
     *
     * @param context コンテキスト
     * @param attrs   XMLファイル内で規定された属性
     */
    public ClearDataDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the shared clear-data layout with 8 padding on each side, binds the nine boxes and
     * loads their checked states from the saved settings.
     */
    @Override
    public final View getDialogView() {
        View contentView = DEFAULT_VALUE.inflateView(R.layout.preference_clear_data);
        ViewUtils.setPaddingDp(contentView, 8, 8, 8, 8);
        // The shared layout also holds site-settings and history-and-bookmarks boxes; this dialog
        // hides them and never reads them.
        contentView.findViewById(R.id.clear_site_settings_box).setVisibility(View.GONE);
        contentView.findViewById(R.id.clear_history_and_bookmarks_box).setVisibility(View.GONE);

        clearTabsBox = (CheckBox) contentView.findViewById(R.id.clear_tabs_box);
        clearCacheBox = (CheckBox) contentView.findViewById(R.id.clear_cache_box);
        clearHistoryBox = (CheckBox) contentView.findViewById(R.id.clear_history_box);
        clearSearchHistoryBox = (CheckBox) contentView.findViewById(R.id.clear_search_suggestions_box);
        clearCookiesBox = (CheckBox) contentView.findViewById(R.id.clear_cookies_box);
        clearFormDataBox = (CheckBox) contentView.findViewById(R.id.clear_form_data_box);
        clearPasswordsBox = (CheckBox) contentView.findViewById(R.id.clear_passwords_box);
        clearLocationBox = (CheckBox) contentView.findViewById(R.id.clear_location_box);
        clearOfflineDataBox = (CheckBox) contentView.findViewById(R.id.clear_offline_data_box);

        AppSettings settings = Constants.defaultInstance;
        clearTabsBox.setChecked(settings.clear_tabs_on_exit.getValue());
        clearCacheBox.setChecked(settings.clear_cache_on_exit.getValue());
        clearHistoryBox.setChecked(settings.clear_history_on_exit.getValue());
        clearSearchHistoryBox.setChecked(settings.clear_search_history_on_exit.getValue());
        clearCookiesBox.setChecked(settings.clear_cookies_on_exit.getValue());
        clearFormDataBox.setChecked(settings.clear_form_data_on_exit.getValue());
        clearPasswordsBox.setChecked(settings.clear_passwords_on_exit.getValue());
        clearLocationBox.setChecked(settings.clear_location_on_exit.getValue());
        clearOfflineDataBox.setChecked(settings.clear_offline_data_on_exit.getValue());

        return contentView;
    }

    /**
     * With false nothing is saved or cleared. With true the settings are written before any
     * clearing starts, so the saved choices stay even if a later clearing step throws.
     */
    @Override
    public final void setDialogEnabled(boolean which) {
        if (!which) {
            return;
        }

        // Every flag except tabs is read once into a local, so the saved value and the clearing
        // below use the same answer.
        AppSettings settings = Constants.defaultInstance;
        settings.clear_tabs_on_exit.setValue(clearTabsBox.isChecked());

        boolean clearCache = clearCacheBox.isChecked();
        settings.clear_cache_on_exit.setValue(clearCache);

        boolean clearHistory = clearHistoryBox.isChecked();
        settings.clear_history_on_exit.setValue(clearHistory);

        boolean clearSearchHistory = clearSearchHistoryBox.isChecked();
        settings.clear_search_history_on_exit.setValue(clearSearchHistory);

        boolean clearCookies = clearCookiesBox.isChecked();
        settings.clear_cookies_on_exit.setValue(clearCookies);

        boolean clearFormData = clearFormDataBox.isChecked();
        settings.clear_form_data_on_exit.setValue(clearFormData);

        boolean clearPasswords = clearPasswordsBox.isChecked();
        settings.clear_passwords_on_exit.setValue(clearPasswords);

        boolean clearLocation = clearLocationBox.isChecked();
        settings.clear_location_on_exit.setValue(clearLocation);

        boolean clearOfflineData = clearOfflineDataBox.isChecked();
        settings.clear_offline_data_on_exit.setValue(clearOfflineData);

        // The tab box is read again here rather than from a local, and TabManager.clearAll is
        // called directly on the calling thread.
        if (clearTabsBox.isChecked()) {
            TabManager.clearAll();
        }
        if (clearCache) {
            String[] columns = HistoryDatabase.HISTORY_COLUMNS;
            HistoryDatabase historyDatabase = DatabaseHolder.database;
            // The cache option clears both the history database and the feed's visited pages,
            // each through a task given to its own executor rather than inline.
            historyDatabase.iconLoader.execute(new app.favicon.DatabaseInitTask(historyDatabase, 1));
            AppController faviconSingleton = FeedManager.handler;
            FeedManager faviconStore = FeedManagerHolder.instance;
            faviconStore.ioQueue.execute(new DbTask(faviconStore, 2));
        }
        // History is cleared by queueing TaskRunnable(historyState, 0) on the executor of
        // TabManager's backup helper. That executor is cast to util.BackgroundExecutor, and the
        // cast throws if it is of another type.
        if (clearHistory) {
            TabStack historyState = TabManager.instance.backupHelper;
            ((util.BackgroundExecutor) historyState.executor).execute(new TaskRunnable(historyState, 0));
        }
        // Search history is cleared by a DatabaseInitTask with code 1, run on the search history
        // database's own executor.
        if (clearSearchHistory) {
            String[] searchColumns = SearchHistoryDatabase.columns;
            SearchHistoryDatabase searchHistoryDatabase = SearchHistoryHolder.history;
            DatabaseInitTask searchTask = new DatabaseInitTask(searchHistoryDatabase, 1);
            searchHistoryDatabase.executor.execute(searchTask);
        }
        if (clearCookies) {
            // From Lollipop on, removeAllCookies runs asynchronously, and with a null callback its
            // completion is not reported. Older versions use the deprecated removeAllCookie.
            if (FileUtils.isAtLeastLollipop()) {
                android.webkit.CookieManager.getInstance().removeAllCookies(null);
            } else {
                CookieManager.getInstance().removeAllCookie();
            }
        }
        if (clearFormData) {
            AppController tabManagerSingleton = TabManager.appController;
            // The database-wide clearFormData runs only below Oreo, while the per-tab
            // WebView.clearFormData loop below runs on every version.
            if (!FileUtils.isAtLeastOreo()) {
                WebViewDatabase.getInstance(AppUtils.appContext).clearFormData();
            }
            TabManager tabManager = TabManager.instance;
            // If there is no TabManager instance or no tab groups, only the database step runs;
            // tabs whose view is null are also skipped.
            if (tabManager != null) {
                ArrayList tabGroups = tabManager.groups;
                if (tabGroups != null) {
                    for (TabGroup tabGroup : (ArrayList<TabGroup>) tabGroups) {
                        Iterator iterator = tabGroup.tabs.iterator();
                        while (iterator.hasNext()) {
                            WebViewFrame tabView = ((Tab) iterator.next()).model.view;
                            if (tabView != null) {
                                tabView.webView.clearFormData();
                            }
                        }
                    }
                }
            }
        }
        if (clearPasswords) {
            try {
                // clearUsernamePassword is called only below JellyBean MR2, and only that call
                // sits inside the try.
                if (!FileUtils.isAtLeastJellyBeanMr2()) {
                    WebViewDatabase.getInstance(AppUtils.appContext).clearUsernamePassword();
                }
            } catch (Exception e) {
                // 消去に失敗しても続行する
            }
            // HTTP auth credentials are cleared on every version. This call is outside the try, so
            // an exception from it reaches the caller.
            WebViewDatabase.getInstance(AppUtils.appContext).clearHttpAuthUsernamePassword();
        }
        if (clearLocation) {
            GeolocationPermissions permissions = GeolocationPermissions.getInstance();
            // getInstance is checked for null before clearAll, so without an instance the
            // geolocation step is simply skipped.
            if (permissions != null) {
                permissions.clearAll();
            }
        }
        if (clearOfflineData) {
            AppController tabManagerSingleton = TabManager.appController;
            // The page cache write is begun first, then BackgroundTask(22) is handed to the shared
            // executor, which ends it.
            AppState.pageCache.beginWrite();
            int state = ExecutorConfig.poolSize;
            ExecutorHolder.executor.execute(new BackgroundTask(22));
        }
    }

}
