/*
 * Handles the result of an activity started with request code 524: when that activity succeeds and
 * returns a content URI, the URI opens in a new selected tab and the app keeps persistent access
 * to it.
 */
package app.browser.overlay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.http.AppUtils;
import app.media.RequestResultListener;

import com.seldetra.sleipnir.tab.TabManager;

public final class ActivityResultHandler implements RequestResultListener {
    @Override
    public final void onResult(int reqCode, int resCode, Intent data) {
        if (reqCode == 524 && resCode == Activity.RESULT_OK) {
            Uri fileUri = data.getData();
            // An OK result that carries no data URI is ignored.
            if (fileUri == null) {
                return;
            }
            String url = fileUri.toString();
            TabManager.instance.openNewTab(url).select();
            // Only the read and write grant bits that came with the result are kept, because
            // takePersistableUriPermission accepts only those flags. For example, a read-only
            // grant passes just FLAG_GRANT_READ_URI_PERMISSION.
            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            AppUtils.appContext.getContentResolver().takePersistableUriPermission(fileUri, takeFlags);
        }
    }
}
