/*
 * Runnable that dispatches on kind over an untyped target $o. Kind 0 updates a BookmarkDatabase's
 * modified flag, kind 1 sets a BooleanPreference, and kind 2 measures a MainActivity's storage
 * directories. Any other kind shows $o as a Toast. Callers must pass a $o that matches kind,
 * because run casts without checking. Kind 2 does its file scanning where run is called and posts
 * only the resulting summary to the UI thread.
 */
package app.bookmark;

import android.widget.Toast;

import app.http.AppUtils;
import app.http.BooleanPreference;
import app.http.FileTree;
import app.http.ViewUtils2;
import app.media.Constants;
import app.ui.DispatchRunnable;

import com.seldetra.sleipnir.main.CheckFilesDirActivity;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.TabManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FlagTask implements Runnable {
    public final int kind;
    public final Object $o;
    public final boolean flag;

    public FlagTask(Object $o, boolean flag, int kind) {
        this.kind = kind;
        this.$o = $o;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BookmarkDatabase $this = (BookmarkDatabase) this.$o;
                // Only a real change writes the field and notifies bookmarksModified, so repeating
                // the same flag sends no duplicate update.
                if ($this.modified != flag) {
                    $this.modified = flag;
                    Constants.defaultInstance.bookmarksModified.setValue(flag);
                }
                break;
            case 1:
                ((BooleanPreference) $o).setValue(flag);
                break;
                case 2:
                    MainActivity $this2 = (MainActivity) $o;
                    File cacheDir = $this2.getCacheDir();
                    // Three identical passes, over the cache dir, the files dir and the
                    // service-worker cache, each add up the FileTree totalSize of every top-level
                    // entry. If the path is a plain file, its own length is used instead. Entries
                    // with skipFiles set are left out of the list only when they are not
                    // directories, but their size still counts toward the total.
                    long cacheSize = 0;
                    List res = new ArrayList();
                    if (cacheDir.isDirectory()) {
                        File[] inner = cacheDir.listFiles();
                        for (File file: inner) {
                            FileTree ft = new FileTree(file, false);
                            cacheSize += ft.totalSize;
                            boolean isDir = ft.file.isDirectory();
                            if (ft.skipFiles && !isDir) {
                                continue;
                            }
                            res.add(ft);
                        }
                    } else {
                        // not a directory
                        cacheSize = cacheDir.length();
                    }

                    cacheDir = $this2.getFilesDir();
                    long filesSize = 0;
                    List resFile = new ArrayList();
                    if (cacheDir.isDirectory()) {
                        File[] inner = cacheDir.listFiles();
                        for (File file: inner) {
                            FileTree ft = new FileTree(file, false);
                            filesSize += ft.totalSize;
                            boolean isDir = ft.file.isDirectory();
                            if (ft.skipFiles && !isDir) {
                                continue;
                            }
                            resFile.add(ft);
                        }
                    } else {
                        // not a directory
                        filesSize = cacheDir.length();
                    }

                    cacheDir = TabManager.getServiceWorkerCacheDir();
                    long serviceWorkerSize = 0;
                    List resServiceWorker = new ArrayList();
                    if (cacheDir.isDirectory()) {
                        File[] inner = cacheDir.listFiles();
                        for (File file: inner) {
                            FileTree ft = new FileTree(file, false);
                            serviceWorkerSize += ft.totalSize;
                            boolean isDir = ft.file.isDirectory();
                            if (ft.skipFiles && !isDir) {
                                continue;
                            }
                            resServiceWorker.add(ft);
                        }
                    } else {
                        // not a directory
                        serviceWorkerSize = cacheDir.length();
                    }

                    // Produces one line such as "FileDir=…, CacheDir=…, ServiceWorker Cache=…",
                    // with each size formatted by CheckFilesDirActivity.formatSize, and hands it
                    // to DispatchRunnable on the UI thread.
                    String trees = "FileDir=" + CheckFilesDirActivity.formatSize(filesSize)
                            + ", CacheDir=" + CheckFilesDirActivity.formatSize(cacheSize)
                            + ", " + "ServiceWorker Cache=" + CheckFilesDirActivity.formatSize(serviceWorkerSize);
                    ViewUtils2.runOnUiThread(new DispatchRunnable(this, trees, 20, false));
                    break;
            default:
                // A null message is shown as an empty Toast; flag chooses LENGTH_LONG over
                // LENGTH_SHORT.
                String content = (String) this.$o;
                if (content == null) {
                    content = "";
                }
                Toast.makeText(AppUtils.appContext, content, this.flag ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
