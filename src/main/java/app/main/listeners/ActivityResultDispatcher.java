/*
 * Runs one of two tasks from an activity result: RESULT_OK first stores 3060180 in
 * eulaAcceptedVersion and then runs onPositive, while any other code runs onNegative.
 */
package app.main.listeners;

import android.app.Activity;
import android.content.Intent;

import app.media.Constants;
import app.media.IntentResultListener;

public final class ActivityResultDispatcher
        implements IntentResultListener {

    public final Runnable onPositive;
    public final Runnable onNegative;

    public ActivityResultDispatcher(final MainActivityTask onPositive, final MainActivityTask onNegative) {
        this.onPositive = onPositive;
        this.onNegative = onNegative;
    }

    @Override
    public final void onResult(final int resultCode, final Intent data) {
        final Runnable r;
        if (resultCode == Activity.RESULT_OK) {
            Constants.defaultInstance.eulaAcceptedVersion.setValue(3060180);
            // The value is stored before onPositive runs, so that task already sees it; a null
            // task is skipped.
            if ((r = onPositive) != null) r.run();
        } else {
            if ((r = onNegative) != null) r.run();
        }
    }

}
