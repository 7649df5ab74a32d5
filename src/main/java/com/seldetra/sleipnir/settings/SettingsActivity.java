package com.seldetra.sleipnir.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.seldetra.sleipnir.CustomDialogPreference;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.TabWebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.account.SyncSession;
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
import app.media.PreferenceDialog;
import app.media.SimpleFragment;
import app.media.SingleChoiceState;
import app.pass.settings.PassLoginFragment;
import app.pass.settings.PassSettingsFragment;
import app.pass.settings.SyncSettingsPage;
import app.prefs.PreferenceHelper;
import app.sync.EventPool;
import app.sync.SyncPassResult;
import app.dalvatra.DalvaTraSettingsFragment;
import userscript.UserScriptFragment;

/**
 * Settings screen. On tablets with no requested page it shows two panes, and on phones or for a
 * requested page it shows one. Each page swaps its own title in while shown.
 */
public class SettingsActivity extends BaseActivity {

    public static final int NO_FLAG = 0;
    /**
     * Set only by the two-pane layout. While null, swapTitle reads and writes the title through
     * l() instead.
     */
    public TextView titleView;

    /**
     * Opens settings directly on one page. The pane travels as a serializable "KEY_PANE" extra
     * that onCreate reads back, and the current activity serves as the starting context.
     */
    public static void startWithPane(SyncPassResult syncPane) {
        Intent intent = new Intent(appState.currentActivity(), SettingsActivity.class);
        intent.putExtra("KEY_PANE", syncPane);
        appState.currentActivity().startActivity(intent);
    }


    /**
     * Returns the title it replaced so the caller can put it back later. Returns null when there
     * is neither a titleView nor an l() to hold a title.
     */
    public final CharSequence swapTitle(CharSequence newTitle) {
        CharSequence oldTitle = null;
        if (titleView == null) {
            if (l() != null) {
                oldTitle = l().F();
                l().v0(newTitle);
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

        // When this returns true, the activity finishes at once and builds no page.
        if (appState.ensureMainActivity()) {
            finish(); return;
        }

        Fragment fragment = null;
        // A missing extra leaves fragment null, which selects the default page layout below.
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
                    // Only this page gets the intent extras here. In the one-pane branch the same
                    // bundle is set again below.
                    fragment = new CustomButtonGridFragment();
                    fragment.S(getIntent().getExtras());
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
                // An unknown ordinal falls back to the same pages as a missing extra.
                default: {
                    fragment = null; break;
                }
            }
        }

        String tag = "FRAGMENT_TAG";

        // 2画面にするか
        BackStackRecord transaction;
        int paneId;
        // Two panes only when no page was requested. A requested page always opens single-pane,
        // even on a tablet.
        if (AppUtils.isTablet() && fragment == null) {
            setContentView(R.layout.two_panes_layout);

            FileUtils.applyLocale(this, null);

            // Only this layout has a title view, so the one-pane branch leaves titleView null.
            titleView = (TextView)findViewById(R.id.title);

            FragmentManager manager = m();
            transaction = new BackStackRecord(manager);
            // The left list gets no tag, so a tag lookup in showFragment only ever finds the
            // content-pane page.
            transaction.j(R.id.left_pane, new MainSettingsFragment(), null);
            // The right pane starts on the UI settings page.
            fragment = new UiSettingsFragment();
            paneId = R.id.right_pane;
        } else {
            setContentView(R.layout.one_pane_layout);

            FileUtils.applyLocale(this, null);

            if (fragment == null) {
                fragment = new MainSettingsFragment();
            }
            fragment.S(getIntent().getExtras());
            FragmentManager manager = m();
            transaction = new BackStackRecord(manager);
            paneId = R.id.single;
        }
        // The content page always carries "FRAGMENT_TAG", which showFragment uses to find and hide
        // it.
        transaction.j(paneId, fragment, tag);
        transaction.d(false);
    }


    /**
     * Shows a page in the content pane and hides the current tagged page instead of removing it,
     * so Back brings it back. A tablet opened single-pane has no right_pane, so R.id.single is
     * used there.
     */
    public final void showFragment(Fragment fragment) {
        int paneId = R.id.single;
        if (AppUtils.isTablet()) {
            // 子画面
            if (findViewById(R.id.right_pane) != null) {
                paneId = R.id.right_pane;
            }
        }
        String fragmentTag = "FRAGMENT_TAG";
        Fragment oldPage = m().A(fragmentTag);

        FragmentManager manager = m();
        BackStackRecord transaction = new BackStackRecord(manager);
        if (oldPage != null) {
            // hide the current page so that it comes back with the back stack
            FragmentManager oldManager = oldPage.s;
            // Same rule and message as FragmentTransaction.hide: a page owned by another
            // FragmentManager cannot be hidden through this one.
            if (oldManager != null && oldManager != transaction.q) {
                throw new IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment "
                        + oldPage.toString() + " is already attached to a FragmentManager.");
            }
            transaction.addOp(new FragmentTransaction.Op(4, oldPage));
        }
        // The new page reuses the tag, so the next call hides it in turn.
        transaction.e(paneId, fragment, fragmentTag, 1);
        // Same check and message as addToBackStack. Without the back stack, the hidden page could
        // not be restored.
        if (!transaction.h) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.g = true;
        transaction.i = null;
        transaction.d(true);
    }


    @Override
    public final void onBackPressed() {
        // Back first pops a page from getFragmentManager(), and the activity closes only when
        // nothing was popped.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }


    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up behaves like Back. When nothing was popped it falls through to the default
                // handling.
                if (getFragmentManager().popBackStackImmediate()) {
                    return true;
                }
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }


    /**
     * Base for pages that are not preference lists. F swaps in the page title and G restores the
     * one it replaced.
     */
    public static abstract class BaseSettingsFragment extends SimpleFragment {
        public CharSequence title;

        public abstract int getTitleResId();

        @Override
        public final void F() {
            E = true;
            // Assumes the host is a SettingsActivity; any other host throws ClassCastException.
            SettingsActivity activity = (SettingsActivity)h();
            this.title = activity.swapTitle(AppUtils.appContext.getString(getTitleResId()));
        }

        @Override
        public final void G() {
            E = true;
            SettingsActivity activity = (SettingsActivity)h();
            activity.swapTitle(this.title);
        }
    }


    /**
     * Base for preference pages: same title swapping, plus the app's own dialogs for list and
     * custom dialog preferences.
     */
    public static abstract class PreferenceSettingsFragment extends BaseDialogFragment {
        public CharSequence title;

        public abstract int getTitleResId();

        @Override
        public final void F() {
            super.F();
            SettingsActivity activity = (SettingsActivity)h();
            this.title = activity.swapTitle(AppUtils.appContext.getString(getTitleResId()));
        }

        @Override
        public final void G() {
            super.G();
            SettingsActivity activity = (SettingsActivity)h();
            activity.swapTitle(this.title);
        }

        @Override
        public final void a0(Preference preference) {
            final PreferenceDialog fragment;

            // A ListPreference gets a single-choice dialog that finds its preference through the
            // "key" argument. Types other than these two take the default path.
            if (preference instanceof ListPreference) {
                fragment = new SingleChoiceState();
                Bundle bundle = new Bundle(1);
                bundle.putString("key", preference.l);
                fragment.S(bundle);
            } else if (preference instanceof CustomDialogPreference) {
                CustomDialogPreference cdp = (CustomDialogPreference)preference;
                fragment = new CustomDialogPreferenceFragment(cdp);
            } else {
                super.a0(preference);
                return;
            }

            fragment.V(this);
            fragment.a0(l(), null);
        }
    }


    /**
     * Top-level list where each entry opens a page or runs an action through its click listener.
     * Every key used here must exist in R.xml.main_settings.
     */
    public static class MainSettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return R.string.settings;
        }


        @Override
        public final void s(Bundle savedInstanceState) {
            super.s(savedInstanceState);

            Y(R.xml.main_settings);

            Preference preference;

            preference = Z("UI");
            preference.f = new UiPreferenceListener(MainSettingsFragment.this);

            preference = Z("TAB");
            preference.f = new TabPreferenceListener(MainSettingsFragment.this);

            preference = Z("GESTURE");
            preference.f = new GesturePreferenceListener(MainSettingsFragment.this);

            preference = Z("CUSTOM_BUTTONS");
            preference.f = new CustomButtonsPreferenceListener(MainSettingsFragment.this);

            preference = Z("PAGE_CONTENT");
            preference.f = new PageContentPreferenceListener(MainSettingsFragment.this);

            preference = Z("TEXT_SIZE");
            preference.f = new OpenFontSizeListener(MainSettingsFragment.this);

            preference = Z("PAGE_ZOOM");
            preference.f = new OpenAdvancedPageListener(MainSettingsFragment.this);

            preference = Z("AD_BLOCK");
            preference.f = new OpenGeneralPageListener(MainSettingsFragment.this);

            preference = Z("MANAGE_PAGE_VIEW_MODE");
            preference.f = new OpenSitePageListener(MainSettingsFragment.this);

            preference = Z("DOWNLOAD");
            preference.f = new DownloadPreferenceListener(MainSettingsFragment.this);

            preference = Z("SECURITY");
            preference.f = new SecurityPreferenceListener(MainSettingsFragment.this);

            preference = Z("AUTOFILL");
            preference.f = new AutofillPreferenceListener(MainSettingsFragment.this);

            preference = Z("BOOKMARK");
            preference.f = new BookmarkPreferenceListener(MainSettingsFragment.this);

            preference = Z("PASS_ACCOUNT");
            preference.f = new PasswordAccountPreferenceListener(MainSettingsFragment.this);

            preference = Z("PASS_SYNC");
            preference.f = new PasswordSyncPreferenceListener(MainSettingsFragment.this);

            preference = Z("MANAGE_EXTENSIONS");
            preference.f = new ExtensionsPreferenceListener(MainSettingsFragment.this);

            preference = Z("OTHERS");
            preference.f = new OthersPreferenceListener(MainSettingsFragment.this);

            preference = Z("BACKUP");
            preference.f = new BackupPreferenceListener(MainSettingsFragment.this);

            preference = Z("USAGE");
            preference.f = new FinishWithMessageClickListener(MainSettingsFragment.this);

            preference = Z("REPORT_A_PROBLEM");
            preference.f = new ShowPageThenFinishClickListener(MainSettingsFragment.this);

            preference = Z("EULA");
            preference.f = new OpenEulaPageZeroClickListener(MainSettingsFragment.this);

            preference = Z("PRIVACY_POLICY");
            preference.f = new OpenEulaPageOneClickListener(MainSettingsFragment.this);

            preference = Z("ABOUT_SLEIPNIR");
            preference.f = new AboutPreferenceListener(MainSettingsFragment.this);
        }


        /**
         * On each D, the sync entry gets the login state. The site-settings entry is first given
         * false, then handed to the callback of the asynchronous origin query.
         */
        @Override
        public final void D() {
            E = true;
            Preference scopedShortcut = Z("PASS_SYNC");
            scopedShortcut.u(SyncSession.instance.isLoggedIn());

            Preference siteStoreShortcut = Z("WEBSITE_SETTINGS");
            GeolocationPermissions siteStore = GeolocationPermissions.getInstance();
            // Reset before the query starts, so a previous state does not linger while it runs.
            siteStoreShortcut.u(false);
            if (null != siteStore) {
                siteStore.getOrigins(new CloseTabCallback(MainSettingsFragment.this, siteStoreShortcut));
            }
        }


        @Override
        public final void z(boolean hidden) {
            if (!hidden) {
                Preference scopedShortcut = Z("PASS_SYNC");
                scopedShortcut.u(SyncSession.instance.isLoggedIn());

                Preference siteStoreShortcut = Z("WEBSITE_SETTINGS");
                GeolocationPermissions siteStore = GeolocationPermissions.getInstance();
                siteStoreShortcut.u(false);
                if (null != siteStore) {
                    siteStore.getOrigins(new CloseTabCallback(this, siteStoreShortcut));
                }
            }
        }


        @Override
        public final void B() {
            E = true;
            EventPool.instance.flush();
        }
    }


    public static class UiSettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131821422;
        }


        @Override
        public final void s(Bundle savedInstanceState) {
            super.s(savedInstanceState);

            Y(2132017168);

            // The full-screen entries stay only on legacy devices, and the dark theme entry only
            // where it is supported.
            if (!FileUtils.isLegacyDevice()) {
                Preference preference = Z("SHOW_NAVIGATION_BAR_IN_FULLSCREEN");
                PreferenceHelper.remove(preference);
                Preference orientationPreference = Z("ADJUST_SCREEN_ORIENTATION_WITH_FULL_SCREEN_VIDEO");
                PreferenceHelper.remove(orientationPreference);
            }
            if (!FileUtils.isDarkThemeSupported()) {
                Preference preference = Z("DARK_THEME_SETTING");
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
        public final void s(Bundle savedInstanceState) {
            super.s(savedInstanceState);

            Y(2132017164);

            // Names and URLs are parallel arrays, so index i of one matches index i of the other.
            // Every URL takes the query at %1$s.
            ListPreference preference = (ListPreference)Z("DETAILS_SEARCH_ENGINE_SETTING");
            String defaultUrl = "https://m.baidu.com/s?word=%1$s";
            if (FileUtils.isJapanese()) {
                if (!AppUtils.isSearchEngineSelectable()) {
                    PreferenceHelper.remove(preference);
                    // With no selectable engine this entry is removed and no default is set.
                    return;
                }
                preference.D(new String[]{AppUtils.appContext.getString(2131821318), AppUtils.appContext.getString(2131821450),
                        AppUtils.appContext.getString(2131820929), AppUtils.appContext.getString(2131820641),
                        AppUtils.appContext.getString(2131820824)});
                preference.U = new String[]{"https://searchprovider.example/search/mobile-android.php?eng=ss&q=%1$s",
                        "https://search.yahoo.co.jp/search?ei=UTF-8&fr=slm-and&p=%1$s",
                        "https://www.google.co.jp/m?q=%1$s", "https://www.bing.com/search?q=%1$s",
                        "https://duckduckgo.com/?q=%1$s"};
            } else {
                preference.D(new String[]{AppUtils.appContext.getString(2131820929), AppUtils.appContext.getString(2131820641),
                        AppUtils.appContext.getString(2131820640), AppUtils.appContext.getString(2131820824)});
                preference.U = new String[]{"https://www.google.com/m?q=%1$s", "https://www.bing.com/search?q=%1$s",
                        "https://m.baidu.com/s?word=%1$s", "https://duckduckgo.com/?q=%1$s"};
            }
            // Japanese locales default to the first Japanese entry, other non-China locales to the
            // first general entry, and China keeps the initial defaultUrl. In each case the
            // default is one of the offered values.
            if (FileUtils.isJapanese()) {
                defaultUrl = "https://searchprovider.example/search/mobile-android.php?eng=ss&q=%1$s";
            } else if (!Locale.getDefault().equals(Locale.CHINA)) {
                defaultUrl = "https://www.google.com/m?q=%1$s";
            }
            preference.t = defaultUrl;
        }
    }


    public static class DownloadSettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131820656;
        }


        @Override
        public final void s(Bundle savedInstanceState) {
            super.s(savedInstanceState);

            Y(2132017161);
        }
    }


    public static class PrivacySettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131821194;
        }


        @Override
        public final void s(Bundle savedInstanceState) {
            super.s(savedInstanceState);

            Y(2132017166);

            Z("PRIVACY_ACCEPT_COOKIES").e = new AcceptCookiesChangeListener();
            Preference preference = Z("PRIVACY_BLOCK_THIRD_PARTY_COOKIES");
            // Tolerates the third-party cookie entry being absent, and removes it where
            // third-party cookies are unsupported.
            if (preference != null) {
                if (FileUtils.isThirdPartyCookieSupported()) {
                    preference.e = new ThirdPartyCookiesChangeListener();
                } else {
                    PreferenceHelper.remove(preference);
                }
            }
        }
    }


    public static class SecuritySettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131820814;
        }


        @Override
        public final void s(Bundle savedInstanceState) {
            super.s(savedInstanceState);

            Y(2132017162);
        }
    }


    public static class PageContentSettingsFragment extends PreferenceSettingsFragment {
        /** Applies the multiple-window setting to the WebView of every open tab */
        public static void applySupportMultipleWindows(PageContentSettingsFragment fragment, boolean enabled) {
            // With no tab groups nothing is changed.
            ArrayList tabGroups = TabManager.instance.tabGroups;
            if (tabGroups != null) {
                for (TabGroup group : (ArrayList<TabGroup>)tabGroups) {
                    Iterator iterator = group.tabs.iterator();
                    while (iterator.hasNext()) {
                        // Tabs whose view is null are skipped.
                        TabWebView tabView = ((Tab)iterator.next()).content.view;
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
        public final void s(Bundle savedInstanceState) {
            super.s(savedInstanceState);

            Y(2132017165);

            // Auto-fit gets a change listener, and the offline tab switch is set from its stored
            // value.
            Z("AUTO_FIT_PAGES").e = new AutoFitPagesChangeListener();
            ((SwitchPreferenceCompat)Z("OFFLINE_TAB")).B(Constants.defaultInstance.offlineTab.getValue());
            SwitchPreferenceCompat sameTabSwitch = (SwitchPreferenceCompat)Z("ALWAYS_OPEN_IN_SAME_TAB");
            sameTabSwitch.e = new SameTabChangeListener(this);
            // The same-tab switch has both a change listener and a click listener.
            sameTabSwitch.f = new SameTabClickListener(this, sameTabSwitch);
        }
    }


    public static class TabSettingsFragment extends PreferenceSettingsFragment {
        @Override
        public final int getTitleResId() {
            return 2131821344;
        }


        @Override
        public final void s(Bundle savedInstanceState) {
            super.s(savedInstanceState);

            Y(2132017167);
        }
    }
}
