/*
 * Runs one of many unrelated app jobs, chosen by the integer id given at construction. run()
 * switches on taskId, and each branch calls into sync, search, tab, update-check or storage code.
 * Ids 0 to 19 and 21 have their own branches, and every other id, 20 and 22 included, reaches the
 * default branch, which clears WebView storage. Branch 12 calls beginWrite on AppState.pageCache
 * before queueing id 22, and the default branch's endWrite balances it. Branch 2 never returns: it
 * drains BaseSyncTask.queue forever, so it needs a thread of its own.
 */
package app.appcache;

import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.WebStorage;


import app.actionable.ActionableType;
import app.bookmark.AutoSyncTask;
import app.bookmark.BaseSyncTask;
import app.browser.overlay.FeedPanel;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.feed.FeedResultCallback;
import app.http.AppUtils;
import app.http.BooleanPreference;
import app.http.Environment2;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.IntPreference;
import app.http.LongPreference;
import app.http.StringPref;
import app.http.ViewUtils;
import app.http.ViewUtils2;
import app.main.listeners.AppState;
import app.main.listeners.LicenseDialog;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import app.net.GetRequest;
import app.sync.SyncSession;
import app.ui.DispatchRunnable;
import com.seldetra.sleipnir.bookmark.SyncUtils;
import com.seldetra.sleipnir.bookmark_history.BookmarkHistoryActivity;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.slex.SlexPanelActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebTab;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.SynchronousQueue;

import userscript.ElementListProvider;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;
import userscript.ScriptCallback;
import userscript.ScriptRegistry;


public final class BackgroundTask implements Runnable {
    /**
     * Picks the branch run() executes; it is fixed at construction, so one task object always does
     * the same job.
     */
    public final int taskId;

    public BackgroundTask(int taskId) {
        super();
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        // Stays true; it only supplies the true result of the update test in branch 16.
        boolean z1 = true;
        switch (this.taskId) {
            case 0: {
                // Shows a fixed string resource as a toast; RestoreTask returns this task, with id
                // 0, as its completion step.
                AppUtils.showToast(2131820637, false);
                return;
            }
            case 1: {
                // Auto-sync runs only when signed in and both sync and auto-sync are on. If Wi-Fi only
                // is on, Wi-Fi must also be enabled; state 3 is WIFI_STATE_ENABLED.
                if (SyncSession.client.isLoggedIn()) {
                    Environment2 syncSettings = Environment2.INSTANCE;
                    if (((BooleanPreference) syncSettings.syncEnabled).getValue() && ((BooleanPreference) syncSettings.autoSync).getValue()) {
                        if (!((BooleanPreference) syncSettings.wifiOnly).getValue() || ((WifiManager) AppUtils.appContext.getSystemService("wifi")).getWifiState() == 3) {
                            // Counts each auto-sync that passes all the checks, just before the
                            // sync task starts.
                            Constants.defaultInstance.autoSyncCount.setValue(Constants.defaultInstance.autoSyncCount.getValue() + 1);
                            new AutoSyncTask().execute(1);
                            return;
                        }
                    }
                }
                return;
            }
            case 2: {
                // The worker loop never exits: an interrupt while waiting on the main queue is
                // swallowed, and the outer loop resumes taking tasks.
                while (true) {
                    try {
                        while (true) {
                            // Blocks until a sync task is queued; tasks run one at a time, in
                            // queue order.
                            BaseSyncTask task = (BaseSyncTask) BaseSyncTask.queue.take();
                            // current holds the running task from before doInBackground until its
                            // posted follow-up has handed back.
                            BaseSyncTask.current = task;
                            task.doInBackground();
                            // A SynchronousQueue has no capacity, so take() below blocks this
                            // worker until some thread puts into it. The same queue goes with the
                            // task to the posted DispatchRunnable, so the next task can start only
                            // after a put on it.
                            SynchronousQueue queue1 = new SynchronousQueue();
                            SyncUtils.appState.post(new DispatchRunnable(task, queue1, 9, false));
                            try {
                                // An interrupt here ends the wait early; current is still cleared
                                // and the loop moves on.
                                queue1.take();
                            } catch (InterruptedException unused_ex) {
                            }

                            BaseSyncTask.current = null;
                        }
                    } catch (InterruptedException unused_ex) {
                    }
                }
            }
            case 3: {
                FeedPanel.controller.startActivityOf(SettingsActivity.class);
                return;
            }
            case 4: {
                FeedPanel.controller.mainActivity.startWebSearch(AppUtils.getClipboardText());
                return;
            }
            case 5: {
                // Uses the active tab's URL as the search query.
                FeedPanel.controller.mainActivity.startWebSearch(TabManager.instance.getActiveTab().model.url);
                return;
            }
            case 6: {
                ActionableType.FIND_TEXT.perform();
                return;
            }
            case 7: {
                ActionableType.CONFIGURE_AUTOFILL.perform();
                return;
            }
            case 8: {
                ActionableType.VIEW_MODE.perform();
                return;
            }
            case 9: {
                FeedPanel.controller.mainActivity.startWebSearch("");
                return;
            }
            case 10: {
                BookmarkHistoryActivity.launch();
                return;
            }
            case 11: {
                // With two or more script entries on the active tab, a panel activity lists them;
                // with exactly one, its callback runs directly; with none, or no active tab,
                // nothing happens.
                Tab activeTab = TabManager.instance.getActiveTab();
                if (activeTab != null) {
                    ArrayList scripts = activeTab.tabObserver.entries;
                    if (scripts.size() > 0) {
                        if (scripts.size() >= 2) {
                            ScriptRegistry.activityTracker.startActivityOf(SlexPanelActivity.class);
                            return;
                        }
                        ScriptCallback bridge = (ScriptCallback) scripts.get(0);
                        bridge.invokeCallback();
                    }
                }

                return;
            }
            case 12: {
                // Destroys the WebView of every tab in every group before the optional clearing; a
                // null groups list skips this step.
                ArrayList list = TabManager.instance.groups;
                if (list != null) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        for (Object element : ((TabGroup) iterator.next()).tabs) {
                            ((Tab) element).model.destroyWebView(true, null);
                        }
                    }
                }

                if (Constants.defaultInstance.clear_tabs_when_exiting.getValue()) {
                    TabManager.clearAll();
                }

                if (Constants.defaultInstance.clear_cache_when_exiting.getValue()) {
                    // This beginWrite is paired with the endWrite run by the default branch (id 22),
                    // so the count covers the cache clear until it finishes.
                    AppState.pageCache.beginWrite();
                    ExecutorHolder.executor.execute(new BackgroundTask(22));
                }

                AppState.pageCache.endWrite();
                return;
            }
            case 13: {
                // Removes the stored crash report from app-private files; deleteFile just returns
                // false when the file is absent.
                AppUtils.appContext.deleteFile("crashreport.json");
                return;
            }
            case 14: {
                LicenseDialog.showLicenseDialog(2131821408);
                return;
            }
            case 15: {
                AppController feedLogger = FeedManager.handler;
                FeedManager instance = FeedManagerHolder.instance;
                return;
            }
            case 16: {
                Object obj = Constants.defaultInstance;
                StringPref lastCheck = ((AppSettings) obj).lastVersionCheck;
                IntPreference latestVersion = ((AppSettings) obj).latestVersionCode;
                String key = (String) lastCheck.key;
                // Reads the stored millis directly from SharedPreferences with a default of 0, so
                // a first run with no stored key always passes the date test below.
                long lastChecked = ((SharedPreferences) lastCheck.preferences).getLong(key, 0L);
                // Builds midnight of today in Asia/Tokyo; Calendar fields 11 to 14 are
                // HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                calendar.set(14, 0);
                // The check runs at most once per Tokyo calendar day. A last check at 23:30
                // yesterday passes this test, one at 00:10 today does not, and one exactly at
                // midnight passes.
                if(lastChecked <= calendar.getTimeInMillis()) {
                    String url = AppUtils.appContext.getString(2131821320, AppUtils.getPackageSuffix());
                    HttpRequest request = new GetRequest(url, 0);
                    // screenLayout & 15 keeps only the SCREENLAYOUT_SIZE_MASK bits, which give the
                    // screen size class.
                    request.setHeader("x-dev-size", String.valueOf(AppUtils.appContext.getResources().getConfiguration().screenLayout & 15));
                    request.setHeader("x-dev-density", String.valueOf(AppUtils.appContext.getResources().getDisplayMetrics().density));
                    request.setHeader("x-os-version", Build.VERSION.RELEASE);
                    request.setHeader("x-user-locale", Locale.getDefault().toString());
                    request.setHeader("x-app-version", String.valueOf(AppUtils.getVersionCode()));
                    request.setHeader("x-app-package", AppUtils.appContext.getPackageName());
                    HttpResponse response = ViewUtils2.execute(request, AppUtils.getUserAgent());
                    if(response.isSuccess()) {
                        try {
                            // Every non-digit is stripped before parsing, so a body of "1.2.3"
                            // becomes 123. A body without digits fails to parse; the catch below
                            // swallows that and nothing is stored.
                            int latestCode = Integer.parseInt(response.readString().replaceAll("\\D", ""));
                            // An update is flagged only when the code beats both the stored latest
                            // code and the installed one. With stored 100, installed 100 and
                            // server 101 the result is true. The next check stores 101 first, so
                            // the same 101 then gives false and clears updateAvailable.
                            boolean hasUpdate = latestCode > latestVersion.getValue() && latestCode > AppUtils.getVersionCode() ?
                                    z1 : false;
                            latestVersion.setValue(latestCode);
                            LongPreference lastCheckPref = Constants.defaultInstance.lastVersionCheck;
                            // The check time is saved only after a successful parse, so a failed
                            // request or a bad body lets the next run retry on the same day.
                            lastCheckPref.setValue(System.currentTimeMillis());
                            BooleanPreference updateAvailable = Constants.defaultInstance.updateAvailable;
                            updateAvailable.setValue(hasUpdate);
                        }
                        catch(Exception unused_ex) {
                        }
                    }

                    AppController appController = ExtensionStore.appController;
                    ExtensionStore extensionStore = ExtensionStoreHolder.instance;
                    // Runs on each daily check, whether or not the version request succeeded. It
                    // queues an ElementListProvider job on the extension store's executor, with a
                    // FeedResultCallback waiting on its result.
                    extensionStore.executor.submit(new ElementListProvider(extensionStore, 1)).setWaiter(new FeedResultCallback(extensionStore, extensionStore.executor, 1));
                }

                return;
            }
            case 17: {
                // Branches 17 to 19 each report a fixed userscript error message on the UI thread
                // of the current activity.
                ViewUtils.showMessageOnUiThread(ExtensionStore.appController.currentActivity(), "file can not be read.");
                return;
            }
            case 18: {
                ViewUtils.showMessageOnUiThread(ExtensionStore.appController.currentActivity(), "missing metablock end.");
                return;
            }
            case 19: {
                ViewUtils.showMessageOnUiThread(ExtensionStore.appController.currentActivity(), "missing metablock.");
                return;
            }
            case 21: {
                try {
                    // Deletes the app cache directory; on Nougat and later it also deletes the
                    // service-worker cache directory when it exists.
                    FileUtils.deleteRecursively(AppUtils.appContext.getCacheDir(), null);
                    if(FileUtils.isAtLeastNougat()) {
                        File swCacheDir = TabManager.getServiceWorkerCacheDir();
                        if(swCacheDir.exists()) {
                            FileUtils.deleteRecursively(swCacheDir, null);
                        }
                    }
                }
                catch(Exception exception) {
                    // Failures are only printed. The finally block still calls endWrite, so the
                    // page cache write count stays balanced even when deletion throws.
                    exception.printStackTrace();
                }
                finally {
                    AppState.pageCache.endWrite();
                }

                return;
            }
            // Reached by id 22 from branch 12, and by every other id without a case, 20 included.
            default: {
                AppController webTabLogger = WebTab.app;
                FileUtils.deleteRecursively(AppUtils.appContext.getDir("webview-appcache", 0), null);
                FileUtils.deleteRecursively(AppUtils.appContext.getDir("webview-database", 0), null);
                if(FileUtils.isAtLeastKitKat()) {
                    try {
                        // Exceptions from WebStorage are ignored, so the endWrite below is still
                        // reached.
                        WebStorage.getInstance().deleteAllData();
                    }
                    catch(Exception unused_ex) {
                    }
                }

                // For id 22, this balances the beginWrite branch 12 took before queueing the task.
                AppState.pageCache.endWrite();
            }
        }
    }
}
