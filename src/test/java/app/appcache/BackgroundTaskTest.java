/*
 * Checks the update check that BackgroundTask runs with code 16 against stubbed hosts. The check
 * stores the newer version code and sets the update flag. A second run on the same day skips the
 * check, and a run after the last check time is moved back two days checks again. A second test
 * waits for the main screen's start to trigger the same check.
 */
package app.appcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.http.AppUtils;
import app.media.AppSettings;
import app.media.Constants;

import com.seldetra.sleipnir.main.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    @Test
    public void theUpdateCheckStoresANewerVersionOncePerTokyoDay() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        StubHosts.install();
        AppSettings settings = Constants.defaultInstance;
        // Clears the stored settings so the first run finds no earlier check time and asks the
        // service.
        settings.preferences.edit().clear().commit();

        // the stub's version service holds 3070000, newer than the installed 3060180
        new BackgroundTask(16).run();
        assertEquals(3070000, settings.latestVersionCode.getValue());
        assertTrue(settings.updateAvailable.getValue());

        // a second check the same day does not ask again
        settings.latestVersionCode.setValue(0);
        new BackgroundTask(16).run();
        assertEquals(0, settings.latestVersionCode.getValue());

        // checked two days ago: it asks again
        settings.lastVersionCheck.setValue(System.currentTimeMillis() - 2 * 86400000L);
        new BackgroundTask(16).run();
        assertEquals(3070000, settings.latestVersionCode.getValue());
    }

    @Test
    public void theStartChecksForAnUpdate() throws Exception {
        StubHosts.install();
        new MainActivityTest().freshInstall();
        MainActivityTest.started();
        AppSettings settings = Constants.defaultInstance;
        // Polled because the check completes some time after the screen has started.
        MainActivityTest.waitFor(() -> settings.latestVersionCode.getValue() == 3070000 && settings.updateAvailable.getValue());
    }
}
