/*
 * Receives asynchronous results from WebView scripts and platform queries and routes them by kind.
 * Kind 0 turns the fullscreen script's answer into an orientation. Kind 1 queries each geolocation
 * origin's permission, and kind 2 ends a page cache write or falls back to WebTab.saveArchive. Any
 * other kind derives a color for a WebTab. target holds whatever object the chosen kind needs.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import java.util.Set;

import app.autofill.BackgroundTask2;
import app.json.Dict;
import app.main.listeners.AppState;
import app.http.FileUtils;
import app.http.ViewUtils2;

public final class ScriptResultCallback implements ValueCallback {
   public final int kind;
   public final Object target;

   public ScriptResultCallback(final int kind, final Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onReceiveValue(final Object value) {
      Object target = this.target;
      switch (kind) {
      case 0:
         String res = (String) value;
         if (!TextUtils.isEmpty(res)) {
            // Quotes are stripped because script results arrive JSON-encoded, so "\"landscape\""
            // becomes landscape.
            res = res.replaceAll("\"", "").replaceAll("'", "");
            if (TextUtils.equals(res, "landscape")) {
               CustomWebChromeClient.applyOrientation(6);
               return;
            } else if (TextUtils.equals(res, "portrait")) {
               CustomWebChromeClient.applyOrientation(7);
               return;
            }
         }
         // An empty result or any other answer falls through to -1.
         CustomWebChromeClient.applyOrientation(-1);
         return;
      case 1:
         final Set<String> objects = (Set<String>) value;
         final GeolocationPermissions geolocationPermissions = (GeolocationPermissions) target;
         // Each origin gets its own WebCallback kind 0 carrying that origin, so each answer can be
         // matched to the origin it belongs to.
         for (final String s : objects) {
            final WebCallback callback = new WebCallback(this, 0, s);
            geolocationPermissions.getAllowed(s, callback);
         }
         return;
      case 2:
         final String th = (String) value;
         // Only the exact string true ends the page cache write. Anything else, null included,
         // calls saveArchive with the task's tab, first string and runnable.
         if (!TextUtils.isEmpty(th) && th.equals("true")) {
            AppState.pageCache.endWrite();
            return;
         } else {
            final BackgroundTask2 task2 = (BackgroundTask2) target;
            WebTab.saveArchive((WebTab) task2.target, (String) task2.first, (Runnable) task2.second);
            return;
         }
      default:
         // Tries themeColor, then bodyBackground, then htmlBackground, moving on whenever the
         // parsed color is fully transparent. If all three are transparent or the dict does not
         // parse, -1 (opaque white) is used.
         int theme = 0;
         final Dict dict = ViewUtils2.parseDict((String) value);
         if (dict != null) {
            theme = FileUtils.parseColor(ViewUtils2.getString(dict, "themeColor", null));
            if (Color.alpha(theme) == 0) {
               theme = FileUtils.parseColor(ViewUtils2.getString(dict, "bodyBackground", null));
               if (Color.alpha(theme) == 0) {
                  theme = FileUtils.parseColor(ViewUtils2.getString(dict, "htmlBackground", null));
               }
            }
         }
         if (Color.alpha(theme) == 0) {
            theme = -1;
         }
         ((WebTab) target).animateScrollTo(theme);
      }
   }
}
