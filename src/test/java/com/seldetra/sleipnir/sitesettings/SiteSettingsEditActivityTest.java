/*
 * Checks SiteSettingsEditActivity for one origin given as the "origin" extra.
 * ShadowGeolocationPermissions replaces the WebView's permission store with the static allowed
 * set, so the test can read what the screen allows or clears. With location on, the screen shows
 * the origin decoded and starts unchecked. Tapping the row or the box must switch both the
 * checkbox and the stored answer. With location off, the screen must finish during setup.
 * freshInstall and forgetProcess reset the app before and after each test.
 */
package com.seldetra.sleipnir.sitesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.TextView;

import app.media.Constants;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivityTest;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** One site's location permission, shown only while location access is on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteSettingsEditActivityTest.ShadowGeolocationPermissions.class)
public class SiteSettingsEditActivityTest {
    /**
     * Holds origins exactly as passed in the extra, so "%7E" stays encoded here. It is static,
     * shared by every store the shadow hands out and by the assertions.
     */
    static final Set<String> allowed = new HashSet<>();

    /** Robolectric has no WebView provider: a store of allowed origins stands in for the WebView's. */
    @Implements(GeolocationPermissions.class)
    public static class ShadowGeolocationPermissions {
        @Implementation
        protected static GeolocationPermissions getInstance() {
            // Each getInstance call builds a new store, but all of them read and write the one
            // static set, so answers persist across calls.
            return new GeolocationPermissions() {
                // Answers synchronously with whether the origin is in the set.
                @Override public void getAllowed(String origin, ValueCallback<Boolean> callback) { callback.onReceiveValue(allowed.contains(origin)); }
                @Override public void allow(String origin) { allowed.add(origin); }
                @Override public void clear(String origin) { allowed.remove(origin); }
            };
        }
    }

    private final MainActivityTest app = new MainActivityTest();

    @Before
    public void freshInstall() {
        app.freshInstall();
    }

    @After
    public void forgetProcess() {
        app.forgetProcess();
    }

    @Test
    public void theOriginsLocationAccessIsSwitchedAndClosedWhileLocationIsOff() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteSettingsEditActivity.class)
                .putExtra("origin", "https://maps.example/%7Euser");
        // Location must be on before the screen starts. It is turned off later to check that the
        // screen closes.
        Constants.defaultInstance.geolocationEnabled.setValue(true);
        SiteSettingsEditActivity screen = Robolectric.buildActivity(SiteSettingsEditActivity.class, intent).setup().get();
        // The title shows the origin percent-decoded, so "%7E" reads as "~", while the store keeps
        // the encoded form.
        assertEquals("https://maps.example/~user", ((TextView) screen.findViewById(R.id.site_setting_site_url)).getText().toString());
        CheckBox box = screen.findViewById(R.id.geo_access_enabled_check);
        assertFalse(box.isChecked());
        // Tapping the whole row must check the box and store the origin as allowed.
        screen.findViewById(R.id.text_layout).performClick();
        assertTrue(box.isChecked());
        assertTrue(allowed.contains("https://maps.example/%7Euser"));
        box.performClick(); // unchecking clears the stored answer
        assertFalse(allowed.contains("https://maps.example/%7Euser"));
        // The status text must match whichever state the box now has.
        assertEquals(screen.getString(box.isChecked() ? R.string.geolocation_access_enabled : R.string.geolocation_access_disabled),
                ((TextView) screen.findViewById(R.id.geoloaction_access_text)).getText().toString());

        Constants.defaultInstance.geolocationEnabled.setValue(false);
        // The same Intent, started with location off, must leave the screen finishing right after
        // setup.
        assertTrue(Robolectric.buildActivity(SiteSettingsEditActivity.class, intent).setup().get().isFinishing());
    }
}
