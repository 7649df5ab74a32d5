package app.cache;

import app.http.AppUtils;
import app.http.FileUtils;

/**
 * Loads the script libraries that user scripts may require: kind 21 the jQuery source, kind 22
 * the XPath helper, read from the app's assets.
 */
public final class CacheLoader implements ValueSource {
    public final int kind;

    public CacheLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object load() throws Exception {
        return FileUtils.readStream(AppUtils.appContext.getAssets().open(kind == 21 ? "slex/jquery.js" : "slex/xpath.js"));
    }
}
