/*
 * A single Runnable type whose kind picks one of eight deferred actions, casting target to the
 * type that kind expects. Kind 0 is the AutoScroller step, which reposts itself every 10 ms while
 * the touch stays near an edge of the strip.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import app.media.Constants;
import app.http.ResultCallback;

import com.seldetra.sleipnir.FilteredImageView;

public final class ActionRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public ActionRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
	@Override public void run() {
		switch(kind) {
			case 0:
				AutoScroller scroller = (AutoScroller)target;
				// Cleared first, so that when the step stops below, the next ACTION_MOVE is free
				// to post it again.
				scroller.scheduled = false;
				Rect windowRect = new Rect();
				scroller.scrollView.getGlobalVisibleRect(windowRect);
				if(windowRect.contains(scroller.touchX, scroller.touchY)) {
					double ratio = scroller.ratio;
					int diff = 0;
					// Ratio is the touch's horizontal fraction of the strip: 0.1 scrolls left by
					// 35 px, 0.9 scrolls right by 35 px, and 0.5 stops.
					if(0.0 <= ratio && ratio < 0.18) {
						diff = -35;
					} else if(1.0 >= ratio && ratio > 0.82) {
						diff = 35;
					}
					if(diff != 0) {
						scroller.scrollView.scrollBy(diff, 0);
						scroller.scrollView.postDelayed(scroller.scrollTask, 10L);
						scroller.scheduled = true;
					}
				}
				break;
			case 1:
				TabButtonListener listener = (TabButtonListener)target;
				((FilteredImageView)listener.host).setVisibility(listener.group.tabs.isEmpty() ? View.GONE : View.VISIBLE);
				break;
			case 2:
				int visibility = Constants.defaultInstance.showPanelButtons.getValue() ? View.VISIBLE : View.GONE;
				((FilteredImageView)target).setVisibility(visibility);
				break;
			case 3:
				ResultCallback resultCallback = (ResultCallback)target;
				if(resultCallback != null) {
					resultCallback.onResult(null);
				}
				break;
			case 4:
				((WebView)target).destroy();
				break;
			case 5:
				((TabWebViewClient)target).tab.context.release();
				break;
			case 6:
				((ActionableItem)((WebViewTask)target).holder).tab.restoring = false;
				break;
			// Any kind above 6, or a negative kind, treats target as a Tab and selects it.
			default:
				((Tab)target).select();
				break;
		}
	}
}
