/*
 * Receives a URL result, opens it in a tab using the openDisposition setting, and selects that
 * tab. A null result is ignored. Only foreground opens store the tab in MainActivity.pendingTab,
 * which LifecycleListener clears when the app leaves the foreground.
 */
package app.main.listeners;

import app.http.ThreadSafeCallback;
import app.media.Constants;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

/**
 * 開啟網址用之回調類別
 */
public final class OpenUrlCallback extends ThreadSafeCallback {
  public final MainActivity activity;
  public final boolean background;

  public OpenUrlCallback(final MainActivity acty, final boolean bg) {
    activity = acty;
    background = bg;
  }

  @Override
  public final void handle(final Object param) {
    final String url = (String)param;

    if (url != null) {
      final Tab tab = TabManager.instance.openUrlWithDisposition(
        url, Constants.defaultInstance.openDisposition);

      tab.select();

      // 非背景開啟時記住該標籤頁
      if (!background) {
        activity.pendingTab = tab;
      }
    }
  }
}
