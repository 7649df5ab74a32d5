package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.session.a_2;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.H_2;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.input.KeyDispatchComponent;

/**
 * Activity that owns a LifecycleRegistry and sends key events through the a_2 helpers before
 * normal dispatch.
 */
public abstract class BaseKeyActivity extends Activity implements LifecycleOwner, KeyDispatchComponent {
   public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      View decorView = this.getWindow().getDecorView();
      // If a_2.s on the decor view reports the event as handled, it is consumed here.
      if(decorView != null && a_2.s(decorView, event)) {
         return true;
      }
      return a_2.t(this, decorView, this, event);
   }

   @Override
   public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
      View decorView = this.getWindow().getDecorView();
      if(decorView != null && a_2.s(decorView, event)) {
         return true;
      }
      return super.dispatchKeyShortcutEvent(event);
   }

   @Override
   public final boolean superDispatchKeyEvent(KeyEvent event) {
      return super.dispatchKeyEvent(event);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      H_2.b(this);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      LifecycleRegistry registry = this.lifecycleRegistry;
      // The registry's state is updated before super saves the instance state.
      registry.c("markState");
      registry.g();
      super.onSaveInstanceState(outState);
   }
}
