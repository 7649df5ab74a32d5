/*
 * Opens an editing list for a single label. onCreate closes the screen unless the GUID extra
 * resolves to a BookmarkLabel, then wires back, remove and done buttons to EditActionListener and
 * the list's click handlers to this activity. Each listener receives this activity and can reach
 * its public label, adapter, listView and selectedItems. onResume reloads the adapter every time
 * the screen is shown.
 */
package com.seldetra.sleipnir.bookmark;

import app.bookmark.BookmarkDatabase;
import app.bookmark.BookmarkStore;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkLabel;
import app.bookmark.BookmarkSpinnerAdapter;
import app.bookmark.EditActionListener;
import app.bookmark.ItemClickDispatcher;
import app.bookmark.ItemLongClickHandler;

import android.os.Bundle;
import android.widget.ListView;

import com.seldetra.sleipnir.R;

import java.util.HashSet;

import app.http.FileUtils;

import app.media.BaseActivity;

public class FenrirfsEditInLabelActivity extends BaseActivity {
    public ListView listView;
    /**
     * Starts empty for each new activity instance.
     */
    public final HashSet<BookmarkItem> selectedItems = new HashSet<>();
    public BookmarkLabel label;
    public BookmarkSpinnerAdapter adapter;
    public static final int MODE_DEFAULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(BaseActivity.appState.ensureMainActivity()){
            finish();
            return;
        }
        String id = getIntent().getStringExtra("KEY_LABEL_GUID");
        BookmarkItem temp = (BookmarkItem) BookmarkStore.DATABASE.removeByGuid(id).takeValue();
        // Unlike the group screen there is no fallback: a missing GUID or a non-label item closes
        // the screen before any layout is set.
        if(temp == null || !(temp instanceof BookmarkLabel)){
            finish(); //該当ラベルが無いときは表示しない
            return;
        }
        label = (BookmarkLabel) temp;
        setContentView(R.layout.activity_editing_fenrirfs2);
        FileUtils.setUpViews(this, new int[]{R.id.layout_editing});
        //設定 - Back Button
        findViewById(R.id.button_editing_back).setOnClickListener(new EditActionListener(this, 0));
        //設定 - 削除ボタン
        findViewById(R.id.button_editing_remove).setOnClickListener(new EditActionListener(this, 1));
        // Each button gets the same listener class with a distinct int alongside this activity.
        findViewById(R.id.button_editing_done).setOnClickListener(new EditActionListener(this, 2));
        //レイアウト準備
        listView = (ListView) findViewById(R.id.editing_list_view);
        adapter = new BookmarkSpinnerAdapter(this);
        listView.setAdapter(adapter);
        // Both list handlers get 1, not MODE_DEFAULT (0), which this class declares but does not
        // pass.
        listView.setOnItemClickListener(new ItemClickDispatcher(1, this));
        listView.setOnItemLongClickListener(new ItemLongClickHandler(1, this));
    }

    @Override
    public final void onResume(){
        super.onResume();
        // Reloads on the first resume after onCreate and again on each return to the screen.
        adapter.reload();
    }
}
