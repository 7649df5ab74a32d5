package app.main.listeners;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.http.ValueHolder;
import com.seldetra.sleipnir.main.EulaActivity;
import com.seldetra.sleipnir.tab.Tab;

/**
 * Keeps every link out of the embedded WebView: both overloads always return true.
 */
public final class PrivacyWebViewClient
        extends WebViewClient {

    public final WebPageFragment owner;

    public PrivacyWebViewClient(final WebPageFragment privacy) {
        super();
        owner = privacy;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        // The request overload forwards the URL string so both paths share one rule.
        shouldOverrideUrlLoading(view, request.getUrl().toString());
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        final ValueHolder host;
        if ((host = owner.pageHost) != null) {
            if (url != null) {
                // A privacy policy link moves the EulaActivity pager to page 1, and anything else
                // opens through Tab.openExternally. With no pageHost or a null URL the click is dropped.
                if (url.endsWith("privacypolicy.html")) {
                    ((EulaActivity) host.value).viewPager.setCurrentItem(1);
                } else {
                    Tab.openExternally(url);
                }
            }
        }
        return true;
    }

}
