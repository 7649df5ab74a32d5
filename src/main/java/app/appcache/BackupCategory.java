/*
 * Groups the backup handlers for one SidebarPanel and moves their data between a temporary file
 * and the backup location. backupItems has each handler produce a temp file. On Android Q and
 * later it writes that file into the user-picked document tree through restoreItem and
 * findDocumentUri; on older releases it renames the file into the backup directory. bindPreference
 * looks up existing backup entries for the category and sets up a settings preference according to
 * how many it finds.
 */
package app.appcache;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.preference.Preference;

import app.http.AppUtils;
import app.http.FileUtils;
import app.media.AppController;
import app.ui.CompatUtils;

import com.seldetra.sleipnir.settings.SettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

// Preference의 kind에 따른 document에 대한 CRUD 작업을 처리다.
public final class BackupCategory {
    public static final AppController logger;

    static {
        logger = AppController.INSTANCE;
    }

    /**
     * Handlers processed in list order during backup and restore; BackupManager.ensureInitialized
     * fills this list.
     */
    public final ArrayList<BackupFileHandler> items;
    /**
     * Key under which BackupManager stores this category; it is passed on as preset_type when
     * several entries exist.
     */
    public final SidebarPanel type;

    public BackupCategory(SidebarPanel sidebarPanel) {
        super();
        this.items = new ArrayList<>();
        this.type = sidebarPanel;
    }

    /**
     * 임시 파일의 내용을 선택된 디렉터리 안의 백업 문서로 쓴다.
     *
     * @param file  temporary file
     */
    public static void restoreItem(ContentResolver contentResolver, Uri uri, BackupFileHandler backupFileHandler, File file) {
        Uri builtUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));  // directory
        OutputStream outputstream;
        try {
            // Any existing document with the same name is deleted first, so each backup replaces
            // the previous one instead of sitting beside it.
            Uri uri1 = BackupCategory.findDocumentUri(contentResolver, uri, backupFileHandler.getName());
            if(uri1 != null) {
                CompatUtils.deleteDocument(contentResolver, uri1);
            }

            // 파일을 생성하고 데이터를 쓰기한다.
            outputstream = contentResolver.openOutputStream(DocumentsContract.createDocument(contentResolver, builtUri, "application/octet-stream", backupFileHandler.getName()));
            char[] table = FileUtils.CHARS;
        }
        catch(FileNotFoundException fileNotFoundException) {
            // If the document can't be created or opened, nothing is written and the method
            // returns normally, so the caller can't tell this item was skipped.
            fileNotFoundException.printStackTrace();
            return;
        }

        try {
            FileInputStream fileinputstream = new FileInputStream(file);
            try {
                // copyStream reports failure through its result. Throwing an IOException here
                // closes both streams in the finally block and routes the failure to the catch
                // below.
                if(!FileUtils.copyStream(fileinputstream, outputstream)) {
                    throw new IOException("copy failed");
                }
            }
            finally {
                fileinputstream.close();
                outputstream.close();
            }
        }
        catch(IOException ioException) {
            // A failed read or write ends the backup with the message of an unusable target.
            throw new IllegalArgumentException(ioException);
        }
    }

    /**
     * Scans the children of the picked tree's root for a display name equal to filename,
     * case-sensitively, and returns the first match. It returns null when nothing matches, no
     * cursor comes back or the query fails.
     */
    public static Uri findDocumentUri(ContentResolver contentResolver, Uri pickedDirUri, String filename) {
        // 백업 파일들이 위치하는 상위 디렉터리 Uri를 얻는다.
        Uri directoryUri = DocumentsContract.buildChildDocumentsUriUsingTree(pickedDirUri, DocumentsContract.getTreeDocumentId(pickedDirUri));
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(directoryUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    String name = cursor.getString(1);  // DISPLAY_NAME
                    if(name != null && name.equals(filename)) {
                        Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(pickedDirUri, cursor.getString(0));
                        // The finally block still closes the cursor after this return.
                        return fileUri;
                    }
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception e) {
            // A query error is printed and treated as not found.
            e.printStackTrace();
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * @param uri   Uri of the picked directory
     */
    public final void backupItems(ContentResolver contentResolver, Uri uri) {
        // Each handler gets its own temp file. An IOException affects only that handler, but an
        // IllegalArgumentException from restoreItem leaves the loop, and the later handlers are
        // not written.
        for(Object o: this.items) {
            BackupFileHandler backupFileHandler = (BackupFileHandler)o;
            try {
                AppController managerLogger = BackupManager.logger;
                BackupManager backupManager = AppHolder.instance;
                // tempDir is set by ensureInitialized; with a null suffix, createTempFile names
                // the file backup_<random>.tmp.
                File file = File.createTempFile("backup_", null, backupManager.tempDir);
                // The reserved file is removed again, so validate starts from a path with no file
                // on it.
                FileUtils.deleteRecursively(file, null);
                // Only when validate accepts the file is it moved on: on Q it is copied into the
                // picked tree, and before Q it is renamed into backupDir under the handler's name.
                if(backupFileHandler.validate(file)) {
                    if(FileUtils.isAtLeastQ()) {
                        BackupCategory.restoreItem(contentResolver, uri, backupFileHandler, file);
                        continue;
                    }

                    file.renameTo(new File(backupManager.backupDir, backupFileHandler.getName()));
                }
            }
            catch(IOException unused_ex) {
            }
        }
    }

    public final void bindPreference(Preference preference, SettingsActivity settingsActivity, Uri uri) {
        // Backup entries found for this category under uri; their count picks one of three
        // preference setups.
        ArrayList entries = AppCacheEntry.collectEntries(this, uri);
        if(entries.isEmpty()) {
            // With no entry found, the preference is disabled and shows a fixed summary.
            preference.setEnabled(false);
            preference.setSummary(preference.getContext().getString(2131821123));
        }
        else if(entries.size() == 1) {
            // With one entry, the summary includes that entry's date text, and a click calls its
            // confirmDelete.
            preference.setSummary(AppUtils.appContext.getString(2131820635, ((AppCacheEntry)entries.get(0)).dateText));
            preference.setOnPreferenceClickListener(new EntryClickListener(entries));
        }
        else {
            preference.setSummary(preference.getContext().getString(2131821036));
            // With several entries, a click opens PresetSettingsFragment for this category's type.
            preference.setOnPreferenceClickListener(new PresetTypeClickListener(this, settingsActivity));
        }
    }
}
