/*
 * Checks that confirming the clear-data dialog removes only the data whose box is ticked, and that
 * the ticked boxes are stored as settings. A cookie is stored through the platform CookieManager,
 * the preference's dialog view is built so its checkboxes exist, and only the cookie box is
 * ticked. The dialog is then closed as cancelled and as confirmed. Only the confirmed close must
 * remove the cookie, and the shared default AppSettings must afterwards hold cookies on and
 * history off.
 */
package com.seldetra.sleipnir.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.http.AppUtils;
import app.media.AppSettings;
import app.media.Constants;

@RunWith(RobolectricTestRunner.class)
public class ClearDataDialogPreferenceTest {
    @Test
    public void clearsOnlyTheChosenDataAndKeepsTheChoice() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://example.com/", "session=1");
        // The cookie is shown to be present first, so the later null check proves it was removed
        // and not that it was never stored.
        assertNotNull(cookies.getCookie("https://example.com/"));

        ClearDataDialogPreference preference = new ClearDataDialogPreference(RuntimeEnvironment.getApplication(), null);
        // The dialog view is built before the checkbox fields are set below.
        preference.getDialogView();
        preference.clearTabsBox.setChecked(false);
        preference.clearCacheBox.setChecked(false);
        preference.clearHistoryBox.setChecked(false);
        preference.clearSearchHistoryBox.setChecked(false);
        // Cookies are the only box ticked, so the stored settings can show that the other choices
        // were kept off.
        preference.clearCookiesBox.setChecked(true);
        preference.clearFormDataBox.setChecked(false);
        preference.clearPasswordsBox.setChecked(false);
        preference.clearLocationBox.setChecked(false);
        preference.clearOfflineDataBox.setChecked(false);

        // A cancelled dialog clears nothing.
        preference.setDialogEnabled(false);
        assertNotNull(cookies.getCookie("https://example.com/"));

        // Passing true stands for a confirmed dialog, so this is the step that must remove the
        // cookie.
        preference.setDialogEnabled(true);
        assertNull(cookies.getCookie("https://example.com/"));
        // The stored choice must mirror the boxes: cookies ticked reads true, history unticked
        // reads false.
        AppSettings settings = Constants.defaultInstance;
        assertTrue(settings.clear_cookies_on_exit.getValue());
        assertFalse(settings.clear_history_on_exit.getValue());
    }
}
