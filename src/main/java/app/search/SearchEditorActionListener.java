/*
 * Handles the IME action key of the search box for kind 0. URL-like input goes to the callback as
 * a URL, and any other text goes through the search history holder. The activity is then finished.
 * Every kind returns true, so the editor never runs its default action.
 */
package app.search;

import android.view.KeyEvent;
import android.widget.TextView;

import com.seldetra.sleipnir.websearch.WebSearchActivity;

/**
 * target must be a WebSearchActivity for id 0; other ids do nothing.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

  // 0: 検索窓の入力を確定する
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
        // showSuggestions is set by SearchTextWatcher when the text looks like a URL, so here it
        // means "open as URL" rather than "run a search".
        if (activity.showSuggestions) {
          WebSearchActivity.DO_NOTHING_CALLBACK.onResult(
              WebSearchActivity.toUrl(activity.searchInput.getText().toString()));
        } else {
          String query = activity.searchInput.getText().toString();
          // A non-null pickupSession is passed to searchAsync as the tab flag.
          final boolean tab = activity.pickupSession != null;
          SearchHistoryHolder.history.searchAsync(query, tab).setWaiter(WebSearchActivity.DO_NOTHING_CALLBACK);
        }
        activity.finish();
        // Detaching the listener after finish() keeps a repeated action key from submitting the
        // same query again while the activity closes.
        activity.searchInput.setOnEditorActionListener(null);
        break;
      }
      default: {
        break;
      }
    }
    return true;
  }

}
