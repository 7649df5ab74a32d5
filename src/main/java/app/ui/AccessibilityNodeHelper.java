/*
 * Thin static wrappers over AccessibilityNodeInfo that mark a node visible or give it a parent
 * view.
 */
package app.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class AccessibilityNodeHelper {
    public static void makeVisibleToUser(final AccessibilityNodeInfo info) {
        info.setVisibleToUser(true);
    }

    public static void setAccessibilityParent(final View view, final AccessibilityNodeInfo info) {
        // Passing -1 (View.NO_ID) makes the view itself the parent, not a virtual child of it.
        info.setParent(view, -1);
    }
}
