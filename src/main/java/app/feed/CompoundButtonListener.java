/*
 * Routes a checked-state change from a switch or checkbox to one of several settings, chosen by
 * the kind number given at construction. The target field holds the object that kind acts on.
 * Kinds 0 to 4 write the new value straight into a preference, script toggle or rule and store it.
 * Kinds 5 to 7 first ask an androidx preference's change listener for approval. Any other kind
 * toggles edit mode on a custom button grid.
 */
package app.feed;

import app.actionable.CustomButtonGridFragment;
import app.gesture.SettingRow;
import app.http.BooleanPreference;
import app.http.Environment2;
import app.media.AppController;
import app.settings.RuleDatabaseHolder;
import app.settings.UserAgentRule;
import app.settings.ViewModeDatabase;
import userscript.ToggleState;

import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.preference.CheckBoxPreference;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

public final class CompoundButtonListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;

    /**
     * Its runtime type must match kind, because each case casts it without checking; a mismatch
     * throws ClassCastException.
     */
    public final Object target;

    public CompoundButtonListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                SiteIconInfo siteIconInfo = (SiteIconInfo) obj;
                siteIconInfo.topicsPref.setValue(isChecked);
                AppController controller = FeedManager.handler;
                FeedManager feedManager = FeedManagerHolder.instance;
                // After the source's TOPICS_ENABLED_ flag is written, a DbTask with code 3 is
                // queued on the shared feed manager's network executor.
                feedManager.netQueue.execute(new DbTask(feedManager, 3));
                return;
            case 1:
                ((SettingRow) obj).setting.setValue(isChecked);
                return;
            case 2:
                ((BooleanPreference) Environment2.INSTANCE.syncEnabled).setValue(isChecked);
                ((Spinner) obj).setEnabled(isChecked);
                return;
            case 3:
                ToggleState toggleState = (ToggleState) obj;
                toggleState.enabled = Boolean.valueOf(isChecked);
                toggleState.persist();
                return;
            case 4:
                UserAgentRule userAgentRule = (UserAgentRule) obj;
                userAgentRule.enabled = Boolean.valueOf(isChecked);
                String[] columns = ViewModeDatabase.columns;
                // The enabled flag is set before save so that the rule database receives the new
                // value.
                userAgentRule.save(RuleDatabaseHolder.database);
                return;
            case 5:
                // If the preference's change listener rejects the value, the preference is left as
                // it was and the button is flipped back so the UI matches it; the two switch cases
                // below repeat this pattern.
                if (((CheckBoxPreference) obj).callChangeListener(Boolean.valueOf(isChecked))) {
                    ((CheckBoxPreference) obj).setChecked(isChecked);
                    return;
                } else {
                    compoundButton.setChecked(!isChecked);
                    return;
                }
            case 6:
                if (((SwitchPreference) obj).callChangeListener(Boolean.valueOf(isChecked))) {
                    ((SwitchPreference) obj).setChecked(isChecked);
                    return;
                } else {
                    compoundButton.setChecked(!isChecked);
                    return;
                }
            case 7:
                if (((SwitchPreferenceCompat) obj).callChangeListener(Boolean.valueOf(isChecked))) {
                    ((SwitchPreferenceCompat) obj).setChecked(isChecked);
                    return;
                } else {
                    compoundButton.setChecked(!isChecked);
                    return;
                }
            default:
                CustomButtonGridFragment customButtonGridFragment = (CustomButtonGridFragment) obj;
                customButtonGridFragment.editable = isChecked;
                // Every kind outside 0 to 7 lands here; the grid is rebuilt so that it reflects
                // the new editable flag.
                customButtonGridFragment.rebuildGrid();
                return;
        }
    }
}
