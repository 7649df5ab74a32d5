package app.history;

import app.appcache.BackupFileHandler;
import app.autofill.BackgroundTask;
import app.autofill.UriCopyTask;
import app.feed.FeedDbHelper;
import app.http.FileUtils;
import app.media.AppController;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import util.BackgroundExecutor;

import java.io.File;

/**
 * The page thumbnails of thumbnail.db (one row per URL), shown for tabs and usual sites. All work
 * runs on the executor; the database file is backed up and restored whole.
 */
public final class HistoryDatabase implements BackupFileHandler {
    public static final AppController logger = AppController.INSTANCE;
    public final BackgroundExecutor executor = new BackgroundExecutor();
    public SQLiteDatabase database;

    public HistoryDatabase() {
        // Opened on the executor, so the constructor does no disk work.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                openDatabase(HistoryDatabase.this, null);
            }
        });
    }

    /** Opens the database through the given helper, or a new one when null. */
    public static void openDatabase(HistoryDatabase db, SQLiteOpenHelper helper) {
        db.database = (helper != null ? helper : new FeedDbHelper(db)).getWritableDatabase();
    }

    /** The row of the URL, or null when it has none. */
    public static HistoryEntry find(HistoryDatabase db, String url) {
        Cursor cursor = db.database.query("elements", new String[]{"_id", "thumbnail_for_most_visited"},
                "url=?", new String[]{url}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            byte[] data = cursor.getBlob(1);
            return new HistoryEntry(cursor.getLong(0), url, data == null ? null : FileUtils.decodeBitmap(data));
        } catch (SQLException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getName() {
        return "thumbnails";
    }

    @Override
    public boolean validate(File file) {
        return (Boolean) executor.submit(new BackgroundTask(this, 9, file)).takeValue();
    }

    @Override
    public boolean restore(File file, ContentResolver resolver, Uri uri) {
        return (Boolean) executor.submit(new UriCopyTask(this, file, resolver, uri, 2)).takeValue();
    }
}
