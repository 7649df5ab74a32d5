package com.seldetra.sleipnir.tab;

import static com.seldetra.sleipnir.main.MainActivityTest.started;
import static com.seldetra.sleipnir.main.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.media.Constants;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivityTest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The web view client's dialogs (HTTP auth, certificate errors, form resubmission) and intent: links. */
@RunWith(RobolectricTestRunner.class)
public class WebViewClientDialogsTest {
    @Rule
    public final MainActivityTest.FreshProcess process = new MainActivityTest.FreshProcess();
    /**
     * Answers in the order the handlers received them, compared as whole lists or by index.
     */
    private final List<String> answers = new ArrayList<>();


    private static WebTab activeTab() {
        return TabManager.instance.getActiveTab().model;
    }

    private static TabWebViewClient client(WebTab tab) {
        // Reads the client the tab registered on its web view and casts it to the app's class, to
        // reach its methods and fields.
        return (TabWebViewClient) shadowOf(tab.view.webView).getWebViewClient();
    }

    @Test
    public void httpAuthAsksForCredentialsAndProceedsWithThem() throws Exception {
        started();
        WebTab tab = activeTab();
        client(tab).onReceivedHttpAuthRequest(tab.view.webView, new Auth(), "www.example.com", "Members");

        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.alert_login_dialog_username)).setText("ann");
        ((EditText) dialog.findViewById(R.id.alert_login_dialog_password)).setText("secret");
        // OK passes the typed fields to `proceed`, giving "proceed ann secret".
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("proceed ann secret"), answers);

        // cancelling the dialog cancels the request
        client(tab).onReceivedHttpAuthRequest(tab.view.webView, new Auth(), "www.example.com", "Members");
        latestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling rather than pressing a button still answers the handler, as the second entry.
        assertEquals("cancel", answers.get(1));
    }

    @Test
    public void certificateErrorsAskForTheOpenPageOnlyUnlessWarningsAreOff() throws Exception {
        started();
        WebTab tab = activeTab();
        // An error on the tab's own URL shows a dialog, and OK proceeds.
        client(tab).onReceivedSslError(tab.view.webView, new Ssl(), error(tab.url));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("proceed"), answers);

        // an error of another resource is refused without asking
        ShadowDialog.reset();
        client(tab).onReceivedSslError(tab.view.webView, new Ssl(), error("https://other.example/x.js"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("cancel", answers.get(1));

        Constants.defaultInstance.warnSslErrors.setValue(false);
        client(tab).onReceivedSslError(tab.view.webView, new Ssl(), error("https://other.example/x.js"));
        // With `warnSslErrors` off, even another resource's error proceeds without asking, as the
        // third answer.
        assertEquals("proceed", answers.get(2));
    }

    @Test
    public void formResubmissionAsksOnceAndRefusesWhileAsking() throws Exception {
        started();
        WebTab tab = activeTab();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // `onFormResubmission` takes the don't-resend message first and the resend message
                // second. Here they carry `what` 0 and 1, so each answer is recorded by its value.
                answers.add(msg.what == 1 ? "resend" : "dontResend");
            }
        };
        client(tab).onFormResubmission(tab.view.webView, handler.obtainMessage(0), handler.obtainMessage(1));
        AlertDialog dialog = latestDialog();
        // A second request while the first dialog is showing is answered with its don't-resend
        // message at once. Sending posts to the handler, hence the idle before the check.
        client(tab).onFormResubmission(tab.view.webView, handler.obtainMessage(0), handler.obtainMessage(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("dontResend"), answers);

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("dontResend", "resend"), answers);
        // Answering the first dialog sends its resend message and clears the flag, so a later
        // resubmission can ask again.
        assertFalse(client(tab).resubmitDialogShown);
    }

    @Test
    @Config(shadows = NoAppResolves.class)
    public void intentLinkWithoutAnAppOpensItsFallbackUrl() throws Exception {
        started();
        WebTab tab = activeTab();
        // An intent link naming an app with a fallback URL. Since nothing resolves under the
        // shadow, the tab loads the decoded fallback address.
        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;"
                + "S.browser_fallback_url=https%3A%2F%2Fwww.example.com%2Ffallback;end";
        assertTrue(client(tab).handleUrlOverride(link, false, true));
        waitFor(() -> "https://www.example.com/fallback".equals(activeTab().url));

        // without a fallback the store is searched for the intent's package
        assertTrue(client(tab).handleUrlOverride("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", false, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://search?q=pname:com.example.scanner",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(shadows = NoAppResolves.class)
    public void aStoreLinkWithoutAStoreAppLeavesTheBrowserRunning() throws Exception {
        started();
        // The test passes when `handleUrlOverride` returns true for the store link while no app
        // resolves it, rather than throwing.
        assertTrue(client(activeTab()).handleUrlOverride("https://play.google.com/store/apps/details?id=com.example.app", false, true));
    }

    /**
     * Robolectric's system answers every start as a success; here, as on a device without the
     * app, an intent that nothing resolves is refused (startActivityIfNeeded then throws).
     */
    @Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
    public static class NoAppResolves {
        @Implementation
        protected static IActivityTaskManager getService() {
            // Answers every other call of the system service with Robolectric's default values.
            IActivityTaskManager system = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
            // `startActivity` carries its intent as `args[3]`. If the package manager resolves no
            // activity for it, the result is `START_INTENT_NOT_RESOLVED`; otherwise the call goes
            // to the deep proxy.
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[] {IActivityTaskManager.class}, (proxy, method, args) ->
                            "startActivity".equals(method.getName())
                                    && RuntimeEnvironment.getApplication().getPackageManager()
                                            .resolveActivity((Intent) args[3], 0) == null
                                    ? ActivityManager.START_INTENT_NOT_RESOLVED
                                    : method.invoke(system, args));
        }
    }

    private static SslError error(String url) {
        // An untrusted-certificate error with no certificate. Only the URL differs between the
        // errors used here.
        return new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url);
    }

    private static AlertDialog latestDialog() {
        // Idles first, so a dialog that was posted rather than shown at once is on screen before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final class Auth extends HttpAuthHandler {
        @Override
        public boolean useHttpAuthUsernamePassword() {
            // Returns false, which tells the client that stored credentials are not to be used
            // here, so it asks through the dialog.
            return false;
        }

        @Override
        public void proceed(String username, String password) {
            answers.add("proceed " + username + " " + password);
        }

        @Override
        public void cancel() {
            answers.add("cancel");
        }
    }

    private final class Ssl extends SslErrorHandler {
        @Override
        public void proceed() {
            answers.add("proceed");
        }

        @Override
        public void cancel() {
            answers.add("cancel");
        }
    }
}
