/*
 * Drives the browser's two save paths end to end under Robolectric. The first is a download
 * started through the WebView's download listener, which must reach the system DownloadManager
 * with a destination named after the file. The second is a data-URL image saved from the
 * long-press menu, which must land as a decoded file in the download folder. Each test starts from
 * a fresh install and a started MainActivity. Neither save finishes synchronously, so each test
 * waits for its result to appear before asserting.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebTab;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
public class StorageUploadCallbackTest {
    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        // ViewUtils2's main-thread fields point at the test thread and the main looper before any
        // activity runs, so work handed back to the main thread runs on the looper Robolectric
        // drives.
        ViewUtils2.mainThread = Thread.currentThread();
        ViewUtils2.mainHandler = new Handler(Looper.getMainLooper());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubHosts.install();
    }

    @Test
    public void aServedFileIsDownloadedUnderItsNameIntoTheDownloadFolder() throws Exception {
        new MainActivityTest().freshInstall();
        MainActivity activity = MainActivityTest.started();
        // downloadPref off: the system's downloader
        WebView web = TabManager.instance.getActiveTab().model.view.webView;
        // the page's link starts a download; the name comes from the file server's answer
        shadowOf(web).getDownloadListener().onDownloadStart("https://files.example/notes.txt", "UA", null, null, 0);

        // The request reaches the DownloadManager asynchronously, so the test polls the shadow's
        // request count instead of checking once, and then inspects only the first request.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        MainActivityTest.waitFor(() -> downloads.getRequestCount() > 0);
        // The destination URI's path becomes a File so that both its name and its parent folder
        // can be compared, the parent with ViewUtils2.getDownloadDirectory().
        File saved = new File(shadowOf(downloads.getRequest(0)).getDestination().getPath());
        assertEquals("notes.txt", saved.getName());
        assertEquals(ViewUtils2.getDownloadDirectory(), saved.getParentFile());
    }

    @Test
    public void anImageFromADataUrlIsSavedFromItsLongPressMenuIntoTheDownloadFolder() throws Exception {
        new MainActivityTest().freshInstall();
        MainActivity activity = MainActivityTest.started();
        WebTab tab = TabManager.instance.getActiveTab().model;
        tab.context.showContextMenu(null, "data:image/png;base64,aGVsbG8=", null, tab.url, tab.getUserAgent());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Rows are matched by their text against the save-image string rather than by position, so
        // the order of menu items does not matter.
        for (int i = 0; i < items.getCount(); i++) {
            if (activity.getString(R.string.image_menu_save_image).equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
            }
        }
        File folder = ViewUtils2.getDownloadDirectory();
        // The save runs in the background, so the test waits for the folder to hold any file and
        // then reads the first one, which relies on the folder being empty after the fresh
        // install.
        MainActivityTest.waitFor(() -> folder.listFiles().length > 0);
        assertEquals("hello", new String(Files.readAllBytes(folder.listFiles()[0].toPath()), "UTF-8"));
    }
}
