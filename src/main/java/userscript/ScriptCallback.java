/*
 * Pairs a script element with the registry of the tab it runs in and a mutable label, and triggers
 * that script's page-side callback.
 */
package userscript;

public final class ScriptCallback {
    public final ScriptRegistry registry;
    public final ToggleState element;
    public String label;


    public ScriptCallback(ScriptRegistry scriptRegistry2, ToggleState info, String str) {
        this.registry = scriptRegistry2;
        this.element = info;
        this.label = str;
    }


    public final void invokeCallback() {
        // calls window[CALLBACK_PREFIX + id]() and runs the returned function, if any
        ScriptCallback callback = this;
        String prefix = ToggleState.CALLBACK_PREFIX;

        // Example: for an element with id 7, the name is the prefix followed by "7". If the page
        // never defined that function, the call throws inside the page and nothing runs.
        String line = "javascript:var func = window." + prefix + callback.element.id + "();if (typeof func == 'function') func();";
        callback.registry.tab.loadUrl(line, null);
    }
}
