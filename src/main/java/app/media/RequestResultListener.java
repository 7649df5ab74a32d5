/*
 * Receives an activity result; BaseActivity.onActivityResult removes it after one call.
 */
package app.media;

import android.content.Intent;

public interface RequestResultListener {
    void onResult(int requestCode, int resultCode, Intent data);
}
