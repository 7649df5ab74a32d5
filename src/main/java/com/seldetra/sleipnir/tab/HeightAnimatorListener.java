/*
 * Feeds each animation frame's value to the frame's background, so a ValueAnimator can fade the
 * tab's colour.
 */
package com.seldetra.sleipnir.tab;

import android.animation.ValueAnimator;

public final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final WebViewFrame tabView;

    public HeightAnimatorListener( final WebViewFrame tabView ) {
        this.tabView = tabView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer colour values, such as those from an ARGB animator, or
        // this cast throws.
        int color = (Integer) animation.getAnimatedValue();
        tabView.setBackgroundColor( color );
    }

}
