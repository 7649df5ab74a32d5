/*
 * Wraps a context in the theme overlay named by a view's materialThemeOverlay attribute. The
 * attribute is read from the given attribute set, with i as the default style attribute and i2 as
 * the default style resource. When an overlay is found, a ContextThemeWrapper is created and a
 * theme from the view's own theme attributes is applied on top of it. Each typed array is recycled
 * right after it is read.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeContextResolver {
    public static final int[] themeAttrs = new int[]{16842752, androidx.appcompat.R.attr.theme};
    public static final int[] styleAttrs = new int[]{com.google.android.material.R.attr.materialThemeOverlay};

    public static Context wrapWithTheme(Context context, AttributeSet attributeSet, int i, int i2) {
        // styleAttrs has one entry, so index 0 holds the overlay's resource id, and 0 means none
        // was set.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, styleAttrs, i, i2);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        // No wrapping when the style gives no resource, or when the context is already a
        // ContextThemeWrapper of that theme.
        if (resourceId == 0 || (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == resourceId) {
            return context;
        }
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, resourceId);
        // An explicit theme attribute wins over the second attribute.
        TypedArray themeArray = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int themeId = themeArray.getResourceId(0, 0);
        int fallbackThemeId = themeArray.getResourceId(1, 0);
        themeArray.recycle();
        // themeAttrs is read from the original context with no default style, so only the
        // attribute set can supply these ids.
        if (themeId == 0) {
            themeId = fallbackThemeId;
        }
        if (themeId != 0) {
            // applyStyle with force true lets the view's theme override values the overlay already
            // set.
            themedContext.getTheme().applyStyle(themeId, true);
        }
        return themedContext;
    }
}
