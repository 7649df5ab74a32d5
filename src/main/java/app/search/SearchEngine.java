package app.search;

/**
 * SEARCH ENGINE CLASS
 */
public final class SearchEngine {

    /**
     * SEARCH ENGINE WEB ADDRESS
     */
    public final String urlTemplate;

    /**
     * NAME RESOURCE ID
     */
    public final int nameResId;

    /**
     * ICON
     */
    public final int iconResId;

    /**
     * PACKAGE NAME
     */
    public final String packageName;

    /**
     * WHETHER THE EXTRA RESOURCE IDS ARE SET
     */
    public final boolean enabled;

    /**
     * STRING RESOURCE ID
     */
    public final int suggestResId;

    /**
     * STRING RESOURCE ID
     */
    public final int hintResId;

    /**
     * STRING RESOURCE ID
     */
    public final int descResId;

    /**
     * Engines added through register() have enabled false, a null packageName and 0 for the three
     * extra string ids.
     */
    public SearchEngine(
            String url,
            int nameArg,
            int icon,
            String packageNameStringArg,
            boolean enabled,
            int suggested,
            int hint,
            int desc
    ) {
        super();
        this.urlTemplate = url;
        this.nameResId = nameArg;
        this.iconResId = icon;
        this.packageName = packageNameStringArg;
        this.enabled = enabled;
        this.suggestResId = suggested;
        this.hintResId = hint;
        this.descResId = desc;
    }
}
