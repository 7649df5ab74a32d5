/*
 * Opens an editing list for a group. onCreate resolves a GroupItem from the GUID extra, falling
 * back to the labels value, then wires the back, delete and done buttons and the list's click
 * handlers to this activity. The fields are public and every listener is given this activity, so
 * selectedItems, listView, adapter and item are the state they work on. onResume refreshes the
 * adapter each time the screen is shown.
 */
package com.seldetra.sleipnir.bookmark;

import app.bookmark.BookmarkDatabase;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkListAdapter;
import app.bookmark.BookmarkStore;
import app.bookmark.EditInGroupClickListener;
import app.bookmark.GroupItem;
import app.bookmark.ItemClickDispatcher;
import app.bookmark.ItemLongClickHandler;

import android.os.Bundle;

import com.seldetra.sleipnir.DraggableListView;
import com.seldetra.sleipnir.R;

import java.util.HashSet;

import app.http.FileUtils;

import app.media.BaseActivity;

public class FenrirfsEditInGroupActivity extends BaseActivity{

    /**
     * Starts empty for each new activity instance.
     */
    public final HashSet<BookmarkItem> selectedItems = new HashSet<>();
    public DraggableListView listView;
    public BookmarkListAdapter adapter;
    public GroupItem item;
    public static final int MODE_DEFAULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(BaseActivity.appState.ensureMainActivity()){
            finish();
            return;
        }
        // An unknown GUID or a non-group result falls back to getLabelsAsync's value, and the cast
        // that follows expects that value to be a GroupItem.
        String id = getIntent().getStringExtra("KEY_GROUP_GUID");
        BookmarkDatabase store = BookmarkStore.DATABASE;
        Object temp = (BookmarkItem) store.removeByGuid(id).takeValue();
        if(temp == null || !(temp instanceof GroupItem)){
            temp = store.getLabelsAsync().takeValue();
        }
        item = (GroupItem) temp;
        setContentView(R.layout.activity_editing_fenrirfs);
        FileUtils.setUpViews(this, new int[]{R.id.layout_editing});
        //設定 - Back Button
        findViewById(R.id.button_editing_back).setOnClickListener(new EditInGroupClickListener(this, 0));
        //設定 - 削除ボタン
        findViewById(R.id.button_editing_delete).setOnClickListener(new EditInGroupClickListener(this, 1));
        // The three buttons share one listener class and differ only by the int passed alongside
        // this activity.
        findViewById(R.id.button_editing_done).setOnClickListener(new EditInGroupClickListener(this, 2));
        //レイアウト準備
        listView = (DraggableListView) findViewById(R.id.editing_list_view);
        adapter = new BookmarkListAdapter(this);
        listView.setAdapter(adapter);
        // Clicks and long clicks both get MODE_DEFAULT.
        listView.setOnItemClickListener(new ItemClickDispatcher(MODE_DEFAULT, this));
        listView.setOnItemLongClickListener(new ItemLongClickHandler(MODE_DEFAULT, this));
    }

    @Override
    public final void onResume(){
        super.onResume();
        // Runs on the first resume after onCreate as well as on every later return to the screen.
        adapter.refresh();
    }
}
