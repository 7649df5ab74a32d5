package app.actionable;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.seldetra.sleipnir.R;

import app.bookmark.MultiTypeAdapter;
import app.json.Dict;
import app.http.ViewUtils2;

/**
 * Panel with a spinner of content options and a checkbox, saved under the selection key and the
 * checked key.
 */
public final class ContentPanel implements PanelItem
{
    public final ActionableType owner;

    public MultiTypeAdapter adapter;
    public Spinner spinner;
    public CheckBox checkBox;

    public ContentPanel(final ActionableType owner)
    {
        this.owner = owner;
    }

    @Override
    public View createView(final Dict settings, final ActionableFragment container)
    {
        final View layout = ActionableType.DEFAULT_TYPE.inflateView(R.layout.panel_content);
        spinner = (Spinner)layout.findViewById(R.id.spinner);

        // A missing key gives null, which no code equals, so the first entry is selected.
        final String code = ViewUtils2.getString(settings, ActionableType.SELECTION_KEY, /*def=*/ null);
        adapter = new MultiTypeAdapter(4);
        spinner.setAdapter(adapter);

        // every entry is compared; no match selects the first entry
        int i;
        for(i = 0; i < adapter.items.size(); ++i)
        {
            if(((LanguageEntry)adapter.items.get(i)).code.equals(code))
            {
                break;
            }
        }
        // Example: with 4 entries, positions 0..3 are compared. No match
        // leaves i at 4, which selects 0.
        spinner.setSelection((i == adapter.items.size()) ? 0 : i);

        checkBox = (CheckBox)layout.findViewById(R.id.check);
        checkBox.setChecked(ViewUtils2.getBoolean(settings, ActionableType.CHECKED_KEY, /*def=*/ false));

        return layout;
    }

    @Override
    public void saveSettings(final Dict settings)
    {
        // Saves the code of whatever entry is selected. Loading selects the entry whose code
        // matches the stored one.
        settings.putString(ActionableType.SELECTION_KEY, ((LanguageEntry)adapter.items.get(spinner.getSelectedItemPosition())).code);
        settings.putBoolean(ActionableType.CHECKED_KEY, checkBox.isChecked());
    }

    @Override
    public void onClose()
    {
    }
}
