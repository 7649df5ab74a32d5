/*
 * Dialog button handler that grants a page's permission request. For the camera and audio flags it
 * stores value 2 under the origin with TabManager.putHostTabIndex. It then passes the request and
 * its resources to CustomWebChromeClient.grantRequest. PermissionDenyListener stores 1 under the
 * same keys.
 */
package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.webkit.PermissionRequest;

public final class PermissionGrantListener implements DialogInterface.OnClickListener {
   public final CustomWebChromeClient holder;
   public final boolean allowCamera;
   public final String origin;
   public final boolean allowAudio;
   public final PermissionRequest request;
   public final String[] resources;
   
   public PermissionGrantListener(final CustomWebChromeClient holder, final boolean allowCamera, final String origin, final boolean allowAudio, final PermissionRequest request, final String[] resources) {
      this.holder = holder;
      this.allowCamera = allowCamera;
      this.origin = origin;
      this.allowAudio = allowAudio;
      this.request = request;
      this.resources = resources;
   }

   @Override
   public final void onClick(final DialogInterface dialogInterface, final int n) {
      if (this.allowCamera) {
         TabManager.instance.putHostTabIndex(this.origin, "android.permission.CAMERA", 2);
      }
      if (this.allowAudio) {
         TabManager.instance.putHostTabIndex(this.origin, "android.permission.RECORD_AUDIO", 2);
      }
      PermissionRequest request = this.request;
      // Grants exactly the resources captured at construction, whatever button index n is.
      CustomWebChromeClient.grantRequest(request, this.resources);
   }
}
