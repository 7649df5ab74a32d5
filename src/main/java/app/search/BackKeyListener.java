package app.search;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.preference.SeekBarPreference;

import com.seldetra.sleipnir.websearch.WebSearchActivity;

public final class BackKeyListener implements View.OnKeyListener {

  // 0: 戻るキーで検索画面を閉じる
  // その他: SeekBarPreference のキー操作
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
        // Only the back key is consumed. Other keys return false and keep their normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          WebSearchActivity activity = (WebSearchActivity) this.object;
          activity.finish();
          // finish always runs first; minimizeOnBack additionally sends the task to the
          // background.
          if (activity.minimizeOnBack) {
            activity.moveTaskToBack(true);
          }
          return true;
        } else {
          return false;
        }
      }
      default: {
        SeekBarPreference pref = (SeekBarPreference) this.object;
        // Only key-down events are forwarded. Center and enter are never forwarded, and left/right
        // are forwarded only when pref.U is true.
        boolean actionDown = event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionDown &&
            (pref.U || keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) &&
            keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
          View seekBar = pref.S;
          if (seekBar == null) {
            Log.e("SeekBarPreference", "SeekBar view is null and hence cannot be adjusted.");
          } else {
            return seekBar.onKeyDown(keyCode, event);
          }
        }
        // Keys that are not forwarded return false, so default handling still applies.
        return false;
      }
    }
  }

}
