/*
 * Runs a small numbered task on one target object, and serves as the shared Runnable for work
 * posted to executors and the UI thread across history, exit, sync settings, user scripts and
 * search suggestions. Case 0 loads every history group and passes the results on through
 * BackgroundTask2. Case 2 works through tab state, caches, databases and WebView stores before it
 * finishes the activity. Cases 18 and 20 make a blocking HTTP request and then post a follow-up
 * that wraps this same instance, so the follow-up reaches the panel through target.target. The
 * only value shared between steps inside run() is the local result list, and it stays null when a
 * fetch fails.
 */
package app.favicon;

import app.adblock.MultiKindHolder;
import app.core.ValueHolder;
import app.autofill.ActionClickListener;
import app.bookmark.DialogClickAction;
import app.browser.overlay.ViewUpdater;
import app.feed.DbTask;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.http.Environment2;
import app.http.AppUtils;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.http.HttpResponse;
import app.http.ViewUtils2;
import app.http.IntPreference;
import app.http.FormEntity;
import app.http.LongPreference;
import app.http.StringPreference;
import app.http.SyncClient;
import app.http.ViewUtils;
import app.json.Dict;
import app.json.DictArray;
import app.json.JsonEntry;
import app.main.listeners.AppState;
import app.main.listeners.BrowserFileFilter;
import app.main.listeners.ResumeCleanupTask;
import app.main.listeners.MainActivityTask;
import app.main.listeners.MenuPresenterCallback;
import app.main.listeners.WriteLock;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import app.autofill.BackgroundTask2;
import app.request.PostRequest;
import app.pass.settings.PassLoginFragment;
import app.pass.settings.PassSettingsClickListener;
import app.pass.settings.PassSettingsFragment;
import app.pass.settings.PassSignupTask;
import com.seldetra.sleipnir.settings.SettingsActivity;
import app.search.ListResetTask;
import app.search.SearchHistoryDatabase;
import app.search.SearchHistoryHolder;
import app.search.DatabaseInitTask;
import app.search.SuggestionController;
import app.search.SuggestionPanel;
import app.settings.ViewModeDatabase;
import app.config.AppConfig;
import app.core.AppComponents;
import app.sync.SyncSession;
import app.dalvatra.DalvaTraManager;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewDatabase;
import android.widget.ListView;


import com.seldetra.sleipnir.main.ExitActivity;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.BackgroundTask;
import com.seldetra.sleipnir.websearch.WebSearchActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import userscript.ExtensionStore;
import userscript.PermissionWaitTask;
import userscript.ScriptAdapter;
import userscript.ToggleState;

/**
 * Runs one of several unrelated actions chosen by type. The target must be the class that case
 * casts it to, or the cast throws ClassCastException. Case 5 posts a type 4, 18 posts a 17, and 20
 * posts a 19.
 */
public final class GroupedActionRunnable implements Runnable {
    /**
     * Selects the case in run(). A value with no case, such as 14, makes run() do nothing.
     */
    public final int type;
    /**
     * The object the chosen case works on, and its required class differs per type. For 17 and 19
     * it is another GroupedActionRunnable whose own target is a ListResetTask.
     */
    public final Object target;

    public GroupedActionRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Result list for cases 18 and 20. It is set only after a request and its parsing finish
        // without an exception, so null means the fetch failed and an empty list means the reply
        // held nothing usable.
        ArrayList<String> keyphrases = null;
        switch (type) {
            // Case 0 is posted to the shared executor by the GroupedListAdapter constructor and
            // loads every history group in turn on that thread.
            case 0:
                final int[] titles = GroupedListFragment.groupTitleResIds;
                final ArrayList<HistoryItem[]> groups = new ArrayList<>(titles.length);
                final ArrayList<Integer> groupIds = new ArrayList<>();
                // Group i asks for the range from groupRangeBounds[i] to groupRangeBounds[i + 1],
                // so the bounds array must stay one entry longer than the titles array. With {0,
                // 1, 2, 7, MAX} the four groups ask for 0 to 1, 1 to 2, 2 to 7 and 7 to MAX.
                for (int i = 0; i < titles.length; i++) {
                    final GroupedListFragment parent = ((GroupedListAdapter) target).parent.parent;
                    final int[] groupRangeBounds = GroupedListFragment.groupRangeBounds;
                    final MultiKindHolder promise = parent.loadItems(groupRangeBounds[i], groupRangeBounds[i + 1]);
                    // The holder's value is taken and cast, so loadItems must yield a HistoryItem
                    // array.
                    final HistoryItem[] items = (HistoryItem[]) promise.takeValue();
                    // Empty groups are dropped, and groupIds keeps each kept group's original
                    // index so the titles still line up. For example, if only groups 0 and 2 have
                    // items, groupIds is [0, 2].
                    if (items.length > 0) {
                        groups.add(items);
                        groupIds.add(i);
                    }
                }
                // Both lists go, together with this runnable, to a BackgroundTask2 of kind 2
                // posted through AppController.
                AppController.INSTANCE.post(new BackgroundTask2(this, groups, groupIds, 2));
                break;
            case 1:
                // Case 1 starts the favicon load and attaches a ViewUpdater as its waiter, then
                // opens the entry's address in the active tab. With no active tab, nothing is
                // opened and no toast is shown.
                final IconEntry entry = (IconEntry) target;
                final MultiKindHolder promise2 = entry.loadFavicon();
                promise2.setWaiter(new ViewUpdater(5, entry));
                if (TabManager.instance.getActiveTab() != null) {
                    TabManager.instance.getActiveTab().loadUrl(entry.url, null);
                    AppUtils.showToast(2131821234, false);
                }
                break;
            case 2:
                // Case 2 is the exit sequence for ExitActivity. Its steps run in the order
                // written, and the activity is finished only at the end.
                final TabManager tabManager = TabManager.instance;
                tabManager.getClass();
                // A set, so a directory shared by several tabs is passed only once. A null group
                // list yields an empty set.
                final HashSet<File> tabDirs = new HashSet<>();
                final ArrayList<TabGroup> tabGroups = tabManager.groups;
                if (tabGroups != null) {
                    for (TabGroup group : tabGroups) {
                        for (Tab tab : group.tabs) {
                            tabDirs.add(tab.stateDir);
                        }
                    }
                }
                // The collected directories go to a TabManager BackgroundTask of kind 4 on the
                // shared executor, which runs apart from the steps below.
                ExecutorHolder.executor.execute(new BackgroundTask(tabManager, 4, tabDirs));
                final AppSettings settings = Constants.defaultInstance;
                final boolean clearTabFiles = settings.clear_offline_data_when_exiting.getValue();
                // When offline data is to be cleared, each tab directory is listed through
                // BrowserFileFilter(1) and the matching files are deleted. listFiles returns null
                // for a missing or unreadable directory, and that directory is skipped. Failed
                // deletes are not reported.
                if (clearTabFiles) {
                    ArrayList<TabGroup> groups3 = TabManager.instance.groups;
                    if (groups3 != null) {
                        for (TabGroup group : groups3) {
                            for (Tab tab : group.tabs) {
                                File[] files = tab.stateDir.listFiles(new BrowserFileFilter(1));
                                if (files != null) {
                                    for (File file : files) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                    }
                }
                final int storageMode = AppConfig.STATE;
                AppComponents.INSTANCE.getClass();
                final ValueHolder cache = AppState.pageCache;
                // The page cache is marked for writing before ResumeCleanupTask is posted to the
                // UI thread, and that task receives the same clear flag.
                cache.beginWrite();
                ViewUtils2.runOnUiThread(new ResumeCleanupTask(clearTabFiles));
                // cache.value must hold a WriteLock, which is a Semaphore, or this cast throws.
                final Semaphore writeLock = (WriteLock) cache.value;
                // wait up to 30 seconds for pending writes to finish
                try {
                    // A permit that is obtained is released at once, so this only waits, for at
                    // most 30000 ms, until a permit is free. On a timeout or an interruption the
                    // sequence carries on anyway.
                    if (writeLock.tryAcquire(30000L, TimeUnit.MILLISECONDS)) {
                        writeLock.release();
                    }
                } catch (InterruptedException ignored) {
                    // ignore
                }
                // After the wait the cache is marked for writing again, and then an appcache
                // BackgroundTask of kind 12 is posted to the UI thread.
                cache.beginWrite();
                ViewUtils2.runOnUiThread(new app.appcache.BackgroundTask(12));
                // Clearing history queues a DatabaseInitTask of kind 1 on the history database's
                // icon loader and a DbTask of kind 2 on the feed manager's I/O queue. Both are
                // queued, not awaited.
                if (settings.clear_history_when_exiting.getValue()) {
                    final String[] columns = HistoryDatabase.HISTORY_COLUMNS;
                    final HistoryDatabase database = DatabaseHolder.database;
                    database.iconLoader.execute(new app.favicon.DatabaseInitTask(database, 1));
                    final AppController controller = FeedManager.handler;
                    final FeedManager feedManager = FeedManagerHolder.instance;
                    feedManager.ioQueue.execute(new DbTask(feedManager, 2));
                }
                // Search history is cleared the same way, by queuing a DatabaseInitTask of kind 1
                // on that database's own executor.
                if (settings.clear_search_history_when_exiting.getValue()) {
                    final String[] searchColumns = SearchHistoryDatabase.columns;
                    final SearchHistoryDatabase history = SearchHistoryHolder.history;
                    history.getClass();
                    final DatabaseInitTask historyTask = new DatabaseInitTask(history, 1);
                    history.executor.execute(historyTask);
                }
                final boolean clearPasswords = settings.clear_passwords_when_exiting.getValue();
                // The cast happens whatever the settings are, so target must be an ExitActivity
                // for case 2 even when no passwords are cleared.
                final Activity exitActivity = (ExitActivity) target;
                if (clearPasswords) {
                    try {
                        int exitState = ExitActivity.state;
                        exitActivity.getClass();
                        // The stored form-password clear is tried only when isAtLeastJellyBeanMr2 is
                        // false, and any exception from it is ignored. HTTP auth credentials below
                        // are cleared either way.
                        if (!FileUtils.isAtLeastJellyBeanMr2()) {
                            WebViewDatabase.getInstance(AppUtils.appContext).clearUsernamePassword();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    WebViewDatabase.getInstance(AppUtils.appContext).clearHttpAuthUsernamePassword();
                }
                if (Constants.defaultInstance.clear_location_when_exiting.getValue()) {
                    GeolocationPermissions.getInstance().clearAll();
                }
                // Finishing comes last, so every clearing step above has already been started or
                // queued.
                exitActivity.finish();
                break;
            case 3:
                // Case 3 holds the page cache for writing while stale directories are deleted, the
                // cache is trimmed and the activity's cache files are cleared. An exception
                // silently skips the remaining steps. Once beginWrite has returned, the finally
                // block ends the write, so the cache is not left marked.
                final ValueHolder pageCache = AppState.pageCache;
                pageCache.beginWrite();
                try {
                    TabManager.deleteStaleCacheDirs();
                    TabManager.instance.trimCache();
                    final MainActivity activity = ((MainActivityTask) target).activity;
                    MainActivity.clearCacheFiles(activity);
                } catch (Exception e) {
                    // ignore
                } finally {
                    AppState.pageCache.endWrite();
                }
                break;
            case 4:
                ((IntPreference) target).setValue(0);
                break;
            case 5:
                // Case 5 resets the exit counter through the activity's main handler, but only
                // when the counter is above zero. A counter of zero or less posts nothing.
                final MainActivity activity2 = (MainActivity) ((MenuPresenterCallback) target).owner;
                final MultiKindHolder launchState = MainActivity.pendingHolder;
                activity2.getClass();
                final IntPreference pagerIndexPreference = Constants.defaultInstance.exitCounter;
                if (pagerIndexPreference.getValue() > 0) {
                    activity2.mainHandler.execute(new GroupedActionRunnable(4, pagerIndexPreference));
                }
                break;
            case 6:
                ((PassSignupTask) target).activity.finish();
                break;
            case 7:
                // Case 7 signs out. It clears the three stored account preferences and the
                // client's in-memory username and password before it swaps the settings fragment.
                final SyncClient session = SyncSession.client;
                session.getClass();
                final Environment2 accountPrefs = Environment2.INSTANCE;
                ((StringPreference) accountPrefs.usernamePref).clear();
                ((LongPreference) accountPrefs.passwordPref).clear();
                ((StringPreference) accountPrefs.syncPref).clear();
                session.username = null;
                session.password = null;
                final PassSettingsFragment fragment = ((PassSettingsClickListener) target).fragment;
                final int settingsFragmentId = SettingsActivity.state;
                fragment.swapFragment();
                break;
            case 8:
                // Case 8 swaps the fragment reached through the listener's target, which must be a
                // PassLoginFragment.
                final PassLoginFragment fragment2 = (PassLoginFragment) ((ActionClickListener) target).target;
                final int loginFragmentId = SettingsActivity.state;
                fragment2.swapFragment();
                break;
            case 9:
                ((ScriptAdapter) ((DialogClickAction) target).payload).refresh();
                break;
            case 10:
                ((PermissionWaitTask) target).callback.run();
                break;
            case 11:
                final ToggleState toggleState3 = (ToggleState) target;
                // Case 11 builds the detail address by appending the gallery id and a closing
                // slash, so an id of abc ends in detail/abc/. It opens that address in a new,
                // selected tab and then starts MainActivity through the controller.
                final String url = "https://extensions.example/detail/" + toggleState3.galleryId + "/";
                TabManager.instance.openNewTab(url).select();
                ToggleState.appController.startActivityOf(MainActivity.class);
                break;
            case 12:
                // Case 12 shows the response's error message over the extension store controller's
                // current activity.
                ViewUtils.showMessageOnUiThread(ExtensionStore.appController.currentActivity(), ((HttpResponse) target).errorMessage);
                break;
            case 13:
                final ExtensionStore extensionStore13 = (ExtensionStore) target;
                // Case 13 opens the extension store's database through its static helper.
                ExtensionStore.openDatabase(extensionStore13);
                break;
            case 15:
                final DalvaTraManager dalvaTraManager15 = (DalvaTraManager) target;
                // Case 15 runs each listener in list order on the current thread. The listeners
                // field must be iterable over Runnables, and a listener that throws stops the ones
                // after it.
                for (final Runnable listener15 : (Iterable<Runnable>) dalvaTraManager15.listeners) {
                    listener15.run();
                }
                break;
            case 16:
                final ViewModeDatabase viewModeDatabase16 = (ViewModeDatabase) target;
                // Case 16 opens the view mode database through its static helper.
                ViewModeDatabase.openDatabase(viewModeDatabase16);
                break;
            case 17:
                // Case 17 is posted to the UI thread by case 18. Its target is that case 18
                // runnable, so the panel is reached through its ListResetTask.
                final GroupedActionRunnable runnable17 = (GroupedActionRunnable) target;
                final Boolean confirmed17 = ((ListResetTask) runnable17.target).panel.flag;
                // Keyphrases are shown only when the flag is TRUE, since FALSE belongs to case 19
                // and null shows nothing. A null historyList, from a failed fetch, empties the
                // container instead.
                if (confirmed17 != null && confirmed17) {
                    final ListResetTask task17 = (ListResetTask) runnable17.target;
                    final SuggestionPanel panel17 = task17.panel;
                    if (panel17.historyList == null) {
                        panel17.container.removeAllViews();
                    } else {
                        panel17.showSuggestions(panel17.historyList, task17.input);
                    }
                }
                break;
            case 18:
                // Case 18 runs off the UI thread and makes a blocking keyphrase request for the
                // panel's current query.
                final SuggestionPanel panel18 = ((ListResetTask) target).panel;
                final AppController settings18 = SuggestionPanel.settings;
                panel18.getClass();
                try {
                    final Dict rpcParams18 = new Dict();
                    // Builds a JSON-RPC 2.0 envelope with a random 4-character id, shaped like
                    // {"id": ..., "jsonrpc": "2.0", "method": ..., "params": {"q": query}}.
                    rpcParams18.putString("id", FileUtils.randomString(4));
                    rpcParams18.putString("jsonrpc", "2.0");
                    rpcParams18.putString("method", "jlp.keyphraseservice.extract");
                    final Dict params18 = new Dict();
                    params18.putString("q", panel18.query);
                    rpcParams18.put("params", params18);
                    final String authHeader18 = "Yahoo AppID: " + SuggestionPanel.reversedText;
                    final PostRequest request18 = new PostRequest("https://jlp.yahooapis.jp/KeyphraseService/V2/extract");
                    try {
                        request18.entity = new FormEntity(rpcParams18);
                    } catch (UnsupportedEncodingException encodingError) {
                        // ignore
                    }
                    // Any exception from sending, reading or parsing lands in the catch below and
                    // leaves keyphrases null.
                    final Dict json18 = ViewUtils2.parseDict(ViewUtils2.execute(request18, authHeader18).readString());
                    // Reads result.phrases[i].text and skips entries that are not objects and
                    // texts that are null or empty. A reply of {result: {phrases: [{text: "a"},
                    // {text: ""}]}} gives [a].
                    final ArrayList<String> keyphrases18 = new ArrayList<>();
                    if (json18 != null) {
                        final Dict result18 = ViewUtils2.getDict("result", json18);
                        if (result18 != null) {
                            final DictArray phrases18 = ViewUtils2.getArray("phrases", result18);
                            if (phrases18 != null) {
                                for (int i18 = 0; i18 < phrases18.items.size(); ++i18) {
                                    final Dict object18 = ViewUtils2.getDictAt(phrases18, i18);
                                    if (object18 != null) {
                                        final String keyphrase18 = ViewUtils2.getString(object18, "text", null);
                                        if (!TextUtils.isEmpty(keyphrase18)) {
                                            keyphrases18.add(keyphrase18);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    keyphrases = keyphrases18;
                } catch (Exception ex18) {
                    // ignore
                }
                // The result is stored before the type 17 follow-up is posted, and that follow-up
                // wraps this runnable to read it.
                panel18.historyList = keyphrases;
                ViewUtils2.runOnUiThread(new GroupedActionRunnable(17, this));
                break;
            case 19:
                final GroupedActionRunnable listener19 = (GroupedActionRunnable) target;
                // Case 19 mirrors case 17 for the token list. It acts only on a FALSE flag and
                // clears the container when suggestionList is null.
                final Boolean confirmed19 = ((ListResetTask) listener19.target).panel.flag;
                if (confirmed19 != null && !confirmed19) {
                    final ListResetTask task19 = (ListResetTask) listener19.target;
                    final SuggestionPanel panel19 = task19.panel;
                    if (panel19.suggestionList == null) {
                        panel19.container.removeAllViews();
                    } else {
                        panel19.showSuggestions(panel19.suggestionList, task19.input);
                    }
                }
                break;
            case 20:
                // Case 20 follows the same request flow as case 18 with the parse method, and
                // fills suggestionList instead of historyList.
                final SuggestionPanel panel20 = ((ListResetTask) target).panel;
                final AppController settings20 = SuggestionPanel.settings;
                panel20.getClass();
                try {
                    final Dict rpcParams20 = new Dict();
                    rpcParams20.putString("id", FileUtils.randomString(4));
                    rpcParams20.putString("jsonrpc", "2.0");
                    rpcParams20.putString("method", "jlp.maservice.parse");
                    final Dict params20 = new Dict();
                    params20.putString("q", panel20.query);
                    rpcParams20.put("params", params20);
                    final String authHeader20 = "Yahoo AppID: " + SuggestionPanel.reversedText;
                    final PostRequest request20 = new PostRequest("https://jlp.yahooapis.jp/MAService/V2/parse");
                    try {
                        request20.entity = new FormEntity(rpcParams20);
                    } catch (UnsupportedEncodingException encodingError) {
                        // ignore
                    }
                    final Dict json20 = ViewUtils2.parseDict(ViewUtils2.execute(request20, authHeader20).readString());
                    final ArrayList<String> tokens20 = new ArrayList<>();
                    if (json20 != null) {
                        final Dict result20 = ViewUtils2.getDict("result", json20);
                        if (result20 != null) {
                            final DictArray tokenList = ViewUtils2.getArray("tokens", result20);
                            if (tokenList != null) {
                                for (int i = 0; i < tokenList.items.size(); i++) {
                                    final JsonEntry element = tokenList.items.size() <= i ? null : (JsonEntry) tokenList.items.get(i);
                                    final DictArray token = element instanceof DictArray ? (DictArray) element : null;
                                    if (token != null && token.items.size() > 0) {
                                        final String tokenValue = ViewUtils2.getStringAt(token, 0);
                                        if (tokenValue != null) {
                                            // trim() strips only characters up to U+0020, so an
                                            // ideographic space survives it and needs the separate
                                            // check below.
                                            String trimmedTokenValue = tokenValue.trim();
                                            // a lone ideographic space counts as empty
                                            if (trimmedTokenValue.equals("\u3000")) {
                                                trimmedTokenValue = "";
                                            }
                                            if (!TextUtils.isEmpty(trimmedTokenValue)) {
                                                tokens20.add(trimmedTokenValue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    keyphrases = tokens20;
                } catch (Exception ex20) {
                    // ignore
                }
                // The result is stored before the type 19 follow-up is posted, and that follow-up
                // wraps this runnable.
                panel20.suggestionList = keyphrases;
                ViewUtils2.runOnUiThread(new GroupedActionRunnable(19, this));
                break;
            case 21:
                final SuggestionController suggestionController21 = (SuggestionController) target;
                // Case 21 fetches suggestions for an empty query.
                SuggestionController.fetchSuggestions(suggestionController21, "");
                break;
            case 22:
                // Case 22 finishes the web search activity.
                final Activity activity22 = (WebSearchActivity) target;
                activity22.finish();
                break;
        }
    }
}
