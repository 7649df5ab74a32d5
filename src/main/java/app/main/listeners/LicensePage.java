/*
 * Supplies WebPageFragment with the raw HTML resource and the title string for the license page.
 */
package app.main.listeners;

import app.http.AppUtils;

public class LicensePage extends WebPageFragment {

    @Override
    public final int getLayoutResId() {
        return 2131755009;
    }

    @Override
    public final String getTitle() {
        return AppUtils.appContext.getString(2131821195);
    }

}
