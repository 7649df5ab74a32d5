/*
 * Opens SettingsActivity as the running app does, from the main menu or through startWithPane,
 * over a MainActivity started by MainActivityTest, and checks what its entries do. The public
 * static helpers build, page, openFromMenu and openEntry carry that flow. page idles the main
 * looper before the tag lookup, so each lookup sees the transactions queued by the click or Back
 * before it. The tests check that every entry and pane opens the expected page, and that page
 * switches, sliders and dialogs reach both the active tab's WebSettings and the stored
 * AppSettings. They also check that tab-based entries close the settings and that on-exit clearing
 * runs in ExitActivity. setUp's freshInstall and tearDown's forgetProcess bracket every test.
 */
package com.seldetra.sleipnir.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.slider.Slider;

import androidx.fragment.app.Fragment;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.EulaActivity;
import com.seldetra.sleipnir.main.ExitActivity;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.actionable.CustomButtonGridFragment;
import app.actionable.CustomButtonListFragment;
import app.adblock.AdBlockSettingsFragment;
import app.appcache.BackupPreferenceFragment;
import app.autofill.AutofillSettingsFragment;
import app.autofill.UrlEntryFragment;
import app.dalvatra.DalvaTraSettingsFragment;
import app.feed.TopicsPreferenceFragment;
import app.gesture.GestureSettingsFragment;
import app.http.AppUtils;
import app.media.AppSettings;
import app.media.Constants;
import app.pass.settings.PassLoginFragment;
import app.pass.settings.SyncSettingsPage;
import app.settings.RuleListFragment;
import app.sync.SyncPassResult;
import userscript.UserScriptFragment;

/** Settings opened over a running main screen: the main list's entries and the panes asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.NoWebViewGeolocation.class)
public class SettingsMainListTest {
    /**
     * Lends its fresh-install and process-reset helpers to setUp and tearDown.
     */
    private final MainActivityTest app = new MainActivityTest();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app.freshInstall();
        // The settings screens open over this activity, and its shadow records the Intents they
        // start.
        main = MainActivityTest.started();
    }

    @After
    public void tearDown() {
        app.forgetProcess();
    }

    public static SettingsActivity build(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    public static Fragment page(SettingsActivity activity) {
        // Idling first lets any transaction queued by a click or by Back run, so the fragment
        // returned is the one now shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
    }

    /** The settings item of the main menu, as the user opens it. */
    public static SettingsActivity openFromMenu(MainActivity main) {
        // RoboMenuItem stands for the tapped menu item. The main activity's shadow only records
        // the started Intent, so the activity is built from that Intent here.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return build(intent);
    }

    @Test
    public void everyPaneAskedForOpensItsPage() {
        // Indexed by SyncPassResult ordinal: entry i is the page expected for the pane with
        // ordinal i. The array must therefore have one entry per enum value, in the enum's order.
        Class<?>[] pages = {PassLoginFragment.class, PassLoginFragment.class /* account page, logged out */,
                SyncSettingsPage.class, UserScriptFragment.class, BackupPreferenceFragment.class,
                GestureSettingsFragment.class, CustomButtonListFragment.class, CustomButtonGridFragment.class,
                DalvaTraSettingsFragment.class, TopicsPreferenceFragment.class, AutofillSettingsFragment.class,
                UrlEntryFragment.class};
        SettingsActivity activity = null;
        for (SyncPassResult pane : SyncPassResult.values()) {
            // startWithPane starts the settings from the main activity, whose shadow records the
            // Intent taken next.
            SettingsActivity.startWithPane(pane);
            Intent intent = shadowOf(main).getNextStartedActivity();
            intent.putExtra("PANEL_JSON", "{}"); // what the grid's sender adds
            activity = build(intent);
            // The pane's name is the failure message, so a mismatch names the pane.
            assertEquals(pane.name(), pages[pane.ordinal()], page(activity).getClass());
        }
        activity.onBackPressed(); // a page opened alone: Back closes the settings
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachEntryOfTheMainListOpensItsPageAndBackReturnsToTheList() {
        SettingsActivity activity = openFromMenu(main);
        // Pairs of a preference key followed by the page class its click must show, read two at a
        // time below.
        Object[] entries = {"UI", SettingsActivity.UiSettingsFragment.class,
                "TAB", SettingsActivity.TabSettingsFragment.class,
                "GESTURE", GestureSettingsFragment.class,
                "CUSTOM_BUTTONS", CustomButtonListFragment.class,
                "PAGE_CONTENT", SettingsActivity.PageContentSettingsFragment.class,
                "TEXT_SIZE", FontSizeSettingsFragment.class,
                "PAGE_ZOOM", ZoomSettingsFragment.class,
                "AD_BLOCK", AdBlockSettingsFragment.class,
                "MANAGE_PAGE_VIEW_MODE", RuleListFragment.class,
                "BOOKMARK", SettingsActivity.DownloadSettingsFragment.class,
                "DOWNLOAD", SettingsActivity.SecuritySettingsFragment.class,
                "SECURITY", SettingsActivity.PrivacySettingsFragment.class,
                "AUTOFILL", AutofillSettingsFragment.class,
                "PASS_ACCOUNT", PassLoginFragment.class,
                "MANAGE_EXTENSIONS", UserScriptFragment.class,
                "OTHERS", SettingsActivity.OthersSettingsFragment.class,
                "BACKUP", BackupPreferenceFragment.class,
                "ABOUT_SLEIPNIR", LicensesFragment.class};
        SettingsActivity.MainSettingsFragment list = (SettingsActivity.MainSettingsFragment) page(activity);
        // i steps by two over the pairs. For example, at i = 0 the key is "UI" and entries[1] is
        // UiSettingsFragment.
        for (int i = 0; i < entries.length; i += 2) {
            list.findPreference((String) entries[i]).performClick();
            Fragment shown = page(activity);
            assertEquals((String) entries[i], entries[i + 1], shown.getClass());
            // Pages come in two kinds, each with its own getTitleResId. Any page that is not a
            // BaseSettingsFragment is cast to PreferenceSettingsFragment, so a page of a third
            // kind fails here with a ClassCastException.
            int title = shown instanceof SettingsActivity.BaseSettingsFragment
                    ? ((SettingsActivity.BaseSettingsFragment) shown).getTitleResId()
                    : ((SettingsActivity.PreferenceSettingsFragment) shown).getTitleResId();
            // The action bar title must follow the shown page, and must return to the settings
            // title after Back.
            assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle().toString());
            activity.onBackPressed();
            // Back must pop to the very same list instance and leave it visible, not merely show
            // some page again.
            assertTrue(entries[i] + " pops", page(activity) == list && !list.isHidden());
            assertEquals(activity.getString(R.string.settings), activity.getSupportActionBar().getTitle().toString());
        }

        // logged out, and no site has stored permissions: both entries stay off
        assertFalse(list.findPreference("PASS_SYNC").isEnabled());
        assertFalse(list.findPreference("WEBSITE_SETTINGS").isEnabled());

        // The privacy policy must open EulaActivity read-only at page index 1. The defaults -1 and
        // false make a missing extra fail.
        list.findPreference("PRIVACY_POLICY").performClick();
        Intent eula = shadowOf(activity).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());
        assertEquals(1, eula.getIntExtra("KEY_EXTRA_PAGE_INDEX", -1));
        assertTrue(eula.getBooleanExtra("KEY_EXTRA_IS_READONLY", false));
    }

    /**
     * Clicks one entry of the main list and returns the page shown afterwards. The caller casts
     * the result to the type it expects.
     */
    public static Fragment openEntry(SettingsActivity activity, String key) {
        SettingsActivity.MainSettingsFragment list = (SettingsActivity.MainSettingsFragment) page(activity);
        list.findPreference(key).performClick();
        return page(activity);
    }

    @Test
    public void pageContentSwitchesReachTheOpenTabsAndSameTabAsksBeforeTurningOff() {
        SettingsActivity activity = openFromMenu(main);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) openEntry(activity, "PAGE_CONTENT");
        // The active tab's own WebSettings, read directly so each check sees what a switch applied
        // to the open tab.
        WebSettings tab = TabManager.instance.getActiveTab().model.view.webView.getSettings();

        page.findPreference("AUTO_FIT_PAGES").performClick();
        // Compared against Tab.getLayoutAlgorithm(true), the value the tab uses when fitting is
        // on, rather than a fixed constant.
        assertEquals(Tab.getLayoutAlgorithm(true), tab.getLayoutAlgorithm());
        // Read through a new AppSettings on this activity's default preferences, because
        // Constants.defaultInstance may still hold an earlier application's preferences.
        AppSettings stored = new AppSettings(PreferenceManager.getDefaultSharedPreferences(activity));
        assertTrue(stored.autoFitText.getValue());

        SwitchPreferenceCompat sameTab = page.findPreference("ALWAYS_OPEN_IN_SAME_TAB");
        // The newest dialog is noted before the click. Finding the same one afterwards proves that
        // turning the switch on asked nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        sameTab.performClick();
        assertFalse(tab.supportMultipleWindows());
        assertTrue(stored.disableMultipleWindows.getValue());
        assertSame(before, ShadowDialog.getLatestDialog());

        // turning it off asks first; declining keeps it on
        sameTab.performClick();
        // Turning it off shows a confirmation. While that is open, the tab already allows multiple
        // windows again.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tab.supportMultipleWindows());
        // Declining must restore every layer: the switch stays checked, the stored flag stays
        // true, and the tab goes back to a single window.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sameTab.isChecked());
        assertTrue(stored.disableMultipleWindows.getValue());
        assertFalse(tab.supportMultipleWindows());
    }

    @Test
    public void textSizeIsSavedAndAppliedToTheTabsWhenThePageCloses() {
        SettingsActivity activity = openFromMenu(main);
        FontSizeSettingsFragment page = (FontSizeSettingsFragment) openEntry(activity, "TEXT_SIZE");
        // The preview WebView is loaded with sample content when the page opens, so its last
        // loaded data must be non-empty.
        WebView preview = page.previewWebView;
        assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data.length() > 0);

        // Text zoom 150 and minimum font 12 are set through the sliders the user drags.
        page.textZoomSlider.setValue(150);
        page.minFontSlider.setValue(12);
        // Text zoom is multiplied by displayDensityScale and cast to int before reaching
        // WebSettings. With a scale of 1.0, 150 gives 150; with 1.5 it gives 225.
        assertEquals((int) (150 * FontSizeSettingsFragment.displayDensityScale), preview.getSettings().getTextZoom());
        // Closing the page is what saves and applies the values, so Back comes before the checks
        // on the stored settings and the tab.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(150, Constants.defaultInstance.text_zoom_percent.getValue());
        assertEquals(12, Constants.defaultInstance.minimum_font_size.getValue());
        WebSettings tab = TabManager.instance.getActiveTab().model.view.webView.getSettings();
        // The open tab gets the same density-scaled zoom as the preview, while the minimum font
        // size is applied unscaled.
        assertEquals((int) (150 * FontSizeSettingsFragment.displayDensityScale), tab.getTextZoom());
        assertEquals(12, tab.getMinimumFontSize());
    }

    @Test
    public void reportAProblemOpensTheFormInATabAndFillsItWhenItHasLoaded() throws Exception {
        SettingsActivity activity = openFromMenu(main);
        // This entry closes the settings at once and loads the feedback form in a tab.
        openEntry(activity, "REPORT_A_PROBLEM");
        assertTrue(activity.isFinishing());

        Tab tab = TabManager.instance.getActiveTab();
        String form = activity.getString(R.string.action_feedback);
        // Waits until the active tab's url equals the form address taken from the string resource.
        MainActivityTest.waitFor(() -> form.equals(tab.model.url));
        WebView view = tab.model.view.webView;
        // Robolectric's WebView does not load pages, so a progress of 100 is reported to the
        // chrome client by hand. The fill script is checked for after that.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        MainActivityTest.waitFor(() -> shadowOf(view).getLastEvaluatedJavascript() != null
                && shadowOf(view).getLastEvaluatedJavascript().contains("data-feedback-field"));
        // The script must carry the device's Android release, quoted, as its os field.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("os: \"Android " + Build.VERSION.RELEASE + "\""));
    }

    @Test
    public void usageOpensTheHelpPageInATab() throws Exception {
        SettingsActivity activity = openFromMenu(main);
        // Like the feedback entry, usage closes the settings and loads its page in the active tab.
        openEntry(activity, "USAGE");
        assertTrue(activity.isFinishing());
        String help = activity.getString(R.string.default_site_3_url);
        MainActivityTest.waitFor(() -> help.equals(TabManager.instance.getActiveTab().model.url));
    }

    @Test
    public void aboutShowsTheVersionAndTheOpenSourceLicences() {
        SettingsActivity activity = openFromMenu(main);
        LicensesFragment page = (LicensesFragment) openEntry(activity, "ABOUT_SLEIPNIR");
        // The about page's variable text view must show the app's version name.
        assertEquals(AppUtils.getVersionName(), ((TextView) page.getView().findViewById(R.id.variable)).getText().toString());

        // Clicking the licences view opens a list dialog whose adapter holds the licence entries.
        page.getView().findViewById(R.id.oss_licenses).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals(10, items.getCount());
        assertTrue(items.getItem(6).toString().contains("jQuery"));
    }

    @Test
    public void tabHomeTakesTheCurrentPage() throws Exception {
        Tab tab = TabManager.instance.getActiveTab();
        // The tab loads a known address first, so set_current has a page to copy.
        tab.model.loadUrl("https://www.example.com/home", null);
        MainActivityTest.waitFor(() -> "https://www.example.com/home".equals(tab.model.url));
        SettingsActivity activity = openFromMenu(main);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) openEntry(activity, "TAB");

        page.findPreference("TAB_HOME").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // set_current takes the active tab's address into the dialog, and the positive button then
        // stores it as homeUrl.
        dialog.findViewById(R.id.set_current).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.example.com/home", Constants.defaultInstance.homeUrl.getValue());
    }

    @Test
    public void choosingTheDarkThemeTurnsTheMainScreenDark() {
        // The theme list is reached the way the user would reach it, through the menu, the UI
        // entry and its key.
        ListPreference theme = ((PreferenceFragmentCompat) openEntry(openFromMenu(main), "UI")).findPreference("DARK_THEME_SETTING");
        // what picking "dark" stores, put where Constants.defaultInstance reads it
        Constants.defaultInstance.preferences.edit().putString(theme.getKey(), theme.getEntryValues()[2].toString()).commit();
        // onResume is where the main screen picks up the stored theme.
        main.onResume(); // back on the main screen
        // runs the posted theme change but not the recreations it queues (idle() would, and
        // Robolectric's recreate then fails removing the window's views)
        for (int i = 0; i < 100 && main.getDelegate().getLocalNightMode() != AppCompatDelegate.MODE_NIGHT_YES; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, main.getDelegate().getLocalNightMode());
        // The default night mode is static for the whole process, so it is reset for the tests
        // that follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void theTabWidthSliderNarrowsTheTabs() {
        // Width of the active tab's view before the change; the tab opened later must be narrower
        // than this.
        int full = TabManager.instance.getActiveTab().tabView.views.root.getLayoutParams().width;
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) openEntry(openFromMenu(main), "TAB");
        page.findPreference("TAB_WIDTH_PERCENT").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Slider slider = dialog.findViewById(R.id.slider);
        // Setting 75 must show as "75%" in the dialog's label.
        slider.setValue(75);
        assertEquals("75%", ((TextView) dialog.findViewById(R.id.label)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The check is made on a tab opened after the width was saved.
        Tab tab = TabManager.instance.openNewTab("https://narrow.example/");
        assertTrue(tab.tabView.views.root.getLayoutParams().width < full);
    }

    @Test
    public void cookiesChosenToBeClearedOnExitAreGoneWhenTheAppExits() throws Exception {
        SettingsActivity activity = openFromMenu(main);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) openEntry(activity, "SECURITY");
        // This preference opens a dialog of checkboxes. Ticking cookies and pressing the positive
        // button stores that choice.
        page.findPreference("CLEAR_DATA_WHEN_EXITING").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.clear_cookies_box)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cookie is set only after the choice is saved, so removing it is left to the exit
        // run.
        CookieManager.getInstance().setCookie("https://www.example.com/", "session=1");

        // what MainActivityTask starts on exit
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).create().get();
        // The test waits for ExitActivity to finish before checking that the cookie is gone.
        MainActivityTest.waitFor(exit::isFinishing);
        assertNull(CookieManager.getInstance().getCookie("https://www.example.com/"));
    }

    @Test
    public void overviewModeAndTheSearchEngineArePickedOnTheirPages() {
        SettingsActivity activity = openFromMenu(main);
        PreferenceFragmentCompat zoom = (PreferenceFragmentCompat) openEntry(activity, "PAGE_ZOOM");
        WebSettings tab = TabManager.instance.getActiveTab().model.view.webView.getSettings();
        // Overview mode starts on, so one click must turn it off both in the tab and in storage.
        assertTrue(tab.getLoadWithOverviewMode());
        zoom.findPreference("LOAD_WITH_OVERVIEW").performClick();
        assertFalse(tab.getLoadWithOverviewMode());
        // Constants.defaultInstance keeps the preferences of the sandbox's first application.
        AppSettings stored = new AppSettings(PreferenceManager.getDefaultSharedPreferences(activity));
        assertFalse(stored.loadWithOverview.getValue());
        // Back returns to the main list so the next entry can be opened from it.
        activity.onBackPressed();

        // outside Japan: Google, Bing, Baidu, DuckDuckGo
        ListPreference engines = ((PreferenceFragmentCompat) openEntry(activity, "OTHERS"))
                .findPreference("DETAILS_SEARCH_ENGINE_SETTING");
        assertEquals(4, engines.getEntryValues().length);
        // Entry values are URL templates with %1$s where the query goes. Picking index 1 must
        // store the Bing template as the default engine.
        assertEquals("https://www.google.com/m?q=%1$s", engines.getEntryValues()[0]);
        engines.setValue(engines.getEntryValues()[1].toString());
        assertEquals("https://www.bing.com/search?q=%1$s", stored.defaultEngineSetting.getValue());
    }
}
