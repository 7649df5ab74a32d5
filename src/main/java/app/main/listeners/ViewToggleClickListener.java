/*
 * Sets two view states on click: mode 0 hides the first view and shows the other two, while mode 1
 * and every other value do the reverse. Because mode is final, each listener always applies the
 * same fixed state, so repeated clicks change nothing after the first. Switching back needs
 * another listener with the opposite mode.
 */
package app.main.listeners;

import android.view.View;

public final class ViewToggleClickListener implements View.OnClickListener {
  public final int mode;

  public final View firstView;
  public final View secondView;
  public final View thirdView;

  public ViewToggleClickListener(final View vi,
                                 final View vi2,
                                 final View vi3,
                                 final int mod) {
      mode = mod;
      firstView = vi;
      secondView = vi2;
      thirdView = vi3;
  }

  @Override
  public final void onClick(final View vi) {
    final View vi2;
    final View vi3;

    switch (mode) {
    case 0:
      // 隱藏第一個視圖，顯示其餘兩個
      firstView.setVisibility(View.GONE);

      vi2 = secondView;
      vi2.setVisibility(View.VISIBLE);

      vi3 = thirdView;
      vi3.setVisibility(View.VISIBLE);
      break;
  
    case 1:
    default:
      // 顯示第一個視圖，隱藏其餘兩個
      firstView.setVisibility(View.VISIBLE);

      vi2 = secondView;
      vi2.setVisibility(View.GONE);

      vi3 = thirdView;
      vi3.setVisibility(View.GONE);
    }
  }
}
