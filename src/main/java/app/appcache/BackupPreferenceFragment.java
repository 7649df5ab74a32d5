package app.appcache;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import app.alert.DialogParams;
import app.dialog.AlertDialogBuilder;
import app.http.AppUtils;
import app.http.FileUtils;
import app.media.AppActivity;
import app.media.AppController;
import app.prefs.PreferenceClickAction;

import com.seldetra.sleipnir.settings.SettingsActivity;

public class BackupPreferenceFragment extends SettingsActivity.PreferenceSettingsFragment {

    // 백업과 복원 메뉴가 존재한다.
    // onCreate 메서드를 재정의한다.
    @Override
    public final void s(Bundle bundle) {
        super.s(bundle);
        Y(2132017154);

        // CREATE_BACKUP is handled by action 12; RESTORE_BACKUP by RestoreClickListener.
        Z("CREATE_BACKUP").f = new PreferenceClickAction(12);
        Z("RESTORE_BACKUP").f = new RestoreClickListener(this);

        AppController managerLogger = BackupManager.logger;
        // Throws NullPointerException here if the manager instance is null.
        AppHolder.instance.getClass();

        // Without mounted storage both entries are disabled and an alert explains why.
        if(!"mounted".equals(Environment.getExternalStorageState())) {
            Z("CREATE_BACKUP").u(false);
            Z("RESTORE_BACKUP").u(false);

            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this.h());
            alertDialogBuilder.L(android.R.string.dialog_alert_title);
            String message = AppUtils.getNoStorageMessage();
            ((DialogParams)alertDialogBuilder.c).g = message;
            alertDialogBuilder.I(2131820716, null);
            alertDialogBuilder.B();
        }
    }

    @Override
    public final void D() {
        super.D();
        char[] table = FileUtils.charTable;
        // The request repeats each time D runs. API 33 and later skip it, since that permission no
        // longer grants storage access there.
        if(Build.VERSION.SDK_INT < 33) {
            AppActivity.controller.currentActivity().requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionResultHandler(0, this));
        }
    }

    @Override
    public final int getTitleResId() {
        return 2131820633;
    }
}
