package app.search;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * One listener class serves two toolbar actions, chosen by id at construction.
 */
public final class ToolbarClickListener implements View.OnClickListener {

  // 0: Toolbar の showOverflowMenu() を呼ぶ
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
        toolbar.showOverflowMenu();
        break;
      }
      default: {
        // Does nothing unless an action view is expanded.
        toolbar.collapseActionView();
        break;
      }
    }
  }

}
