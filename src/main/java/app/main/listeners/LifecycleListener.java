/*
 * Receives changes in the app's foreground state and mirrors them into the appForeground
 * preference, either directly or through mainHandler depending on the API level. A false state
 * also clears MainActivity.pendingTab, the tab that OpenUrlCallback remembers for foreground
 * opens.
 */
package app.main.listeners;

import android.os.Build;

import app.bookmark.FlagTask;
import app.http.BooleanPreference;
import app.media.Constants;
import app.media.SettingListener;
import com.seldetra.sleipnir.main.MainActivity;

public final class LifecycleListener implements SettingListener {
  public final MainActivity activity;

  public LifecycleListener(final MainActivity acty) {
    activity = acty;
  }

  @Override
  public final void onStateChanged(final boolean flag) {
    // 狀態設定
    final BooleanPreference enabler =
        Constants.defaultInstance.appForeground;

    // 如果使用 API23 以上
    if (Build.VERSION.SDK_INT >= 23) {
      enabler.setValue(flag);
    // API23 以下經由 Handler 設定
    } else {
      activity.mainHandler.
        execute(new FlagTask(enabler, flag, 1));
    }

    // 若為 false 則清除暫存標籤頁
    if (!flag) {
      activity.pendingTab = null;
    }
  }
}
