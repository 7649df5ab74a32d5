package scheme;

/**
 * The extension API's scheme: a request is the text urlPrefix followed by a JSON object, sent by a
 * page script through prompt() (userscript.ScriptBuilder) or the tab's API object.
 */
public final class SchemeHandler {
    public static final String label = "slex";
    public static final String urlPrefix = label + ":";
}
