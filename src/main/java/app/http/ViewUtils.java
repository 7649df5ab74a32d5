/*
 * Static view helpers: a short horizontal slide animation, setting a background across API levels,
 * padding given in dp, and showing a message dialog from any thread.
 */
package app.http;

import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import app.media.BaseActivity;
import app.search.DialogTask;

public abstract class ViewUtils {
    public static final PorterDuff.Mode TINT_MODE = PorterDuff.Mode.SRC_IN;

    public static void slideHorizontally(View view, float from, float to) {
        TranslateAnimation translateAnimation = new TranslateAnimation(from, to, 0.0F, 0.0F);
        // The slide runs for 201 ms. The translation only moves the view while the animation plays
        // and does not change its layout position.
        translateAnimation.setDuration(201L);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(translateAnimation);
    }

    public static void setBackgroundCompat(View view, ClipDrawable clipDrawable) {
        // View.setBackground exists from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(clipDrawable);
        } else {
            view.setBackgroundDrawable(clipDrawable);
        }
    }

    // A negative value keeps the view's current padding on that side.
    public static void setPaddingDp(View view, int i, int i2, int i3, int i4) {
        // For example, setPaddingDp(v, 8, -1, 8, -1) sets left and right to dpToPx(8) and keeps
        // top and bottom; 0 is not negative and sets that side to zero.
        view.setPadding(i < 0 ? view.getPaddingLeft() : AppUtils.dpToPx(i), i2 < 0 ? view.getPaddingTop() : AppUtils.dpToPx(i2), i3 < 0 ? view.getPaddingRight() : AppUtils.dpToPx(i3), i4 < 0 ? view.getPaddingBottom() : AppUtils.dpToPx(i4));
    }

    public static void showMessageOnUiThread(BaseActivity activity, String message) {
        // The DialogTask gets a title from a string resource plus the message and is run via
        // runOnUiThread, so callers may be on a background thread.
        activity.runOnUiThread(new DialogTask(activity, activity.getString(2131820869), message));
    }
}
