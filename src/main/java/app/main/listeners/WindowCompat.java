/*
 * Wrappers for View and WindowManager.LayoutParams members added in API 28, so call them only on
 * API 28 or later.
 */
package app.main.listeners;

import android.view.View;
import android.view.WindowManager;

public abstract class WindowCompat {

    public static void markHeading(final View view) {
        view.setAccessibilityHeading(true);
    }

    /**
     * NEVER keeps the window's layout out of the display cutout area.
     */
    public static void keepOutOfCutout(final WindowManager.LayoutParams layoutParams) {
        setCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
    }

    public static void setCutoutMode(final WindowManager.LayoutParams layoutParams, final int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

}
