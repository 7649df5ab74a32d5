/*
 * Routes a view click to one of many small actions chosen by kind, each casting owner to the type
 * it needs. The owner must therefore match the kind, or the cast throws ClassCastException. The
 * actions include running a Runnable, posting work on a view, starting activities, checking a
 * new-account form and showing a licenses dialog. Kinds 9 to 12 and any other value without a case
 * reach the default, which treats owner as an OverlayHolder.
 */
package app.bookmark;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.appcache.BackgroundTask;

import app.http.AppUtils;
import app.http.HttpRequest;
import app.http.ResultCallback;
import app.main.listeners.OverlayHolder;
import app.media.BaseActivity;
import app.pass.settings.PassNewAccountTask;
import app.ui.BackHandlingFragment;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark_history.BookmarkHistoryActivity;
import com.seldetra.sleipnir.main.EulaActivity;
import com.seldetra.sleipnir.main.EulaStartActivity;
import com.seldetra.sleipnir.pass.PassNewAccountActivity;
import com.seldetra.sleipnir.settings.LicensesFragment;
import com.seldetra.sleipnir.slex.SlexPanelActivity;

public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public DispatchClickListener(int i, Object target) {
        this.kind = i;
        this.owner = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.owner;
        switch (kind) {
            case 0:
                ((Runnable) target).run();
                return;
            case 1:
                // The search action view is collapsed only when the fragment has a menu item. With
                // none, the click does nothing.
                MenuItem menuItem = ((BackHandlingFragment) target).searchMenuItem;
                if (menuItem != null) {
                    menuItem.collapseActionView();
                    return;
                }
                return;
            case 2:
                ((View) target).post(new BackgroundTask(5));
                return;
            case 3:
                ((ImageView) target).post(new BackgroundTask(9));
                return;
            case 4:
                EulaStartActivity eulaStartActivity = (EulaStartActivity) target;
                // Starts EulaActivity for a result with request code 101, which comes back to
                // EulaStartActivity's activity-result callback.
                eulaStartActivity.startActivityForResult(new Intent(eulaStartActivity, EulaActivity.class), 101);
                return;
            case 5:
                PassNewAccountActivity passNewAccountActivity = (PassNewAccountActivity) target;
                // All four fields are trimmed before checking, so leading or trailing spaces never
                // count toward a length or a match.
                String accountId = ((EditText) passNewAccountActivity.findViewById(R.id.laccount_id)).getText().toString().trim();
                String password = ((EditText) passNewAccountActivity.findViewById(R.id.password)).getText().toString().trim();
                String verify = ((EditText) passNewAccountActivity.findViewById(R.id.verify)).getText().toString().trim();
                String email = ((EditText) passNewAccountActivity.findViewById(R.id.email)).getText().toString().trim();
                String error = !accountId.matches("\\w{4,32}") ? AppUtils.appContext.getString(R.string.pass_error_account) : !password.equals(verify) ? AppUtils.appContext.getString(R.string.pass_error_password_mismatch) : !password.matches("[!-~]{4,32}") ? AppUtils.appContext.getString(R.string.pass_error_password) : email.matches("([a-z0-9_]|\\-|\\.|\\+)+@(([a-z0-9_]|\\-)+\\.)+[a-z]{2,6}") ? null : AppUtils.appContext.getString(R.string.pass_error_mail);
                // A non-null error means a check failed. The dialog shows that message and the
                // account task is not started.
                if (error != null) {
                    AlertDialogBuilder errorDialog = new AlertDialogBuilder(BaseActivity.appState.currentActivity());
                    errorDialog.setTitle(R.string.pass_title_new_account);
                    ((AlertParams) errorDialog.params).message = error;
                    errorDialog.setPositiveButton(2131820716, null);
                    errorDialog.show();
                    return;
                }
                // Reached only when every check passed, and it receives the trimmed values.
                new PassNewAccountTask(passNewAccountActivity, accountId, password, email).execute(2);
                return;
            case 6:
                CharSequence[] entries = new CharSequence[10];
                for (int i = -1; i < 9; i++) {
                    entries[i + 1] = i < 0 ? ((LicensesFragment) this.owner).getResources().getString(R.string.copyright) : AppUtils.readAsset(LicensesFragment.LICENSE_FILES[i]);
                }
                androidx.fragment.app.FragmentActivity hostActivity = ((LicensesFragment) this.owner).getActivity();
                AlertDialogBuilder licenseDialog = new AlertDialogBuilder(hostActivity);
                licenseDialog.setTitle(R.string.licenses);
                licenseDialog.setPositiveButton(17039370, null);
                AlertParams alertParams = (AlertParams) licenseDialog.params;
                // The texts are shown as the dialog's list items. With itemListener null, no
                // action is registered for tapping one.
                alertParams.items = entries;
                alertParams.itemListener = null;
                licenseDialog.show();
                return;
            case 7:
                ((SlexPanelActivity) target).finish();
                return;
            case 8:
                ((ResultCallback) target).onResult(Boolean.FALSE);
                return;
            case 13:
                ((HttpRequest) target).release();
                return;
            case 14:
                // sharedState is set before the activity is started, and it wraps this listener
                // with kind 15.
                BookmarkHistoryActivity.sharedState = new app.appcache.ResultCallback(15, this);
                BaseActivity activity = BaseActivity.appState.currentActivity();
                Intent intent = new Intent(activity, BookmarkHistoryActivity.class);
                intent.putExtra("LAUNCH_FOLDER_OR_FENRIRFS", true);
                BaseActivity.appState.currentActivity().startActivity(intent);
                // Passing 0 for both animations starts the activity with no enter or exit
                // transition.
                BaseActivity.appState.currentActivity().overridePendingTransition(0, 0);
                return;
            default:
                ((OverlayHolder) target).removeOverlay();
                return;
        }
    }
}
