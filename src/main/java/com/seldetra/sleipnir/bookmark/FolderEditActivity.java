/*
 * Opens an editing list for one bookmark folder. onCreate resolves the folder from the GUID extra,
 * falling back to the value of getAllAsync, then wires back, delete and done buttons to
 * FolderEditClickListener and the list's click handlers to this activity. Every listener receives
 * this activity, whose public listView, adapter, selectedItems and folder form their shared state.
 * onResume reloads the adapter each time the screen is shown.
 */
package com.seldetra.sleipnir.bookmark;

import app.bookmark.BookmarkDatabase;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkStore;
import app.bookmark.FolderEditAdapter;
import app.bookmark.FolderEditClickListener;
import app.bookmark.FolderItem;
import app.bookmark.ItemClickDispatcher;
import app.bookmark.ItemLongClickHandler;

import android.os.Bundle;

import com.seldetra.sleipnir.DraggableListView;
import com.seldetra.sleipnir.R;

import java.util.HashSet;

import app.http.FileUtils;

import app.media.BaseActivity;

public class FolderEditActivity extends BaseActivity{

    public DraggableListView listView;
    public FolderEditAdapter adapter;
    /**
     * Starts empty for each new activity instance.
     */
    public final HashSet<BookmarkItem> selectedItems = new HashSet<>();
    public FolderItem folder;
    public static final int MODE_DEFAULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(BaseActivity.appState.ensureMainActivity()){
            finish();
            return;
        }
        String id = getIntent().getStringExtra("KEY_FOLDER_GUID");
        BookmarkDatabase store = BookmarkStore.DATABASE;
        BookmarkItem temp = (BookmarkItem) store.removeByGuid(id).takeValue();
        Object result = temp;
        // Only an item whose getTypeName() is "folder" is used; a missing GUID or any other type
        // falls back to getAllAsync's value, which the cast that follows expects to be a
        // FolderItem.
        if(temp == null || !temp.getTypeName().equals("folder")){
            result = store.getAllAsync().takeValue();
        }
        folder = (FolderItem) result;
        setContentView(R.layout.activity_editing_folder2);
        FileUtils.setUpViews(this, new int[]{R.id.layout_editing});
        //設定 - Back Button
        findViewById(R.id.button_editing_back).setOnClickListener(new FolderEditClickListener(this, 0));
        //設定 - 削除ボタン
        findViewById(R.id.button_editing_delete).setOnClickListener(new FolderEditClickListener(this, 1));
        // The three buttons share one listener class and differ only by the int passed alongside
        // this activity.
        findViewById(R.id.button_editing_done).setOnClickListener(new FolderEditClickListener(this, 2));
        //レイアウト準備
        listView = (DraggableListView) findViewById(R.id.editing_list_view);
        adapter = new FolderEditAdapter(this);
        listView.setAdapter(adapter);
        // Both list handlers get 3, not MODE_DEFAULT (0).
        listView.setOnItemClickListener(new ItemClickDispatcher(3, this));
        listView.setOnItemLongClickListener(new ItemLongClickHandler(3, this));
    }

    @Override
    public final void onResume(){
        super.onResume();
        // Reloads on the first resume after onCreate and again on each return to the screen.
        adapter.reload();
    }
}
