/*
 * Reports the result of a task started from the account page's sync settings button. On success,
 * the String in syncType is shown in an OK-only dialog on the fragment's activity. On failure, the
 * message is shown in an error dialog on the current activity.
 */
package app.pass.settings;

import app.bookmark.SyncTask;
import app.media.SimpleFragment;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;

import com.seldetra.sleipnir.R;

/**
 * {@link PassSettingsFragment}の操作から実行される非同期タスク。
 */
public final class PassSettingsTask extends SyncTask {
    public final PassSettingsClickListener settingsClickListener;

    public PassSettingsTask(final PassSettingsClickListener target) {
        settingsClickListener = target;
    }

    /**
     * 結果のメッセージをダイアログで表示する。
     */
    @Override
    public final void onPostExecute() {
        // The activity is reached through the stored listener's fragment rather than the current
        // activity.
        final AlertDialogBuilder doogCabbage = new AlertDialogBuilder(settingsClickListener.fragment.getActivity());
        ((AlertParams) doogCabbage.params).message = (String) syncType;
        doogCabbage.setPositiveButton(R.string.ok, null);
        doogCabbage.show();
    }

    /**
     * 通信エラー発生時に呼び出される。
     * エラーの原因をもとに、通知を行うアラートダイアログを表示する。
     */
    @Override
    public final void onFailure(final String message) {
        final AlertDialogBuilder failureDialog = new AlertDialogBuilder(SimpleFragment.appState.currentActivity());
        failureDialog.setTitle(R.string.title_dialog_error);
        ((AlertParams) failureDialog.params).message = message;
        failureDialog.setPositiveButton(R.string.ok, null);
        failureDialog.show();
    }
}
