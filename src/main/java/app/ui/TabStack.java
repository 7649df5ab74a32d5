package app.ui;

import app.http.FileUtils;

import java.io.File;
import java.util.LinkedList;

import util.BackgroundExecutor;

/**
 * The recently closed tabs, oldest first, saved in file. Its tasks run on executor; entries stays
 * null until ensureLoaded reads the file.
 */
public final class TabStack {
    public final File file;
    public final BackgroundExecutor executor = new BackgroundExecutor();
    public LinkedList entries;

    public TabStack(File file) {
        this.file = file;
    }

    /** A missing or unreadable file gives an empty list. */
    public static void ensureLoaded(TabStack stack) {
        if (stack.entries == null) {
            Object saved = FileUtils.readObject(stack.file);
            stack.entries = saved instanceof LinkedList ? (LinkedList) saved : new LinkedList();
        }
    }
}
