/*
 * Holds one drag's touch point and horizontal ratio for a tab strip, read by its own kind-0
 * ActionRunnable scroll step.
 */
package com.seldetra.sleipnir.tab;

import android.widget.HorizontalScrollView;

public final class AutoScroller {
	public float ratio;
	public boolean scheduled;
	public final HorizontalScrollView scrollView;
	public final ActionRunnable scrollTask = new ActionRunnable(0, this);
	public int touchX;
	public int touchY;
	public AutoScroller(HorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}
}
