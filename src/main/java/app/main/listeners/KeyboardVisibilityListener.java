/*
 * Runs on every global layout pass of the watched layout to track whether the soft keyboard is
 * shown, and stores the answer in MainActivity.pendingFlag. It first asks
 * MainActivity.isImeVisible. If that throws, it estimates instead from how much of the root view
 * the visible window frame leaves uncovered. In both paths, updateSystemUi runs only when the
 * state changes from shown to hidden.
 */
package app.main.listeners;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.seldetra.sleipnir.main.MainActivity;

import java.lang.reflect.InvocationTargetException;

public final class KeyboardVisibilityListener implements
                                             ViewTreeObserver.OnGlobalLayoutListener {
  public final MainActivity activity;

  public final FrameLayout layout;

  public KeyboardVisibilityListener(final MainActivity acty,
                                    final FrameLayout lay) {
    activity = acty;
    layout = lay;
  }

  @Override
  public final void onGlobalLayout() {
    final MainActivity acty = activity;
    boolean check;

    try {
      // 以系統 API 判斷鍵盤是否顯示
      check = MainActivity.isImeVisible(acty);

      // 狀態改變時記錄
      if (acty.pendingFlag != check) {
        acty.pendingFlag = check;

        // 鍵盤收起時更新系統 UI
        if (!check) {
          acty.updateSystemUi();
        }
      }

      return;
    } catch (final
        SecurityException | IllegalAccessException |
        InvocationTargetException e) {
      e.printStackTrace();
    } catch (final Exception e) {
      e.printStackTrace();
    }

    /* 無法以系統 API 判斷時，改由可視範圍推測 */
    // 做為參數，宣告矩形物件
    final Rect rect = new Rect();

    // 儲存該視圖的可視範圍
    final View lay = layout;
    lay.getWindowVisibleDisplayFrame(rect);

    // Example: a root height of 2000 with a visible bottom of 1600 leaves 400 covered. Since 400 >
    // 300 (15% of 2000), the keyboard counts as shown.
    final int height = lay.getRootView().getHeight();

    // 被遮住的高度超過 15% 時視為鍵盤顯示
    check = ((double)height - rect.bottom) > height * 0.15d;

    // 鍵盤顯示
    if (check) {
      if (!acty.pendingFlag) {
        acty.pendingFlag = true;
      }
    // 鍵盤收起時更新系統 UI
    } else if (acty.pendingFlag) {
      acty.pendingFlag = false;
      acty.updateSystemUi();
    }
  }
}
