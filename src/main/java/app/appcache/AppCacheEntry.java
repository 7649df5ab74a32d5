/*
 * Builds the list of restorable backups for a BackupCategory and offers a confirmation dialog for
 * one of them. collectEntries tries five app-type suffixes. Each AppCacheEntry constructor looks
 * up the category's first item name, either through a document tree on Android Q and later or in a
 * backup directory before that. It formats that item's modification time and appends itself to the
 * caller's list only when the backup is found. confirmDelete later shows that time in a dialog
 * whose OK button hands the entry to DialogActionListener action 0, which builds a RestoreTask
 * from the entry's manager, treeUri and dir.
 */
package app.appcache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.http.AppUtils;
import app.http.FileUtils;
import app.media.AppController;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;

import java.io.File;
import java.util.ArrayList;

public final class AppCacheEntry {
    /**
     * Source of the current activity that confirmDelete attaches its dialog to.
     */
    public static final AppController DIALOG_CONTEXT = AppController.INSTANCE;

    public final BackupCategory manager;
    public final String appType;
    public final int iconResId;
    // Only set when the backup is read from the file system, not through a document tree
    public File dir;
    public String dateText;
    public final Uri treeUri;

    /**
     * Requires manager.items to be non-empty, since element 0 names the file to look for. On Q and
     * later only the suffix equal to AppUtils.getPackageSuffix() is looked up; every other suffix
     * returns at once without touching the list.
     */
    public AppCacheEntry(BackupCategory manager, String suffix, String appType, int iconResId, ArrayList list,
                  ContentResolver resolver, Uri treeUri) {
        this.manager = manager;
        this.appType = appType;
        this.iconResId = iconResId;
        this.treeUri = treeUri;
        long date = 0L;
        if (FileUtils.isAtLeastQ()) {
            if (!TextUtils.equals(suffix, AppUtils.getPackageSuffix()))
                return;
            Uri childUri = BackupCategory.findDocumentUri(resolver, treeUri, manager.items.get(0).getName());
            if (childUri == null) return;
            String parentId = DocumentsContract.getTreeDocumentId(treeUri);
            Uri parentUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId);
            Cursor cursor = null;
            Context context = AppUtils.appContext;
            try {
                // Lists the tree root's children and scans for a display name equal to the first
                // item's name. If none matches, or the query throws, date stays 0L but the entry
                // is still added, because only a null childUri stops it earlier.
                cursor = resolver.query(parentUri,
                        new String[]{
                                DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                                DocumentsContract.Document.COLUMN_DISPLAY_NAME
                        }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String name = cursor.getString(1);
                        if (name != null && name.equals(manager.items.get(0).getName())) {
                            //あった
                            date = cursor.getLong(0);
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            dateText = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        } else {
            dir = BackupManager.backupFile(suffix);
            File file = new File(dir, manager.items.get(0).getName());
            date = file.lastModified();
            dateText = DateUtils.formatDateTime(AppUtils.appContext, date,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
            );
            // dateText is already set at this point, but a missing file, whose lastModified() is
            // 0, ends construction without adding the entry.
            if (!file.exists()) return;
        }
        list.add(this);
    }

    public static ArrayList collectEntries(BackupCategory manager, Uri uri) {
        ArrayList<AppCacheEntry> list = new ArrayList<>();
        ContentResolver resolver = FileUtils.isAtLeastQ() ? AppUtils.appContext.getContentResolver() : null;
        // Each call adds itself to list only if its backup exists. On Q and later that allows at
        // most one entry, and before Q up to five, in this order.
        new AppCacheEntry(manager, "", "APP_NORMAL", 2131231126, list, resolver, uri);
        new AppCacheEntry(manager, "_ngp", "APP_NGP", 2131231126, list, resolver, uri);
        new AppCacheEntry(manager, "_black", "APP_BLACK", 2131231124, list, resolver, uri);
        new AppCacheEntry(manager, "_test", "APP_TEST", 2131231125, list, resolver, uri);
        new AppCacheEntry(manager, "_ausp", "APP_AUSP", 2131231124, list, resolver, uri);
        return list;
    }

    /**
     * The dialog message uses dateText as its format argument, and OK passes this entry to
     * DialogActionListener with action 0.
     */
    public final void confirmDelete() {
        AlertDialogBuilder builder = new AlertDialogBuilder(DIALOG_CONTEXT.currentActivity());
        builder.setTitle(2131821227);
        String format = AppUtils.appContext.getString(2131821226, dateText);
        ((AlertParams) builder.params).message = format;
        builder.setPositiveButton(android.R.string.ok, new DialogActionListener(0, this));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
