/*
 * Click listener for the EULA buttons: mode 0 accepts, any other mode declines, and both finish
 * the activity.
 */
package app.main.listeners;

import android.app.Activity;
import android.view.View;

import com.seldetra.sleipnir.main.EulaActivity;

public final class EulaButtonListener
        implements View.OnClickListener {

    public final int mode;

    public final EulaActivity activity;

    public EulaButtonListener(final EulaActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
        case 0:
            accept();
            break;
        default:
            decline();
            break;
        }
    }

    private void accept() {
        final EulaActivity activity;
        activity = this.activity;
        // The result is set before finish so that it is delivered, and ActivityResultDispatcher
        // runs its positive task only for RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void decline() {
        // No RESULT_OK is set on this path.
        activity.finish();
    }

}
