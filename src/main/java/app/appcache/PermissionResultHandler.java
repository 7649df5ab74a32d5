/*
 * Reacts to a permission result according to kind, with target holding the object the action
 * needs. Kind 0 leaves the backup settings screen when the permission is refused. Kind 1 opens the
 * system document picker from FeedPanel when it is granted. Any other kind runs target as a
 * Runnable when it is granted.
 */
package app.appcache;

import android.content.Intent;

import app.browser.overlay.ActivityResultHandler;
import app.browser.overlay.FeedPanel;
import app.media.BaseActivity;
import app.media.PermissionCallback;

public final class PermissionResultHandler implements PermissionCallback {
    /**
     * Picks the branch and fixes target's required type: BackupPreferenceFragment for 0, FeedPanel
     * for 1, Runnable for any other kind.
     */
    public final int kind;
    public final Object target;

    public PermissionResultHandler(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGranted(boolean z) {
        switch (this.kind) {
            case 0: {
                if (!z) {
                    ((BackupPreferenceFragment)this.target).getParentFragmentManager().popBackStack();
                }
                break;
            }
            case 1: {
                if (z) {
                    ((FeedPanel)this.target).getClass();
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("*/*");
                    BaseActivity baseActivity = FeedPanel.controller.currentActivity();
                    ActivityResultHandler activityResultHandler = new ActivityResultHandler();
                    // The handler is registered under request code 524 before the picker starts,
                    // so the returning result can be matched to it.
                    baseActivity.pendingResults.put(524, activityResultHandler);
                    baseActivity.startActivityForResult(intent, 524);
                }
                break;
            }
            default: {
                if (z) {
                    ((Runnable)this.target).run();
                    return;
                }
                break;
            }
        }
    }
}
