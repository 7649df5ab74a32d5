/*
 * Settings row whose summary shows the label paired with the selected string key. Its switch frame
 * is visible and the whole row gets a click handler.
 */
package app.gesture;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bookmark.ActionClickListener;
import app.http.BooleanPreference;
import app.http.StringPreference;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class ChoiceSettingRow extends SettingRow {

    public final int[] values;
    public final String[] keys;
    public final StringPreference source;
    public String selected;

    public ChoiceSettingRow(int iconRes, int titleRes, BooleanPreference setting, int[] values, String[] keys, StringPreference source) {
        super(iconRes, titleRes, 0, setting);
        this.values = values;
        this.keys = keys;
        this.source = source;
        // bindView reads this field, not the preference, so it shows the value read here until
        // selected is reassigned.
        this.selected = source.getValue();
    }

    @Override
    public final void bindView(View view, ImageView imageView, TextView text1, TextView text2, View switchFrame, MaterialSwitch themeSwitch) {
        // The parent binding hides the switch frame and makes the row unclickable. The steps below
        // undo both, because setOnClickListener makes the view clickable again.
        super.bindView(view, imageView, text1, text2, switchFrame, themeSwitch);
        final String key = selected;
        // The loop scans from the last index down to 1 and never compares index 0, which is the
        // fallback label. For example, with keys {a, b, c} and selected "x", values[0] is shown.
        // keys and values must be parallel arrays, and selected must be non-null.
        for(int i = values.length; --i > 0; ) {
            if(key.equals(keys[i])) {
                text2.setText(values[i]);
                switchFrame.setVisibility(View.VISIBLE);
                view.setOnClickListener(new ActionClickListener(this, text2, 5, false));
                return;
            }
        }
        text2.setText(values[0]);
        switchFrame.setVisibility(View.VISIBLE);
        view.setOnClickListener(new ActionClickListener(this, text2, 5, false));
    }

}
