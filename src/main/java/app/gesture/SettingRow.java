/*
 * Describes one settings row: icon, title, optional summary and a switch bound to a
 * BooleanPreference. bindView fills recycled views from these fields and checks the switch from
 * the preference. It hides the passed container and makes the row unclickable; ChoiceSettingRow
 * reverses both.
 */
package app.gesture;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.BooleanPreference;
import app.feed.CompoundButtonListener;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SettingRow {

    public final int iconRes;
    public final int titleRes;
    public final int summaryRes;
    public final BooleanPreference setting;

    public SettingRow(int iconRes, int labelRes, int summaryRes, BooleanPreference master) {
        this.iconRes = iconRes;
        this.titleRes = labelRes;
        this.summaryRes = summaryRes;
        this.setting = master;
    }

    public void bindView(View view, ImageView imageView, TextView text1, TextView text2, View container, MaterialSwitch themeSwitch) {
        imageView.setImageResource(iconRes);
        text1.setText(titleRes);
        // A summaryRes of 0 means no summary, so text2 keeps its previous text. ChoiceSettingRow
        // passes 0 and sets text2 itself.
        if (summaryRes != 0) {
            text2.setText(summaryRes);
        }
        // The old listener is removed first, so setting the stored value on a recycled switch
        // doesn't fire it as if the user had toggled it. A new listener is then attached.
        themeSwitch.setOnCheckedChangeListener(null);
        themeSwitch.setChecked(setting.getValue());
        themeSwitch.setOnCheckedChangeListener(new CompoundButtonListener(1, this));
        themeSwitch.setFocusable(false);
        themeSwitch.setFocusableInTouchMode(false);
        container.setVisibility(View.GONE);
        view.setClickable(false);
    }

}
