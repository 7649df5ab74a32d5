/*
 * Relays child add and remove events of a CoordinatorLayout's hierarchy to the listener held in
 * its q field, when one is set.
 */
package app.coordinator;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class CoordinatorHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
   public final CoordinatorLayout coordinatorLayout;

   public CoordinatorHierarchyListener(CoordinatorLayout layout) {
      this.coordinatorLayout = layout;
   }

   @Override
   public final void onChildViewAdded(View parent, View child) {
      ViewGroup.OnHierarchyChangeListener listener = this.coordinatorLayout.q;
      if(listener != null) {
         listener.onChildViewAdded(parent, child);
      }

   }

   @Override
   public final void onChildViewRemoved(View parent, View child) {
      CoordinatorLayout layout = this.coordinatorLayout;
      // On removal only, the layout's own p(2) call runs before the removal is forwarded;
      // additions are forwarded with no other step.
      layout.p(2);
      ViewGroup.OnHierarchyChangeListener listener = layout.q;
      if(listener != null) {
         listener.onChildViewRemoved(parent, child);
      }

   }
}
