/*
 * Reclassifies the search box text as a URL or a search phrase on every change. It stores the
 * result in activity.showSuggestions, which the editor action and click listeners read later. It
 * also switches the IME action, queues an EntryUpdateTask on the shared executor, swaps the engine
 * icon and shows or hides the mode toggle.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.URLUtil;

import app.http.ExecutorHolder;
import app.media.Constants;
import app.autofill.EntryUpdateTask;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.websearch.WebSearchActivity;

/**
 * 検索窓の入力変更リスナ。
 */
public final class SearchTextWatcher implements android.text.TextWatcher {

  public SearchTextWatcher(WebSearchActivity activity,
                           FilteredImageView iconView,
                           FilteredImageView modeView) {
    this.activity = activity;
    this.iconView = iconView;
    this.toggleView = modeView;
    this.lastText = null;
  }

  public final WebSearchActivity activity;
  public final FilteredImageView iconView, toggleView;
  public String lastText;

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    final String query = s.toString();
    // Repeated notifications for unchanged text are skipped; lastText starts as null, so the first
    // change always runs.
    if (query.equals(lastText)) {
      return;
    }
    lastText = query;

    // 入力毎にURL / 検索ワードの区別をつける
    final WebSearchActivity activity = this.activity;
    {
      // For example, "example.com" matches the dotted pattern and counts as a URL. "1.5" is
      // excluded as a bare decimal number, and "hello world" has no dot, so both count as search
      // phrases.
      boolean isUrl = URLUtil.isValidUrl(query)
          || query.matches("\\S+\\.\\S+") && !query.matches("^\\s*[0-9]+\\.[0-9]+\\s*$");
      activity.showSuggestions = isUrl;
      // The low bits pick the IME action, 2 for URL-like text and 3 otherwise, and 0x2000000 is
      // OR-ed in both cases.
      int searchOption = (isUrl ? 2 : 3) | 0x2000000;
      // 検索の種類を指定
      activity.searchInput.setImeOptions(searchOption);
    }
    // The update runs off the UI thread with the engine filter, the URL flag just computed, the
    // query and the input view.
    ExecutorHolder.executor.execute(
        new EntryUpdateTask(activity.engineFilter, activity.showSuggestions, query, activity.searchInput));

    // 検索方法を選択するイメージに変更
    this.iconView.setImageResource(
        activity.showSuggestions ? 2131231020 : 2131231060);

    // モード変更
    this.toggleView.setVisibility(
        activity.showSuggestions ||
            !Constants.defaultInstance.searchConfig.getValue() ?
            View.GONE : View.VISIBLE);
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }

}
