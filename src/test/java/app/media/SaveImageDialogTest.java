/*
 * Runs a menu item from a page's long-press menu on a data-URL PNG and follows it through to the
 * share chooser. The image must be written to the cache's shared_images folder and offered through
 * the app's file provider, with the type found from its bytes. Native graphics mode is needed
 * because finding that type means decoding the image.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.http.AppUtils;

import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebTab;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
// the real decoder sniffs the type (BitmapFactory.decodeFile; needs surefire argLine --add-opens java.base/java.io=ALL-UNNAMED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageDialogTest {
    /** A 1×1 PNG. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void anImageFromADataUrlIsSharedThroughTheFileProvider() throws Exception {
        new MainActivityTest().freshInstall();
        MainActivity activity = MainActivityTest.started();
        WebTab tab = TabManager.instance.getActiveTab().model;
        // a long press on an image opens the tab's menu for it; its "share image" item is chosen
        tab.context.showContextMenu(null, "data:image/png;base64," + PNG, null, tab.url, tab.getUserAgent());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // The item is found by comparing each row with the string resource of this id, not by
            // its position, so menu order does not matter.
            if (activity.getString(2131821296).equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
            }
        }

        Intent chooser = null;
        // Polls up to 200 times, 20 ms apart, which is about four seconds, and idles the main
        // looper each round so a posted activity start can happen; intents other than
        // ACTION_CHOOSER are passed over.
        for (int i = 0; i < 200 && (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // the name "image" got the extension of the sniffed type
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI carries the provider's authority and the saved file's name, which is how
        // the receiving app is given the image.
        assertEquals("com.seldetra.sleipnir.sharedimagefileprovider", uri.getAuthority());
        assertEquals("image.png", uri.getLastPathSegment());
        // The file on disk, under the cache directory, must also be non-empty, so the URI is
        // backed by real image bytes.
        File saved = new File(new File(AppUtils.appContext.getCacheDir(), "shared_images"), "image.png");
        assertTrue(saved.length() > 0);
    }
}
