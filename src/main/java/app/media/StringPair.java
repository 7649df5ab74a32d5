package app.media;

public final class StringPair {
    public static final int NONE = 0;

    static {
        // Makes sure AppController is initialized together with this class
        AppController instance = AppController.INSTANCE;
    }

    /**
     * Both values are fixed at construction, and either may be null.
     */
    public final String first, second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
