package app.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.media.Constants;

import com.seldetra.sleipnir.main.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
public class StorageUploadCallbackTest {
    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        ViewUtils2.mainThread = Thread.currentThread();
        ViewUtils2.mainHandler = new Handler(Looper.getMainLooper());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubHosts.install();
    }

    @Test
    public void aServedFileIsDownloadedUnderItsNameIntoTheDownloadFolder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // downloadPref off: the system's downloader
        Constants.defaultInstance.preferences.edit().clear().commit();
        // the name comes from the file server's answer (no disposition given by the page)
        new StorageUploadCallback(activity, "https://files.example/notes.txt", "UA", null, null, "https://files.example/")
                .onGranted(true);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < 200 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File saved = new File(shadowOf(downloads.getRequest(0)).getDestination().getPath());
        assertEquals("notes.txt", saved.getName());
        assertEquals(ViewUtils2.getDownloadDirectory(), saved.getParentFile());
    }
}
