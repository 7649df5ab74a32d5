package app.actionable;

/**
 * One target language of the translate action: its shown name, its tag ("zh-CN") and the
 * string resource it was read from.
 */
public final class LanguageEntry {
    public final String name;
    public final String code;
    public final int resId;

    public LanguageEntry(String name, String code, int resId) {
        this.name = name;
        this.code = code;
        this.resId = resId;
    }
}
