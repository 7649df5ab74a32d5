/*
 * Bridges WebView page callbacks to the tab and the main activity, mostly by posting small tasks
 * to the UI thread instead of acting inside the callback. Camera and microphone access,
 * geolocation, file choosing, fullscreen video and JavaScript prompts each take their own path.
 * Each path falls back to denial, a null answer or a false return when it cannot proceed.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;

import app.actionable.ScreenSettings;
import app.adblock.MultiKindHolder;
import app.appcache.ResultCallback;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.main.listeners.TouchBlockingFrame;
import app.media.AppController;
import app.media.Constants;

/**
 * The tab's WebChromeClient. Progress, title and icon go to the UI thread through PageLoadTask,
 * PageLoadRunnable and ThumbnailUpdateTask; new windows through BackgroundTask kind 0; camera and
 * microphone requests through WebViewTask; the geolocation prompt through the tab's bar.
 */
public final class CustomWebChromeClient extends WebChromeClient {
    /**
     * The shared controller through which the main activity is reached and views are inflated.
     */
    public static final AppController app = AppController.INSTANCE;
    public static final int flag = 0;
    public final WebTab tab;

    public CustomWebChromeClient(WebTab tab) {
        this.tab = tab;
    }

    /** Orientation for fullscreen video: 6 landscape, 7 portrait, -1 the stored setting. */
    public static void applyOrientation(int orientation) {
        ScreenSettings.applyOrientation(app.mainActivity, orientation);
    }

    /**
     * Grants the page the resources at once when every matching Android permission is held;
     * otherwise asks for them, and BaseActivity grants on the result.
     */
    public static void grantRequest(PermissionRequest request, String[] resources) {
        // The permissions array runs parallel to resources. A resource that is neither video nor
        // audio capture leaves a null at its index.
        String[] permissions = new String[resources.length];
        boolean held = true;
        for (int i = 0; i < resources.length; i++) {
            if (TextUtils.equals(resources[i], PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                permissions[i] = "android.permission.CAMERA";
            } else if (TextUtils.equals(resources[i], PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                permissions[i] = "android.permission.RECORD_AUDIO";
            }
            // held turns false at the first resource with no mapped permission or with a
            // permission not granted (0 is PERMISSION_GRANTED). For example, camera granted but
            // microphone not, for [video, audio], gives false and leads to asking.
            held = held && permissions[i] != null
                    && ContextCompat.checkSelfPermission(AppUtils.appContext, permissions[i]) == 0;
        }
        // An empty resources array leaves held true but is not granted here.
        if (held && resources.length > 0) {
            request.grant(resources);
            return;
        }
        MainActivity activity = app.mainActivity;
        activity.pendingPermissionRequests.add(new PermissionGrantCallback(request, resources));
        // size minus one is the index of the entry just added. Using it as the request code ties
        // the permission result to that entry.
        ActivityCompat.requestPermissions(activity, permissions, activity.pendingPermissionRequests.size() - 1);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress is rounded down to a multiple of 5, so 37 becomes 35.
        int rounded = newProgress / 5 * 5;
        // Repeats below 100 are dropped. For example, 36 then 38 both give 35, and the second is
        // skipped once tab.progress is 35. A value of 100 is always posted.
        if (rounded < 100 && rounded == tab.progress) {
            return;
        }
        // A null view posts an empty URL.
        String url = view == null ? "" : view.getUrl();
        ViewUtils2.post(new PageLoadTask(this, url, rounded));
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The received title is not passed along; only a kind 1 task is posted.
        ViewUtils2.post(new PageLoadRunnable(this, 1));
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // A null view yields null for all three, and the lines below turn those into "".
        String title = view == null ? null : view.getTitle();
        String url = view == null ? null : view.getUrl();
        String originalUrl = view == null ? null : view.getOriginalUrl();
        // Missing values and URLs without a scheme are stored as "".
        title = title == null ? "" : title;
        // "about:blank" is kept, while a string with no colon, such as "example", becomes "".
        url = url == null || !url.contains(":") ? "" : url;
        originalUrl = originalUrl == null || !originalUrl.contains(":") ? "" : originalUrl;
        ViewUtils2.post(new ThumbnailUpdateTask(this, icon, title, url, originalUrl));
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        ViewUtils2.post(new BackgroundTask(this, 0, resultMsg));
        // Returning true tells WebView the host will create the window; resultMsg goes to the
        // task, which completes it.
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        ((Tab) tab.context.owner).saveAndClose(true);
    }

    /** Only https origins may ask; the answer is decided on the UI thread by WebViewTask. */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // A null origin, a scheme other than https, or a null or empty resources list is denied at
        // once, with no UI.
        Uri origin = request.getOrigin();
        String[] resources = request.getResources();
        if (origin == null || !TextUtils.equals(origin.getScheme(), "https") || resources == null || resources.length == 0) {
            request.deny();
            return;
        }
        ViewUtils2.post(new WebViewTask(this, request, origin.getHost(), resources));
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (!Constants.defaultInstance.geolocationEnabled.getValue()) {
            // With location access off in settings, the page is refused, and the answer is not
            // retained.
            callback.invoke(origin, false, false);
            return;
        }
        PopupBarAnimator bar = tab.navigationHelper;
        // The prompt view is inflated once and reused. Each new prompt overwrites the origin and
        // callback stored on the bar, which the allow (0) and deny (1) listeners answer.
        if (bar.view == null) {
            bar.view = app.inflateView(R.layout.geolocation_permission_prompt);
        }
        bar.origin = origin;
        bar.geoCallback = callback;
        ((TextView) bar.view.findViewById(R.id.geo_permission_prompt_text))
                .setText(AppUtils.appContext.getString(R.string.geolocation_dialog_message, origin));
        TextView allow = (TextView) bar.view.findViewById(R.id.geo_permission_prompt_right_btn);
        allow.setText(R.string.allow);
        allow.setOnClickListener(new ToolbarClickListener(bar, 0));
        TextView deny = (TextView) bar.view.findViewById(R.id.geo_permission_prompt_left_btn);
        deny.setText(R.string.deny);
        deny.setOnClickListener(new ToolbarClickListener(bar, 1));
        bar.showBar();
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        // Dismisses the prompt bar (with true) when WebView withdraws the geolocation prompt.
        tab.navigationHelper.dismiss(true);
    }

    /** Only the current tab may open the chooser. */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        if (!((Tab) tab.context.owner).isCurrent()) {
            // Returning false tells WebView this client will not answer the callback.
            return false;
        }
        FileChooserResultHandler handler = new FileChooserResultHandler();
        handler.filePathCallback = filePathCallback;
        try {
            app.mainActivity.startActivityForCallback(params.createIntent(), handler);
        } catch (Exception e) {
            // If the chooser intent cannot be started, the callback still gets an answer (null),
            // so the page's file input is released.
            filePathCallback.onReceiveValue(null);
        }
        // Returning true promises that the callback will be invoked.
        return true;
    }

    /**
     * The video goes into a black frame over the activity. With auto-rotation on, fullscreen.js
     * tells whether the video is landscape or portrait (PageLoadRunnable kind 0).
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        MainActivity activity = app.mainActivity;
        if (activity.customView != null) {
            // Any earlier custom view is hidden first, so only one sits over the content.
            activity.hideCustomView();
        }
        activity.customView = new TouchBlockingFrame(view, new TabPresenter(this));
        activity.contentView().addView(activity.customView, ViewUtils2.defaultParams());
        activity.customViewCallback = callback;
        // isFullscreen() now holds, so the window hides its bars.
        activity.refreshWindowState();
        if (Constants.defaultInstance.autoRotateFullscreenVideo.getValue()) {
            // Posted to the web view's queue, so it runs after this callback returns.
            tab.view.webView.post(new PageLoadRunnable(this, 0));
        } else {
            // -1 falls back to the stored orientation setting.
            applyOrientation(-1);
        }
    }

    @Override
    public void onHideCustomView() {
        app.mainActivity.hideCustomView();
        // Orientation returns to the stored setting whenever the video leaves fullscreen.
        applyOrientation(-1);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // A fresh view is inflated on every call.
        return app.inflateView(R.layout.video_loading_view);
    }

    /** Prompts carrying an extension API request are answered by the request's result. */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        MultiKindHolder answer = tab.context.resolveRequest(message);
        if (answer == null) {
            // resolveRequest gives null for a message that is no API request. False lets WebView
            // show its normal prompt.
            return false;
        }
        answer.setWaiter(new ResultCallback(14, result));
        // Returning true means the result is confirmed later, by ResultCallback kind 14 when the
        // request's answer arrives.
        return true;
    }
}
