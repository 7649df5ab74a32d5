/*
 * Runs one of several MainActivity actions picked by an integer code, so a single Runnable class
 * can be posted to handlers or executors. Code 0 checks crash reports, 1 finishes the activity, 2
 * performs the full exit sequence, and 3 hands a GroupedActionRunnable to the shared executor. Any
 * other value refreshes the window state.
 */
package app.main.listeners;

import android.graphics.Color;
import android.view.View;

import app.favicon.GroupedActionRunnable;
import app.http.AppUtils;
import app.http.ExecutorHolder;
import app.media.AppController;
import app.media.BaseActivity;
import com.seldetra.sleipnir.main.ExitActivity;
import com.seldetra.sleipnir.main.MainActivity;

public final class MainActivityTask implements Runnable {
  public final MainActivity activity;

  /** 要執行的動作 */
  public final int action;

  public MainActivityTask(final MainActivity acty, final int act) {
    action = act;
    activity = acty;
  }

  @Override
  public final void run() {
    final MainActivity acty = activity;

    switch (action) {
    case 0:
      acty.checkCrashReport(true);
      break;
    case 1:
      acty.finish();
      break;
    case 2:
      final AppController app = BaseActivity.appState;

      // 標記為暫停狀態
      app.paused = true;

      // 清除各 Listener
      final LifecycleListener listener = acty.lifecycleListener;
      // After the listener is removed from app.listeners, calling onStateChanged(false) directly
      // still sets appForeground to false and clears pendingTab.
      app.listeners.remove(listener);
      listener.onStateChanged(false);

      // 移動至結束 Activity
      app.startActivityOf(ExitActivity.class);

      // 以黑色畫面取代內容
      final View view = new View(AppUtils.appContext);
      view.setBackgroundColor(Color.BLACK);
      acty.setContentView(view);

      acty.finish();
      break;
    case 3:
      ExecutorHolder.executor.execute(new GroupedActionRunnable(3, this));
      break;
    default:
      acty.refreshWindowState();
    }
  }
}
