/*
 * Base for rows whose container is a plain LinearLayout created on the application context.
 */
package app.speeddial;

import android.widget.LinearLayout;

import app.http.AppUtils;

public abstract class DefaultLinearHolder extends LinearLayoutHolder {
    public DefaultLinearHolder() {
        super(new LinearLayout(AppUtils.appContext));
    }
}
