/*
 * Groups one-line static helpers, each forwarding its arguments to a single WindowInsets.Builder
 * setter or ImageView method, so callers reach those platform calls through one place. The class
 * is abstract and holds no state, so it cannot be instantiated itself and needs no setup before
 * use.
 */
package app.main.listeners;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.widget.ImageView;

/**
 * WindowInsets.Builder 與 View 新 API 呼叫的包裝
 */
public abstract class InsetsHelper {
  public static final void applySystemGestureInsets(
      final WindowInsets.Builder builder,
      final Insets insets) {
    builder.setSystemGestureInsets(insets);
  }

  public static final void applyMandatorySystemGestureInsets(
      final WindowInsets.Builder builder,
      final Insets insets) {
    builder.setMandatorySystemGestureInsets(insets);
  }

  public static final void applySystemWindowInsets(
      final WindowInsets.Builder builder,
      final Insets insets) {
    builder.setSystemWindowInsets(insets);
  }

  public static final void applyTappableElementInsets(
      final WindowInsets.Builder builder,
      final Insets insets) {
    builder.setTappableElementInsets(insets);
  }

  public static final void applyStableInsets(
      final WindowInsets.Builder builder, final Insets insets) {
    builder.setStableInsets(insets);
  }

  /**
   * Stops the system's automatic force-dark recolouring from being applied to this image view.
   */
  public static final void disableForceDark(final ImageView view) {
    view.setForceDarkAllowed(false);
  }
}
