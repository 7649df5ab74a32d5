package userscript;

public abstract class ExtensionStoreHolder {
    /**
     * The one script store, opened when this class is first loaded.
     */
    public static final ExtensionStore instance = new ExtensionStore();
}
