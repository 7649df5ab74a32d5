/*
 * Two jobs chosen by which constructor built the task. Mode 0 settles a page's camera or
 * microphone PermissionRequest: each resource is mapped to an Android permission, the host's
 * stored choice is read from TabManager's map, and the request is denied, granted or put to the
 * user in a dialog. Mode 1 runs when a long-press delay ends on an ActionableItem: it clears the
 * tab's pending runnable, then either forwards the touch or opens a context menu with haptic
 * feedback, marks the tab as restoring and schedules an ActionRunnable.
 */
package com.seldetra.sleipnir.tab;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;

import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import app.http.AppUtils;

import java.io.Serializable;
import java.util.Map;

public final class WebViewTask implements Runnable {
    public final int mode;
    public final Object holder;
    public final Object payload;
    public final String url;
    /**
     * Holds the String[] of requested resources in mode 0 and a single String passed to the
     * context menu in mode 1.
     */
    public final Serializable extras;

    public WebViewTask(final CustomWebChromeClient holder, final PermissionRequest payload, final String url, final String[] extras) {
        this.mode = 0;
        this.holder = holder;
        this.payload = payload;
        this.url = url;
        this.extras = extras;
    }

    @Override
    public final void run() {
        final Serializable extras = this.extras;
        final Object payload = this.payload;
        final Object holder = this.holder;
        switch (this.mode) {
            case 0: {
                final PermissionRequest request = (PermissionRequest)payload;
                final int flag = CustomWebChromeClient.flag;
                final CustomWebChromeClient chromeClient = (CustomWebChromeClient)holder;
                final String[] resources = (String[])extras;
                final int length = resources.length;
                final String host = this.url;
                boolean wantsVideo = false;
                boolean wantsAudio = false;
                boolean allAllowed = true;
                boolean anyDenied = false;
                for (int i = 0; i < length; ++i) {
                    final String resource = resources[i];
                    String permission;
                    // Only video and audio capture are handled; any other resource denies the
                    // whole request at once, even if earlier ones were allowed.
                    if (TextUtils.equals(resource, "android.webkit.resource.VIDEO_CAPTURE")) {
                        permission = "android.permission.CAMERA";
                        wantsVideo = true;
                    }
                    else {
                        if (!TextUtils.equals(resource, "android.webkit.resource.AUDIO_CAPTURE")) {
                            request.deny();
                            return;
                        }
                        permission = "android.permission.RECORD_AUDIO";
                        wantsAudio = true;
                    }
                    // The host's map is looked up for each permission; a missing map or key counts
                    // as 0, so a site with no stored choice goes to the dialog.
                    final Map map = (Map)TabManager.instance.tabIndexByHost.get(host);
                    int intValue;
                    if (map != null && map.containsKey(permission)) {
                        intValue = (Integer)map.get(permission);
                    }
                    else {
                        intValue = 0;
                    }
                    // Stored decision for the site: 1 denies, 2 allows, anything else asks the user
                    if (intValue == 1) {
                        anyDenied = true;
                    }
                    else if (intValue != 2) {
                        allAllowed = false;
                    }
                }
                // An empty resources array leaves both flags false and is denied; one stored
                // denial denies everything, for example camera 2 with microphone 1.
                if (!wantsVideo && !wantsAudio || anyDenied) {
                    request.deny();
                    return;
                }
                // The request is granted without asking only when every resource had a stored 2;
                // camera 2 with microphone 0 clears allAllowed and leads to the dialog.
                if (allAllowed) {
                    CustomWebChromeClient.grantRequest(request, resources);
                    return;
                }
                String label;
                if (wantsVideo && wantsAudio) {
                    label = AppUtils.appContext.getString(2131820673);
                }
                else if (wantsVideo) {
                    label = AppUtils.appContext.getString(2131820672);
                }
                else if (wantsAudio) {
                    label = AppUtils.appContext.getString(2131821031);
                }
                else {
                    // The empty label is only a default, since the request was already denied when
                    // neither flag is set.
                    label = "";
                }
                final String message = String.format(AppUtils.appContext.getString(2131821221), host, label);
                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(WebTab.app.mainActivity);
                final AlertParams params = (AlertParams)alertDialogBuilder.params;
                params.cancelable = true;
                params.message = message;
                // The grant listener receives the client, flags, host, request and resources; the
                // deny listener receives the flags, host and request; cancelling the dialog goes
                // to a DialogCancelListener holding the request.
                alertDialogBuilder.setPositiveButton(2131820596, new PermissionGrantListener(chromeClient, wantsVideo, host, wantsAudio, request, resources));
                alertDialogBuilder.setNegativeButton(2131820774, new PermissionDenyListener(wantsVideo, host, wantsAudio, request));
                params.onCancelListener = new DialogCancelListener(0, request);
                alertDialogBuilder.show();
                return;
            }
            case 1: {
                final ActionableItem touchGestureHandler = (ActionableItem)holder;
                final WebTab tab = touchGestureHandler.tab;
                // Without a pending runnable or a view, nothing is done; clearing pendingRunnable
                // right after means one press is handled only once.
                if (tab.pendingRunnable == null || tab.view == null) {
                    break;
                }
                tab.pendingRunnable = null;
                // An empty url forwards the stored MotionEvent with action 0; otherwise this url,
                // the extras string, the page url and the user agent open the tab's context menu.
                if (TextUtils.isEmpty(this.url)) {
                    touchGestureHandler.sendTouchAction((MotionEvent)payload, 0);
                }
                else {
                    tab.context.showContextMenu(null, this.url, (String)extras, tab.url, tab.getUserAgent());
                    tab.view.webView.performHapticFeedbackNow();
                }
                tab.restoring = true;
                // The delay is 1.5 times the long-press timeout, truncated to int; for example,
                // 500 ms gives 750 ms before ActionRunnable kind 6 runs with this task.
                tab.view.postDelayed(new ActionRunnable(6, this), (int)(ViewConfiguration.getLongPressTimeout() * 1.5f));
                break;
            }
        }
    }

    public WebViewTask(final ActionableItem holder, final String url, final MotionEvent payload, final String extras) {
        this.mode = 1;
        this.holder = holder;
        this.url = url;
        this.payload = payload;
        this.extras = extras;
    }
}
