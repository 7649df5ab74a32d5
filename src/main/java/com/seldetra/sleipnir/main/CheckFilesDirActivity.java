/*
 * Builds a text listing of a directory tree once in onCreate and shows it as selectable text in a
 * scroll view. rootDir picks the directory, so a subclass such as CheckCacheDirActivity only
 * overrides that method. appendTree walks the FileTree recursively, writing one indented line per
 * node.
 */
package com.seldetra.sleipnir.main;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import app.http.FileTree;
import app.media.BaseActivity;

/**
 * Debug viewer opened from the disk-usage dialog: the tree of the app's files directory, one line
 * per file or folder with its size, folders marked "D".
 */
public class CheckFilesDirActivity extends BaseActivity {

    /**
     * Binary units with one decimal: 1023 gives "1023 B", 1536 gives "1.5 KB", 1048576 gives "1.0
     * MB"; Locale.US keeps the decimal point a dot.
     */
    public static String formatSize(long size) {
        if (size < 1024L) return size + " B";
        if (size < 1024L * 1024L) return String.format(Locale.US, "%.1f KB", size / 1024.0);
        if (size < 1024L * 1024L * 1024L) return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
        return String.format(Locale.US, "%.1f GB", size / (1024.0 * 1024.0 * 1024.0));
    }

    public File rootDir() {
        return getFilesDir();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole tree is walked and formatted on this thread before the view is set, so a large
        // directory delays the screen.
        StringBuilder text = new StringBuilder();
        appendTree(text, new FileTree(rootDir(), false), "");
        TextView view = new TextView(this);
        view.setTextIsSelectable(true);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }

    /**
     * Each level adds two spaces to the indent before its children, and the size printed is the
     * node's totalSize, so a folder line shows its total.
     */
    public static void appendTree(StringBuilder text, FileTree tree, String indent) {
        text.append(indent).append(tree.file.isDirectory() ? "D " : "  ").append(formatSize(tree.totalSize)).append(' ').append(tree.file.getName()).append('\n');
        for (Object child : tree.children) {
            appendTree(text, (FileTree) child, indent + "  ");
        }
    }
}
