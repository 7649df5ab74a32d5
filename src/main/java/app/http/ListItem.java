/*
 * A list entry exposing an icon, title and value; toString returns the title, so text rendered
 * through toString shows it.
 */
package app.http;

import android.graphics.drawable.Drawable;

public abstract class ListItem {
    public abstract Drawable getIcon();

    public abstract String getTitle();

    public abstract Object getValue();

    @Override // java.lang.Object
    public final String toString() {
        return getTitle();
    }
}
