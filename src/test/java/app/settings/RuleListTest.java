/*
 * Drives the view-mode rules list in settings from end to end. setUp does a fresh install, starts
 * the main activity and registers a maps app with an https VIEW filter, so that app's seed rules
 * stay in the list. One test makes a rule in the editor, sorts the list, loads a matching page to
 * see the rule's user agent applied, then deletes the rule by long press. The other test turns on
 * the seed maps rule and checks that a matching page starts the app instead. The helpers wait on
 * the list's sortAdapter and answer the latest dialog by item position.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.seldetra.common.MaterialSpinner;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.settings.SettingsActivityTest;
import com.seldetra.sleipnir.settings.SettingsMainListTest;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.media.Constants;

/** The view-mode rules page: a rule made in the editor, applied as a page loads, sorted and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.NoWebViewGeolocation.class)
public class RuleListTest {
    /**
     * Gives the shared fresh-install and forget-process steps; tearDown pairs forgetProcess with
     * the freshInstall in setUp.
     */
    private final MainActivityTest app = new MainActivityTest();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app.freshInstall();
        main = MainActivityTest.started();
        // the maps app is installed; the list drops the seed rules of apps that are not
        shadowOf(main.getPackageManager()).installPackage(mapsApp());
        // The activity, together with a default-category https VIEW filter, lets an https view
        // intent resolve to the maps activity, which the second test expects to see started.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(MAPS);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(MAPS, filter);
    }

    private static final ComponentName MAPS =
            new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

    private static PackageInfo mapsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = MAPS.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MAPS.getPackageName();
        return info;
    }

    @After
    public void tearDown() {
        app.forgetProcess();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForRules(RuleListFragment list, int count) throws Exception {
        // Polls until the adapter has items and holds exactly count rows. items is checked for
        // null first because it is null before the first load.
        MainActivityTest.waitFor(() -> list.sortAdapter.items != null && list.sortAdapter.getCount() == count);
    }

    private static RuleListFragment openRules(SettingsActivity activity) throws Exception {
        // Opens the entry keyed MANAGE_PAGE_VIEW_MODE and returns once the first load has filled
        // items.
        RuleListFragment list = (RuleListFragment) SettingsMainListTest.openEntry(activity, "MANAGE_PAGE_VIEW_MODE");
        MainActivityTest.waitFor(() -> list.sortAdapter.items != null);
        return list;
    }

    /**
     * Clicks row item of the latest AlertDialog's list, giving the position as the id too, then
     * drains the looper so the choice takes effect.
     */
    private static void pick(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(null, item, item);
        idle();
    }

    @Test
    public void aRuleMadeInTheEditorGivesMatchingPagesItsUserAgentUntilDeleted() throws Exception {
        SettingsActivity activity = SettingsMainListTest.openFromMenu(main);
        RuleListFragment list = openRules(activity);
        // Counted before adding, which fixes both where the new rule lands (index seeds) and the
        // row count after it is deleted.
        int seeds = list.sortAdapter.getCount(); // the maps seed rules

        list.onOptionsItemSelected(new RoboMenuItem(R.id.rule_list_action_add));
        View editor = SettingsMainListTest.page(activity).getView();
        ((RadioButton) editor.findViewById(R.id.proxy_rule_manual_radio)).setChecked(true);
        MaterialSpinner agents = editor.findViewById(R.id.proxy_host_spinner);
        agents.setSelection(1); // the choice labelled "Desktop" gives the Windows desktop agent
        assertEquals(main.getString(R.string.user_agent_mode_ua_computer), agents.autoCompleteTextView.getText().toString());
        assertTrue(((String) agents.getSelectedItem()).contains("Windows"));
        agents.setSelection(agents.getCount() - 1); // typed by hand
        ((EditText) editor.findViewById(R.id.proxy_port_edit)).setText("TestAgent/2.0");
        ((EditText) editor.findViewById(R.id.proxy_path_edit)).setText("www.example.com/rules/*");
        // Apply saves the rule and returns to the same list fragment, which the identity check
        // below proves.
        editor.findViewById(R.id.proxy_apply).performClick();
        idle();
        assertTrue(SettingsMainListTest.page(activity) == list);
        waitForRules(list, seeds + 1);

        // sorted by URL pattern, then by the time added (the new rule last)
        list.onOptionsItemSelected(new RoboMenuItem(R.id.rule_list_action_mode));
        // In the sort menu, item 1 stores URL_PATTERN_ASC; item 3 is picked next and leaves the
        // new rule at index seeds.
        pick(1);
        assertEquals("URL_PATTERN_ASC", Constants.defaultInstance.sortOrderPref.getValue());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.rule_list_action_mode));
        pick(3);
        // Polls until the row at index seeds is the new rule. Its stored pattern is the typed text
        // with a "*://" prefix added.
        MainActivityTest.waitFor(() -> "TestAgent/2.0".equals(((UserAgentRule) list.sortAdapter.items.get(seeds)).userAgent));
        assertEquals("*://www.example.com/rules/*", ((UserAgentRule) list.sortAdapter.items.get(seeds)).urlPattern);

        Tab tab = TabManager.instance.getActiveTab();
        tab.model.loadUrl("https://www.example.com/rules/a", null);
        // Loading a matching URL must switch the tab WebView's user agent to the hand-typed one.
        MainActivityTest.waitFor(() -> "TestAgent/2.0".equals(tab.model.view.webView.getSettings().getUserAgentString()));

        // long press, delete, confirm
        ListView rows = list.getView().findViewById(R.id.ruleList);
        // Calls the long-click listener directly with the row's position and adapter id. pick(1)
        // then chooses delete, and the positive button confirms it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, seeds, list.sortAdapter.getItemId(seeds));
        pick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRules(list, seeds);
        // Once the rule is gone, the pattern lookup finds nothing for the URL that matched before.
        assertEquals(null, RuleDatabaseHolder.database.queryByPattern("https://www.example.com/rules/a").takeValue());
    }

    @Test
    public void aSeedRuleTurnedOnOpensItsAppInsteadOfThePage() throws Exception {
        SettingsActivity activity = SettingsMainListTest.openFromMenu(main);
        RuleListFragment list = openRules(activity);
        int row = 0;
        // Scans the sorted rows for the seed rule with the maps pattern.
        while (!"*://maps.google.com/*".equals(((UserAgentRule) list.sortAdapter.items.get(row)).urlPattern)) {
            row++;
        }
        ListView rows = list.getView().findViewById(R.id.ruleList);
        // A plain tap opens that seed rule in the editor, where the preset radio is already
        // checked.
        rows.performItemClick(null, row, list.sortAdapter.getItemId(row));
        idle();
        View editor = SettingsMainListTest.page(activity).getView();
        assertTrue(((RadioButton) editor.findViewById(R.id.proxy_rule_preset_radio)).isChecked());
        ((CheckBox) editor.findViewById(R.id.proxy_auth_checkbox)).setChecked(true);
        // The checkbox set just before apply is the change that turns the seed rule on.
        editor.findViewById(R.id.proxy_apply).performClick();
        idle();
        // Drains every activity already started, so the next one seen comes from the page load.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the terms page opened at the first start
        }
        Tab tab = TabManager.instance.getActiveTab();
        tab.model.loadUrl("https://maps.google.com/place", null);
        // Uses peek, so the intent stays queued for the getNextStartedActivity call below.
        MainActivityTest.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MAPS, started.getComponent());
        assertEquals("https://maps.google.com/place", started.getDataString());
        // The WebView's last loaded URL is not the page, which shows the page went to the app
        // instead.
        assertNotEquals("https://maps.google.com/place", shadowOf(tab.model.view.webView).getLastLoadedUrl());
    }
}
