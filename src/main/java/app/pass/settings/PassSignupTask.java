/*
 * Registers a new account and then logs in. doInBackground posts the username, password and mail
 * as a form to the signup endpoint unless the session is already logged in, and passes either
 * outcome to handleResult. onPostExecute then starts an AccountSyncTask with the separate
 * serverUser and serverPassword credentials. onFailure shows the error message in a dialog on the
 * current activity.
 */
package app.pass.settings;

import app.http.SyncResult;
import app.bookmark.AccountSyncTask;
import app.bookmark.BaseSyncTask;
import app.favicon.GroupedActionRunnable;
import app.http.FormUrlEncodedInputStream;
import app.http.SyncClient;
import app.media.BaseActivity;
import app.sync.SyncSession;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.pass.PassNewAccountActivity;

/**
 * 新規アカウント登録のTask。
 * サーバとの通信を取り扱う。
 */
public final class PassSignupTask extends BaseSyncTask {
    public final PassNewAccountActivity activity;
    public final String username, password, serverUser, serverPassword, mail;

    /**
     * 新規アカウント登録Taskを生成する。
     * @param act 実行起因
     * @param u ユーザ名
     * @param p パスワード
     * @param m メールアドレス
     * @param su 登録後のログインに使うユーザ名
     * @param sp 登録後のログインに使うパスワード
     */
    public PassSignupTask(final PassNewAccountActivity act, final String u, final String p, final String m, final String su, final String sp) {
        super(R.string.sync_signing);
        activity = act;
        serverUser = su;
        serverPassword = sp;
        username = u;
        password = p;
        mail = m;
    }

    /**
     * サーバへの通信を行う。
     * ログイン済みの場合は登録を行わない。
     */
    @Override
    public final void doInBackground() {
        final SyncResult result;
        if (SyncSession.client.isLoggedIn()) {
            // No request is sent in this case; a SyncResult carrying this text goes to
            // handleResult in the same way as a server reply.
            result = new SyncResult("already logged in");
        } else {
            final FormUrlEncodedInputStream params = new FormUrlEncodedInputStream();
            params.addParam("username", username);
            params.addParam("pass", password);
            params.addParam("mail", mail);
            result = SyncClient.sendRequest("https://api.service.example/sync/signup/", params);
        }

        // Both branches end here, so every outcome, including the already-logged-in case, goes
        // through handleResult.
        handleResult(result);
    }

    /**
     * アカウント登録成功時に呼び出される。
     * 自動ログインを行う。
     */
    @Override
    public final void onPostExecute() {
        final GroupedActionRunnable finish = new GroupedActionRunnable(6, this);
        // Login uses serverUser and serverPassword, which the caller supplies separately from the
        // signup username and password. finish, built with code 6 and this task, is passed to the
        // login task.
        new AccountSyncTask(serverUser, serverPassword, finish).execute(2);
    }

    /**
     * 通信エラー発生時に呼び出される。
     * エラーの原因をもとに、通知を行うアラートダイアログを表示する。
     */
    @Override
    public final void onFailure(final String message) {
        final AlertDialogBuilder failureDialog = new AlertDialogBuilder(BaseActivity.appState.currentActivity());
        failureDialog.setTitle(R.string.title_dialog_error);
        ((AlertParams) failureDialog.params).message = message;
        failureDialog.setPositiveButton(R.string.ok, null);
        failureDialog.show();
    }
}
