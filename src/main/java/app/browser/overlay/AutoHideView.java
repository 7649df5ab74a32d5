/*
 * Makes the overlay view visible, fading it in only when it was not already visible, then
 * schedules showTask to run 1600 ms later. The pending post is removed first, so repeated calls
 * push the deadline back instead of queuing several runs.
 */
package app.browser.overlay;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.adblock.BackgroundTask;
import app.http.AppUtils;
import app.http.ViewUtils2;

import com.seldetra.sleipnir.R;

public final class AutoHideView {
    public final OverlayLayer owner;
    public View view;
    public final BackgroundTask showTask = new BackgroundTask(13, this);

    public AutoHideView(OverlayLayer layer) {
        super();
        owner = layer;
    }

    public final void showView() {
        // Does nothing until a view has been assigned.
        if (view == null) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(AppUtils.appContext, R.anim.toolbar_fade_in);
            view.startAnimation(anim);
        }
        view.setVisibility(View.VISIBLE);
        BackgroundTask task = showTask;
        ViewUtils2.removeCallbacks(task);
        ViewUtils2.postDelayed(task, 1600);
    }
}
