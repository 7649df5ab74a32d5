/*
 * Runs the exit-time cleanup chosen in settings and then saves tab state. It may close every
 * group's tabs, clear the tab backup on its executor, clear form data and remove cookies, each
 * behind its own setting. The cookie step begins a write on pageCache that ValueCallbackDispatcher
 * mode 0 ends once removal reports back, and the run ends with its own endWrite after saveState.
 */
package app.main.listeners;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewDatabase;

import app.http.AppUtils;
import app.http.FileUtils;
import app.media.AppSettings;
import app.media.Constants;
import app.ui.TabStack;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;
import com.seldetra.sleipnir.tab.TaskRunnable;

import java.util.ArrayList;
import java.util.Iterator;

public final class ResumeCleanupTask
        implements Runnable {

    public final boolean clearOnExit;

    public ResumeCleanupTask(final boolean clearOnExit) {
        this.clearOnExit = clearOnExit;
    }

    @Override
    public final void run() {

        final AppSettings s;

        // Tabs are closed only when exitCleanup and exitCloseTabs are both on; each later step
        // checks only its own setting.
        if ((s = Constants.defaultInstance).exitCleanup.getValue()) {
            if (s.exitCloseTabs.getValue()) {
                for (final TabGroup e : (ArrayList<TabGroup>) TabManager.instance.groups) {
                    e.closeTabs(false, false, true);
                }
            }
        }

        if (s.exitClearBackup.getValue()) {
            final TabStack backup = TabManager.instance.backupHelper;
            ((util.BackgroundExecutor) backup.executor).execute(new TaskRunnable(backup, 0));
        }

        if (s.clear_form_data_when_exiting.getValue()) {
            // The shared WebViewDatabase is cleared only below Oreo, while each open tab's WebView
            // is cleared on every release, skipping tabs whose view is null.
            if (!FileUtils.isAtLeastOreo()) {
                WebViewDatabase.getInstance(AppUtils.appContext).clearFormData();
            }
            final TabManager manager = TabManager.instance;
            if (manager != null) {
                final ArrayList groups = manager.groups;
                if (groups != null) {
                    for (final TabGroup group : (ArrayList<TabGroup>) groups) {
                        final Iterator iterator = group.tabs.iterator();
                        while (iterator.hasNext()) {
                            final WebViewFrame view = ((Tab) iterator.next()).model.view;
                            if (view != null) {
                                view.webView.clearFormData();
                            }
                        }
                    }
                }
            }
        }

        if (s.clear_cookies_when_exiting.getValue()) {
            AppState.pageCache.beginWrite();
            final ValueCallbackDispatcher callback = new ValueCallbackDispatcher(0);
            // From Lollipop, removal is asynchronous and the callback ends the write. Earlier
            // releases remove synchronously and call the callback directly, so the write ends the
            // same way.
            if (FileUtils.isAtLeastLollipop()) {
                CookieManager.getInstance().removeAllCookies(callback);
            } else {
                CookieManager.getInstance().removeAllCookie();
                callback.onReceiveValue(Boolean.TRUE);
            }
        }

        if (!FileUtils.isAtLeastLollipop()) {

            try {
                CookieSyncManager.getInstance().stopSync();
            } catch (Exception ignored) {}

        }

        // Tabs are kept for restoring only when clearOnExit is false and restoreTabs is on;
        // clearOnExit true gives saveState(false) whatever restoreTabs says.
        TabManager.instance.saveState(!clearOnExit && Constants.defaultInstance.restoreTabs.getValue());

        AppState.pageCache.endWrite();

    }

}
