/*
 * Static one-line wrappers that forward their arguments to StaticLayout.Builder, LayerDrawable and
 * MediaDescription.Builder methods added in API 23, so they must only be called on API 23 or
 * later.
 */
package app.main.listeners;

import android.graphics.drawable.LayerDrawable;
import android.media.MediaDescription;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

public abstract class TextLayoutCompat {

    /**
     * The text always starts at index 0, so end is both the exclusive end and the length laid out:
     * end 5 on "hello world" lays out "hello".
     */
    public static StaticLayout.Builder obtainBuilder(final CharSequence text, final int end, final TextPaint paint, final int width) {
        return StaticLayout.Builder.obtain(text, 0, end, paint, width);
    }

    /**
     * Acts on layer index 1, the second layer, so the drawable needs at least two layers;
     * setLayerSize has the same need.
     */
    public static void centerLayer(final LayerDrawable drawable) {
        drawable.setLayerGravity(1, Gravity.CENTER);
    }

    public static void setLayerSize(final LayerDrawable resultDrawable, final int width, final int height) {
        resultDrawable.setLayerSize(1, width, height);
    }

    public static void setMediaUri(final MediaDescription.Builder builder, final Uri mediaUri) {
        builder.setMediaUri(mediaUri);
    }

    /**
     * The arguments keep the platform's order, the added amount before the multiplier, so (0f,
     * 1.2f) adds no extra space and scales line height by 1.2.
     */
    public static void setLineSpacing(final StaticLayout.Builder builder, final float spacingAdd, final float spacingMult) {
        builder.setLineSpacing(spacingAdd, spacingMult);
    }

    public static void setMaxLines(final StaticLayout.Builder builder, final int maxLines) {
        builder.setMaxLines(maxLines);
    }

    public static void setAlignment(final StaticLayout.Builder builder, final Layout.Alignment alignment) {
        builder.setAlignment(alignment);
    }

    public static void setTextDirection(final StaticLayout.Builder builder, final TextDirectionHeuristic textDirectionHeuristic) {
        builder.setTextDirection(textDirectionHeuristic);
    }

    public static void setEllipsize(final StaticLayout.Builder builder, final TextUtils.TruncateAt where) {
        builder.setEllipsize(where);
    }

    public static void setIncludePad(final StaticLayout.Builder builder, final boolean includePad) {
        builder.setIncludePad(includePad);
    }

    public static void setHyphenationFrequency(final StaticLayout.Builder builder, final int hyphenationFrequency) {
        builder.setHyphenationFrequency(hyphenationFrequency);
    }

}
