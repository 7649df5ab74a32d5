package app.http;

import com.seldetra.sleipnir.main.MainActivity;

import java.io.File;

import app.dialog.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.feed.ResultCallback;
import app.media.PermissionCallback;
import app.upload.UploadRequest;
import util.BackgroundExecutor;

/**
 * Permission callback that starts an upload to the download directory. The granted flag is not
 * read.
 */
public final class StorageUploadCallback implements PermissionCallback {
    public final MainActivity activity;
    public final String serverUrl;
    public final String fileName;
    public final String userName;
    public final String password;
    public final String token;

    public StorageUploadCallback(MainActivity activity, String serverUrl, String fileName, String userName, String password, String token) {
        this.activity = activity;
        this.serverUrl = serverUrl;
        this.fileName = fileName;
        this.userName = userName;
        this.password = password;
        this.token = token;
    }

    @Override
    public final void onGranted(boolean granted) {
        final File directory = ViewUtils2.getDownloadDirectory();
        // With no download directory, an alert showing the storage state appears and nothing is
        // uploaded.
        if (directory == null) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle(android.R.string.dialog_alert_title);
            String message = AppUtils.getStorageErrorMessage();
            ((AlertParams) builder.params).message = message;
            builder.setPositiveButton(2131820716, null);
            builder.show();
            return;
        }

        BackgroundExecutor executor = ExecutorHolder.executor;
        UploadRequest request = new UploadRequest(serverUrl, userName, password, token, fileName);
        executor.submit(request).setWaiter(new ResultCallback(this, 6, directory));
    }
}
