/*
 * Dialog button handler that denies a page's camera or microphone PermissionRequest. For each
 * flagged resource it first stores value 1 under the origin with TabManager.putHostTabIndex.
 * PermissionGrantListener stores 2 under the same keys, so the stored value records which answer
 * was given.
 */
package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.webkit.PermissionRequest;

public final class PermissionDenyListener implements DialogInterface.OnClickListener {
   public final boolean allowCamera;
   public final String origin;
   public final boolean allowAudio;
   public final PermissionRequest request;
   
   public PermissionDenyListener(final boolean allowCamera, final String origin, final boolean allowAudio, final PermissionRequest request) {
      this.allowCamera = allowCamera;
      this.origin = origin;
      this.allowAudio = allowAudio;
      this.request = request;
   }
   
   @Override
   public final void onClick(final DialogInterface dialogInterface, final int n) {
      if (this.allowCamera) {
         TabManager.instance.putHostTabIndex(this.origin, "android.permission.CAMERA", 1);
      }
      if (this.allowAudio) {
         TabManager.instance.putHostTabIndex(this.origin, "android.permission.RECORD_AUDIO", 1);
      }
      // The request is denied whatever button index n is.
      this.request.deny();
   }
}
