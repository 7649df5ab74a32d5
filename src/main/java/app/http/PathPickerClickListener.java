/*
 * Click handler for a download-folder button, working in two modes. Mode 0 opens a dialog that
 * browses folders from state.file: a path label, an up button handled by SiteClickHandler, and a
 * FileListAdapter list whose taps navigate through PathItemClickListener. Its OK button passes the
 * list and this button to DialogResultHandler. Any other mode resets state.file to
 * ViewUtils2.getStorageRoot() and shows that absolute path on the button.
 */
package app.http;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import app.dialog.AlertParams;
import app.bookmark.DialogResultHandler;
import app.dialog.AlertDialogBuilder;
import app.dalvatra.SiteClickHandler;

public final class PathPickerClickListener implements View.OnClickListener {
    public final DownloadRequest state;
    public final Button button;
    public final int mode;

    public PathPickerClickListener(DownloadRequest state, Button button, int mode) {
        this.mode = mode;
        this.state = state;

        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                final Activity activity = (Activity) state.activity;
                LayoutInflater inflater = activity.getLayoutInflater();
                // Inflated with no parent, since the dialog supplies the container.
                View inflated = inflater.inflate(2131492944, null);

                TextView pathView = (TextView) inflated.findViewById(2131296756);
                Button upButton = (Button) inflated.findViewById(2131296567);
                ListView listView = (ListView) inflated.findViewById(2131296476);

                pathView.setText(((File) state.file).getPath());
                // The up button starts hidden when the starting folder's parent is not a visible
                // folder per ViewUtils2.isVisibleFolder.
                upButton.setVisibility(ViewUtils2.isVisibleFolder(((File) state.file).getParentFile()) ? View.VISIBLE : View.GONE);

                upButton.setOnClickListener(new SiteClickHandler(state, listView, pathView, upButton, 2));
                listView.setAdapter(new FileListAdapter(activity, (File) state.file));
                listView.setOnItemClickListener(new PathItemClickListener(state, listView, pathView, upButton));

                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setTitle(2131820694);
                ((AlertParams) builder.params).view = inflated;
                builder.setPositiveButton(android.R.string.ok, new DialogResultHandler(state, listView, button, 3));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                break;

            default:
                File root = ViewUtils2.getStorageRoot();
                state.file = root;
                String path = ((File) state.file).getAbsolutePath();
                button.setText(path);
                break;
        }
    }
}
