/*
 * Keeps one shared registry, built when this class is first initialized.
 */
package app.search;

/**
 * SEARCH ENGINE HOLDER
 */
public abstract class SearchEngineHolder {

    public static final SearchEngineRegistry registry;
    static {
        registry = new SearchEngineRegistry();
    }
    
}
