package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import k.e_2;

public abstract class ThemeContextResolver {
    public static final int[] themeAttrs = new int[]{16842752, 2130969731};
    public static final int[] styleAttrs = new int[]{2130969345};

    public static Context wrapWithTheme(Context context, AttributeSet attributeSet, int i, int i2) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, styleAttrs, i, i2);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        // The TypedArray is recycled as soon as the single value is read.
        obtainStyledAttributes.recycle();
        // No wrapping when the style gives no resource, or when the context is already an e_2
        // whose a equals that id.
        if (resourceId == 0 || (context instanceof e_2) && ((e_2) context).a == resourceId) {
            return context;
        }
        e_2 themedContext = new e_2(context, resourceId);
        // An explicit theme attribute wins over the second attribute.
        TypedArray themeArray = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int themeId = themeArray.getResourceId(0, 0);
        int fallbackThemeId = themeArray.getResourceId(1, 0);
        themeArray.recycle();
        if (themeId == 0) {
            themeId = fallbackThemeId;
        }
        if (themeId != 0) {
            // The overlay is applied with force true, so its values replace those of the wrapped
            // theme.
            themedContext.getTheme().applyStyle(themeId, true);
        }
        return themedContext;
    }
}
