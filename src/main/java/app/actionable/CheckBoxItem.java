/*
 * A single checkbox panel item whose meaning is set by kind. Kind 0 edits the CLOSE_LOCKED_TAB
 * flag with a checkbox built in code; any other value edits PC_KEEP_PANEL_OPENED with an inflated
 * layout. createView reads the flag from the settings dict, with false as the default, and must
 * run before saveSettings, which writes the checked state back under the same key.
 */
package app.actionable;

import android.view.View;
import android.widget.CheckBox;

import com.seldetra.sleipnir.R;

import app.json.Dict;
import app.http.AppUtils;
import app.http.ViewUtils2;

public final class CheckBoxItem implements PanelItem
{
    public final int kind;

    public CheckBox checkBox;
    
    public CheckBoxItem(final int kind)
    {
        this.kind = kind;
    }

    @Override
    public View createView(final Dict settings, final ActionableFragment container)
    {
        // saveSettings uses the same kind split, so each kind reads and writes exactly one key.
        switch(kind)
        {
            case 0:
                checkBox = new CheckBox(AppUtils.appContext);
                checkBox.setText(R.string.close_locked_tabs);
                checkBox.setChecked(ViewUtils2.getBoolean(settings, "CLOSE_LOCKED_TAB", /*def=*/ false));
                return checkBox;

            default:
                checkBox = (CheckBox)PanelBase.DEFAULT_TYPE.inflateView(R.layout.transcode_checkbox);
                checkBox.setChecked(ViewUtils2.getBoolean(settings, "PC_KEEP_PANEL_OPENED", /*def=*/ false));
                return checkBox;
        }
    }

    @Override
    public void saveSettings(final Dict settings)
    {
        switch(kind)
        {
            case 0:
                settings.putBoolean("CLOSE_LOCKED_TAB", checkBox.isChecked());
                break;
            default:
                settings.putBoolean("PC_KEEP_PANEL_OPENED", checkBox.isChecked());
                break;
        }
    }

    private void clearState()
    {

    }

    private void clearPending()
    {

    }

    @Override
    public void onClose()
    {
        switch(kind)
        {
            case 0:
                break;
            default:
                break;
        }
    }
}
