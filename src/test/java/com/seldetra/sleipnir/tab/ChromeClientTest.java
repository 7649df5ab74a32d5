/*
 * Tests the chrome client that each tab sets on its WebView, taking it back through the WebView's
 * shadow. Each test starts a MainActivity through MainActivityTest and calls the client's
 * callbacks directly. A new-window request must add a tab and return that tab's WebView through
 * the transport. A custom view must cover the content until it is hidden. The geolocation bar must
 * report a refusal as remembered and must pass Android's permission result on to the page. A
 * permission request from a plain http origin must be denied. The FreshProcess rule resets the app
 * around each test.
 */
package com.seldetra.sleipnir.tab;

import static com.seldetra.sleipnir.main.MainActivityTest.started;
import static com.seldetra.sleipnir.main.MainActivityTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tab's chrome client: new windows, fullscreen video, geolocation bar and permission requests. */
@RunWith(RobolectricTestRunner.class)
public class ChromeClientTest {
    @Rule
    public final MainActivityTest.FreshProcess process = new MainActivityTest.FreshProcess();


    private static CustomWebChromeClient client(WebTab tab) {
        // Read from the WebView's shadow, so this is the client the tab itself installed.
        return (CustomWebChromeClient) shadowOf(tab.view.webView).getWebChromeClient();
    }

    @Test
    public void aNewWindowOpensAsAChildTabWithItsOwnWebView() throws Exception {
        started();
        TabManager manager = TabManager.instance;
        WebTab opener = manager.getActiveTab().model;
        // Tab count before the window opens; exactly one more is expected afterwards.
        int count = manager.activeGroup.tabs.size();
        // The message targets a main-looper Handler and carries a transport as its obj, the shape
        // WebView supplies for a new window.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        // A spare WebView only supplies a transport instance; the client must place the new tab's
        // WebView into it.
        WebView.WebViewTransport transport = new WebView(opener.view.webView.getContext()).new WebViewTransport();
        message.obj = transport;

        // Arguments are isDialog false and isUserGesture true. A true result tells the caller that
        // the client will supply the window.
        assertTrue(client(opener).onCreateWindow(opener.view.webView, false, true, message));
        // The tab is added asynchronously, so the test waits for the count to grow.
        waitFor(() -> manager.activeGroup.tabs.size() == count + 1);
        assertSame(manager.getActiveTab().model.view.webView, transport.getWebView());
    }

    @Test
    public void fullscreenVideoCoversTheScreenUntilHidden() throws Exception {
        MainActivity main = started();
        WebTab tab = TabManager.instance.getActiveTab().model;
        View video = new View(main);
        // The hide callback passed with the view does nothing here.
        client(tab).onShowCustomView(video, () -> { });
        // The video must become the activity's custom view, attached directly to its content view.
        assertTrue(main.customView != null && main.customView.getParent() == main.contentView());

        client(tab).onHideCustomView();
        assertNull(main.customView);
    }

    @Test
    public void geolocationBarRefusalIsRememberedAndPermissionsNeedHttps() throws Exception {
        MainActivity main = started();
        WebTab tab = TabManager.instance.getActiveTab().model;
        // Slots: [0] the callback ran, [1] allow, [2] retain.
        boolean[] answer = new boolean[3];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> {
            answer[0] = true;
            answer[1] = allow;
            answer[2] = retain;
        };
        client(tab).onGeolocationPermissionsShowPrompt("https://maps.example/", callback);
        View bar = tab.navigationHelper.view;
        // The left button is the refusal. The page must get allow false and retain true, so the
        // refusal is kept.
        bar.findViewById(R.id.geo_permission_prompt_left_btn).performClick();
        assertTrue(answer[0]);
        assertFalse(answer[1]);
        assertTrue(answer[2]);

        // the bar's allow asks Android; a refused location permission reaches the page as a refusal
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        answer[0] = false;
        client(tab).onGeolocationPermissionsShowPrompt("https://maps.example/", callback);
        tab.navigationHelper.view.findViewById(R.id.geo_permission_prompt_right_btn).performClick();
        // The request code passed is the last index of pendingPermissionRequests, where the bar's
        // request is expected to sit.
        main.onRequestPermissionsResult(main.pendingPermissionRequests.size() - 1,
                new String[] {"android.permission.ACCESS_FINE_LOCATION"}, new int[] {PackageManager.PERMISSION_DENIED});
        // The page must be answered with allow false, even though the user pressed allow in the
        // bar.
        assertTrue(answer[0]);
        assertFalse(answer[1]);

        boolean[] denied = new boolean[1];
        // An http origin asking for video capture must be denied outright, without granting
        // anything.
        client(tab).onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("http://cam.example/"); }
            @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { }
            @Override public void deny() { denied[0] = true; }
        });
        assertTrue(denied[0]);
    }
}
