/*
 * Pairs a WebView PermissionRequest with the resource names it concerns, so it can be handed on as
 * a PermissionCallback.
 */
package com.seldetra.sleipnir.tab;

import android.webkit.PermissionRequest;

import app.media.PermissionCallback;

public final class PermissionGrantCallback implements PermissionCallback {
   public final PermissionRequest request;
   public final String[] resources;
   
   public PermissionGrantCallback(final PermissionRequest request, final String[] resources) {
      this.request = request;
      this.resources = resources;
   }
   
   @Override
   public final void onGranted(final boolean valid) {
   }
}
