package scheme;

import app.http.ViewUtils2;
import app.json.Dict;
import app.ui.DispatchRunnable;

import com.seldetra.sleipnir.tab.Tab;

import java.util.concurrent.Callable;

import userscript.ScriptEngine;

/**
 * One request of a page of the tab (kind 0): the JSON object after the prefix goes to the tab's
 * script engine on the UI thread. The answer to the page is empty; a text that is no JSON object
 * is dropped.
 */
public final class SchemeRequest implements Callable {
    public final int kind;
    public final SchemeHandler handler;
    public final Tab tab;
    public final String url;

    public SchemeRequest(int kind, SchemeHandler handler, Tab tab, String url) {
        this.kind = kind;
        this.handler = handler;
        this.tab = tab;
        this.url = url;
    }

    @Override
    public final Object call() {
        Dict request = ViewUtils2.parseDict(url.substring(SchemeHandler.urlPrefix.length()));
        if (request != null) {
            ViewUtils2.post(new DispatchRunnable(new ScriptEngine(tab), tab, request));
        }
        return "";
    }
}
