package com.seldetra.sleipnir.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.actionable.ActionableType;
import app.http.AppUtils;
import app.http.FileUtils;
import app.media.BaseActivity;
import app.bookmark.BaseSyncTask;
import app.media.Constants;

import androidx.appcompat.app.AlertDialog;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark_history.BookmarkHistoryActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import stubs.StubHosts;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: launch through the EULA, back key, tabs, and the session across a restart. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshInstall() {
        // Robolectric has no geolocation store; with the permission granted the app leaves it alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // The app's singletons outlive a test in Robolectric's sandbox: start from an empty install.
        AppUtils.init(RuntimeEnvironment.getApplication());
        Constants.defaultInstance.preferences.edit().clear().commit();
        File files = AppUtils.appContext.getFilesDir();
        FileUtils.deleteRecursively(new File(files, "tabmanager.json"), null);
        FileUtils.deleteRecursively(new File(files, "tab-state"), null);
        FileUtils.deleteRecursively(new File(files, "tab-closehistory"), null);
    }

    /** Around each test: a fresh install with the stand-in hosts before, the process forgotten after. */
    public static final class FreshProcess extends ExternalResource {
        @Override
        protected void before() throws Exception {
            new MainActivityTest().freshInstall();
            StubHosts.install();
        }

        @Override
        protected void after() {
            new MainActivityTest().forgetProcess();
        }
    }

    @After
    public void forgetProcess() {
        // What a new process would not have: the tab singleton, the registered activity and the sync queue, whose
        // worker may wait for a completion posted to the looper of the test that ended.
        MainActivity last = BaseActivity.appState.mainActivity;
        if (last != null) {
            // its start-up tasks (the launch counter among them) end before the next test clears the settings
            last.mainHandler.submit(() -> null).takeValue();
        }
        TabManager.instance = null;
        BaseSyncTask.queue = null;
        BaseSyncTask.current = null;
        TabManager.multiKindHolder = null;
        BaseActivity.appState.mainActivity = null;
        BaseActivity.appState.paused = false;
    }

    // ---- launch and EULA ----

    @Test
    public void launchShowsEulaAndAgreeingReachesMainScreenWithStarterTabs() throws Exception {
        ActivityController<MainActivity> c = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = c.get();
        ShadowActivity.IntentForResult toStart = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(EulaStartActivity.class.getName(), toStart.intent.getComponent().getClassName());
        assertFalse(main.tabsReady);

        agree(main, R.id.eula_agree);

        assertEquals(3060180, Constants.defaultInstance.eulaAcceptedVersion.getValue());
        assertTrue(main.tabsReady);
        assertNotNull(main.uiController);
        // a fresh install opens three starter tabs in the first group, beside its initial tab
        assertEquals(4, TabManager.instance.activeGroup.tabs.size());
    }

    @Test
    public void decliningTheEulaLeaves() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN)).get();
        agree(main, R.id.eula_decline);
        assertTrue(main.isFinishing());
        assertFalse(main.tabsReady);
        assertEquals(0, Constants.defaultInstance.eulaAcceptedVersion.getValue());
    }

    @Test
    public void viewIntentOpensItsUrlInTheActiveTab() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/a"))).get();
        agree(main, R.id.eula_agree);
        waitFor(() -> main.pendingTab != null && "https://www.example.com/a".equals(main.pendingTab.model.url));
    }

    // ---- back key ----

    @Test
    public void backKeyMinimizesByDefaultAndExitAsksForASecondPress() throws Exception {
        MainActivity main = started();

        pressBack(main); // MINIMIZE (the default): first press only warns
        assertEquals(main.getString(R.string.back_again_to_leave), ShadowToast.getTextOfLatestToast());

        Constants.defaultInstance.backKeyAction.setValue("EXIT");
        main.lastBackPressTime = 0L;
        pressBack(main);
        assertEquals(main.getString(R.string.exit_confirm_message), ShadowToast.getTextOfLatestToast());
        assertFalse(BaseActivity.appState.paused);
        pressBack(main); // second press within 30 s exits
        assertTrue(BaseActivity.appState.paused);
    }

    @Test
    public void backKeyWithCloseTabClosesTheCurrentTab() throws Exception {
        MainActivity main = started();
        Constants.defaultInstance.backKeyAction.setValue("CLOSE_TAB");
        int before = TabManager.instance.activeGroup.tabs.size();
        pressBack(main);
        assertEquals(before - 1, TabManager.instance.activeGroup.tabs.size());
    }

    // ---- tabs ----

    @Test
    public void tabsOpenSwitchCloseAndReopen() throws Exception {
        MainActivity main = started();
        TabManager manager = TabManager.instance;
        int count = manager.activeGroup.tabs.size();

        Tab opened = manager.openNewTab("https://www.example.com/b");
        opened.select();
        waitFor(() -> "https://www.example.com/b".equals(opened.model.url));
        assertEquals(count + 1, manager.activeGroup.tabs.size());
        assertEquals(opened, manager.getActiveTab());

        Tab first = manager.activeGroup.getTab(0);
        first.select();
        assertEquals(first, manager.getActiveTab());

        opened.select();
        ActionableType.CLOSE_TAB.perform();
        assertEquals(count, manager.activeGroup.tabs.size());
        assertFalse(manager.activeGroup.tabs.contains(opened));

        ActionableType.RESTORE_TAB.perform();
        waitFor(() -> manager.activeGroup.tabs.size() == count + 1);
        assertTrue(manager.activeGroup.tabs.stream().anyMatch(t -> "https://www.example.com/b".equals(((Tab) t).model.url)));
    }

    // ---- bookmarks and history ----

    @Test
    public void bookmarksMenuItemOpensTheBookmarksAndHistoryScreen() throws Exception {
        MainActivity main = started();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_bookmarks_history));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookmarkHistoryActivity.class.getName(), intent.getComponent().getClassName());

        BookmarkHistoryActivity screen = Robolectric.buildActivity(BookmarkHistoryActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
        // folders, labels, history and closed tabs
        assertEquals(4, screen.pager.getAdapter().getCount());
    }

    // ---- session ----

    @Test
    public void sessionIsSavedOnPauseAndRestoredAfterARestart() throws Exception {
        ActivityController<MainActivity> c = launch(new Intent(Intent.ACTION_MAIN));
        agree(c.get(), R.id.eula_agree);
        Tab kept = TabManager.instance.openNewTab("https://www.example.com/kept");
        kept.select();
        waitFor(() -> "https://www.example.com/kept".equals(kept.model.url));
        // its page loads: this start counts as finished, the next one asks nothing (StartDialogsTest)
        shadowOf(kept.model.view.webView).getWebChromeClient().onProgressChanged(kept.model.view.webView, 100);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        waitFor(() -> Constants.defaultInstance.exitCounter.getValue() == 0);
        c.pause();
        File state = new File(AppUtils.appContext.getFilesDir(), "tabmanager.json");
        waitFor(state::exists);
        c.stop().destroy();
        forgetProcess();

        MainActivity again = launch(new Intent(Intent.ACTION_MAIN)).get();
        assertNull(shadowOf(again).peekNextStartedActivityForResult()); // EULA already accepted
        waitFor(() -> again.tabsReady);
        assertEquals(5, TabManager.instance.activeGroup.tabs.size());
        assertEquals("https://www.example.com/kept", TabManager.instance.getActiveTab().model.url);
    }

    // ---- helpers ----

    public static ActivityController<MainActivity> launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Launches, agrees to the EULA and waits for the main screen. */
    public static MainActivity started() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN)).get();
        agree(main, R.id.eula_agree);
        waitFor(() -> main.tabsReady); // the tabs load on a worker
        return main;
    }

    public static void pressBack(MainActivity main) {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the EULA start button, then the given EULA button, handing each result back. */
    public static void agree(MainActivity main, int button) throws Exception {
        ShadowActivity.IntentForResult toStart = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<EulaStartActivity> startScreen = Robolectric.buildActivity(EulaStartActivity.class, toStart.intent).setup();
        Activity start = startScreen.get();
        start.findViewById(R.id.eula_start_button).performClick();
        ShadowActivity.IntentForResult toEula = shadowOf(start).getNextStartedActivityForResult();
        ActivityController<EulaActivity> eulaScreen = Robolectric.buildActivity(EulaActivity.class, toEula.intent).setup();
        Activity eula = eulaScreen.get();
        eula.findViewById(button).performClick();
        assertTrue(eula.isFinishing());
        shadowOf(start).receiveResult(toEula.intent, shadowOf(eula).getResultCode(), shadowOf(eula).getResultIntent());
        eulaScreen.pause().stop().destroy();
        assertTrue(start.isFinishing());
        shadowOf(main).receiveResult(toStart.intent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        startScreen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // a fresh install then asks to read the terms, once start-up's background checks are back: OK
        if (button == R.id.eula_agree) {
            waitFor(() -> main.tabsReady || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (background queues post their results). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) { // up to 10 s on a busy machine
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
