/*
 * Tracks at most one overlay view placed over MainActivity's content view, so it can be taken off
 * later.
 */
package app.main.listeners;

import android.view.View;

import com.seldetra.sleipnir.main.MainActivity;

public final class OverlayHolder {
  public final MainActivity activity;
  public View overlay;

  public OverlayHolder(final MainActivity acty) {
    activity = acty;
  }

  /** 自內容視圖移除疊加視圖，有移除時回傳 true */
  public final boolean removeOverlay() {
    if (overlay == null) {
      return false;
    }

    activity.contentView().removeView(overlay);

    // Clearing the reference makes a second call return false instead of trying to remove the view
    // again.
    overlay = null;
    return true;
  }
}
