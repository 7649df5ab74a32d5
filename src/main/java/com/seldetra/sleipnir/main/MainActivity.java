/*
 * Hosts the browser's main screen, and all four life-cycle stages below run in order. onCreate
 * shows a black placeholder, starts background work that preloads saved tab state and checks for a
 * crash, and registers a lifecycle listener. On the first onResume the EULA activity is started,
 * or else the chain checkCrashReport, closeLastTab, confirmCloseTab runs, and it ends in
 * initTabUi. initTabUi inflates the real layout, builds the TabManager singleton from the
 * preloaded state and finally sets tabsReady, which most handlers check before touching tabs or
 * the overlay controller. Static pending fields carry a link, a restore flag and pickup text into
 * initTabUi or a later onResume, while fullscreen and customViewCallback drive the window flags
 * set by refreshWindowState and updateSystemUi.
 */
package com.seldetra.sleipnir.main;

import app.adblock.MultiKindHolder;

import androidx.core.content.ContextCompat;

import app.bookmark.StringUtils;
import app.bookmark.ActionRunnable;
import app.bookmark.PageShareTask;

import androidx.core.content.res.ResourcesCompat;

import app.browser.overlay.MainOverlayController;
import app.browser.overlay.ProgressIndicator;
import app.browser.overlay.FeedPanel;
import app.browser.overlay.DeferredAction;
import app.browser.overlay.OverlayLayer;

import app.main.listeners.TouchBlockingFrame;
import app.main.listeners.MenuPresenterCallback;
import app.main.listeners.CrashHandler;
import app.main.listeners.DialogCancelListener;
import app.main.listeners.ToggleDialogClickListener;
import app.main.listeners.KeyboardVisibilityListener;
import app.main.listeners.BrowserFileFilter;
import app.main.listeners.LifecycleListener;
import app.main.listeners.MarketLinkDialogListener;
import app.main.listeners.OverlayHolder;
import app.main.listeners.ConfirmDialogClickListener;
import app.main.listeners.MainActivityTask;
import app.main.listeners.ActivityResultDispatcher;
import app.main.listeners.OpenUrlCallback;
import app.main.listeners.WindowCompat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import util.BackgroundExecutor;
import app.http.StringPref;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark_history.BookmarkHistoryActivity;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.tab.WebTab;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.GroupActivity;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabTask;
import com.seldetra.sleipnir.tab.WebViewPauseListener;
import com.seldetra.sleipnir.tab.TabStateLoader;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;
import com.seldetra.sleipnir.tab.TabPresenter;
import com.seldetra.sleipnir.tab.ScriptResultCallback;
import com.seldetra.sleipnir.tab.TabDelayedTask;
import com.seldetra.sleipnir.websearch.WebSearchActivity;

import app.tasks.DialogDismissListener;
import app.dialog.AlertParams;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.appcompat.view.ActionMode;

import app.dialog.AlertDialogBuilder;

import app.http.IntPreference;
import app.http.FileUtils;
import app.http.ExecutorHolder;
import app.http.AppUtils;
import app.http.ViewUtils2;

import app.media.BaseActivity;
import app.media.Constants;
import app.media.AppSettings;
import app.media.AppController;
import app.media.IntentResultListener;

import app.actionable.CustomButtonStoreHolder;
import app.actionable.CustomButtonStore;
import app.actionable.ScreenSettings;
import app.actionable.ActionableType;
import app.actionable.GlobalState;
import app.actionable.ListenerHolder;

import app.json.DictArray;
import app.json.Dict;

import app.speeddial.PanelController;

import app.appcache.BackgroundTask;

import app.ui.DispatchRunnable;
import app.ui.TabStack;

import app.sync.SyncPassResult;
import app.events.EventBus;

import app.settings.RuleDatabaseHolder;
import app.settings.ViewModeDatabase;

import util.SwipeDirections;

import app.autofill.ActivityCheckTask;

public class MainActivity extends BaseActivity {

    /**
     * Set by onCreate from a VIEW intent on a fresh launch. initTabUi consumes it by taking its
     * value as the URL, or, once tabs are live, onResume consumes it by attaching an
     * OpenUrlCallback; both clear it together with pendingRestoreFlag.
     */
    public static MultiKindHolder pendingHolder;
    /**
     * Travels with pendingHolder; when it is true, initTabUi does not record the opened link's tab
     * in pendingTab.
     */
    public static boolean pendingRestoreFlag;
    /**
     * Consumed and nulled either by initTabUi, which always asks to minimize on back, or by
     * onResume, which asks to minimize unless pendingMinimizeFlag is set.
     */
    public static String pendingPickupText;
    public static boolean pendingMinimizeFlag;

    /**
     * True only when the main activity exists, is the app's current activity and has finished
     * building its tabs.
     */
    public static boolean isForeground() {
        AppController appState = BaseActivity.appState;
        MainActivity main = appState.mainActivity;
        return main != null && main == appState.currentActivity() && main.tabsReady;
    }

    /**
     * The updateAvailable flag is cleared before the version checks, so the prompt is offered at
     * most once per time the flag is set; for example, latest 100 and installed 100 clears the
     * flag and returns with no dialog.
     */
    public static void showRateDialog() {
        AppSettings settings = Constants.defaultInstance;
        if (!settings.updateAvailable.getValue()) return;
        settings.updateAvailable.setValue(false);

        if (settings.latestVersionCode.getValue() <= AppUtils.getVersionCode()) return;
        if ("_ausp".equals(AppUtils.getPackageSuffix())) return;

        AlertDialogBuilder builder = new AlertDialogBuilder(BaseActivity.appState.currentActivity());
        builder.setTitle(R.string.confirm_city_expansion);
        builder.setMessage(R.string.rate_dialog_msg);
        // The positive label is chosen by AppUtils.isNgp(), but both labels share the same
        // MarketLinkDialogListener(0).
        builder.setPositiveButton(AppUtils.isNgp() ? R.string.google_play : R.string.rakuten_app_store, new MarketLinkDialogListener(0));
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.show();
    }

    /**
     * View laid over the content while web content is shown in a custom view; it is set together
     * with customViewCallback, and hideCustomView clears both.
     */
    public TouchBlockingFrame customView = null;
    /**
     * Non-null exactly while a custom view is showing; isFullscreen, onBackPressed, onPause and
     * onPrepareOptionsMenu all test it.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public LifecycleListener lifecycleListener;

    // Last seen display id, used to detect a display change on resume
    public int cachedDisplayId;

    public MainOverlayController uiController;

    /**
     * Top safe inset of the display cutout, read in onAttachedToWindow on Android P and later;
     * updateSystemUi adds the translucent-status flag only when it is above zero.
     */
    public int safeInsetTop;
    /**
     * Holds the last AppUtils.isTablet() result; onConfigurationChanged compares against it to
     * decide whether toolbar buttons need re-laying.
     */
    public boolean landscapeMode;
    /**
     * Set in onAttachedToWindow; until then initTabUi and onResume skip window updates, because
     * onAttachedToWindow applies them itself.
     */
    public boolean attachedToWindow;
    /**
     * Future returned by mainHandler.submit in onCreate; checkCrashReport(false) reads its Boolean
     * result through takeValue.
     */
    public MultiKindHolder crashReportState;
    /**
     * Current support action mode, or null; a back press finishes it before doing anything else.
     */
    public ActionMode actionModeCallbackHolder;
    /**
     * When true, initTabUi builds the tab groups from the state preloaded in onCreate; otherwise
     * it passes null state.
     */
    public boolean restoreTabs = true;
    public boolean fullscreen = false;
    /**
     * Mirrors the last fullscreen menu toggle, so an orientation change keeps fullscreen on after
     * the user asked for it.
     */
    public boolean fullscreenRequested = false;
    /**
     * Set on first resume when no older EULA acceptance is found; it makes confirmCloseTab show
     * the EULA-reading prompt instead of building tabs directly.
     */
    public boolean freshInstall = false;
    /**
     * Guards the first-resume setup so the version bookkeeping and EULA launch happen once per
     * activity instance.
     */
    public boolean resumedOnce = false;
    /**
     * Version code stored before this launch; 0 means none was stored, and initTabUi then opens
     * three starter tabs.
     */
    public int lastVersionCode;
    /**
     * Becomes true only at the end of initTabUi; handlers that use TabManager.instance or
     * uiController return early while it is false.
     */
    public boolean tabsReady = false;
    /**
     * Tab opened at startup for an external link without the restore flag; while it is set, the
     * minimize back action moves the task back on the first press.
     */
    public Tab pendingTab = null;
    /**
     * Time of the back press that showed an exit or minimize toast; touches, menu preparation and
     * resume reset it to 0, which cancels the pending second press.
     */
    public long lastBackPressTime = 0L;
    /**
     * initTabUi adds a TabTask here and onPause runs every entry; the copy-on-write list lets
     * tasks be added while it is being iterated.
     */
    public final CopyOnWriteArrayList onPauseTasks = new CopyOnWriteArrayList<>();
    /**
     * A listener's index in this list is the request code it was started with; onActivityResult
     * nulls used slots and trims only trailing nulls, so pending indices never shift.
     */
    public final ArrayList activityResultCallbacks = new ArrayList<>();
    public final BackgroundExecutor mainHandler = new BackgroundExecutor();

    /**
     * Its removeOverlay is tried on back presses and menu preparation, and it is installed as the
     * GlobalState listener in initTabUi and onResume.
     */
    public final OverlayHolder backPressHandler = new OverlayHolder(this);

    public boolean pendingFlag = false;

    /**
     * Only files accepted by the filter that FileUtils.isOlderThanDays reports as older (argument 1)
     * are deleted. A missing directory, a null listing or any error leaves the cache as it is.
     */
    public static void clearCacheFiles(MainActivity mainActivity) {
        // Returns at once when the cache directory does not exist.
        File cacheDir = AppUtils.appContext.getCacheDir();
        if (!cacheDir.exists()) return;
        try {
            File[] files = cacheDir.listFiles(new BrowserFileFilter(0));
            if (files == null) return;

            for (File file : files) {
                if (FileUtils.isOlderThanDays(file, 1)) {
                    // The result of delete is ignored, so a file that cannot be removed simply
                    // stays until a later call.
                    file.delete();
                }
            }
        }
        catch (Exception e) {
        }
    }

    public final boolean isFullscreen() {
        // Fullscreen either by user or orientation choice, or because a custom view is showing,
        // even when the fullscreen field is false.
        return fullscreen || customViewCallback != null;
    }

    public final boolean wasTouchedRecently() {
        // With lastBackPressTime reset to 0 the elapsed time is the whole epoch time, so the
        // method returns false until a fresh toast records a time.
        long elapsed = System.currentTimeMillis() - lastBackPressTime;

        // Second back press within 30 seconds
        return elapsed < 30000L;
    }

    @Override
    public final void onSupportActionModeStarted(ActionMode actionMode) {
        this.actionModeCallbackHolder = actionMode;
    }

    @Override
    public final void onSupportActionModeFinished(ActionMode actionMode) {
        this.actionModeCallbackHolder = null;
    }

    /**
     * The listener's index becomes the request code; for example, with one callback already
     * pending the new one gets code 1, and onActivityResult routes by that index.
     */
    public final void startActivityForCallback(Intent intent, IntentResultListener listener) {
        ArrayList list = this.activityResultCallbacks;
        list.add(listener);
        startActivityForResult(intent, list.size() - 1);
    }

    public final void startWebSearch(String str) {
        Intent intent = new Intent(this, WebSearchActivity.class);
        intent.putExtra("text", str);
        // The clipboard flag is only added on Android Q and later; on older versions
        // WebSearchActivity receives the text alone.
        if (FileUtils.isAtLeastQ()) {
            intent.putExtra("has_clipboard_text", AppUtils.hasClipboardText());
        }
        startActivity(intent);
    }

    /**
     * The flag goes to WebSearchActivity as minimize_when_back; initTabUi passes true, and
     * onResume passes the inverse of pendingMinimizeFlag.
     */
    public final void startPickupSearch(String str, boolean z) {
        Intent intent = new Intent(this, WebSearchActivity.class);
        intent.putExtra("pickup_text", str);
        intent.putExtra("minimize_when_back", z);
        startActivity(intent);
    }

    /**
     * Applies the current fullscreen state in a fixed order: system UI bits, the window's
     * FLAG_FULLSCREEN, the overlay controller, every tab's view, then a delayed nudge to the
     * active tab when a custom view is up.
     */
    public final void refreshWindowState() {
        if (FileUtils.isAtLeastKitKat()) {
            updateSystemUi();
        }
        // FLAG_FULLSCREEN is set only when fullscreen and the status bar is not kept; with
        // showStatusBarInFullscreen on, the flag is cleared even in fullscreen.
        if (!Constants.defaultInstance.showStatusBarInFullscreen.getValue() && isFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        MainOverlayController controller = this.uiController;
        if (controller != null) {
            boolean isFull = this.fullscreen;
            ProgressIndicator indicator = controller.progressHolder;
            // In state 3 the indicator is left alone; otherwise its view is removed and re-added
            // so it sits in the rebuilt layout with its bar height.
            if (indicator.state != 3) {
                // Re-attach the indicator view so it follows the new layout
                View indicatorView = indicator.indicatorView;
                OverlayLayer slot = indicator.host;
                slot.host.container.removeView(indicatorView);
                slot.addOverlay(indicatorView, indicator.barHeight);
            }
            controller.panel.refresh();
            // The toolbar follows only the fullscreen field, so a custom view alone leaves it
            // visible.
            controller.toolbarBar.setVisibility(isFull ? View.GONE : View.VISIBLE);
            controller.refreshLayout(false);
        }

        // Tab views exist only after initTabUi, so per-tab updates wait for tabsReady.
        if (this.tabsReady) {
            TabManager manager = TabManager.instance;
            boolean isFull = this.fullscreen;
            ArrayList groups = manager.groups;
            if (groups != null) {
                // Each tab of all groups gets the new state; tabs without a model or without a
                // view are skipped.
                for (TabGroup group : (ArrayList<TabGroup>) groups) {
                    Iterator iterator = group.tabs.iterator();
                    while (iterator.hasNext()) {
                        WebTab webTab = ((Tab) iterator.next()).model;
                        if (webTab != null) {
                            WebViewFrame tabView = webTab.view;
                            if (tabView != null) {
                                tabView.updateFullscreenState(isFull);
                            }
                        }
                    }
                }
            }
        }

        // With a custom view showing, TabDelayedTask(…, 1) is posted for the active tab after one
        // second, after the window changes above have been applied.
        if (this.customView != null) {
            Tab tab = TabManager.instance.getActiveTab();
            if (tab != null) {
                WebTab webTab = tab.model;
                if (webTab != null) {
                    ViewUtils2.postDelayed(new TabDelayedTask(webTab, 1), 1000L);
                }
            }
        }
    }

    /**
     * Starts from the decor view's current visibility and only sets or clears the
     * fullscreen-related bits, so other bits already on the decor view are kept.
     */
    public final void updateSystemUi() {
        if (!FileUtils.isAtLeastKitKat()) {
            return;
        }

        AppSettings settings = Constants.defaultInstance;
        boolean showStatusBar = settings.showStatusBarInFullscreen.getValue();
        boolean showNavigationBar = settings.showNavigationBarInFullscreen.getValue();

        boolean isFull = isFullscreen();
        View decorView = getWindow().getDecorView();

        int systemUiVisibility = decorView.getSystemUiVisibility();
        if (isFull) {
            if (!showStatusBar) systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (!showNavigationBar) systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // Sticky immersive mode is added when at least one bar is hidden; when both bars are
            // kept, fullscreen changes no visibility bits.
            if (!showStatusBar || !showNavigationBar) systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            // Leaving fullscreen clears all three bits in one step, whatever the settings are.
            systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        if (FileUtils.isAtLeastP()) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (isFull) {
                // Cutout mode 1 is chosen only in portrait with no custom view; landscape or a
                // playing custom view gets mode 0.
                int cutoutMode = (!AppUtils.isLandscape() && customViewCallback == null) ? 1 : 0;
                WindowCompat.setCutoutMode(attributes, cutoutMode);
                getWindow().setAttributes(attributes);
                // The status bar is made translucent only in mode 1 on a display whose cutout
                // reports a nonzero top inset; in every other fullscreen case the flag is cleared.
                if (cutoutMode == 1 && this.safeInsetTop > 0) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            } else {
                // Outside fullscreen the window is kept out of the cutout and both translucent
                // flags are cleared.
                WindowCompat.keepOutOfCutout(attributes);
                getWindow().setAttributes(attributes);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        // Visibility is written last, after the window attributes and flags are in place.
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Does nothing when no custom view is showing.
     */
    public final void hideCustomView() {
        if (customView == null) {
            return;
        }
        try {
            // Errors from the web page's callback are swallowed, so the view is still removed and
            // the state reset.
            customViewCallback.onCustomViewHidden();
        } catch (Exception e) {
        }
        contentView().removeView(customView);
        // Both fields are cleared before refreshWindowState, so isFullscreen no longer counts the
        // custom view; for the same reason applyKeepScreenOn always receives false here.
        customViewCallback = null;
        customView = null;
        refreshWindowState();
        ScreenSettings.applyKeepScreenOn(this, customViewCallback != null);
        ScreenSettings.applyOrientation(this, -1);
    }

    /**
     * On a fresh install, shows a prompt whose OK, Cancel and cancel-by-back paths go to
     * ToggleDialogClickListener(1), ToggleDialogClickListener(0) and DialogCancelListener(1);
     * otherwise it builds the tab UI at once.
     */
    public final void confirmCloseTab() {
        if (this.freshInstall) {

            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.dialog_title_generic_confirmation);
            builder.setMessage(R.string.dialog_body_ask_reading_eula);
            builder.setPositiveButton(android.R.string.ok, new ToggleDialogClickListener(this, 1));
            builder.setNegativeButton(android.R.string.cancel, new ToggleDialogClickListener(this, 0));

            DialogCancelListener cancelListener = new DialogCancelListener(this, 1);
            ((AlertParams) builder.params).onCancelListener = cancelListener;

            builder.show();

        } else {
            initTabUi();
        }
    }

    /**
     * Below an exit count of 2, goes straight to confirmCloseTab; otherwise shows a dialog with
     * only a positive button, whose inflated view goes to ConfirmDialogClickListener, and whose
     * cancel path goes to DialogCancelListener(0).
     */
    public final void closeLastTab() {
        if (Constants.defaultInstance.exitCounter.getValue() < 2) {
            confirmCloseTab();
            return;
        }

        View view = BaseActivity.appState.inflateView(R.layout.main_disable_session_restore);

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        AlertParams params = (AlertParams) builder.params;
        params.view = view;
        builder.setPositiveButton(R.string.open_anyway, new ConfirmDialogClickListener(this, view, 1));
        params.onCancelListener = new DialogCancelListener(this, 0);

        builder.show();
    }

    /**
     * Builds the real UI once; if TabManager.instance already exists, it logs an error and skips
     * tab construction but still runs the rest.
     */
    public final void initTabUi() {
        // The starting fullscreen choice comes from the preference for the current orientation.
        this.fullscreen = (AppUtils.isLandscape() ? Constants.defaultInstance.fullscreenInLandscape : Constants.defaultInstance.fullscreenInPortrait).getValue();

        // Replaces the black placeholder view set in onCreate.
        setContentView(R.layout.main);
        FrameLayout layout = contentView();
        this.uiController = new MainOverlayController(layout);

        if (FileUtils.isAtLeastKitKat()) {
            // The global-layout listener is only attached on KitKat and later.
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, layout));
        }

        // Before attachment, refreshWindowState is left to onAttachedToWindow.
        if (this.attachedToWindow) {
            refreshWindowState();
        }

        String url;
        boolean restoreFlag;
        // The pending link and its flag are taken and cleared here, so onResume will not open them
        // a second time.
        MultiKindHolder holder = pendingHolder;
        if (holder != null) {
            url = (String) holder.takeValue();
            restoreFlag = pendingRestoreFlag;
            pendingHolder = null;
            pendingRestoreFlag = false;
        } else {
            url = null;
            restoreFlag = false;
        }

        MenuPresenterCallback callback = new MenuPresenterCallback(this);
        boolean restore = this.restoreTabs;
        TabManager existing = TabManager.instance;
        AppController controller = TabManager.appController;
        if (existing != null) {
            AppController.logError("TabManager has already been initialized");
        } else {
            TabManager manager = new TabManager();
            TabManager.instance = manager;
            Dict state;
            if (restore) {
                // Takes the Dict produced by the TabStateLoader submitted in onCreate; with
                // restoreTabs off, the groups are built from null state.
                state = (Dict) TabManager.multiKindHolder.takeValue();
            } else {
                state = null;
            }
            manager.tabGroupsHolder = callback;
            (manager.leveldbDir = new File(AppUtils.appContext.getFilesDir(), "tab-state")).mkdirs();
            // Closed-tab history is kept in a tab-closehistory directory under the files dir,
            // beside the tab-state directory created above.
            manager.backupHelper = new TabStack(new File(AppUtils.appContext.getFilesDir(), "tab-closehistory"));
            manager.popupContent = new ImageView(AppUtils.appContext);
            try {
                // The legacy web icon database is opened only before KitKat, and any failure is
                // ignored.
                if (!FileUtils.isAtLeastKitKat()) {
                    String path = AppUtils.appContext.getDir("webicondatabase", 0).getPath();
                    if (!FileUtils.isAtLeastKitKat()) {
                        WebIconDatabase.getInstance().open(path);
                    }
                }
            } catch (Exception e) {
            }

            BaseActivity activity = controller.currentActivity();
            boolean locationGranted;
            try {
                // A result of 0 means the permission is granted; if the check throws, it counts as
                // granted, so no origins are queried.
                locationGranted = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0;
            } catch (Exception e) {
                locationGranted = true;
            }
            // Without fine-location permission, the stored geolocation origins are fetched and
            // handled by ScriptResultCallback(1, …).
            if (!locationGranted) {
                GeolocationPermissions permissions = GeolocationPermissions.getInstance();
                if (permissions != null) {
                    permissions.getOrigins(new ScriptResultCallback(1, permissions));
                }
            }

            try {
                // Cookie acceptance follows the acceptCookies setting; a failure is printed and
                // startup continues.
                CookieManager.getInstance().setAcceptCookie(Constants.defaultInstance.acceptCookies.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Exactly six groups are created, each given the saved dict at its own index from
            // GROUPS.
            manager.groups = new ArrayList<>(6);
            DictArray groupStates = ViewUtils2.getArray("GROUPS", state);
            TabPresenter presenter = new TabPresenter(manager);
            for (int i = 0; i < 6; i++) {
                manager.groups.add(new TabGroup(presenter, i, ViewUtils2.getDictAt(groupStates, i)));
            }
            try {
                // An out-of-range ACTIVE_GROUP_INDEX, such as 7, throws and falls back to group 0.
                manager.activeGroup = (TabGroup) manager.groups.get(ViewUtils2.getInt(state, "ACTIVE_GROUP_INDEX", 0));
            } catch (Exception e) {
                manager.activeGroup = (TabGroup) manager.groups.get(0);
            }

            // The external link is opened with the configured disposition and selected before the
            // active group restores its selection.
            if (url != null) {
                TabManager.instance.openUrlWithDisposition(url, Constants.defaultInstance.openDisposition).select();
            }
            TabGroup activeGroup = manager.activeGroup;
            if (activeGroup != null) {
                activeGroup.restoreSelection();
            }

            // The state directory of every tab in every group is collected and handed to
            // background task 4 together with the manager.
            HashSet tabIds = new HashSet<>();
            ArrayList groups = manager.groups;
            if (groups != null) {
                for (TabGroup group : (ArrayList<TabGroup>) groups) {
                    Iterator iterator = group.tabs.iterator();
                    while (iterator.hasNext()) {
                        tabIds.add(((Tab) iterator.next()).stateDir);
                    }
                }
            }
            ExecutorHolder.executor.execute(new com.seldetra.sleipnir.tab.BackgroundTask(manager, 4, tabIds));

            WebViewPauseListener pauseListener = new WebViewPauseListener(manager);
            // The manager is hooked into app lifecycle listeners, this activity's pause tasks and
            // the event bus; the event task also runs once immediately.
            controller.listeners.add(pauseListener);
            MainActivity mainActivity = controller.mainActivity;
            TabTask pauseTask = new TabTask(manager, 1);
            mainActivity.onPauseTasks.add(pauseTask);
            EventBus events = EventBus.instance;
            TabTask eventTask = new TabTask(manager, 2);
            events.listeners.add(eventTask);
            eventTask.run();
            // The preload future is dropped after use, so onCreate's pre-initialized check passes
            // on the next launch.
            TabManager.multiKindHolder = null;
        }

        // Records the tab opened for the link, so the minimize back action can send the app back
        // to the calling app on the first press.
        if (url != null && !restoreFlag) {
            this.pendingTab = TabManager.instance.getActiveTab();
        }

        // No stored version (0) opens three starter tabs, each selected in turn so the last is
        // active; a different version posts BackgroundTask(14) after 200 ms; the same version
        // offers the rate dialog.
        int previousVersion = this.lastVersionCode;
        if (previousVersion == 0) {
            TabManager.instance.openNewTab(FileUtils.getLinkUrl("009413")).select();
            TabManager.instance.openNewTab(AppUtils.appContext.getString(R.string.default_home)).select();

            TabManager.instance.openNewTab(FileUtils.getLinkUrl("009405")).select();
        } else if (previousVersion != AppUtils.getVersionCode()) {
            ViewUtils2.postDelayed(new BackgroundTask(14), 200L);
        } else {
            showRateDialog();
        }

        // Pickup text received before the tabs existed starts a pickup search that minimizes when
        // backed out of.
        String pickupText = pendingPickupText;
        if (pickupText != null) {
            startPickupSearch(pickupText, true);
            pendingPickupText = null;
        }

        BackgroundTask delayedTask = new BackgroundTask(15);
        BaseActivity.appState.postDelayed(delayedTask, 500L);

        // Set only after the groups, listeners and starter tabs are in place, so gated handlers
        // never see a half-built manager.
        this.tabsReady = true;

        ListenerHolder listenerHolder = GlobalState.state;
        // The back-press overlay handler becomes the global listener, then
        // DialogDismissListener(14, …) is posted with it.
        listenerHolder.listener = backPressHandler;

        ViewUtils2.post(new DialogDismissListener(14, listenerHolder));
    }

    /**
     * Marks the window as attached, reads the cutout inset on P and later, and applies the full
     * window state.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.attachedToWindow = true;

        if (FileUtils.isAtLeastP()) {
            try {
                // Any failure here, such as getDisplayCutout returning null on a display without a
                // cutout, leaves the inset at 0.
                this.safeInsetTop = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
            } catch (Exception e) {
                this.safeInsetTop = 0;
                e.printStackTrace();
            }
        }

        refreshWindowState();
    }

    /**
     * Checks run in priority order: paused app, tabs not built, a press within 250 ms of an
     * activity change, action mode, custom view, overlay, then page history; only after all of
     * them does the configured back action apply.
     */
    @Override
    public final void onBackPressed() {
        AppController appState = BaseActivity.appState;
        // While the app is paused, back just sends the task to the background.
        if (appState.paused) {
            moveTaskToBack(true);
            return;
        }
        if (!this.tabsReady) {
            return;
        }
        if (System.currentTimeMillis() - appState.lastActivityChangeTime < 250L) {
            return;
        }
        ActionMode actionMode = this.actionModeCallbackHolder;
        if (actionMode != null) {
            actionMode.finish();
            this.actionModeCallbackHolder = null;
            return;
        }
        if (customViewCallback != null) {
            hideCustomView();
            return;
        }
        if (backPressHandler.removeOverlay()) {
            return;
        }
        Tab tab = TabManager.instance.getActiveTab();
        if (tab == null) {
            return;
        }
        if (tab.canGoBack()) {
            tab.goBack();
            return;
        }
        // Falls back to action 2 when the setting cannot be parsed; ordinal 0 exits after
        // confirmation, 1 minimizes after confirmation, 2 closes the tab, and any other ordinal
        // does nothing.
        int backAction = 2;
        try {
            backAction = StringUtils.parseBackKeyAction(Constants.defaultInstance.backKeyAction.getValue());
        } catch (Exception e) {
        }
        int ordinal = SwipeDirections.ordinal(backAction);
        if (ordinal != 0) {
            if (ordinal == 1) {
                // Minimizes at once for a link opened from elsewhere, or on a second press within
                // 30 s; otherwise shows a toast and records the press time.
                if (this.pendingTab != null || wasTouchedRecently()) {
                    moveTaskToBack(true);
                    return;
                }
                AppUtils.showToast(2131821190, false);
                this.lastBackPressTime = System.currentTimeMillis();
                return;
            }
            if (ordinal != 2) {
                return;
            }
            LinkedList tabs = TabManager.instance.activeGroup.tabs;
            // Closes the current tab unless the group is already down to a single blank tab.
            if (tabs.size() != 1 || !((Tab) tabs.get(0)).isBlank()) {
                tab.confirmClose();
            }
            LinkedList remainingTabs = TabManager.instance.activeGroup.tabs;
            // Exit is considered only when the group is left with one blank tab; for example,
            // closing one of three tabs stops here.
            if (remainingTabs.size() != 1 || !((Tab) remainingTabs.get(0)).isBlank()) {
                return;
            }
            // Exits immediately when exitWithoutConfirmation is set; otherwise the first press
            // shows a toast and a second press within 30 s exits.
            if (!Constants.defaultInstance.exitWithoutConfirmation.getValue() && !wasTouchedRecently()) {
                AppUtils.showToast(2131821189, false);
                this.lastBackPressTime = System.currentTimeMillis();
                return;
            }
        } else if (!Constants.defaultInstance.exitWithoutConfirmation.getValue() && !wasTouchedRecently()) {
            AppUtils.showToast(2131821189, false);
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        ActionableType.EXIT_APP.perform();
    }

    /**
     * landscapeMode is updated before the tabsReady check, so a change that happens while tabs are
     * not ready does not trigger a later relayout.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if (BaseActivity.appState.paused) {
            return;
        }

        boolean layoutChanged;
        boolean tablet = AppUtils.isTablet();
        if (this.landscapeMode != tablet) {
            this.landscapeMode = tablet;
            layoutChanged = true;
        } else {
            layoutChanged = false;
        }

        if (!this.tabsReady) {
            return;
        }

        WebViewFrame tabView;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In either orientation, fullscreen stays on if it was requested from the menu, or
            // else follows that orientation's preference; the keyboard, spinner and popup are
            // dismissed and the active WebView regains focus.
            this.fullscreen = this.fullscreenRequested || Constants.defaultInstance.fullscreenInLandscape.getValue();
            AppUtils.hideKeyboard(getCurrentFocus());
            MainOverlayController controller = this.uiController;
            controller.spinnerHolder.hide();
            controller.contentsFrame.popup.dismiss();
            tabView = TabManager.instance.getActiveTab().model.view;
            if (tabView != null) {
                tabView.webView.requestFocus();
            }

        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.fullscreen = this.fullscreenRequested || Constants.defaultInstance.fullscreenInPortrait.getValue();
            AppUtils.hideKeyboard(getCurrentFocus());
            MainOverlayController controller = this.uiController;
            controller.spinnerHolder.hide();
            controller.contentsFrame.popup.dismiss();
            tabView = TabManager.instance.getActiveTab().model.view;
            if (tabView != null) {
                tabView.webView.requestFocus();
            }
        }

        // On P and later, MainActivityTask(…, 4) is posted to run after the current pass; earlier
        // versions run it immediately.
        MainActivityTask task = new MainActivityTask(this, 4);
        if (FileUtils.isAtLeastP()) {
            ViewUtils2.post(task);
        } else {
            task.run();
        }

        // When the isTablet result flipped, the custom button store is reloaded, menu items are
        // laid out again, and the forward and stop buttons are reset to the toolbar button width.
        if (layoutChanged) {
            MainOverlayController controller = this.uiController;
            AppController buttonStoreController = CustomButtonStore.backgroundScheduler;
            CustomButtonStoreHolder.store.load();
            controller.menuHolder.layoutItems(false);

            PanelController panel = controller.toolbarPanel;

            int forwardWidth = AppUtils.getDimenPx(R.dimen.gsp_toolbar_button_width);

            View button = panel.root.findViewById(R.id.button_forward);
            ViewGroup.LayoutParams forwardParams = button.getLayoutParams();
            forwardParams.width = forwardWidth;
            button.setLayoutParams(forwardParams);

            int stopWidth = AppUtils.getDimenPx(R.dimen.gsp_toolbar_button_width);

            ViewGroup.LayoutParams stopParams;
            button = panel.root.findViewById(R.id.button_stop);
            stopParams = button.getLayoutParams();
            stopParams.width = stopWidth;
            button.setLayoutParams(stopParams);
        }
    }

    /**
     * Sets up only what can run before the real UI: the crash handler, a placeholder view, the
     * crash check, the tab-state preload and the lifecycle listener; tabs are built later from
     * onResume.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Installed before super.onCreate, so crashes during the rest of creation also reach
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 35) {
            getWindow().getDecorView().setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorAmbiance, null));
        }

        AppController appState = BaseActivity.appState;
        // A paused app finishes this activity at once, without creating anything else.
        if (appState.paused) {
            finish();
            return;
        }
        this.landscapeMode = AppUtils.isTablet();

        // A link handed over by another app (a VIEW intent) opens once the tabs are built.
        Intent intent = getIntent();
        // Only a fresh launch records the link, so a recreated activity with saved state does not
        // reopen it.
        if (savedInstanceState == null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            pendingHolder = new MultiKindHolder(intent.getDataString());
        }

        // A plain black view fills the window until initTabUi sets the main layout.
        View theView = new View(this);
        theView.setBackgroundColor(Color.BLACK);
        setContentView(theView);

        this.crashReportState = this.mainHandler.submit(new ActivityCheckTask(1, this));

        // A second preload is refused with a logged error while an earlier future has not yet been
        // consumed by initTabUi.
        if (TabManager.multiKindHolder != null) {
            AppController.logError("TabManager has already been pre-initialized");
        } else {
            // Start loading the saved tab state in the background
            TabManager.multiKindHolder = ExecutorHolder.executor.submit(new TabStateLoader());
        }

        String[] columns = ViewModeDatabase.columns;
        ViewModeDatabase database = RuleDatabaseHolder.database;

        if (!FileUtils.isAtLeastLollipop()) {
            CookieSyncManager.createInstance(this);
        }

        AppUtils.getSleipnirUserAgent();

        LifecycleListener listener = new LifecycleListener(this);
        appState.listeners.add(listener);
        this.lifecycleListener = listener;

        // MainActivityTask(…, 3) is scheduled ten seconds after creation.
        ViewUtils2.postDelayed(new MainActivityTask(this, 3), 10000L);
    }

    /**
     * A request code past the end of the list is ignored; for example, with [A, B], a result for 1
     * runs B and trims the list to [A], while a result for 0 leaves [null, B].
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        ArrayList arrayList = this.activityResultCallbacks;
        if (requestCode >= arrayList.size()) return;

        ((IntentResultListener) arrayList.get(requestCode)).onResult(resultCode, intent);
        arrayList.set(requestCode, null);
        for (int i = arrayList.size() - 1; i >= 0 && arrayList.get(i) == null; i--) {
            arrayList.remove(i);
        }
    }

    /**
     * Preparing the menu cancels a pending second back press and closes any overlay; the menu is
     * refused while paused, before tabs are ready, or while a custom view shows.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        AppController appState = BaseActivity.appState;

        if (appState.paused) {
            return false;
        }

        if (!this.tabsReady) {
            return false;
        }

        if (this.lastBackPressTime > 0L) {
            this.lastBackPressTime = 0L;
        }

        backPressHandler.removeOverlay();
        return customViewCallback == null && super.onPrepareOptionsMenu(menu);
    }

    /**
     * A long back press with a repeat count under 2 exits the app, once tabs are ready.
     */
    @Override
    public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (this.tabsReady) {
            if (event.getRepeatCount() < 2) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ActionableType.EXIT_APP.perform();
                    return true;
                }
            }
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the search key opens an empty web search; the press is passed on
        // normally.
        if (this.tabsReady && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            startWebSearch("");
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // On Android Q and later only ACTION_UP cancels a pending second back press; on older
        // versions every touch event does.
        if (!FileUtils.isAtLeastQ() || event.getAction() == 1) { // MotionEvent.ACTION_UP
            if (this.lastBackPressTime > 0L) {
                this.lastBackPressTime = 0L;
            }
        }

        // Exceptions from normal dispatch are printed and the event is reported as not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * After the options panel closes, DeferredAction(panel, 2) is posted with a 10 ms delay.
     */
    @Override
    public final void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);

        FeedPanel panel = uiController.panel;
        ViewUtils2.postDelayed(new DeferredAction(panel, 2), 10L);
    }

    /**
     * Cookies are flushed on Lollipop and later before the paused check, so this happens even for
     * a paused app.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (FileUtils.isAtLeastLollipop()) {
            try {
                CookieManager.getInstance().flush();
            } catch (Exception e) {
            }
        }

        AppController appState = BaseActivity.appState;
        if (appState.paused) {
            return;
        }

        // Before Lollipop, cookie syncing is stopped here, and onResume starts it again.
        if (!FileUtils.isAtLeastLollipop()) {
            try {
                CookieSyncManager.getInstance().stopSync();
            } catch (Exception e) {
            }
        }

        if (!this.tabsReady) {
            return;
        }

        if (!appState.paused) {
            Iterator it = this.onPauseTasks.iterator();
            // Runs every pause task registered by initTabUi or others.
            while (it.hasNext()) {
                ((Runnable) it.next()).run();
            }
        }

        // A custom view is not kept across a pause.
        if (this.customViewCallback != null) {
            hideCustomView();
        }

        FeedPanel panel = uiController.panel;
        // The panel's pending hide is cancelled and the panel is marked suspended.
        ViewUtils2.removeCallbacks(panel.hideTask);
        panel.suspended = true;
    }

    // Reads the IME height through a hidden InputMethodManager method
    public static boolean isImeVisible(MainActivity mainActivity) throws IllegalAccessException, InvocationTargetException {
        // Returns true only when a method with this name is found and reports a positive height;
        // if none is found the result is false, and reflection errors go to the caller.
        Object systemService = AppUtils.appContext.getSystemService("input_method");
        InputMethodManager inputMethodManager = (InputMethodManager) systemService;

        Method[] methods = inputMethodManager.getClass().getDeclaredMethods();

        for (int i = 0; i < methods.length; i++) {
            if (TextUtils.equals(methods[i].getName(), "getInputMethodWindowVisibleHeight")) {
                Method method = methods[i];
                int height = ((Integer) method.invoke(inputMethodManager, (Object[]) null)).intValue();
                return height > 0;
            }
        }

        return false;
    }

    /**
     * Before tabs are ready, only the first resume does version and EULA bookkeeping and then
     * returns; afterwards, each resume replays pending events, delivers pending links and pickup
     * text, and refreshes the UI.
     */
    @Override
    public final void onResume() {

        super.onResume();

        if (BaseActivity.appState.paused) return;

        if (FileUtils.isAtLeastQ()) {
            // The value is stored on the first resume on Q and later; a later resume with a
            // different value posts ActionRunnable(value, 2, this).
            int displayId = Constants.defaultInstance.getThemeMode();
            if (this.cachedDisplayId == 0) {
                this.cachedDisplayId = displayId;
            } else if (this.cachedDisplayId != displayId) {
                ViewUtils2.post(new ActionRunnable(displayId, 2, this));
            }
        }

        if (attachedToWindow && FileUtils.isAtLeastKitKat()) {
            updateSystemUi();
        }

        // BackgroundTask(16) runs on mainHandler at every resume, whether or not tabs are ready.
        mainHandler.execute(new BackgroundTask(16));

        if (!FileUtils.isAtLeastLollipop()) {
            CookieSyncManager.getInstance().startSync();
        }

        if (!this.tabsReady) {
            if (!this.resumedOnce) {
                this.resumedOnce = true;
                AppSettings settings = Constants.defaultInstance;
                // The previous code is kept for initTabUi and the current one is stored at once,
                // so the next launch sees no version change.
                this.lastVersionCode = settings.lastVersionCode.getValue();
                settings.lastVersionCode.setValue(AppUtils.getVersionCode());
                int i = this.lastVersionCode;
                // Stored codes from 1 up to 3010062 migrate the old TAB_RESTORATION string, and
                // restoreTabs becomes true only for TAB_RESTORE.
                if (i > 0 && i < 3010063) {
                    String restoration = settings.preferences.getString("TAB_RESTORATION", null);
                    if (restoration != null) {
                        settings.restoreTabs.setValue("TAB_RESTORE".equals(restoration));
                    }
                }

                IntPreference eulaVersion = settings.eulaAcceptedVersion;
                // An acceptance at or above 3060180 goes straight to the crash check; anything
                // lower launches the EULA activity.
                if (eulaVersion.getValue() >= 3060180) {
                    checkCrashReport(false);

                } else {
                    int acceptedVersion = eulaVersion.getValue();
                    // An older acceptance, such as 3000000, or the legacy flag selects update
                    // mode; with neither, the launch counts as a fresh install.
                    boolean updateMode = acceptedVersion > 0 && 3060180 > acceptedVersion || settings.legacyEulaAccepted.getValue();
                    this.freshInstall = !updateMode;

                    MainActivityTask onAccepted = new MainActivityTask(this, 0);
                    MainActivityTask onRejected = new MainActivityTask(this, 1);

                    Intent eulaActivityIntent = new Intent(AppUtils.appContext, EulaStartActivity.class);
                    eulaActivityIntent.putExtra("IS_UPDATE_MODE", updateMode);
                    // The EULA result goes through ActivityResultDispatcher to MainActivityTask 0
                    // or 1.
                    startActivityForCallback(eulaActivityIntent, new ActivityResultDispatcher(onAccepted, onRejected));

                    if (this.freshInstall) {
                        // A fresh install turns landscape fullscreen on for non-tablets and off
                        // for tablets.
                        boolean landscapeFullscreen = !AppUtils.isTablet();
                        settings.fullscreenInLandscape.setValue(landscapeFullscreen);
                    }
                }
            }
            return;
        }

        EventBus events = EventBus.instance;
        // Events marked pending while away are replayed to every bus listener once, and the flag
        // is cleared first.
        if (events.pending) {
            events.pending = false;
            for (Runnable runnable : (HashSet<Runnable>) events.listeners) {
                runnable.run();
            }
        }

        MultiKindHolder holder = pendingHolder;
        if (holder != null) {
            // A link delivered while the tabs were already live is handed to OpenUrlCallback
            // together with its restore flag.
            holder.setWaiter(new OpenUrlCallback(this, pendingRestoreFlag));

            pendingHolder = null;
            pendingRestoreFlag = false;
        }

        // The rate dialog is offered at each resume, and its own flag limits how often it shows.
        showRateDialog();

        if (this.lastBackPressTime > 0L) {
            this.lastBackPressTime = 0L;
        }

        // Overlay state is reset, then the back-press handler is installed again as the global
        // listener, as in initTabUi.
        this.uiController.resetState();

        ListenerHolder listenerHolder = GlobalState.state;
        listenerHolder.listener = backPressHandler;

        ViewUtils2.post(new DialogDismissListener(14, listenerHolder));

        String pickupText = pendingPickupText;
        if (pickupText != null) {
            // Pickup text that arrived while tabs were live is searched, minimizing unless
            // pendingMinimizeFlag is set.
            startPickupSearch(pickupText, !pendingMinimizeFlag);
            pendingPickupText = null;
            pendingMinimizeFlag = false;
        }
    }

    /**
     * The running flag is committed false in multi-window mode on API 24 and later, or on Lollipop
     * and later when this is the current activity.
     */
    @Override
    public final void onStop() {
        super.onStop();

        if (Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode() || FileUtils.isAtLeastLollipop() && BaseActivity.appState.currentActivity() == this) {
            StringPref preference = Constants.defaultInstance.running;
            ((SharedPreferences) preference.preferences).edit().putBoolean((String) preference.key, false).commit();
        }
    }

    /**
     * On Q and later a destroy caused by a UI-mode change commits the running flag false; when the
     * app is not paused, the process is then killed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // 0x200: ActivityInfo.CONFIG_UI_MODE
        if (FileUtils.isAtLeastQ() && (getChangingConfigurations() & 0x200) != 0) {
            StringPref preference = Constants.defaultInstance.running;
            ((SharedPreferences) preference.preferences).edit().putBoolean((String) preference.key, false).commit();
        }

        if (!BaseActivity.appState.paused) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Three share and save items are removed from the inflated menu every time it is created.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.main, menu);

        menu.removeItem(R.id.menuitem_send_page_mail);
        menu.removeItem(R.id.menuitem_send_page_with);
        menu.removeItem(R.id.menuitem_save_page);

        return true;
    }

    /**
     * Each handled item returns true; unknown ids go to the superclass, and the first case matches
     * a raw id that opens BookmarkHistoryActivity.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem) {
        AppController appState = BaseActivity.appState;
        switch (menuitem.getItemId()) {

            case 2131296372:
                BookmarkHistoryActivity.launch();
                return true;

            case R.id.menuitem_send_page_with:
                // Both share items use PageShareTask on the executor and differ only in the
                // boolean passed, true here and false for mail.
                ExecutorHolder.executor.execute(new PageShareTask(this, true, 2));
                return true;

            case R.id.menuitem_downloads: {
                Intent intent = new Intent("android.intent.action.VIEW_DOWNLOADS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            }

            case R.id.menuitem_exit:
                ActionableType.EXIT_APP.perform();
                return true;

            case R.id.menuitem_slex_manage:
                SettingsActivity.startWithPane(SyncPassResult.SLEX_MANAGE);
                return true;

            case R.id.menuitem_refresh:
                TabManager.instance.getActiveTab().model.reload();
                return true;

            case R.id.menuitem_fullscreen_mode:
                // The menu toggle flips fullscreen and records the new value as requested, so
                // turning it off also stops orientation changes from keeping it on.
                this.fullscreen = !this.fullscreen;
                this.fullscreenRequested = this.fullscreen;
                refreshWindowState();
                return true;

            case R.id.menuitem_show_tab_grid:
                appState.startActivityOf(GroupActivity.class);
                return true;

            case R.id.menuitem_enable_viewport:
                TabManager.instance.getActiveTab().applyViewport(Constants.defaultInstance.viewportSetting.getValue(), null);
                return true;

            case R.id.menuitem_settings:
                appState.startActivityOf(SettingsActivity.class);
                return true;

            case R.id.menuitem_send_page_mail:
                ExecutorHolder.executor.execute(new PageShareTask(this, false, 2));
                return true;

            case R.id.menuitem_save_page: {
                Tab tab = TabManager.instance.getActiveTab();
                // Saving the page runs DispatchRunnable with code 22 for the active tab on the
                // executor.
                ExecutorHolder.executor.execute(new DispatchRunnable(this, tab, 22, false));
                return true;
            }

            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }

    /**
     * Shows the crash report when z is false and the background check returned true, or when
     * crashreport.json exists; z true skips reading the check's result, and with no report,
     * startup continues through closeLastTab.
     */
    public final void checkCrashReport(boolean z) {
        boolean showReport;
        if ((!z && ((Boolean) crashReportState.takeValue()).booleanValue()) || new File(AppUtils.appContext.getFilesDir(), "crashreport.json").exists()) {
            showReport = true;
        } else {
            showReport = false;
        }

        // BackgroundTask(13) is queued whether or not a report is shown.
        ExecutorHolder.executor.execute(new BackgroundTask(13));

        if (!showReport) {
            closeLastTab();
            return;
        }

        View view = BaseActivity.appState.inflateView(R.layout.main_show_crash_report);

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.dialog_title_generic_notification);
        AlertParams params = (AlertParams) builder.params;
        params.view = view;
        // The report dialog cannot be cancelled, so the only way on is the positive button,
        // handled by ConfirmDialogClickListener(…, 0).
        params.cancelable = false;
        builder.setPositiveButton(android.R.string.yes, new ConfirmDialogClickListener(this, view, 0));

        builder.show();
    }

    /**
     * Places the layout under the toolbar, or at the top in fullscreen, with a right margin that
     * lines it up with the panel's anchor and arrow.
     */
    public final void positionLayout(LinearLayout layout) {
        FeedPanel panel = this.uiController.panel;

        boolean isFull = FeedPanel.controller.mainActivity.isFullscreen();
        ViewGroup.MarginLayoutParams params = ViewUtils2.createLayoutParams(53);

        int anchorWidth = panel.anchorView.getWidth();
        View arrow = panel.arrowView;
        int arrowWidth = arrow == null ? 0 : arrow.getWidth();
        int fullWidth = (anchorWidth / 2) + arrowWidth;
        int radius = AppUtils.dpToPx(16);
        // Example: an anchor 100 px wide and a 20 px arrow give 70, and at 2x density the 16 dp
        // radius is 32, so the right margin is 38.
        int rightMargin = fullWidth - radius;

        // The fullscreen check goes through FeedPanel.controller's main activity, not this
        // instance.
        int topMargin = isFull ? 0 : panel.toolbar.getHeight();
        params.setMargins(0, topMargin, rightMargin, 0);
        layout.setLayoutParams(params);
    }
}
