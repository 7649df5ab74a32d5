/*
 * Turns a dialog cancel, such as a back press, into a refusal of the WebView request it holds.
 * Kind 0 denies a PermissionRequest, kind 1 cancels an HttpAuthHandler, and any other kind cancels
 * an SslErrorHandler.
 */
package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
   public final int kind;
   public final Object target;

   /**
    * target must have the type that matches kind, because onCancel casts it without checking.
    */
   public DialogCancelListener(final int kind, final Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onCancel(final DialogInterface dialogInterface) {
      switch (this.kind) {
      case 0:
         ((PermissionRequest) this.target).deny();
         break;
      case 1:
         ((HttpAuthHandler) this.target).cancel();
         break;
      default:
         ((SslErrorHandler) this.target).cancel();
         break;
      }
   }
}
