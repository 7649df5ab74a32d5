package app.search;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import m.k1_2;

/**
 * One listener class serves two toolbar actions, chosen by id at construction.
 */
public final class ToolbarClickListener implements View.OnClickListener {

  // 0: Toolbar の s() を呼ぶ
  // その他: 展開中のアクションビューを閉じる
  public ToolbarClickListener(Toolbar toolbar, int i) {
    this.toolbar = toolbar;
    this.id = i;
  }

  public final Toolbar toolbar;
  public final int id;

  @Override
  public final void onClick(View view) {
    final Toolbar toolbar = this.toolbar;
    switch (id) {
      case 0: {
        toolbar.s();
        break;
      }
      default: {
        k1_2 menuView = toolbar.L;
        // The click does nothing unless both toolbar.L and its b are non-null.
        l.p_2 myItem = menuView == null ? null : menuView.b;
        if (myItem != null) {
          myItem.collapseActionView();
        }
        break;
      }
    }
  }

}
