/*
 * Robolectric tests of SettingsActivity. Each test builds the activity from an Intent and drives
 * its pages through the support FragmentManager, where the shown page sits under the tag
 * "FRAGMENT_TAG". It then checks the page, a preference's effect, or a dialog the page opens.
 * setUp rewrites the static application context, main activity and TabManager before every test,
 * so each test starts from those values. NoWebViewGeolocation replaces GeolocationPermissions for
 * the whole class. Its static origins field decides whether any store exists, so the
 * website-settings test puts it back to null in finally.
 */
package com.seldetra.sleipnir.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.sitesettings.SiteSettingsEditActivity;
import com.seldetra.sleipnir.tab.TabManager;

import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import app.http.AppUtils;
import app.media.AppController;
import app.media.AppSettings;
import app.media.CustomDialogPreferenceFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.NoWebViewGeolocation.class)
public class SettingsActivityTest {
    /** Robolectric has no WebView provider: the site-settings query finds no store unless origins are set. */
    @Implements(GeolocationPermissions.class)
    public static class NoWebViewGeolocation {
        /**
         * Shared by both methods. While it is null, getInstance returns no store. Any set, even an
         * empty one, yields a store whose getOrigins hands back exactly that set.
         */
        static Set<String> origins;

        @Implementation
        protected static GeolocationPermissions getInstance() {
            // ReflectionHelpers builds an instance through the class's non-public constructor, and
            // calls on that instance then reach the shadowed getOrigins below.
            return origins == null ? null : ReflectionHelpers.callConstructor(GeolocationPermissions.class);
        }

        @Implementation
        protected void getOrigins(ValueCallback<Set<String>> callback) {
            // Answers synchronously, so the caller's callback has already run when getOrigins
            // returns.
            callback.onReceiveValue(origins);
        }
    }

    @Before
    public void setUp() {
        // init keeps the first test's application; the tablet test needs this one's configuration.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        // Settings finish at once unless a main screen exists.
        AppController.INSTANCE.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        // A new TabManager each time, so tabs from an earlier test do not carry over.
        TabManager.instance = new TabManager();
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so the pages it adds
     * while starting are in place on return.
     */
    private static SettingsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * The sw600dp qualifier makes the screen at least 600dp wide. With no pane named in the
     * Intent, the list is expected in left_pane and the UI page under the tag, with its title in
     * the title view.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletWithNoPaneAskedForShowsTheListBesideTheUiPage() {
        SettingsActivity activity = open();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_pane)
                instanceof SettingsActivity.MainSettingsFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG")
                instanceof SettingsActivity.UiSettingsFragment);
        assertEquals(activity.getString(R.string.ui_settings_title),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void turningCookiesOffOnThePrivacyPageReachesTheCookieManager() {
        SettingsActivity activity = open();
        activity.showFragment(new SettingsActivity.PrivacySettingsFragment());
        // Idling the main looper runs the pending fragment transaction, so the lookup by tag finds
        // the privacy page and not the list.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity.PreferenceSettingsFragment page = (SettingsActivity.PreferenceSettingsFragment)
                activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        // Cookies are switched on first, so the click has a state to turn off and the following
        // check proves the click reached the CookieManager.
        CookieManager.getInstance().setAcceptCookie(true);

        Preference accept = page.findPreference("PRIVACY_ACCEPT_COOKIES");
        accept.performClick();

        assertFalse(CookieManager.getInstance().acceptCookie());
        // Constants.defaultInstance keeps the preferences of the first test's application.
        assertFalse(new AppSettings(PreferenceManager.getDefaultSharedPreferences(activity)).acceptCookies.getValue());

        // Back pops the privacy page and shows the main list again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG")
                instanceof SettingsActivity.MainSettingsFragment);
    }

    /**
     * The settings activity and the privacy page are built the same way as in open(), but the
     * controller is kept so the activity can be recreated.
     */
    @Test
    public void theClearDataDialogStaysOpenWhenTheScreenIsRecreated() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
        controller.get().showFragment(new SettingsActivity.PrivacySettingsFragment());
        shadowOf(Looper.getMainLooper()).idle();
        ((SettingsActivity.PreferenceSettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_TAG")).findPreference("CLEAR_DATA").performClick();
        // Idling lets the dialog fragment shown by the click be added before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();

        // recreate tears the activity down and rebuilds it from saved state. The dialog must come
        // back from that state, since no second click is made.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by type among all fragments, not by tag.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof CustomDialogPreferenceFragment));
    }

    @Test
    public void websiteSettingsAreOfferedOnlyOnceASiteHasStoredPermissions() {
        // An empty set means a store exists but holds no sites, so the entry must start disabled.
        NoWebViewGeolocation.origins = Collections.emptySet();
        try {
            SettingsActivity activity = open();
            Preference website = ((SettingsActivity.MainSettingsFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("FRAGMENT_TAG")).findPreference("WEBSITE_SETTINGS");
            assertFalse(website.isEnabled());

            // Only the shadow's answer changes here. The entry is checked after the main list
            // comes back through another page and Back, not at once.
            NoWebViewGeolocation.origins = Collections.singleton("https://www.example.com");
            activity.showFragment(new SettingsActivity.TabSettingsFragment());
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            assertTrue(website.isEnabled());

            // the entry lists the sites; a picked one opens its own settings
            website.performClick();
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // Item 0 is the only listed origin. The started Intent must therefore target
            // SiteSettingsEditActivity and carry that origin as its "origin" extra.
            Intent edit = shadowOf(activity).getNextStartedActivity();
            assertEquals(SiteSettingsEditActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals("https://www.example.com", edit.getStringExtra("origin"));
        } finally {
            // Later tests share this static field and expect no store, so it is cleared even when
            // an assertion fails.
            NoWebViewGeolocation.origins = null;
        }
    }
}
