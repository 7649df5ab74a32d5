/*
 * Handles taps in the folder picker list by moving into the tapped folder. The path label shows
 * its path, and the up button shows only when the parent passes ViewUtils2.isVisibleFolder. The
 * list then gets a fresh FileListAdapter for that folder. state.activity has to be an Activity,
 * since the adapter inflates rows with its layout inflater.
 */
package app.http;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;


public final class PathItemClickListener implements AdapterView.OnItemClickListener {
    public final DownloadRequest state;
    public final ListView listView;
    public final TextView pathView;
    public final Button upButton;

    public PathItemClickListener(DownloadRequest state, ListView listView, TextView pathView, Button upButton) {
        this.state = state;
        this.listView = listView;
        this.pathView = pathView;
        this.upButton = upButton;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        File file = (File) listView.getItemAtPosition(position);
        String path = file.getPath();

        pathView.setText(path);
        upButton.setVisibility(ViewUtils2.isVisibleFolder(file.getParentFile()) ? View.VISIBLE : View.GONE);

        Activity activity = (Activity) state.activity;
        FileListAdapter adapter = new FileListAdapter(activity, file);
        listView.setAdapter(adapter);
    }
}
