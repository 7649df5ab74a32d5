/*
 * Shows the outcome of a new-account sync task. After execution, the text held in syncType appears
 * in a dialog whose OK button hands this task to a DialogActionListener. A failure shows the given
 * message in an error dialog. The constructor only stores the activity and the user's entries.
 */
package app.pass.settings;

import app.appcache.DialogActionListener;
import app.bookmark.SyncTask;
import app.media.BaseActivity;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.pass.PassNewAccountActivity;

/**
 * 新規アカウント登録のTask。
 */
public final class PassNewAccountTask extends SyncTask {
    public final PassNewAccountActivity activity;
    public final String username, password, mail;

    /**
     * 新規アカウント登録Taskを生成する。
     * @param act 実行起因
     * @param u ユーザ名
     * @param p パスワード
     * @param m メールアドレス
     */
    public PassNewAccountTask(final PassNewAccountActivity act, final String u, final String p, final String m) {
        activity = act;
        username = u;
        password = p;
        mail = m;
    }

    /**
     * 結果のメッセージをダイアログで表示する。
     */
    @Override
    public final void onPostExecute() {
        final AlertDialogBuilder doogCabbage = new AlertDialogBuilder(activity);
        ((AlertParams) doogCabbage.params).message = (String) syncType;
        doogCabbage.setPositiveButton(R.string.button_ok, new DialogActionListener(18, this));
        doogCabbage.setNegativeButton(android.R.string.cancel, null);
        doogCabbage.show();
    }

    /**
     * 通信エラー発生時に呼び出される。
     * エラーの原因をもとに、通知を行うアラートダイアログを表示する。
     */
    @Override
    public final void onFailure(final String message) {
        // The dialog is built on whichever activity is current, not on the stored activity.
        final AlertDialogBuilder failureDialog = new AlertDialogBuilder(BaseActivity.appState.currentActivity());
        failureDialog.setTitle(R.string.title_dialog_error);
        ((AlertParams) failureDialog.params).message = message;
        failureDialog.setPositiveButton(R.string.ok, null);
        failureDialog.show();
    }
}
