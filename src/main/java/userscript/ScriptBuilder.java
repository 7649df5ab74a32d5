package userscript;

import app.autofill.AutofillStore;
import scheme.SchemeHandler;

/**
 * Builds the JavaScript call by which a page script hands an object to the app: a prompt whose
 * text is the API prefix and the object as JSON, answered by the tab's JS prompt bridge. The
 * kind tells the receiver what the object is: 0 a script's notification and 1 the result of its
 * notification callback (both with the script's id), 2 the form entries of the autofill scanner
 * (with the store's hash, so that only the app's own scanner is accepted), 3 an extension API
 * request, 4 the page text.
 */
public final class ScriptBuilder {
    public final int kind;
    public final Object target;

    public ScriptBuilder(int kind) {
        this(kind, null);
    }

    public ScriptBuilder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** members: the object's members as JavaScript, e.g. "'text': text||null". */
    public final String build(String members) {
        String head = "'kind':" + kind + ",";
        switch (kind) {
            case 0:
            case 1:
                head += "'id':" + ((ToggleState) target).id + ",";
                break;
            case 2:
                head += "'hash':'" + ((AutofillStore) target).hash + "',";
                break;
        }
        return "prompt('" + SchemeHandler.urlPrefix + "'+JSON.stringify({" + head + members + "}))";
    }
}
