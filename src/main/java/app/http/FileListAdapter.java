/*
 * List adapter showing the names of one directory's entries that pass StorageFileFilter, sorted
 * with FileComparator(6). The listing is taken once in the constructor, so later changes on disk
 * appear only in a new adapter. getItem returns the File itself, and each row's text view shows
 * the file name.
 */
package app.http;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import app.compare.FileComparator;

public final class FileListAdapter extends BaseAdapter {
    public final Activity activity;
    public final File directory;
    public final File[] files;

    public FileListAdapter(Activity activity, File directory) {
        this.activity = activity;
        this.directory = directory;

        File[] files = directory.listFiles(new StorageFileFilter());
        // listFiles returns null when the directory cannot be read; files then stays null and
        // getCount reports 0.
        if (files != null) {
            Arrays.sort(files, new FileComparator(6));
        }
        this.files = files;
    }

    @Override
    public final int getCount() {
        return files != null ? files.length : 0;
    }

    @Override
    public final Object getItem(int position) {
        return files[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; a recycled one just gets new
        // text.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(2131492946, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(2131296696);
        String fileName = files[position].getName();
        textView.setText(fileName);
        return convertView;
    }
}
