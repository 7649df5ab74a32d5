/*
 * Animation listener that acts only when an animation ends. It then posts a BackgroundTask through
 * MainOverlayController.settings, with the task code chosen by kind: 0 gives 14, 1 gives 15 and
 * any other kind gives 16. The listener passes itself to the task, so the task can reach owner and
 * view.
 */
package app.browser.overlay;

import android.view.animation.Animation;
import android.widget.ImageView;

import app.adblock.BackgroundTask;

public final class AnimationEndListener implements Animation.AnimationListener {
    public final Object owner;
    public final ImageView view;
    /**
     * OverlayTask creates this listener with kind 1 and OverlayLayer.hideOverlay creates it with
     * kind 2.
     */
    public final int kind;

    public AnimationEndListener(Object owner, ImageView view, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        switch (kind) {
            case 0:
                MainOverlayController.settings.post(new BackgroundTask(14, this));
                break;
            case 1:
                MainOverlayController.settings.post(new BackgroundTask(15, this));
                break;
            default:
                MainOverlayController.settings.post(new BackgroundTask(16, this));
                break;
        }
    }

    /**
     * Repeat and start callbacks need no work.
     */
    @Override
    public final void onAnimationRepeat(Animation anim) {
    }

    @Override
    public final void onAnimationStart(Animation anim) {
    }
}
