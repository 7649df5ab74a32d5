/*
 * Forwards a cursor's data-set callbacks to one target object, picked by the integer kind fixed at
 * construction: 0 a CursorAdapter, 1 a PopupWindowHelper, 2 a ViewPager and any other value a
 * TabLayout. The target is cast on every callback, so kind and the target's type must agree or a
 * ClassCastException is thrown.
 */
package app.cursor;

import android.database.DataSetObserver;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.widget.PopupWindowHelper;

public final class AdapterDataObserver extends DataSetObserver {
  public final int kind;
  public final Object target;

  public AdapterDataObserver(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onChanged() {
    switch (kind) {
      case 0: {
        CursorAdapter impl = (CursorAdapter) target;
        // dataValid is set before notifying so getCount and getItem serve the cursor's rows during
        // the refresh; onInvalidated clears it so they return 0 and null.
        impl.dataValid = true;
        impl.notifyDataSetChanged();
        break;
      }
      case 1: {
        PopupWindowHelper impl = (PopupWindowHelper) target;
        if (impl.popup.isShowing())
          impl.updateLayout();
        break;
      }
      case 2:
        ((ViewPager) target).e();
        break;
      default:
        ((TabLayout) target).e();
    }
  }

  @Override
  public final void onInvalidated() {
    switch (kind) {
      case 0: {
        CursorAdapter impl = (CursorAdapter) target;
        impl.dataValid = false;
        impl.notifyDataSetInvalidated();
        break;
      }
      case 1:
        ((PopupWindowHelper) target).dismiss();
        break;
      case 2:
        ((ViewPager) target).e();
        break;
      default:
        ((TabLayout) target).e();
    }
  }
}
