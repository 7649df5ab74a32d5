/*
 * Base for background sync jobs. Subclasses supply doInBackground, onPostExecute and onFailure.
 * The queue, the task marked current and one progress dialog are static, so all tasks share them.
 * execute creates the queue and starts a worker thread on first use, may show progress, and
 * enqueues the task. handleResult turns a server reply into errorMessage.
 */
package app.bookmark;

import android.app.ProgressDialog;

import app.http.SyncResult;
import app.appcache.BackgroundTask;
import app.dialog.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.http.AppUtils;
import app.media.AppController;
import com.seldetra.sleipnir.bookmark.SyncUtils;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseSyncTask {
    /**
     * Only one progress dialog is tracked; execute shows a new one only while this is null.
     */
    public static ProgressDialog progressDialog;
    public final String defaultMessage;
    public static BaseSyncTask current;
    public static LinkedBlockingQueue queue;

    public int taskType;
    public String errorMessage;

    public abstract void doInBackground();
    public abstract void onPostExecute();
    public abstract void onFailure(final String message);

    public BaseSyncTask(final int argMessage) {
        // 0 means no progress message; any other value is read as a string resource.
        this.defaultMessage = (argMessage == 0) ? null : AppUtils.appContext.getString(argMessage);
    }

    public static void showProgress(final String message) {
        // With a null message or no current activity, no dialog is shown and progressDialog keeps
        // its previous value.
        if (message != null) {
            AppController executor = SyncUtils.appState;
            if (executor.currentActivity() != null) {
                progressDialog = new ProgressDialog(executor.currentActivity());
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    public static void showErrorDialog(final String message) {
        AppController executor = SyncUtils.appState;
        if (executor.currentActivity() == null) {
            return;
        }

        // Exceptions raised while building or showing the dialog are caught here and do not reach
        // the caller.
        try {
            AlertDialogBuilder builder = new AlertDialogBuilder(executor.currentActivity());
            builder.setTitle(2131820869);
            ((AlertParams) builder.params).message = message;
            builder.setPositiveButton(2131820716, null);
            builder.show();
        } catch (Exception e) {
        }
    }

    public final boolean handleResult(final SyncResult result) {
        // Returns true for failure: either a primary error text exists or the secondary payload is
        // missing. In the second case errorMessage becomes null, because primary is null.
        if (result.primary != null || result.secondary == null) {
            this.errorMessage = (String) result.primary;
            return true;
        }

        return false;
    }

    public final void execute(final int argType) {
        this.taskType = argType;
        if (queue == null) {
            // Initialize queue
            queue = new LinkedBlockingQueue<BaseSyncTask>();
            // Spawn worker thread
            new Thread(new BackgroundTask(2)).start();
        }

        BaseSyncTask currentSyncTask = current;

        // Progress is shown for type 2, or for type 3 while another task is current. In that case
        // it uses the current task's message rather than this task's.
        if ((progressDialog == null) && ((this.taskType == 2) || ((this.taskType == 3) && (currentSyncTask != null)))) {
            showProgress((currentSyncTask == null) ? this.defaultMessage : currentSyncTask.defaultMessage);
        }

        try {
            // The first task to arrive with no current task and an empty queue becomes current at
            // once; later tasks only wait in the queue.
            if ((current == null) && (queue.isEmpty())) {
                current = this;
            }
            queue.put(this);
        } catch (InterruptedException e) {
        }
    }
}
