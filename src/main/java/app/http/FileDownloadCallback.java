/*
 * Starts a download once the permission callback fires. It first looks up the download directory
 * and shows an alert with the storage state when there is none. Otherwise it picks a file name,
 * passes the path through FileUtils.makeUnique, and builds a DownloadRequest with the URL, user
 * agent and cookies. The success flag passed in is not read.
 */
package app.http;

import com.seldetra.sleipnir.main.MainActivity;

import java.io.File;

import app.dialog.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.media.PermissionCallback;

public final class FileDownloadCallback implements PermissionCallback {
    public final MainActivity activity;
    public final String fileName;
    public final String url;
    public final String userAgent;
    public final String cookies;

    public FileDownloadCallback(MainActivity activity, String fileName, String url, String userAgent, String cookies) {
        this.activity = activity;
        this.fileName = fileName;
        this.url = url;
        this.userAgent = userAgent;
        this.cookies = cookies;
    }

    @Override
    public final void onGranted(boolean success) {
        File downloadDirectory = ViewUtils2.getDownloadDirectory();
        if (downloadDirectory == null) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle(android.R.string.dialog_alert_title);
            String errorMessage = AppUtils.getStorageErrorMessage();
            ((AlertParams) builder.params).message = errorMessage;
            builder.setPositiveButton(2131820716, null);
            builder.show();
            return;
        }

        String fileName = this.fileName;
        if (fileName == null || fileName.length() == 0) {
            // A null or empty name is built from the URL by FileUtils.buildFileName, with
            // 'downloadfile' as its last argument.
            fileName = FileUtils.buildFileName(url, null, null, "downloadfile");
        } else {
            // Path separators and the characters ? * : become '-', so 'a/b:c?.txt' becomes
            // 'a-b-c-.txt'.
            fileName = this.fileName
                    .replace('?', '-')
                    .replace('*', '-')
                    .replace('/', '-')
                    .replace('\\', '-')
                    .replace(':', '-');
        }

        String path = new File(downloadDirectory, fileName).getPath();
        path = FileUtils.makeUnique(path);
        File saveFile = new File(path);

        // The request is only constructed here, with '' between the user agent and the cookies,
        // and no reference to it is kept.
        new DownloadRequest(activity, saveFile, url, userAgent, "", cookies);
    }
}
