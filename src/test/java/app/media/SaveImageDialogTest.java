package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.http.AppUtils;

import com.seldetra.sleipnir.main.CheckFilesDirActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
// the real decoder sniffs the type (BitmapFactory.decodeFile; needs surefire argLine --add-opens java.base/java.io=ALL-UNNAMED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageDialogTest {
    /** A 1×1 PNG. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void anImageFromADataUrlIsSharedThroughTheFileProvider() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        CheckFilesDirActivity activity = Robolectric.buildActivity(CheckFilesDirActivity.class).setup().get();
        new SaveImageDialog(AppController.INSTANCE, activity, "data:image/png;base64," + PNG, null, null);

        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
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
        assertEquals("com.seldetra.sleipnir.sharedimagefileprovider", uri.getAuthority());
        assertEquals("image.png", uri.getLastPathSegment());
        File saved = new File(new File(AppUtils.appContext.getCacheDir(), "shared_images"), "image.png");
        assertTrue(saved.length() > 0);
    }
}
