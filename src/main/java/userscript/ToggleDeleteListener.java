package userscript;

/**
 * What the delete button of a script's dialog removes (toggle) and which list it then refreshes.
 */
public final class ToggleDeleteListener {
    public final ScriptAdapter adapter;
    public final ToggleState toggle;

    public ToggleDeleteListener(ScriptAdapter adapter, ToggleState toggle) {
        this.adapter = adapter;
        this.toggle = toggle;
    }
}
