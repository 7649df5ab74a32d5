package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.preference.PreferenceGroup;

import java.lang.ref.WeakReference;

import e0.m_2;
import e0.o_2;
import tasks.BackgroundTask;

/**
 * mode follows the constructor. 0 delivers page info to a BackgroundTask, 1 rebinds a preference
 * list, and 2 relays dialog clicks and dismissals.
 */
public final class TabMessageHandler extends Handler {
   public final int mode;
   public final Object target;
   
   public TabMessageHandler(final m_2 owner, final Looper looper) {
      super(looper);
      this.mode = 1;
      this.target = owner;
   }
   
   /**
    * No Looper is given, so this binds to the constructing thread's looper. Handler throws if that
    * thread has none.
    */
   public TabMessageHandler(final BackgroundTask owner) {
      this.mode = 0;
      this.target = owner;
   }

   public TabMessageHandler(final DialogInterface dialogInterface) {
      this.mode = 2;
      // The dialog is held weakly so a queued message does not keep it alive.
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
         // The title is trimmed only when non-empty, and null passes through.
         if (!TextUtils.isEmpty(origin.title)) {
            origin.title = origin.title.trim();
         }
         origin.url = (String) data.get("url");
         ((BackgroundTask) this.target).deliverValue(origin);
         break;
      case 1:
         if (message.what == 1) {
            final m_2 m2 = (m_2) this.target;
            final PreferenceGroup g = m2.V_3.g;
            if (g != null) {
               m2.W.setAdapter(new o_2(g));
               g.j();
            }
         }
         break;
      default:
         switch (message.what) {
         // These are DialogInterface.BUTTON_NEUTRAL, NEGATIVE and POSITIVE. If the dialog was
         // already collected, the listener receives null.
         case -3:
         case -2:
         case -1:
            ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference<Object>) this.target).get(), message.what);
            break;
         // what 1 dismisses the dialog carried in obj. Other what values are ignored.
         case 1:
            ((DialogInterface) message.obj).dismiss();
            break;
         }
      }
   }
}
