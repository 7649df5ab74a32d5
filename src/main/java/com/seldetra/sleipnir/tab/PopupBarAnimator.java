/*
 * Shows and hides a bar view, such as the geolocation prompt whose callback and origin
 * ToolbarClickListener answers, by sliding it vertically by 108 dp over 200 ms. showBar puts the
 * view into the UI controller's contents frame in place of the previous progress view, but only
 * when the owning tab is current, and then slides it up from below. dismiss slides it back down
 * and lets an AnimationEndListener finish, or removes it through the owner at once. geoCallback
 * and origin must be set before a toolbar button is pressed.
 */
package com.seldetra.sleipnir.tab;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.GeolocationPermissions;

import com.seldetra.sleipnir.main.MainActivity;

import app.browser.overlay.MainOverlayController;
import app.http.AppUtils;
import app.media.AppController;

public final class PopupBarAnimator
{
    public static final int slideDistance;
    public static final AppController permissionManager;
    public final TabPresenter owner;
    public View view;
    public GeolocationPermissions.Callback geoCallback;
    public String origin;

    public PopupBarAnimator(final TabPresenter owner) {
        this.owner = owner;
    }

    public final void dismiss(final boolean animate) {
        final View view = this.view;
        if (view == null) {
            return;
        }
        // Clearing the field before animating makes a second dismiss do nothing while the first
        // slide is still running.
        this.view = null;
        if (animate) {
            final Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float)PopupBarAnimator.slideDistance);
            animation.setDuration(200L);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new AnimationEndListener(this, view));
            view.startAnimation(animation);
        }
        else {
            this.owner.removeProgressView(view);
        }
    }

    public final void showBar() {
        final View view = this.view;
        final WebTab tab = (WebTab)this.owner.owner;
        if (((Tab)tab.context.owner).isCurrent()) {
            final MainOverlayController uiController = ((MainActivity)((TabManager)((TabGroup)((Tab)tab.context.owner).tabHost.owner).host.owner).tabGroupsHolder.owner).uiController;
            final View progressView = uiController.progressView;
            final ViewGroup contentsFrame = uiController.contentsFrame;
            // Any previous progress view is removed first so the frame holds only one; a null view
            // just clears the slot.
            if (progressView != null) {
                contentsFrame.removeView(progressView);
            }
            uiController.progressView = view;
            if (view != null) {
                contentsFrame.addView(view);
            }
        }
        // Even if the tab is not current, the slide runs whenever a view is set, so nothing
        // animates only when there is no view.
        if (this.view == null) {
            return;
        }
        final Animation animation = new TranslateAnimation(0.0f, 0.0f, (float)PopupBarAnimator.slideDistance, 0.0f);
        animation.setDuration(200L);
        animation.setInterpolator(new DecelerateInterpolator());
        this.view.startAnimation(animation);
    }

    static {
        slideDistance = AppUtils.dpToPx(108);
        permissionManager = AppController.INSTANCE;
    }
}
