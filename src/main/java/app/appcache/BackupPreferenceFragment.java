/*
 * Settings screen with create-backup and restore-backup entries. It attaches each entry's click
 * listener. When external storage is not mounted, it disables both entries and shows an error
 * dialog. On each resume below API 33 it requests write-storage permission, and a denial closes
 * the screen through PermissionResultHandler kind 0.
 */
package app.appcache;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import app.dialog.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.http.AppUtils;
import app.http.FileUtils;
import app.media.BaseActivity;
import app.media.AppController;
import app.prefs.PreferenceClickAction;

import com.seldetra.sleipnir.settings.SettingsActivity;

public class BackupPreferenceFragment extends SettingsActivity.PreferenceSettingsFragment {

    // 백업과 복원 메뉴가 존재한다.
    // onCreate 메서드를 재정의한다.
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Loads the preference XML, which must define the CREATE_BACKUP and RESTORE_BACKUP keys
        // looked up below.
        addPreferencesFromResource(2132017154);

        findPreference("CREATE_BACKUP").setOnPreferenceClickListener(new PreferenceClickAction());
        findPreference("RESTORE_BACKUP").setOnPreferenceClickListener(new RestoreClickListener(this));

        AppController managerLogger = BackupManager.logger;
        AppHolder.instance.getClass();

        // Checked after the listeners are attached, so disabled entries keep their listeners but
        // can't be clicked.
        if(!"mounted".equals(Environment.getExternalStorageState())) {
            findPreference("CREATE_BACKUP").setEnabled(false);
            findPreference("RESTORE_BACKUP").setEnabled(false);

            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this.getActivity());
            alertDialogBuilder.setTitle(android.R.string.dialog_alert_title);
            // The message comes from AppUtils.getStorageErrorMessage; the positive button only
            // dismisses the dialog.
            String message = AppUtils.getStorageErrorMessage();
            ((AlertParams)alertDialogBuilder.params).message = message;
            alertDialogBuilder.setPositiveButton(2131820716, null);
            alertDialogBuilder.show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        char[] table = FileUtils.CHARS;
        // The request repeats each time onResume runs. API 33 and later skip it, since that permission no
        // longer grants storage access there.
        if(Build.VERSION.SDK_INT < 33) {
            // Kind 0 pops this fragment off the back stack when the permission is refused.
            BaseActivity.appState.currentActivity().requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionResultHandler(0, this));
        }
    }

    @Override
    public final int getTitleResId() {
        return 2131820633;
    }
}
