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
 * Permission callback that resolves the file name of a download, which feed ResultCallback 6 then
 * saves into the download directory. The granted flag is not read.
 */
public final class StorageUploadCallback implements PermissionCallback {
    public final MainActivity activity;
    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimeType;
    public final String pageUrl;

    public StorageUploadCallback(MainActivity activity, String url, String userAgent, String contentDisposition, String mimeType, String pageUrl) {
        this.activity = activity;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.pageUrl = pageUrl;
    }

    @Override
    public final void onGranted(boolean granted) {
        final File directory = ViewUtils2.getDownloadDirectory();
        // With no download directory, an alert showing the storage state appears and nothing is
        // downloaded.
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
        UploadRequest request = new UploadRequest(url, contentDisposition, mimeType, pageUrl, userAgent);
        executor.submit(request).setWaiter(new ResultCallback(this, 6, directory));
    }
}
