/*
 * Supplies WebPageFragment with the raw HTML resource and the title string for the privacy policy
 * page.
 */
package app.main.listeners;

import app.http.AppUtils;

public class PrivacyPolicyPage extends WebPageFragment {

    @Override
    public final int getLayoutResId() {
        return 2131755008;
    }

    @Override
    public final String getTitle() {
        return AppUtils.appContext.getString(2131820976);
    }

}
