/*
 * Directory-listing filter that keeps only the entries ViewUtils2.isVisibleFolder accepts;
 * FileListAdapter lists through it.
 */
package app.http;

import java.io.File;
import java.io.FileFilter;

public final class StorageFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return ViewUtils2.isVisibleFolder(file);
    }
}
