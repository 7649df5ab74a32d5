package app.feed;

import app.http.AppUtils;
import app.http.FileUtils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Icons of feed entries: a memory cache over a folder of files named after the URL's hash (see
 * BitmapLoadTask). Users lock the instance while touching first or second.
 */
public final class FeedIconCache {
    /** The folder, set by initCache. */
    public File first;
    /** The memory cache, URL to Bitmap, set by initCache. */
    public LruCache second;

    /** Makes the folder and the memory cache on first use. */
    public final synchronized void initCache() {
        if (first == null) {
            first = new File(AppUtils.appContext.getFilesDir(), "feed-icons");
            first.mkdirs();
            second = new LruCache(64);
        }
    }

    /** The icon from memory, else from its file (then kept in memory), else null. */
    public final synchronized Bitmap getCachedBitmap(String url) {
        initCache();
        Bitmap bitmap = (Bitmap) second.get(url);
        if (bitmap == null) {
            File file = new File(first, String.format("%8x", Integer.valueOf(url.hashCode())));
            if (file.exists()) {
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        bitmap = FileUtils.decodeBitmap(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    second.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }
}
