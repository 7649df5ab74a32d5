/*
 * Handles WebView value callbacks by mode. Mode 0 ends the pageCache write opened for cookie
 * removal, and any other mode treats the value as a JavaScript result string and may start a web
 * search with it.
 */
package app.main.listeners;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import app.http.FileUtils;
import app.search.SearchEngine;
import app.search.SearchEngineHolder;
import app.search.SearchEngineRegistry;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.WebTab;
import com.seldetra.sleipnir.websearch.WebSearchActivity;

public final class ValueCallbackDispatcher
        implements ValueCallback {

    public final int mode;

    public ValueCallbackDispatcher(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void onReceiveValue(final Object value) {
        switch (mode) {
        case 0:
            final Boolean res;
            res = (Boolean) value;
            // The removal result is ignored, so the write is ended whether or not removal
            // succeeded.
            AppState.pageCache.endWrite();
            break;
        default:
            final String search;
            if (!TextUtils.isEmpty(search = FileUtils.decodeJsValue((String) value))) {
                final SearchEngineRegistry registry = SearchEngineHolder.registry;
                final MainActivity activity = WebTab.app.mainActivity;
                final SearchEngine engine;
                // An engine is looked up from one fixed registry key, and only when
                // FileUtils.isJapanese() is true. Otherwise, or when that key has no engine, no
                // search is started.
                if (FileUtils.isJapanese()) {
                    engine = (SearchEngine) registry.engines.get(SearchEngineRegistry.amazonUrl);
                } else {
                    engine = null;
                }
                if (engine != null) {
                    WebSearchActivity.searchWithEngine(search, engine, activity);
                }
            }
            break;
        }
    }

}
