/*
 * Removes a progress view from the PopupBarAnimator's owner once its animation ends. Start and
 * repeat events are ignored, so the view stays attached for the whole run, repeats included.
 */
package com.seldetra.sleipnir.tab;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
   public final PopupBarAnimator owner;
   public final View view;
   
   @Override
   public final void onAnimationEnd(final Animation animation) {
      this.owner.owner.removeProgressView(this.view);
   }
   
   public AnimationEndListener(final PopupBarAnimator owner, final View view) {
      this.owner = owner;
      this.view = view;
   }
   
   @Override
   public final void onAnimationRepeat(final Animation animation) {
   }
   
   @Override
   public final void onAnimationStart(final Animation animation) {
   }
}
