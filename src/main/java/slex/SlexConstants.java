package slex;

/** Names shared by the extension (Slex) API and the pages that call it. */
public abstract class SlexConstants {
    /** The name of the tab's API object in the page's JavaScript (tab.SlexAPIObject). */
    public static final String interfaceName = "slex";
}
