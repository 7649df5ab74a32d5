/*
 * Handles the account-edit screen's buttons. Mode 0 checks the typed current password against the
 * session client's stored password and checks that the new password matches its confirmation; only
 * then does it start an AccountSyncTask with the new mail and password. Each failed check shows an
 * error dialog and stops without starting a task. Every other mode shows a warning dialog whose
 * unbind button hands this listener to a DialogActionListener.
 */
package app.pass.settings;

import app.appcache.DialogActionListener;
import app.bookmark.AccountSyncTask;
import app.sync.SyncSession;
import app.dialog.AlertDialogBuilder;

import android.view.View;
import android.widget.EditText;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.pass.PassEditAccountActivity;

/**
 * {@link PassEditAccountActivity}内のUI要素に対するクリックのリスナー群。
 */
public final class PassEditAccountClickListener implements View.OnClickListener {
    // index of resources for alert dialog on error
    private static final int ERROR_TITLE = R.string.title_dialog_error;
    private static final int ERROR_PASSWORD_WRONG = R.string.pass_error_password_wrong;
    private static final int ERROR_PASSWORD_UNMATCH = R.string.pass_error_password_unmatch;

    /**
     * 0 selects the account update; any other value selects the unbind warning.
     */
    public final int mode;
    public final PassEditAccountActivity activity;

    /**
     * @param target viewの登場起因
     * @param idx 動作モード
     */
    public PassEditAccountClickListener(final PassEditAccountActivity target, final int idx) {
        mode = idx;
        activity = target;
    }

    /** モードに応じてアカウント情報の更新、または確認ダイアログの表示を行う。 */
    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0:
                // 現在のパスワードを確認してからアカウント情報を更新する
                final PassEditAccountActivity host = activity;
                // The typed value is trimmed before the exact, case-sensitive equals comparison
                // with SyncSession.client.password.
                final String savedPassword = ((EditText) host.findViewById(R.id.old_password)).getText().toString().trim();
                if (!SyncSession.client.password.equals(savedPassword)) {
                    final AlertDialogBuilder dialogWrongPass = new AlertDialogBuilder(host);
                    dialogWrongPass.setTitle(ERROR_TITLE);
                    dialogWrongPass.setMessage(ERROR_PASSWORD_WRONG);
                    dialogWrongPass.setPositiveButton(R.string.ok, null);
                    dialogWrongPass.show();
                    // Leaves the switch, so no task starts; the OK button has no listener and only
                    // closes the dialog.
                    break;
                }

                final String newPass = ((EditText) host.findViewById(R.id.new_password)).getText().toString().trim();
                final String confirmPass = ((EditText) host.findViewById(R.id.confirm_password)).getText().toString().trim();
                // Two empty fields count as equal and pass this check.
                if (!newPass.equals(confirmPass)) {
                    final AlertDialogBuilder dialogUnmatchPass = new AlertDialogBuilder(host);
                    dialogUnmatchPass.setTitle(ERROR_TITLE);
                    dialogUnmatchPass.setMessage(ERROR_PASSWORD_UNMATCH);
                    dialogUnmatchPass.setPositiveButton(R.string.ok, null);
                    dialogUnmatchPass.show();
                    break;
                }
                final String mail = ((EditText) host.findViewById(R.id.new_mailaddress)).getText().toString().trim();
                // The listener itself is handed to the task, which gets the trimmed mail and the
                // new password.
                new AccountSyncTask(this, mail, newPass).execute(2);
                break;

            default:
                final AlertDialogBuilder dialogResetWarning = new AlertDialogBuilder(activity);
                dialogResetWarning.setTitle(android.R.string.dialog_alert_title);
                dialogResetWarning.setMessage(R.string.pass_unbind_warning);
                // Confirming hands this listener to DialogActionListener with code 17; cancel has
                // no listener and just closes the dialog.
                dialogResetWarning.setPositiveButton(R.string.pass_unbind_button, new DialogActionListener(17, this));
                dialogResetWarning.setNegativeButton(android.R.string.cancel, null);
                dialogResetWarning.show();
                break;
        }
    }
}
