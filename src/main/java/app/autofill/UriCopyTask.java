/*
 * Copies a backup from a content Uri or a file into one of several stores, then reloads or reopens
 * that store and returns whether the copy succeeded. The kind decides which store type owner is
 * cast to. Database-backed stores are closed before their file is overwritten and reopened
 * afterwards, whatever the copy returned.
 */
package app.autofill;

import app.appcache.BackupFileHandler;
import app.appcache.BackupManager;

import app.http.FileUtils;

import app.settings.ViewModeDatabase;

import app.actionable.CustomButtonStore;

import userscript.ExtensionStore;

import app.history.HistoryDatabase;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public final class UriCopyTask implements Callable {
    public final File file;
    public final BackupFileHandler owner;
    public final ContentResolver resolver;
    public final Uri uri;
    public final int kind;

    /**
     * This constructor always sets kind 1, so call() treats owner as an ExtensionStore.
     */
    public UriCopyTask(ExtensionStore owner, ContentResolver resolver, Uri uri, File file) {
        this.kind = 1;
        this.owner = owner;
        this.resolver = resolver;
        this.uri = uri;
        this.file = file;
    }

    /**
     * The kind must match owner's class, since call() casts owner by kind. Any kind other than 0
     * to 3 treats owner as a CustomButtonStore.
     */
    public UriCopyTask(BackupFileHandler owner, File file,
                       ContentResolver resolver, Uri uri, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.file = file;
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public final Object call() {
        switch (kind) {

            case 0:

                AutofillStore store = (AutofillStore) owner;
                File targetFile = ((AutofillStore) owner).storageFile;
                ContentResolver cr = resolver;
                Uri theUri = uri;
                // The store is reloaded either way and the copy result is returned.
                boolean autofillCopied = BackupManager.copyFrom(file, cr, theUri, targetFile);
                AutofillStore.load(store);
                return autofillCopied;

            case 1:

                ExtensionStore extStore = (ExtensionStore) owner;
                File extDbFile = new File(extStore.database.getPath());
                // The database is closed before its file is overwritten, and it is reopened below
                // whatever the copy returned.
                extStore.database.close();
                boolean copied = true;
                try {
                    InputStream is;
                    // isAtLeastQ picks the Uri or the File as the source. The stream is
                    // closed even if the copy throws, and an IOException from opening, copying or
                    // closing reports false.
                    if (FileUtils.isAtLeastQ()) {
                        is = resolver.openInputStream(uri);
                    } else {
                        is = new FileInputStream(file);
                    }
                    try {
                        // A normal finish replaces the initial true with copyToFile's own result.
                        copied = FileUtils.copyToFile(extDbFile, is);
                    } finally {
                        is.close();
                    }
                } catch (IOException e) {
                    copied = false;
                }
                ExtensionStore.openDatabase(extStore);
                return copied;

            case 2:

                HistoryDatabase historyDb = (HistoryDatabase) owner;
                File histDbFile = new File(historyDb.database.getPath());
                // The history database follows the same close, copy and reopen order, and is
                // reopened with null as in BackgroundTask.
                historyDb.database.close();
                boolean histCopied = BackupManager.copyFrom(file, resolver, uri, histDbFile);
                HistoryDatabase.openDatabase(historyDb, null);
                return histCopied;

            case 3:

                ViewModeDatabase viewModeDb = (ViewModeDatabase) owner;
                File vmDbFile = new File(viewModeDb.database.getPath());
                // Same close, copy and reopen order as the history case.
                viewModeDb.database.close();
                boolean vmCopied = BackupManager.copyFrom(file, resolver, uri, vmDbFile);
                ViewModeDatabase.openDatabase(viewModeDb);
                return vmCopied;

            default:

                CustomButtonStore buttonStore = (CustomButtonStore) owner;
                File buttonFile = ((CustomButtonStore) owner).file;
                ContentResolver buttonCr = resolver;
                Uri buttonUri = uri;
                // As in kind 0, the copy result is returned after reloading.
                boolean buttonsCopied = BackupManager.copyFrom(file, buttonCr, buttonUri, buttonFile);
                buttonStore.load();
                return buttonsCopied;

        }

    }

}
