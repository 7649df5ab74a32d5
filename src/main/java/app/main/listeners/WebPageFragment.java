/*
 * Base fragment that renders, in a WebView, a raw HTML resource chosen by a subclass, with link
 * taps handled by PrivacyWebViewClient.
 */
package app.main.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.http.ValueHolder;
import app.http.AppUtils;
import app.http.FileUtils;
import app.media.BaseFragment;
import app.ui.CompatUtils;

public abstract class WebPageFragment extends BaseFragment {

    /**
     * Read by PrivacyWebViewClient; while it is null, link taps are dropped.
     */
    public ValueHolder pageHost;

    public abstract int getLayoutResId();

    public abstract String getTitle();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle savedInstanceState) {
        final View host = inflater.inflate(2131492951, null);
        final WebView webView = (WebView) host.findViewById(2131296517);
        webView.setWebViewClient(new PrivacyWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("file:///android_asset/", FileUtils.readStream(AppUtils.appContext.getResources().openRawResource(getLayoutResId())), "text/html", "utf-8", null);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Web contents debugging is turned on only for debug builds on KitKat or later.
        if (FileUtils.isAtLeastKitKat() && AppUtils.isDebugBuild()) {
            CompatUtils.enableWebContentsDebugging();
        }
        return host;
    }

}
