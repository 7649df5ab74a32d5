package userscript;

/**
 * A section title row of the extension list.
 */
public final class ScriptHeader {
    public final int titleResId;

    public ScriptHeader(int titleResId) {
        this.titleResId = titleResId;
    }
}
