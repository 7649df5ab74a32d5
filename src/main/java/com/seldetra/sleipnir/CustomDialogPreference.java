/*
 * Abstract DialogPreference base whose subclasses supply the dialog's view and a way to enable or
 * disable it.
 */
package com.seldetra.sleipnir;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.DialogPreference;

import app.media.AppController;

public abstract class CustomDialogPreference
        extends DialogPreference {

    /**
     * Exposes the shared AppController.INSTANCE as a constant.
     */
    public static final AppController DEFAULT_VALUE = AppController.INSTANCE;

    public CustomDialogPreference(
            final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract View getDialogView();

    public abstract void setDialogEnabled(boolean enabled);
}
