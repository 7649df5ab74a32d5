/*
 * Callback that receives an activity result code and returned intent, without a request code.
 */
package app.media;

import android.content.Intent;

public interface IntentResultListener {
    void onResult(int resultCode, Intent data);
}
