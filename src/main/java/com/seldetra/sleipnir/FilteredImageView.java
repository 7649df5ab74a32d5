/*
 * ImageView that tints its image with a color from XML or a default icon color, and can optionally
 * tint its background. Each constructor applies a color filter to the image, falling back to
 * R.color.iconColorDefault.
 */
package com.seldetra.sleipnir;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.color.MaterialColors;

import app.http.ViewUtils;

public class FilteredImageView extends ImageView {
    /**
     * ~0 has all bits set (0xFFFFFFFF, opaque white). It stays the value unless
     * backgroundFilterColor is given.
     */
    public int filterColor = ~0;

    public FilteredImageView(final Context context, final AttributeSet attr) {
        super(context, attr);
        // Without attributes there is nothing to read, so the default icon color is applied.
        if (attr == null) {
            setDefaultColorFilter(0);
        } else {
            final TypedArray a = context.obtainStyledAttributes(attr, R.styleable.FilteredImageView, 0, 0);
            // imageFilterColor tints the image. Without it, the default icon color applies.
            if (a.hasValue(R.styleable.FilteredImageView_imageFilterColor)) {
                setColorFilter(a.getColor(R.styleable.FilteredImageView_imageFilterColor, 0), ViewUtils.TINT_MODE);
            } else {
                setDefaultColorFilter(0);
            }
            // backgroundFilterColor tints the background. Its default is ~0, and it is only
            // applied when set, so the background stays unfiltered when it is absent.
            filterColor = a.getColor(R.styleable.FilteredImageView_backgroundFilterColor, ~0);
            // The tint needs an existing background. Without one, the color is only stored in
            // filterColor.
            if (a.hasValue(R.styleable.FilteredImageView_backgroundFilterColor) && getBackground() != null) {
                getBackground().setColorFilter(filterColor, ViewUtils.TINT_MODE);
            }
            // The TypedArray must be recycled after its values are read.
            a.recycle();
        }
    }

    public FilteredImageView(final Context context) {
        super(context);
        setDefaultColorFilter(0);
    }

    public void setDefaultColorFilter(int colorResId) {
        // 0 means no resource, so iconColorDefault is used. Any other value must be a color
        // resource id.
        if (colorResId == 0) {
            colorResId = R.color.iconColorDefault;
        }
        setColorFilter(ResourcesCompat.getColor(getContext().getResources(), colorResId, null), ViewUtils.TINT_MODE);
    }

    public void setDefaultColorFilterFromAttr(final int colorAttr) {
        // 0 selects tabIconColorSelector. If the theme does not resolve the attribute,
        // MaterialColors falls back to iconColorDefault.
        int useColorAttr = (colorAttr == 0 ? R.attr.tabIconColorSelector : colorAttr);
        final int defaultColor = ResourcesCompat.getColor(getContext().getResources(), R.color.iconColorDefault, null);
        final int newColor = MaterialColors.getColor(getContext(), useColorAttr, defaultColor);
        setColorFilter(newColor, ViewUtils.TINT_MODE);
    }
}
