/*
 * A Handler whose role is fixed by the constructor. In mode 0 it builds a PageInfo from the
 * message bundle's url and title, trimming a non-empty title, and delivers it to a
 * MultiKindHolder. In mode 2 it relays dialog messages. what -1, -2 or -3 (the DialogInterface
 * button constants) calls the OnClickListener in obj with the weakly held dialog. what 1 dismisses
 * the dialog in obj.
 */
package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import app.adblock.MultiKindHolder;

/**
 * mode follows the constructor. 0 delivers page info to a MultiKindHolder, and 2 relays dialog
 * clicks and dismissals.
 */
public final class TabMessageHandler extends Handler {
   public final int mode;
   public final Object target;
   
   public TabMessageHandler(final MultiKindHolder owner) {
      this.mode = 0;
      this.target = owner;
   }

   public TabMessageHandler(final DialogInterface dialogInterface) {
      this.mode = 2;
      // A weak reference keeps a queued message from holding the dialog alive; once the dialog is
      // collected, the listener receives null.
      this.target = new WeakReference<>(dialogInterface);
   }
   
   @Override
   public final void handleMessage(final Message message) {
      switch (this.mode) {
      case 0:
         final Bundle data = message.getData();
         final PageInfo origin = new PageInfo();
         final String name = (String) data.get("src");
         origin.title = (String) data.get("title");
         if (!TextUtils.isEmpty(origin.title)) {
            origin.title = origin.title.trim();
         }
         origin.url = (String) data.get("url");
         ((MultiKindHolder) this.target).deliverValue(origin);
         break;
      default:
         // Any what value other than these four is ignored.
         switch (message.what) {
         case -3:
         case -2:
         case -1:
            ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference<Object>) this.target).get(), message.what);
            break;
         case 1:
            ((DialogInterface) message.obj).dismiss();
            break;
         }
      }
   }
}
