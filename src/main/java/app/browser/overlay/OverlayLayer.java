/*
 * Gives each overlay helper a handle on the shared MainOverlayController. Through it, a helper
 * adds views to the controller's container and manages the single centered loading image kept in
 * host.loadingImage. setImage creates that image on first use and afterwards only swaps its
 * picture. hideOverlay removes the image at once, or plays a fade-out whose end goes to
 * AnimationEndListener kind 2.
 */
package app.browser.overlay;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.http.AppUtils;
import app.http.ViewUtils2;

import com.seldetra.sleipnir.R;

public final class OverlayLayer {
	public final MainOverlayController host;

	public OverlayLayer(MainOverlayController host) {
		this.host = host;
	}

	/**
	 * Adds the view full-width at the top and aims its vertical centre at the toolbar's top
	 * padding. With padding 40, a height of 10 gives a top margin of 40 - 5 = 35, and a height of
	 * 90 gives -5, which is clamped to 0. Index -1 appends the view above earlier children.
	 */
	public void addOverlay(View view, int height) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, height, Gravity.TOP);
		params.topMargin = Math.max(0, host.toolbarBar.getPaddingTop() - height / 2);
		host.container.addView(view, -1, params);
	}

	public void hideOverlay(boolean animated) {
		ImageView image = host.loadingImage;
		if (image == null) {
			return;
		}
		// host.loadingImage is cleared in both paths, so the next setImage builds a fresh image
		// even while the old one is fading. The animated path does not remove the view here.
		if (animated) {
			Animation anim = AnimationUtils.loadAnimation(AppUtils.appContext, R.anim.loading_fade_out);
			anim.setAnimationListener(new AnimationEndListener(this, image, 2));
			image.startAnimation(anim);
		} else {
			host.container.removeView(image);
		}
		host.loadingImage = null;
	}

	/**
	 * An existing image is reused, so repeated calls only change its picture.
	 */
	public void setImage(int resId) {
		if (host.loadingImage == null) {
			host.loadingImage = new ImageView(AppUtils.appContext);
			host.loadingImage.setBackgroundResource(2131231204);
			host.container.addView(host.loadingImage, -1, ViewUtils2.createLayoutParams(Gravity.CENTER));
		}
		host.loadingImage.setImageResource(resId);
	}
}
