package app.pass.settings;

import android.os.Bundle;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

/**
 * 自動同期の対象設定画面。
 */
public class PassSettingsPage extends SettingsActivity.PreferenceSettingsFragment {
    /**
     * The title resource for this page. The preference list is set up in onCreate() below.
     */
    @Override
    public final int getTitleResId() { return R.string.pass_sync_title; }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Superclass setup runs first, and only then is the pass_prefs resource passed to Y.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pass_prefs);
    }
}
