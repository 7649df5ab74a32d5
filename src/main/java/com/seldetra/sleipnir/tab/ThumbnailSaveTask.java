/*
 * Holds a file, bitmap, output file, title, URL, size, path and recycle flag. When a TabState
 * result arrives, onResult hands itself and that state to a BackgroundTask of kind 3. That task
 * runs on ExecutorHolder.executor rather than inside the callback.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;

import java.io.File;

import app.http.ExecutorHolder;
import app.http.ResultCallback;

public final class ThumbnailSaveTask extends ResultCallback {
    public final File file;
    public final Bitmap bitmap;
    public final File outputFile;
    public final String title;
    public final String url;
    public final int size;
    public final String path;
    public final boolean recycle;

    public ThumbnailSaveTask(File file, Bitmap bitmap, File outputFile,
                      String title, String url, int size, String path, boolean recycle) {
        this.file = file;
        this.bitmap = bitmap;
        this.outputFile = outputFile;
        this.title = title;
        this.url = url;
        this.size = size;
        this.path = path;
        this.recycle = recycle;
    }

    @Override
    public final void onResult(final Object result) {
        TabState state = (TabState) result;
        ExecutorHolder.executor.execute(new BackgroundTask(this, 3, state));
    }
}
