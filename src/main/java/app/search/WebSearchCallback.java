/*
 * Thread-safe callback whose handling depends on type. Type 0 opens the String result in a tab
 * with the configured disposition and selects it. Type 1 flips, persists and announces a
 * ToggleState. Every other type only calls EventBus.instance.notifyChanged.
 */
package app.search;

import app.bookmark.FlagTask;
import app.events.EventBus;
import app.http.AppUtils;
import app.http.ThreadSafeCallback;
import app.http.ViewUtils2;
import app.media.Constants;

import com.seldetra.sleipnir.tab.TabManager;

import userscript.ToggleState;

public final class WebSearchCallback extends ThreadSafeCallback {

  public WebSearchCallback(int type) {
    this.type = type;
  }

  public final int type;

  @Override
  public final void handle(Object result) {
    switch (type) {
      case 0: {
        String url = (String) result;
        TabManager.instance.openUrlWithDisposition(
            url,
            Constants.defaultInstance.openDisposition
        ).select();
        break;
      }

      case 1: {
        // 有効/無効を切り替えて結果を知らせる
        ToggleState state = (ToggleState) result;
        // A null result means there is nothing to toggle, so only a toast is shown.
        if (state == null) {
          AppUtils.showToast(2131820882, false);
        } else {
          state.enabled = !state.enabled;
          state.persist();
          // The message template depends on the new state and is filled with the state's name. It
          // is shown by posting a FlagTask through ViewUtils2.post.
          String message = String.format(
              AppUtils.appContext.getString(
                  state.enabled ?
                      2131820855 :
                      2131820779),
              state.name);
          FlagTask task = new FlagTask(message, false, 3);
          ViewUtils2.post(task);
        }
        break;
      }

      default: {
        EventBus.instance.notifyChanged();
      }
    }
  }

}
