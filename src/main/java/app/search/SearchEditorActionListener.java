package app.search;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.seldetra.sleipnir.websearch.WebSearchActivity;

/**
 * target must be a WebSearchActivity for id 0 and a SearchView otherwise. Any other type fails the
 * cast.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

  // 0: 検索窓の入力を確定する
  // その他: SearchView の s() を呼ぶ
  public SearchEditorActionListener(KeyEvent.Callback callback, int i) {
    this.target = callback;
    this.id = i;
  }

  public final int id;
  public final KeyEvent.Callback target;

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    switch (id) {
      case 0: {
        final WebSearchActivity activity = (WebSearchActivity) this.target;
        if (activity.showSuggestions) {
          WebSearchActivity.defaultCallback.onResult(
              WebSearchActivity.toUrl(activity.searchField.getText().toString()));
        } else {
          String query = activity.searchField.getText().toString();
          final boolean tab = activity.pickupHelper != null;
          // Search input goes through the history database, and its result is delivered to the
          // default callback.
          SearchHistoryDatabase.instance.searchAsync(query, tab).run(WebSearchActivity.defaultCallback);
        }
        activity.finish();
        // Detaching the listener after finish keeps a repeated action from submitting again.
        activity.searchField.setOnEditorActionListener(null);
        break;
      }
      default: {
        ((SearchView) this.target).s();
        break;
      }
    }
    // Every editor action is reported as handled.
    return true;
  }

}
