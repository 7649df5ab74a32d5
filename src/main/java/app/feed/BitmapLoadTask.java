/*
 * Produces a small icon drawable for a URL as a Callable result. Strings starting with "http" are
 * looked up in the source's FeedIconCache. On a miss they are downloaded through
 * SiteIconInfo.downloadBitmap and then stored both in the in-memory map and as a file in the cache
 * directory. Any other string is opened and decoded as a local file. The result is a 16dp-square
 * BitmapDrawable, or a fixed placeholder drawable when nothing loads and usePlaceholder is set.
 */
package app.feed;

import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class BitmapLoadTask implements Callable {

    public final SiteIconInfo siteIconInfo;

    public final String url;

    public final boolean usePlaceholder;

    public BitmapLoadTask(SiteIconInfo siteIconInfo, String url, boolean usePlaceholder) {
        this.siteIconInfo = siteIconInfo;
        this.url = url;
        this.usePlaceholder = usePlaceholder;
    }

    @Override
    public final Object call() {
        Bitmap bitmap;
        String str = this.url;
        BitmapDrawable bitmapDrawable = null;
        if (str != null) {
            try {
                if (str.startsWith("http")) {
                    bitmap = this.siteIconInfo.iconCache.getCachedBitmap(str);
                    if (bitmap == null) {
                        bitmap = SiteIconInfo.downloadBitmap(str);
                        if (bitmap != null) {
                            FeedIconCache cache = this.siteIconInfo.iconCache;
                            // The map insert and the file write both happen while holding the
                            // cache's monitor, so they are done as one step with respect to other
                            // code locking the same cache.
                            synchronized (cache) {
                                if (!TextUtils.isEmpty(str)) {
                                    cache.second.put(str, bitmap);
                                    // The disk copy is named after the URL's hash
                                    String fileName = String.format("%8x", Integer.valueOf(str.hashCode()));
                                    // %8x pads the hex hash to eight characters with spaces, not
                                    // zeros: "abc" hashes to 96354 and becomes "   17862", while a
                                    // negative hash prints as eight two's-complement hex digits.
                                    AppUtils.writeFile(new File(cache.first, fileName), FileUtils.bitmapToBytes(bitmap));
                                }
                            }
                        }
                    }
                } else {
                    bitmap = FileUtils.decodeBitmap(ViewUtils2.openFile(str));
                }
                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable2 = new BitmapDrawable(AppUtils.appContext.getResources(), bitmap);
                    bitmapDrawable2.setGravity(Gravity.FILL);
                    // The bounds are fixed at 16dp square whatever the bitmap's pixel size, and
                    // FILL gravity stretches the bitmap to them.
                    bitmapDrawable2.setBounds(0, 0, AppUtils.dpToPx(16), AppUtils.dpToPx(16));
                    bitmapDrawable = bitmapDrawable2;
                }
            } catch (IOException e) {
                bitmapDrawable = null;
            }
        }
        // A null URL, a failed decode and an IOException all arrive here with no drawable; the
        // placeholder replaces it only when usePlaceholder is true, otherwise null is returned.
        return (bitmapDrawable != null || !this.usePlaceholder) ? bitmapDrawable : AppUtils.getDrawable(2131230993);
    }
}
