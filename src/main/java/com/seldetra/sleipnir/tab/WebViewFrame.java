/*
 * Pairs a GestureWebView with a FrameLayout container and forwards loads, scripts and delayed
 * runnables to the WebView. In fullscreen portrait it can shift the WebView down by up to the
 * activity's top safe inset. updateFullscreenState enables that shift through longPressPending,
 * and translateToolbar then moves the view. The running offset is kept in the WebView's
 * touchPressure field.
 */
package com.seldetra.sleipnir.tab;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.http.AppUtils;
import app.http.ViewUtils2;

import com.seldetra.sleipnir.main.MainActivity;

import java.util.HashMap;

/**
 * Wraps the GestureWebView in a FrameLayout whose background follows the page theme colour.
 */
public final class WebViewFrame {

    public final GestureWebView webView;
    public final FrameLayout   container;

    /**
     * Last colour applied to the container; the constructor sets it to white straight away.
     */
    public int backgroundColor;

    public WebViewFrame( final Activity activity, final TabHolder tabHolder ) {

        container = new FrameLayout( activity );
        this.setBackgroundColor( Color.WHITE );

        webView = new GestureWebView( activity, tabHolder );
        container.addView(webView, ViewUtils2.defaultParams());

    }

    /**
     * Adds offsetY to the stored offset, clamps the sum to the range 0 to safeInsetTop, applies it
     * as translationY and returns the change actually made. For example, with an inset of 48, a
     * stored 40 and offsetY 20, the sum of 60 clamps to 48 and 8 is returned. Returns 0 when the
     * shift is disabled or there is no inset.
     */
    public final float translateToolbar(float offsetY) {

        GestureWebView view = this.webView;
        if ( !view.longPressPending )
        {
            return 0.0F;
        }

        MainActivity mainActivity;
        {
            Tab tab;
            TabGroup tabGroup;
            TabManager tabManager;

            // Walks the owner chain from the touch state's tab up to MainActivity; each cast
            // assumes the chain is built in this order.
            tab         = (Tab        ) view.touchState.tab.context.owner;
            tabGroup    = (TabGroup   ) tab.tabHost.owner;
            tabManager  = (TabManager ) tabGroup.host.owner;
            mainActivity= (MainActivity) tabManager.tabGroupsHolder.owner;
        }
        float safeInsetTop = mainActivity.safeInsetTop;

        if ( safeInsetTop <= 0.0F ) {
            return 0.0F;
        }

        final float originalPressure        = view.touchPressure;
        final float translateY_REBOUND_MAX  = safeInsetTop;
        float translateYWebView             = originalPressure + offsetY;
            view.touchPressure = translateYWebView;
            if (translateYWebView < 0.0F) {
                view.touchPressure = 0.0F;
            } else if (translateYWebView > translateY_REBOUND_MAX) {
                view.touchPressure = translateY_REBOUND_MAX;
            }
            view.setTranslationY( view.touchPressure );

        return view.touchPressure - originalPressure;
    }

    public final void evaluateScript(ValueCallback callback, String str) {
        this.webView.evaluateJavascript(str, callback);
    }

    public final void loadUrl( String url, String referrer ) {
        final WebView webView = this.webView;
        // TextUtils.isEmpty covers both null and "", and either case gives a plain load without
        // headers.
        if ( TextUtils.isEmpty( referrer ) ) {
            webView.loadUrl( url );
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("Referer", referrer);
        webView.loadUrl(url, map);

    }

    /**
     * Enables the shift only in fullscreen, in portrait and with a positive top inset. Otherwise
     * the stored offset and translation return to 0. For example, fullscreen in landscape disables
     * it and snaps the view back.
     */
    public final void updateFullscreenState(boolean isFullscreen) {
            GestureWebView view = this.webView;
            boolean landscape = AppUtils.isLandscape();
            int safeInsetTop = ((MainActivity) ((TabManager) ((TabGroup) ((Tab) view.touchState.tab.context.owner).tabHost.owner).host.owner).tabGroupsHolder.owner).safeInsetTop;
            view.longPressPending = isFullscreen &&
                                    landscape == false &&
                                    safeInsetTop > 0;
            if ( false == view.longPressPending ) {
                view.touchPressure = 0.0F;
                view.setTranslationY( 0.0F );
            }
    }

    /**
     * Runnables posted here can be removed with cancelCallback, because both use the WebView's
     * message queue.
     */
    public final void postDelayed(Runnable runnable, long j) {
        this.webView.postDelayed(runnable, j);
    }

    public final void cancelCallback(Runnable runnable) {
        this.webView.removeCallbacks(runnable);
    }

    public final void setBackgroundColor(int balancedPowerColor) {
        // Applies the colour when it differs from the stored one, or whenever the stored colour is
        // 0. So a stored white followed by white is skipped, but 0 followed by 0 is applied again.
        if ( this.backgroundColor == 0 || balancedPowerColor != this.backgroundColor ) {
            this.backgroundColor = balancedPowerColor;
            this.container.setBackgroundColor( balancedPowerColor );
        }
    }

}
