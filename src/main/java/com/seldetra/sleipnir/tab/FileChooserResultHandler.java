/*
 * Turns a file picker's activity result into the URI array handed to filePathCallback. It passes a
 * single URI when the result is OK and carries data, and null in every other case.
 */
package com.seldetra.sleipnir.tab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import app.media.AppController;
import app.media.IntentResultListener;

public final class FileChooserResultHandler implements IntentResultListener {

    public final static AppController appController = AppController.INSTANCE;

    public ValueCallback filePathCallback;

    @Override
    public final void onResult( int resultCode, Intent data ) {

        Uri[] results = null;

        // Check that the response is a good one
        if ( resultCode != Activity.RESULT_CANCELED) {

            Uri uri = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            }
            if ( uri != null) {
                results = new Uri[]{ uri };
            }

        }

        // The callback is answered on every path, including cancel. A null value tells it that
        // nothing was picked.
        filePathCallback.onReceiveValue( results );

    }

}
