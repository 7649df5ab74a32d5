/*
 * Runs one of several unrelated UI or background jobs, picked by the integer kind given at
 * construction, with the two Object slots carrying that job's inputs. The jobs are: show an
 * alternate-action title on a button, confirm a rule deletion, dismiss a progress dialog and run a
 * follow-up, run background work and hand its result to the UI thread, deliver a Callable's
 * result, enqueue a download, run a task under a lock, forward a value to a callback, and place a
 * popup at the touch point. Kinds 3 and 2 form a pair: a kind-3 instance does the work and then
 * posts a kind-2 instance that refers back to it.
 */
package app.settings;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import util.BackgroundExecutor;

import app.adblock.MultiKindHolder;
import app.appcache.DialogActionListener;
import app.appcache.TaskLock;
import app.browser.overlay.ViewUpdater;
import app.http.AppUtils;
import app.http.HandlerCallback;
import app.http.ThreadSafeCallback;
import app.http.ViewUtils2;
import app.media.AppSettings;
import app.media.BaseActivity;
import app.media.Constants;
import app.media.SimpleFragment;
import app.actionable.PanelBase;

import com.seldetra.sleipnir.DraggableListView;
import com.seldetra.sleipnir.R;

import java.util.concurrent.Callable;

import app.dialog.AlertDialogBuilder;
import app.json.Dict;

public final class ActionRunnable implements Runnable {
    /**
     * The types of first and second depend on kind, and run casts them without checks, so an
     * instance built with the wrong pair fails with ClassCastException only when it runs.
     */
    public final Object first;
    public final Object second;
    public final int kind;

    public ActionRunnable(Object first, Object second, int kind, boolean trusted) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Takes second before first; kind 3 uses this form to build its kind-2 follow-up, passing
     * itself as second.
     */
    public ActionRunnable(Object second, int kind, Object first) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public void run() {
        switch (this.kind) {
            default:
                Object shared = PanelBase.DEFAULT_TYPE;
                // The sub-dictionary is created and stored in source when it is missing, so later
                // edits to it persist in the parent; with a null source, dict stays null.
                Dict source = (Dict) this.first;
                Dict dict = ViewUtils2.getDict("AA_ALT_ACTION", source);
                if (dict == null && source != null) {
                    dict = new Dict();
                    source.put("AA_ALT_ACTION", dict);
                }
                PanelBase actionData = new PanelBase(dict);
                // With a type set, the title loads asynchronously and a ViewUpdater built with
                // this runnable receives it; otherwise the button shows the empty-action label at
                // once.
                if (actionData.hasType()) {
                    actionData.type.loadTitle(actionData.settings, false)
                            .setWaiter(new ViewUpdater(14, this));
                    return;
                }
                ((Button) this.second).setText(R.string.alt_action_empty);
                return;
            case 0:
                int flags = RuleListFragment.initialSort;
                BaseActivity activity = SimpleFragment.appState.currentActivity();
                AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                dialog.setTitle(android.R.string.dialog_alert_title);
                dialog.setMessage(R.string.confirm_delete_rule);
                // Only OK triggers further work, through a DialogActionListener built with this
                // runnable; cancel just closes the dialog.
                dialog.setPositiveButton(android.R.string.ok, new DialogActionListener(23, this));
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.show();
                return;
            case 2:
                try {
                    ((ProgressDialog) ((ActionRunnable) this.second).first).dismiss();
                } catch (Exception e) {
                }
                Runnable runnable = (Runnable) this.first;
                if (runnable != null) {
                    runnable.run();
                    break;
                }
                break;
            case 3:
                final ViewUtils2 holder2 = (ViewUtils2) this.second;
                // doInBackground runs on the current thread and returns an optional follow-up; the
                // dismiss and the follow-up are posted to the UI thread because dialogs must be
                // touched there.
                Runnable dismisser = holder2.doInBackground();
                ((Activity) holder2.activity).runOnUiThread(new ActionRunnable(this, 2, dismisser));
                break;
            case 4:
                final MultiKindHolder callableWrapper = (MultiKindHolder) this.first;
                try {
                    // Any Throwable, errors included, results in null, so the holder gets exactly
                    // one value whether the call succeeds or fails.
                    callableWrapper.deliverValue(((Callable) this.second).call());
                    break;
                } catch (Throwable thrown) {
                    callableWrapper.deliverValue(null);
                    break;
                }
            // If enqueue fails, shows a toast.
            case 5:
                final DownloadManager downloadManager2 = (DownloadManager) this.first;
                try {
                    downloadManager2.enqueue((DownloadManager.Request) second);
                    return;
                } catch (Exception ex) {
                    AppUtils.showToast(R.string.download_failed, true);
                    break;
                }
            // The lock is held only while the runnable runs. If acquire throws, release is
            // skipped. onTaskDone and scheduleNext always run, and exceptions are swallowed.
            case 6:
                final BackgroundExecutor tabCallback = (BackgroundExecutor) this.second;
                try {
                    ((TaskLock) tabCallback.lock).acquire();
                    try {
                        ((Runnable) first).run();
                    } finally {
                        ((TaskLock) tabCallback.lock).release();
                    }
                } catch (Exception ex2) {
                } finally {
                    tabCallback.onTaskDone();
                    tabCallback.scheduleNext();
                }
                return;
            case 7:
                ((HandlerCallback) this.second).handle(this.first);
                return;
            case 8:
                ((ThreadSafeCallback) this.second).handle(this.first);
                return;
            case 9:
                final DraggableListView listView = (DraggableListView) this.second;
                // Centres the popup vertically on the raw touch point at the left edge; for
                // example, rawTouchY 500 and popupHeight 200 give y = 500 - 100 = 400.
                final int n3 = listView.rawTouchY - listView.popupHeight / 2;
                ((PopupWindow) this.first).showAtLocation(listView, 0, 0, n3);
                return;
        }
    }
}
