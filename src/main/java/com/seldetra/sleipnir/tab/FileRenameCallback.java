/*
 * Finishes an asynchronous page-archive save as a WebView ValueCallback. It checks whether the
 * tab's current url still equals expectedId. If it does, it moves the temporary file into the
 * tab's state directory and prunes the other archives there. Otherwise it discards the temporary
 * file. Every path ends by posting onDone and ending the AppState.pageCache write.
 */
package com.seldetra.sleipnir.tab;

import android.webkit.ValueCallback;

import java.io.File;

import app.main.listeners.AppState;
import app.http.FileUtils;
import app.http.ViewUtils2;

/**
 * Moves tempFile into the tab's archive file if the tab still shows expectedId, then deletes the
 * tab's other archives. In every other case tempFile is deleted.
 */
public final class FileRenameCallback implements ValueCallback {
    public final WebTab tab;
    public final String expectedId;
    public final File tempFile;
    public final Runnable onDone;

    @Override
    public final void onReceiveValue(Object result) {
        String currentId = (String) result;
        try {
            boolean sameUrl = false;
            // sameUrl needs a non-null reported value and a non-null expectedId, and expectedId
            // must equal the tab's current url; the reported value itself is not compared with
            // anything.
            if (currentId != null && this.expectedId != null) {
                String currentUrl = this.tab.url;
                if (this.expectedId.equals(currentUrl)) {
                    sameUrl = true;
                }
            }

            if (sameUrl) {
                File target = this.tab.getArchiveFile();
                File stateDir = ((Tab) this.tab.context.owner).stateDir;
                // The state directory is created first so renameTo has a folder to move into;
                // mkdir creates only the last level of the path.
                if (stateDir != null && !stateDir.exists()) {
                    stateDir.mkdir();
                }

                // renameTo reports failure by returning false rather than throwing, and the temp
                // file is then deleted so no stray copy is left behind.
                boolean renamed = this.tempFile.renameTo(target);
                if (renamed) {
                    File dir2 = ((Tab) this.tab.context.owner).stateDir;
                    TabPresenter holder = new TabPresenter(target);
                    // A TabPresenter whose owner is the new archive serves as the FileFilter here:
                    // its accept keeps target and picks the folder's other archives for
                    // clearDirectory.
                    FileUtils.clearDirectory(dir2, holder);
                    // Records the url that the stored archive now matches.
                    this.tab.lastRedirectUrl = this.expectedId;
                    this.tab.getArchiveFile().getAbsolutePath();
                } else {
                    this.tempFile.delete();
                }
            } else {
                String prevUrl = this.tab.url;
                this.tempFile.delete();
            }
        } finally {
            // Runs on every path, exceptions included: onDone is posted, the archive lock freed.
            if (this.onDone != null) {
                ViewUtils2.post(this.onDone);
            }
            AppState.pageCache.endWrite();
        }
    }

    public FileRenameCallback(WebTab tab, String expectedId, File tempFile, Runnable onDone) {
        this.tab = tab;
        this.expectedId = expectedId;
        this.tempFile = tempFile;
        this.onDone = onDone;
    }
}
