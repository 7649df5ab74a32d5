/*
 * Runnable bound to a MainOverlayController. Kind 0 calls refreshLayout(false); the controller
 * registers this kind on the EventBus. Any other kind adds an image at the top left of the
 * contents frame and plays the tab_added_pop animation on it, with AnimationEndListener kind 1
 * handling its end.
 */
package app.browser.overlay;

import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.http.AppUtils;
import app.http.ViewUtils2;

import com.seldetra.sleipnir.R;

public final class OverlayTask implements Runnable {
	public final int kind;
	public final MainOverlayController owner;

	public OverlayTask(MainOverlayController owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				this.owner.refreshLayout(false);
				break;
			default:
				// Each run creates a new view, so overlapping runs each show their own image.
				ImageView v = new ImageView(AppUtils.appContext);
				v.setImageResource(2131231206);
				this.owner.contentsFrame.addView(v, ViewUtils2.createLayoutParams(Gravity.TOP | Gravity.LEFT));
				Animation anim = AnimationUtils.loadAnimation(AppUtils.appContext, R.anim.tab_added_pop);
				anim.setAnimationListener(new AnimationEndListener(this, v, 1));
				v.startAnimation(anim);
				break;
		}
	}
}
