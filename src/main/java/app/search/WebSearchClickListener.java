/*
 * Click handler for the search screen's buttons, with one action per kind number. Kinds 0 and 3
 * read the clipboard or start speech recognition. Kinds 1 and 2 switch the pickup panel between
 * its primary and secondary lists and store the choice. Any other kind opens the typed text using
 * the URL flag kept by SearchTextWatcher. Kinds 0 and 1, 2 read activity.pickupSession, and kinds
 * 1 and 2 read activity.searchInput.
 */
package app.search;

import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import app.appcache.ActivityResultListener;
import app.http.AppUtils;
import app.media.Constants;

import com.seldetra.sleipnir.websearch.WebSearchActivity;

import java.util.ArrayList;

public final class WebSearchClickListener implements View.OnClickListener {

  // 0: クリップボードの内容を開く
  // 1, 2: サジェストパネルの一覧を切り替える
  // 3: 音声検索を開始する
  // その他: 入力内容を開く
  public WebSearchClickListener(WebSearchActivity activity, int i) {
    this.activity = activity;
    this.id = i;
  }

  public final WebSearchActivity activity;
  public final int id;

  @Override
  public final void onClick(View view) {
    final WebSearchActivity activity = this.activity;
    switch (id) {
      case 0: {
        final String url = AppUtils.getClipboardText();
        boolean valid = URLUtil.isValidUrl(url);
        if (!valid) {
          // This is the same URL test as the search box's, so clipboard text "example.com" opens
          // as a URL and "1.5" is searched.
          valid = url.matches("\\S+\\.\\S+") && !url.matches("^\\s*[0-9]+\\.[0-9]+\\s*$");
        }
        // The clipboard path always passes false as the tab flag, unlike the default kind, which
        // passes whether pickupSession exists.
        WebSearchActivity.open(url, valid, false);
        activity.finish();
        break;
      }
      case 2: {
        // flag has three states: null before any choice, TRUE for the primary list and FALSE
        // for the secondary one. Clicking the list already shown does nothing.
        if (activity.pickupSession.flag == null || activity.pickupSession.flag) {
          SuggestionPanel pickupHelper = activity.pickupSession;
          EditText searchField = activity.searchInput;
          // The flag is set before any loading, so a second click on the same button is ignored
          // even while the list is still being fetched.
          pickupHelper.flag = Boolean.FALSE;
          ArrayList secondaryItems = pickupHelper.suggestionList;
          // A null list has not been loaded yet: the panel is cleared and ListResetTask kind 1
          // shows the list once it arrives. An empty list just clears the panel, and a loaded list
          // is shown at once.
          if (secondaryItems == null) {
            pickupHelper.container.removeAllViews();
            pickupHelper.loadAsync(new ListResetTask(pickupHelper, searchField, 1));
          } else if (secondaryItems.isEmpty()) {
            pickupHelper.container.removeAllViews();
          } else {
            pickupHelper.showSuggestions(pickupHelper.suggestionList, searchField);
          }
          // The chosen list is remembered in preferMobile: false for the secondary list here, true
          // for the primary one in case 1.
          Constants.defaultInstance.preferMobile.setValue(false);
        }
        break;
      }
      case 1: {
        if (activity.pickupSession.flag == null || !activity.pickupSession.flag) {
          SuggestionPanel pickupHelper = activity.pickupSession;
          EditText searchField = activity.searchInput;
          pickupHelper.flag = Boolean.TRUE;
          ArrayList primaryItems = pickupHelper.historyList;
          if (primaryItems == null) {
            pickupHelper.container.removeAllViews();
            // This mirrors case 2 but uses historyList and ListResetTask kind 0.
            pickupHelper.loadAsync(new ListResetTask(pickupHelper, searchField, 0));
          } else if (primaryItems.isEmpty()) {
            pickupHelper.container.removeAllViews();
          } else {
            pickupHelper.showSuggestions(pickupHelper.historyList, searchField);
          }
          Constants.defaultInstance.preferMobile.setValue(true);
        }
        break;
      }
      case 3: {
        Intent voiceIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        voiceIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "web_search");
        // The result listener must be registered under the same code before the recognizer starts,
        // so that the returned result can be routed back to this listener.
        activity.pendingResults.put(Integer.valueOf(REQUEST_CODE), new ActivityResultListener(1, this));
        activity.startActivityForResult(voiceIntent, REQUEST_CODE);
        break;
      }
      default: {
        WebSearchActivity.open(
            activity.searchInput.getText().toString(), activity.showSuggestions, activity.pickupSession != null);
        activity.finish();
        break;
      }
    }
  }

  /**
   * This key is shared by pendingResults and startActivityForResult, and the two must match.
   */
  private static final int REQUEST_CODE = 0xD0;

}
