/*
 * Draws the page progress bar as a thin view placed at the toolbar through
 * OverlayLayer.addOverlay. setProgress picks one of two animated, horizontally clipped drawables
 * according to the phase, and it adds the view when the phase changes. It stores the target level
 * on the 0 to 10000 drawable scale and posts hideTask (task 17) on every call. setRunning(false)
 * stops both animations, removes the view and returns to idle state 3. setRunning(true) sets the
 * target to full and posts hideTask.
 */
package app.browser.overlay;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.view.Gravity;
import android.view.View;

import app.adblock.BackgroundTask;
import app.http.AppUtils;
import app.http.ViewUtils;
import app.http.ViewUtils2;

import com.seldetra.sleipnir.R;

public final class ProgressIndicator {
	public final AnimationDrawable endDrawable;
	public final AnimationDrawable startDrawable;
	public final ClipDrawable startClip;
	public final ClipDrawable endClip;
	public final int barHeight;
	public final OverlayLayer host;
	public final BackgroundTask hideTask;
	public final View indicatorView;
	// 1 = progress, 2 = indexing, 3 = idle
	public int state = 3;
	/**
	 * Level to reach, on the ClipDrawable scale where 10000 is full width.
	 */
	public int targetLevel;
	/**
	 * Level applied to the background when a phase starts.
	 */
	public int currentLevel;

	public ProgressIndicator(OverlayLayer host) {
		indicatorView = new View(AppUtils.appContext);
		hideTask = new BackgroundTask(17, this);
		this.host = host;
		startDrawable = (AnimationDrawable) AppUtils.getDrawable(R.anim.progress_start);
		endDrawable = (AnimationDrawable) AppUtils.getDrawable(R.anim.progress_end);
		startClip = new ClipDrawable(startDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		endClip = new ClipDrawable(endDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// Both phases use the start drawable's intrinsic height for the bar.
		barHeight = startDrawable.getIntrinsicHeight();
	}

	public final void setRunning(boolean running) {
		// When idle, the call returns at once, so calling it again after stopping changes nothing.
		if (state == 3) {
			return;
		}
		// The target is set to full even when stopping.
		targetLevel = 10000;
		if (running) {
			ViewUtils2.post(hideTask);
		} else {
			ViewUtils2.removeCallbacks(hideTask);
			startDrawable.stop();
			endDrawable.stop();
			host.host.container.removeView(indicatorView);
			state = 3;
		}
	}

	public final void setProgress(int progress, boolean indexing) {
		int state = indexing ? 2 : 1;
		// A change of phase, including the first call after idle, tears down the old bar and
		// starts the other drawable. A call in the same phase only moves the target.
		if (this.state != state) {
			setRunning(false);
			host.addOverlay(indicatorView, barHeight);
			ViewUtils.setBackgroundCompat(indicatorView, indexing ? endClip : startClip);
			(indexing ? endDrawable : startDrawable).start();
			this.state = state;
			// Converts the percentage to clip levels with integer arithmetic. For example, 45
			// gives 45 * 10000 / 100 = 4500, and 100 gives exactly 10000.
			currentLevel = progress * 10000 / 100;
			indicatorView.getBackground().setLevel(currentLevel);
		}
		targetLevel = progress * 10000 / 100;
		ViewUtils2.post(hideTask);
	}
}
