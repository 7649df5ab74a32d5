/*
 * Checks the dialogs a start can show before the tabs load, with the EULA of this version already
 * accepted. Setup and teardown reuse a MainActivityTest instance for its install-clearing and
 * process-forgetting steps, and also delete the crash report file. Each test prepares settings or
 * files, launches, then answers the latest AlertDialog through latestDialog() and press(). It
 * checks tabsReady and the settings the answer changed.
 */
package com.seldetra.sleipnir.main;

import static com.seldetra.sleipnir.main.MainActivityTest.launch;
import static com.seldetra.sleipnir.main.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.http.AppUtils;
import app.media.AppSettings;
import app.media.Constants;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebTab;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start-up dialogs: crash report, unfinished launches, licence after an update. */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {
    /**
     * Used only for its freshInstall() and forgetProcess() steps.
     */
    private final MainActivityTest app = new MainActivityTest();
    private AppSettings settings;

    @Before
    public void acceptedInstall() {
        app.freshInstall();
        // freshInstall() does not remove this file, so it is deleted here so no test inherits a
        // crash prompt.
        crashReport().delete();
        settings = Constants.defaultInstance;
        // the EULA of this version is accepted: the start goes straight to the dialogs
        settings.eulaAcceptedVersion.setValue(AppUtils.getVersionCode());
    }

    @After
    public void forgetProcess() {
        app.forgetProcess();
    }

    @Test
    public void crashReportAsksAndAnUncheckedBoxStartsWithoutTheLastSession() throws Exception {
        // With the counter off, only the report file can trigger a dialog, so the check box seen
        // below is the restore box.
        settings.confirmExit.setValue(false); // unfinished launches not watched: only the report file asks
        ActivityController<MainActivity> first = launch(new Intent(Intent.ACTION_MAIN));
        Tab kept = TabManager.instance.openNewTab("https://www.example.com/kept");
        kept.select(); // selects it
        waitFor(() -> "https://www.example.com/kept".equals(kept.model.url));
        // Pausing saves the session. The file is written off the main thread, so the wait polls
        // for it.
        first.pause();
        waitFor(new File(AppUtils.appContext.getFilesDir(), "tabmanager.json")::exists);
        first.stop().destroy();
        // Drops the singletons, as a new process would lack them, so the next launch reads the
        // saved session.
        app.forgetProcess();

        // createNewFile() is true only when the file did not exist yet. An empty report is enough
        // to raise the prompt.
        assertTrue(crashReport().createNewFile());
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN)).get();
        // Start-up holds the tabs until the dialog is answered.
        assertFalse(main.tabsReady);
        AlertDialog dialog = latestDialog();
        CheckBox restore = dialog.findViewById(R.id.dialog_confirm);
        assertEquals(main.getString(R.string.main_crash_report_restore), restore.getText().toString());
        // Unchecked, the saved session with the kept tab is not restored.
        restore.setChecked(false);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(main.tabsReady);
        assertFalse(TabManager.instance.activeGroup.tabs.stream()
                .anyMatch(t -> "https://www.example.com/kept".equals(((Tab) t).model.url)));
        // The report is removed in the background after the answer, hence the wait.
        waitFor(() -> !crashReport().exists());
    }

    @Test
    public void launchesThatLoadNoPageAreCountedAndAskBeforeOpening() throws Exception {
        // This launch raises the count from 2 to 3, and the dialog then asks before opening.
        settings.exitCounter.setValue(2); // two launches before this one never loaded a page
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN)).get();
        waitFor(() -> settings.exitCounter.getValue() == 3);

        AlertDialog dialog = latestDialog();
        CheckBox dontAsk = dialog.findViewById(R.id.dialog_confirm);
        assertEquals(main.getString(R.string.main_unfinished_launch_dont_ask), dontAsk.getText().toString());
        // Checking the box turns confirmExit off and turns dialogNotice on.
        dontAsk.setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.tabsReady);
        assertFalse(settings.confirmExit.getValue());
        assertTrue(settings.dialogNotice.getValue());
    }

    @Test
    public void aLoadedPageClearsTheCountOfUnfinishedLaunches() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN)).get();
        // A clean install counts this launch, taking the count from 0 to 1.
        waitFor(() -> main.tabsReady && settings.exitCounter.getValue() == 1);
        WebTab tab = TabManager.instance.getActiveTab().model;
        shadowOf(tab.view.webView).getWebChromeClient().onProgressChanged(tab.view.webView, 100);
        // Advances the simulated clock by 4 s, so work the page load delayed can run and reset the
        // count to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> settings.exitCounter.getValue() == 0);
    }

    @Test
    public void aNewVersionShowsTheLicenceDialog() throws Exception {
        // An older stored version than the current one makes the start show the licence and then
        // record the current version.
        settings.lastVersionCode.setValue(3050000);
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN)).get();
        // The licence does not hold the tabs back, unlike the other dialogs.
        assertTrue(main.tabsReady);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        AlertDialog dialog = latestDialog();
        TextView about = dialog.findViewById(R.id.license_licenses_text);
        assertTrue(about.getText().toString().startsWith("Terms of use"));
        assertEquals(AppUtils.getVersionCode(), settings.lastVersionCode.getValue());
    }

    /**
     * Idles so posted dialogs appear. The cast throws if the latest dialog is not an AppCompat
     * AlertDialog, and the assert fails if it has closed.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling after the click lets the work the button posts finish before the test checks.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File crashReport() {
        return new File(AppUtils.appContext.getFilesDir(), "crashreport.json");
    }
}
