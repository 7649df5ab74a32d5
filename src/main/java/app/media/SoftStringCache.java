/*
 * Lazily loads a value from a ValueSource and keeps it behind a SoftReference, so the garbage
 * collector may drop it under memory pressure and the next get() loads it again.
 */
package app.media;

import app.cache.ValueSource;

import java.lang.ref.SoftReference;

public final class SoftStringCache {
    public static final AppController appController = AppController.INSTANCE;
    public SoftReference cache = null;
    public final ValueSource source;

    public SoftStringCache(ValueSource valueSource) {
        this.source = valueSource;
    }

    public final Object get() {
        Object obj = this.cache == null ? null : this.cache.get();
        if (obj == null) {
            // A failed load is treated like a null result: debug builds throw, while others store
            // an empty reference and return null, so the next call tries to load again.
            try {
                obj = this.source.load();
            } catch (Exception unused) {
                obj = null;
            }
            if (obj == null) {
                appController.getClass();
                AppController.throwIfDebug("SoftCacheString: Null cannot be cached.");
            }
            this.cache = new SoftReference(obj);
        }
        return obj;
    }
}
