/*
 * Closes the search screen on the back key. It holds a kind number and a target object, and only
 * kind 0 acts: it finishes the WebSearchActivity in object and may also move its task to the back.
 * Any other kind, and any key other than back, returns false and leaves the event unhandled.
 */
package app.search;

import android.view.KeyEvent;
import android.view.View;

import com.seldetra.sleipnir.websearch.WebSearchActivity;

public final class BackKeyListener implements View.OnKeyListener {

  // 0: 戻るキーで検索画面を閉じる
  public BackKeyListener(int i, Object object) {
    this.id = i;
    this.object = object;
  }

  public final int id;
  public final Object object;

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    switch (id) {
      case 0: {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          // For kind 0, object must be a WebSearchActivity, or this cast throws.
          WebSearchActivity activity = (WebSearchActivity) this.object;
          activity.finish();
          if (activity.minimizeWhenBack) {
            activity.moveTaskToBack(true);
          }
          // Returning true consumes the back key, so the system's own back handling does not run
          // as well.
          return true;
        } else {
          return false;
        }
      }
      default: {
        // Any other kind consumes no key.
        return false;
      }
    }
  }

}
