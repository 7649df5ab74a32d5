package app.form;

/**
 * One field of a url-encoded form (FormEntity). The only form built from fields is the extension
 * update check's, whose one field holds the installed extensions as JSON.
 */
public final class FormField {
    public final String name = "extensions";
    public final String value;

    public FormField(String value) {
        this.value = value;
    }
}
