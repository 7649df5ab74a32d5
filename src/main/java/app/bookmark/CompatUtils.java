/*
 * Static wrappers around three framework calls: pinning a shortcut, setting a configuration's
 * colour mode, and clipping a rectangle out of a canvas.
 */
package app.bookmark;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class CompatUtils {

    public static void requestPinShortcut(final ShortcutManager manager, final ShortcutInfo info) {
        // With a null IntentSender, the app gets no callback when the pin succeeds.
        manager.requestPinShortcut(info, null);
    }

    public static void setColorMode(final Configuration config, final int value) {
        config.colorMode = value;
    }

    public static void clipCanvas(final Canvas canvas, final RectF rect) {
        // Drawing is excluded inside the rectangle and still allowed around it.
        canvas.clipOutRect(rect);
    }
}
