/*
 * Base for history entries holding an id, title, URL and icon; subclasses supply an asynchronous
 * favicon load. applyFavicon shows a bitmap from the URL-keyed cache when one is present.
 * Otherwise it shows a placeholder at reduced opacity and attaches a ResultCallback to the holder
 * to finish the image later.
 */
package app.favicon;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import app.adblock.MultiKindHolder;
import androidx.collection.LruCache;

public abstract class HistoryItem {
    public Long id;
    public String title;
    public final String url;
    public Bitmap icon;

    public HistoryItem(Long id, String title, String url, Bitmap icon) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.icon = icon;
    }

    public abstract MultiKindHolder loadFavicon();

    public static void applyFavicon(FilteredImageView imageView, MultiKindHolder holder, String url, LruCache task) {
        // The color filter is reset before either branch, so a reused view does not keep the
        // previous entry's tint.
        imageView.setDefaultColorFilterFromAttr(0);
        if (!TextUtils.isEmpty(url) && task != null) {
            Bitmap bitmap = (Bitmap) task.get(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.clearColorFilter();
                imageView.setAlpha(1.0f);
                return;
            }
        }

        imageView.setImageResource(R.drawable.ic_action_view);
        imageView.setAlpha(0.54f);
        // Without a holder, the placeholder stays as the final image.
        if (holder == null) {
            return;
        }

        holder.setWaiter(new ResultCallback(imageView, url, task));
    }

    public final String getDisplayTitle() {
        // An empty title falls back to the URL.
        return this.title.length() > 0 ? this.title : this.url;
    }
}
