package app.http;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class BackgroundUtils {
    private BackgroundUtils() {
    }

    /** A null drawable removes the background. */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
