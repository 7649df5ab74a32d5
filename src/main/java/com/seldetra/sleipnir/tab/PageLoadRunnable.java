/*
 * Runs one of two page-load steps for a CustomWebChromeClient's tab. Kind 0 evaluates the
 * fullscreen script in the tab view, and ScriptResultCallback kind 0 handles the result. Any other
 * kind refreshes the tab's stored URL and title from the WebView unless the tab came from an
 * archive.
 */
package com.seldetra.sleipnir.tab;

import android.text.TextUtils;

import app.http.AppUtils;

public final class PageLoadRunnable implements Runnable {
   public final int kind;
   public final CustomWebChromeClient client;
   
   public PageLoadRunnable(final CustomWebChromeClient client, final int kind) {
      this.kind = kind;
      this.client = client;
   }
   
   @Override
   public final void run() {
      switch (this.kind) {
      case 0:
         try {
            final String script;
            // The fullscreen script is loaded once from the assets and cached
            synchronized (WebTab.class) {
               // The check and load happen under the WebTab class lock, so concurrent runs read
               // the asset once. If reading fails the field stays empty, and the next run tries
               // again.
               if (TextUtils.isEmpty(WebTab.fullscreenScript)) {
                  try {
                     WebTab.fullscreenScript = AppUtils.readAsset("fullscreen.js");
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
               script = WebTab.fullscreenScript;
            }
            // Any exception here is swallowed, so the script simply produces no result callback.
            this.client.tab.view.evaluateScript(new ScriptResultCallback(0, this), script);
         } catch (Exception ignore) {
         }
         break;
      default:
         final WebTab a = this.client.tab;
         if (!a.fromArchive) {
            WebTab.updateUrl(a, a.view.webView.getUrl(), this.client.tab.view.webView.getTitle());
         }
      }
   }
}
