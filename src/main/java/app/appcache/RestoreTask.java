/*
 * Restores one BackupCategory; the ViewUtils2 parent is constructed with the activity and a string
 * resource id. doInBackground gives each handler its saved data. On Android Q and later it finds
 * the document by the handler's name in the picked tree and passes the resolver and Uri; on older
 * releases it passes the file of that name in backupDir. Handlers without a saved copy are
 * skipped, and the returned BackgroundTask with id 0 shows a toast.
 */
package app.appcache;

import android.content.ContentResolver;
import android.net.Uri;

import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.media.BaseActivity;

import java.io.File;

// 백업된 파일을 복원한다.
public final class RestoreTask extends ViewUtils2 {
    public final BackupCategory category;
    public final File backupDir;
    public final Uri uri;

    public RestoreTask(BackupCategory backupCategory, BaseActivity activity, Uri uri, File file) {
        super(activity, 2131821235);
        this.category = backupCategory;
        this.uri = uri;
        this.backupDir = file;
    }

    @Override
    public final Runnable doInBackground() {
        File file;
        boolean scoped = FileUtils.isAtLeastQ();
        ContentResolver contentResolver = null;
        if(scoped) {
            contentResolver = AppUtils.appContext.getContentResolver();
        }

        for(Object object: this.category.items) {
            BackupFileHandler handler = (BackupFileHandler)object;
            if(FileUtils.isAtLeastQ()) {
                // 저장된 파일의 Uri를 가지고 온다.
                Uri uri = BackupCategory.findDocumentUri(contentResolver, this.uri, handler.getName());
                if(uri == null) {
                    continue;
                }

                // On Q, restore receives only the resolver and the document Uri, with a null file.
                handler.restore(null, contentResolver, uri);
            }
            else {
                file = new File(this.backupDir, handler.getName());
                if(file.exists()) {
                    // Before Q, restore receives only the file, with a null resolver and Uri.
                    handler.restore(file, null, null);
                }
            }
        }

        return new BackgroundTask(0);
    }
}
