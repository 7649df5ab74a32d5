/*
 * Hosts the settings screens. onCreate picks a first page from an optional pane extra, or else
 * shows the main list: in two panes on tablets when no pane was requested, and in one pane
 * otherwise. Click listeners open further pages through showFragment, which hides the current
 * tagged page and adds the new one on the back stack; Back and the home button pop that stack
 * before leaving the activity. Each page swaps the shared title in onStart and restores the
 * previous title in onStop through swapTitle, so titles unwind in stack order. The nested
 * fragments each load one preference resource and adjust entries for the platform or locale.
 */
package com.seldetra.sleipnir.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.seldetra.sleipnir.CustomDialogPreference;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.sync.SyncSession;
import app.actionable.CustomButtonGridFragment;
import app.actionable.CustomButtonListFragment;
import app.appcache.BackupPreferenceFragment;
import app.autofill.AutofillSettingsFragment;
import app.autofill.UrlEntryFragment;
import app.feed.TopicsPreferenceFragment;
import app.gesture.GestureSettingsFragment;
import app.http.AppUtils;
import app.http.FileUtils;
import app.media.BaseActivity;
import app.media.BaseDialogFragment;
import app.media.Constants;
import app.media.CustomDialogPreferenceFragment;
import app.media.SimpleFragment;
import app.pass.settings.PassLoginFragment;
import app.pass.settings.PassSettingsFragment;
import app.pass.settings.SyncSettingsPage;
import app.prefs.PreferenceHelper;
import app.events.EventBus;
import app.sync.SyncPassResult;
import app.dalvatra.DalvaTraSettingsFragment;
import userscript.UserScriptFragment;

public class SettingsActivity extends BaseActivity {

    public static final int state = 0;
    /**
     * Set only by the two-pane layout. While null, swapTitle reads and writes the title through
     * the action bar instead.
     */
    public TextView titleView;

    /**
     * The enum value travels as a Serializable extra under KEY_PANE, and onCreate maps its ordinal
     * to the first page. appState.currentActivity() is used both to build and to start the intent,
     * so it must be non-null when this is called.
     */
    public static void startWithPane(SyncPassResult syncPane) {
        Intent intent = new Intent(appState.currentActivity(), SettingsActivity.class);
        intent.putExtra("KEY_PANE", syncPane);
        appState.currentActivity().startActivity(intent);
    }


    /**
     * Returns the title it replaced so the caller can put it back later. Returns null when there
     * is neither a titleView nor an action bar to hold a title.
     */
    public final CharSequence swapTitle(CharSequence newTitle) {
        CharSequence oldTitle = null;
        if (titleView == null) {
            if (getSupportActionBar() != null) {
                oldTitle = getSupportActionBar().getTitle();
                getSupportActionBar().setTitle(newTitle);
            }
        } else {
            oldTitle = titleView.getText();
            titleView.setText(newTitle);
        }
        return oldTitle;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When appState.ensureMainActivity() returns true, the activity finishes at once, before
        // any layout or fragment is set up.
        if (appState.ensureMainActivity()) {
            finish(); return;
        }

        Fragment fragment = null;
        // The extra is null when the activity was not started through startWithPane. fragment then
        // stays null, which leads to the main list below.
        SyncPassResult pane = (SyncPassResult)getIntent().getSerializableExtra("KEY_PANE");
        if (pane != null) {
            // cases follow the declaration order of the pane constants
            switch (pane.ordinal()) {
                case 0: {
                    fragment = new PassLoginFragment(); break;
                }
                case 1: {
                    fragment = new PassSettingsFragment(); break;
                }
                case 2: {
                    fragment = new SyncSettingsPage(); break;
                }
                case 3: {
                    fragment = new UserScriptFragment(); break;
                }
                case 4: {
                    fragment = new BackupPreferenceFragment(); break;
                }
                case 5: {
                    fragment = new GestureSettingsFragment(); break;
                }
                case 6: {
                    fragment = new CustomButtonListFragment(); break;
                }
                case 7: {
                    fragment = new CustomButtonGridFragment();
                    // The grid page gets the intent extras here. Because fragment is then
                    // non-null, the one-pane branch below sets the same extras on it again.
                    fragment.setArguments(getIntent().getExtras());
                    break;
                }
                case 8: {
                    fragment = new DalvaTraSettingsFragment(); break;
                }
                case 9: {
                    fragment = new TopicsPreferenceFragment(); break;
                }
                case 10: {
                    fragment = new AutofillSettingsFragment(); break;
                }
                case 11: {
                    fragment = new UrlEntryFragment();
                    break;
                }
                // An ordinal with no case, such as a newly added constant, also leaves fragment
                // null and opens the main list.
                default: {
                    fragment = null; break;
                }
            }
        }

        String tag = "FRAGMENT_TAG";

        // 2画面にするか
        FragmentTransaction transaction;
        int paneId;
        // Two panes are used only on a tablet with no requested page. A pane extra forces the
        // single-pane layout even on a tablet.
        if (AppUtils.isTablet() && fragment == null) {
            setContentView(R.layout.two_panes_layout);

            FileUtils.setUpViews(this, null);

            titleView = (TextView)findViewById(R.id.title);

            FragmentManager manager = getSupportFragmentManager();
            transaction = manager.beginTransaction();
            // The main list goes into the left pane without a tag. showFragment's tag lookup
            // therefore never hides it, and it stays visible while pages change on the right.
            transaction.replace(R.id.left_pane, new MainSettingsFragment(), null);
            // The right pane starts on the UI settings page. It carries the shared tag, so it is
            // the page the first showFragment call hides.
            fragment = new UiSettingsFragment();
            paneId = R.id.right_pane;
        } else {
            setContentView(R.layout.one_pane_layout);

            FileUtils.setUpViews(this, null);

            if (fragment == null) {
                fragment = new MainSettingsFragment();
            }
            // The requested page, or the main list, receives every intent extra as its arguments,
            // KEY_PANE included.
            fragment.setArguments(getIntent().getExtras());
            FragmentManager manager = getSupportFragmentManager();
            transaction = manager.beginTransaction();
            paneId = R.id.single;
        }
        // The first page is not put on the back stack. Back from it pops nothing, so the activity
        // itself handles the key.
        transaction.replace(paneId, fragment, tag);
        transaction.commit();
    }


    public final void showFragment(Fragment fragment) {
        // Falls back to the single pane whenever the right pane is absent. This also covers a
        // tablet started with a pane extra, which has the one-pane layout.
        int paneId = R.id.single;
        if (AppUtils.isTablet()) {
            // 子画面
            if (findViewById(R.id.right_pane) != null) {
                paneId = R.id.right_pane;
            }
        }
        String fragmentTag = "FRAGMENT_TAG";
        // Every page, the first one included, is added under this same tag, so the lookup finds a
        // page currently shown with it. In two-pane mode it never finds the untagged left-hand
        // list.
        Fragment oldPage = getSupportFragmentManager().findFragmentByTag(fragmentTag);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (oldPage != null) {
            // hide the current page so that it comes back with the back stack
            transaction.hide(oldPage);
        }
        // add, unlike replace, keeps the hidden page and its state in the fragment manager until
        // the back stack pops back to it.
        transaction.add(paneId, fragment, fragmentTag);
        // Without the back stack, the hidden page could not be restored.
        transaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw when the activity state has already been saved,
        // but the transaction can then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public final void onBackPressed() {
        // Back first pops a page from getSupportFragmentManager(), and the activity closes only
        // when nothing was popped.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }


    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // When nothing is popped, the home case falls through into default, so the
                // superclass handles the item as it does every other id.
                if (getSupportFragmentManager().popBackStackImmediate()) {
                    return true;
                }
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }


    /**
     * Base for pages that are not preference lists. onStart swaps in the page title and onStop
     * restores the one it replaced.
     */
    public static abstract class BaseSettingsFragment extends SimpleFragment {
        /**
         * Title that was showing before this page's onStart. It is null when swapTitle found no
         * place to write a title.
         */
        public CharSequence title;

        public abstract int getTitleResId();

        @Override
        public final void onStart() {
            super.onStart();
            SettingsActivity activity = (SettingsActivity)getActivity();
            this.title = activity.swapTitle(AppUtils.appContext.getString(getTitleResId()));
        }

        @Override
        public final void onStop() {
            super.onStop();
            SettingsActivity activity = (SettingsActivity)getActivity();
            activity.swapTitle(this.title);
        }
    }


    /**
     * Base of the preference-list pages. It does the same title swap as BaseSettingsFragment, and
     * it routes dialog preferences to their dialog fragments.
     */
    public static abstract class PreferenceSettingsFragment extends BaseDialogFragment {
        public CharSequence title;

        public abstract int getTitleResId();

        @Override
        public final void onStart() {
            super.onStart();
            SettingsActivity activity = (SettingsActivity)getActivity();
            // Example: the main list shows its own title; a page opened over it stores that title
            // here and shows its own, and on pop its onStop writes the main list's title back.
            this.title = activity.swapTitle(AppUtils.appContext.getString(getTitleResId()));
        }

        @Override
        public final void onStop() {
            super.onStop();
            SettingsActivity activity = (SettingsActivity)getActivity();
            activity.swapTitle(this.title);
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference preference) {
            final PreferenceDialogFragmentCompat fragment;

            if (preference instanceof ListPreference) {
                fragment = new ListPreferenceDialogFragmentCompat();
                // The androidx list dialog finds its preference through the target fragment and
                // the key stored under "key". Both this argument and setTargetFragment below are
                // therefore required.
                Bundle bundle = new Bundle(1);
                bundle.putString("key", preference.getKey());
                fragment.setArguments(bundle);
            } else if (preference instanceof CustomDialogPreference) {
                CustomDialogPreference cdp = (CustomDialogPreference)preference;
                // A CustomDialogPreference gets its own dialog fragment, built around the
                // preference instance.
                fragment = new CustomDialogPreferenceFragment(cdp);
            } else {
                // Any other preference goes to the superclass handling. The return skips the show
                // below, because fragment has no value on this path.
                super.onDisplayPreferenceDialog(preference);
                return;
            }

            fragment.setTargetFragment(this, 0);
            fragment.show(getParentFragmentManager(), null);
        }
    }


    /**
     * Top-level list. It wires each entry of main_settings to a click listener and refreshes the
     * enabled state of the PASS_SYNC and WEBSITE_SETTINGS entries whenever the list becomes
     * visible again.
     */
    public static class MainSettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return R.string.settings;
        }


        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.main_settings);

            Preference preference;

            // findPreference returns null for a key missing from the resource, and the following
            // call would then throw. Every key set up here must therefore exist in main_settings.
            preference = findPreference("UI");
            preference.setOnPreferenceClickListener(new OpenDisplaySettingsClickListener(MainSettingsFragment.this));

            preference = findPreference("TAB");
            preference.setOnPreferenceClickListener(new OpenTabSettingsClickListener(MainSettingsFragment.this));

            preference = findPreference("GESTURE");
            preference.setOnPreferenceClickListener(new OpenGestureSettingsClickListener(MainSettingsFragment.this));

            preference = findPreference("CUSTOM_BUTTONS");
            preference.setOnPreferenceClickListener(new OpenCustomButtonsClickListener(MainSettingsFragment.this));

            preference = findPreference("PAGE_CONTENT");
            preference.setOnPreferenceClickListener(new OpenSubSettingsClickListener(MainSettingsFragment.this));

            preference = findPreference("TEXT_SIZE");
            preference.setOnPreferenceClickListener(new OpenFontSizeListener(MainSettingsFragment.this));

            preference = findPreference("PAGE_ZOOM");
            preference.setOnPreferenceClickListener(new OpenAdvancedPageListener(MainSettingsFragment.this));

            preference = findPreference("AD_BLOCK");
            preference.setOnPreferenceClickListener(new OpenGeneralPageListener(MainSettingsFragment.this));

            preference = findPreference("MANAGE_PAGE_VIEW_MODE");
            preference.setOnPreferenceClickListener(new OpenSitePageListener(MainSettingsFragment.this));

            // The listeners shown in this package open pages that differ from their keys: DOWNLOAD
            // opens the security page, SECURITY the privacy page, BOOKMARK the download page and
            // AUTOFILL the autofill page.
            preference = findPreference("DOWNLOAD");
            preference.setOnPreferenceClickListener(new DownloadPreferenceListener(MainSettingsFragment.this));

            preference = findPreference("SECURITY");
            preference.setOnPreferenceClickListener(new SecurityPreferenceListener(MainSettingsFragment.this));

            preference = findPreference("AUTOFILL");
            preference.setOnPreferenceClickListener(new AutofillPreferenceListener(MainSettingsFragment.this));

            preference = findPreference("BOOKMARK");
            preference.setOnPreferenceClickListener(new BookmarkPreferenceListener(MainSettingsFragment.this));

            preference = findPreference("PASS_ACCOUNT");
            // This listener decides between the login page and the account page on each click, not
            // here.
            preference.setOnPreferenceClickListener(new PasswordAccountPreferenceListener(MainSettingsFragment.this));

            preference = findPreference("PASS_SYNC");
            preference.setOnPreferenceClickListener(new PasswordSyncPreferenceListener(MainSettingsFragment.this));

            preference = findPreference("MANAGE_EXTENSIONS");
            preference.setOnPreferenceClickListener(new OpenScriptSettingsClickListener(MainSettingsFragment.this));

            preference = findPreference("OTHERS");
            preference.setOnPreferenceClickListener(new OpenSearchEngineSettingsClickListener(MainSettingsFragment.this));

            preference = findPreference("BACKUP");
            preference.setOnPreferenceClickListener(new OpenBackupSettingsClickListener(MainSettingsFragment.this));

            preference = findPreference("USAGE");
            preference.setOnPreferenceClickListener(new FinishWithMessageClickListener(MainSettingsFragment.this));

            preference = findPreference("REPORT_A_PROBLEM");
            preference.setOnPreferenceClickListener(new ShowPageThenFinishClickListener(MainSettingsFragment.this));

            preference = findPreference("EULA");
            preference.setOnPreferenceClickListener(new OpenEulaPageZeroClickListener(MainSettingsFragment.this));

            preference = findPreference("PRIVACY_POLICY");
            preference.setOnPreferenceClickListener(new OpenEulaPageOneClickListener(MainSettingsFragment.this));

            preference = findPreference("ABOUT_SLEIPNIR");
            preference.setOnPreferenceClickListener(new OpenLicensesClickListener(MainSettingsFragment.this));
        }


        /**
         * On each onResume, the sync entry gets the login state. The site-settings entry is first given
         * false, then handed to the callback of the asynchronous origin query.
         */
        @Override
        public final void onResume() {
            super.onResume();
            Preference scopedShortcut = findPreference("PASS_SYNC");
            // Disabled entries take no clicks, so PASS_SYNC opens the sync page only while this
            // reported a login.
            scopedShortcut.setEnabled(SyncSession.client.isLoggedIn());

            Preference siteStoreShortcut = findPreference("WEBSITE_SETTINGS");
            GeolocationPermissions siteStore = GeolocationPermissions.getInstance();
            siteStoreShortcut.setEnabled(false);
            if (null != siteStore) {
                siteStore.getOrigins(new CloseTabCallback(MainSettingsFragment.this, siteStoreShortcut));
            }
        }


        @Override
        public final void onHiddenChanged(boolean hidden) {
            if (!hidden) {
                Preference scopedShortcut = findPreference("PASS_SYNC");
                scopedShortcut.setEnabled(SyncSession.client.isLoggedIn());

                Preference siteStoreShortcut = findPreference("WEBSITE_SETTINGS");
                GeolocationPermissions siteStore = GeolocationPermissions.getInstance();
                siteStoreShortcut.setEnabled(false);
                if (null != siteStore) {
                    siteStore.getOrigins(new CloseTabCallback(this, siteStoreShortcut));
                }
            }
        }


        @Override
        public final void onPause() {
            super.onPause();
            // This runs each time the list pauses. A page shown over it by showFragment does not
            // pause it, because the list is only hidden.
            EventBus.instance.flushPending();
        }
    }


    /**
     * Display page. In two-pane mode it is also the first right-pane page.
     */
    public static class UiSettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131821422;
        }


        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(2132017168);

            // When FileUtils.isAtLeastKitKat() is false, both full-screen entries are removed.
            // PreferenceHelper.remove takes the preference object itself.
            if (!FileUtils.isAtLeastKitKat()) {
                Preference preference = findPreference("SHOW_NAVIGATION_BAR_IN_FULLSCREEN");
                PreferenceHelper.remove(preference);
                Preference orientationPreference = findPreference("ADJUST_SCREEN_ORIENTATION_WITH_FULL_SCREEN_VIDEO");
                PreferenceHelper.remove(orientationPreference);
            }
            // Likewise, the dark-theme entry is removed unless FileUtils.isAtLeastQ() is true.
            if (!FileUtils.isAtLeastQ()) {
                Preference preference = findPreference("DARK_THEME_SETTING");
                PreferenceHelper.remove(preference);
            }
        }
    }


    public static class OthersSettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131821160;
        }


        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(2132017164);

            // The cast requires this key to be a ListPreference in the resource.
            ListPreference preference = (ListPreference)findPreference("DETAILS_SEARCH_ENGINE_SETTING");
            String defaultUrl = "https://m.baidu.com/s?word=%1$s";
            if (FileUtils.isJapanese()) {
                // In a Japanese setup where AppUtils.isBlackOrAusp() is false, the entry is
                // removed entirely. The method returns before any entries or default value are
                // set.
                if (!AppUtils.isBlackOrAusp()) {
                    PreferenceHelper.remove(preference);
                    return;
                }
                // Entries and entry values are parallel arrays: the label at index i selects the
                // URL at index i. Both arrays must keep the same order and length, five here and
                // four in the other branch.
                preference.setEntries(new String[]{AppUtils.appContext.getString(2131821318), AppUtils.appContext.getString(2131821450),
                        AppUtils.appContext.getString(2131820929), AppUtils.appContext.getString(2131820641),
                        AppUtils.appContext.getString(2131820824)});
                preference.setEntryValues(new String[]{"https://searchprovider.example/search/mobile-android.php?eng=ss&q=%1$s",
                        "https://search.yahoo.co.jp/search?ei=UTF-8&fr=slm-and&p=%1$s",
                        "https://www.google.co.jp/m?q=%1$s", "https://www.bing.com/search?q=%1$s",
                        "https://duckduckgo.com/?q=%1$s"});
            } else {
                preference.setEntries(new String[]{AppUtils.appContext.getString(2131820929), AppUtils.appContext.getString(2131820641),
                        AppUtils.appContext.getString(2131820640), AppUtils.appContext.getString(2131820824)});
                preference.setEntryValues(new String[]{"https://www.google.com/m?q=%1$s", "https://www.bing.com/search?q=%1$s",
                        "https://m.baidu.com/s?word=%1$s", "https://duckduckgo.com/?q=%1$s"});
            }
            // Example: a non-Japanese zh_CN default locale keeps the starting URL; en_US gets the
            // first URL of the four-entry list; a Japanese setup gets the first URL of the
            // five-entry list.
            if (FileUtils.isJapanese()) {
                defaultUrl = "https://searchprovider.example/search/mobile-android.php?eng=ss&q=%1$s";
            } else if (!Locale.getDefault().equals(Locale.CHINA)) {
                defaultUrl = "https://www.google.com/m?q=%1$s";
            }
            preference.setDefaultValue(defaultUrl);
        }
    }


    /**
     * Loads one preference resource and adds no listeners. From the main list it is opened by
     * BookmarkPreferenceListener.
     */
    public static class DownloadSettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131820656;
        }


        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(2132017161);
        }
    }


    /**
     * Opened from the main list by SecurityPreferenceListener.
     */
    public static class PrivacySettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131821194;
        }


        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(2132017166);

            // There is no null check here, so PRIVACY_ACCEPT_COOKIES must be in the resource. The
            // third-party entry below may be absent.
            findPreference("PRIVACY_ACCEPT_COOKIES").setOnPreferenceChangeListener(new CookieAcceptListener());
            Preference preference = findPreference("PRIVACY_BLOCK_THIRD_PARTY_COOKIES");
            if (preference != null) {
                // The entry keeps a change listener only when FileUtils.isAtLeastLollipop() is
                // true, and is removed otherwise.
                if (FileUtils.isAtLeastLollipop()) {
                    preference.setOnPreferenceChangeListener(new DelayedSettingListener());
                } else {
                    PreferenceHelper.remove(preference);
                }
            }
        }
    }


    /**
     * Loads one preference resource and adds no listeners. From the main list it is opened by
     * DownloadPreferenceListener.
     */
    public static class SecuritySettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131820814;
        }


        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(2132017162);
        }
    }


    public static class PageContentSettingsFragment extends PreferenceSettingsFragment {
        /** Applies the multiple-window setting to the WebView of every open tab */
        public static void updateState(PreferenceSettingsFragment fragment, boolean enabled) {
            ArrayList tabGroups = TabManager.instance.groups;
            // A null groups list means there is nothing to update. Tabs whose view is null are
            // skipped, so only tabs that currently have a WebViewFrame get the new setting.
            if (tabGroups != null) {
                for (TabGroup group : (ArrayList<TabGroup>)tabGroups) {
                    Iterator iterator = group.tabs.iterator();
                    while (iterator.hasNext()) {
                        WebViewFrame tabView = ((Tab)iterator.next()).model.view;
                        if (tabView != null) {
                            tabView.webView.getSettings().setSupportMultipleWindows(enabled);
                        }
                    }
                }
            }
        }


        @Override
        public final int getTitleResId() {
            return 2131821162;
        }


        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(2132017165);

            findPreference("AUTO_FIT_PAGES").setOnPreferenceChangeListener(new ApplyLayoutAlgorithmListener());
            ((SwitchPreferenceCompat)findPreference("OFFLINE_TAB")).setChecked(Constants.defaultInstance.offlineArchive.getValue());
            SwitchPreferenceCompat sameTabSwitch = (SwitchPreferenceCompat)findPreference("ALWAYS_OPEN_IN_SAME_TAB");
            sameTabSwitch.setOnPreferenceChangeListener(new InvertedToggleListener(this));
            // The same switch carries both a change listener and a click listener. Both listeners
            // get this fragment, and the click listener also gets the switch.
            sameTabSwitch.setOnPreferenceClickListener(new ConfirmedToggleListener(this, sameTabSwitch));
        }
    }


    /**
     * Loads one preference resource and adds no listeners.
     */
    public static class TabSettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131821344;
        }


        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(2132017167);
        }
    }
}
