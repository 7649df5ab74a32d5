package app.compare;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files: kind 1 by last-modified time, newest first; kind 6 by name, ignoring case (the
 * folder picker's list).
 */
public final class FileComparator implements Comparator<File> {
    public final int kind;

    public FileComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(File a, File b) {
        switch (kind) {
            case 6:
                return a.getName().compareToIgnoreCase(b.getName());
            default:
                return Long.compare(b.lastModified(), a.lastModified());
        }
    }
}
