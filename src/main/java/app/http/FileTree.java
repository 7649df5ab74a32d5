/*
 * Builds a tree of File nodes recursively in the constructor, reading the disk as it goes.
 * totalSize sums the length of every plain file at any depth, while fileCount and directoryCount
 * count only direct children. With skipFiles set, plain files still count but are left out of
 * children. For example, a folder with 10- and 5-byte files and a subfolder holding a 100-byte
 * file gets totalSize 115, fileCount 2 and directoryCount 1.
 */
package app.http;

import java.io.File;
import java.util.ArrayList;

public final class FileTree {
    public final ArrayList children = new ArrayList();
    public long totalSize;
    public int fileCount;
    public int directoryCount;
    public final File file;
    public final boolean skipFiles;

    public FileTree(File file, boolean skipFiles) {
        this.file = file;
        this.skipFiles = skipFiles;

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // An unreadable directory is treated as empty.
            if (files == null) {
                files = new File[0];
            }
            totalSize = 0;
            for (File f : files) {
                FileTree tree = new FileTree(f, skipFiles);
                totalSize += tree.totalSize;

                if (tree.file.isDirectory()) {
                    directoryCount++;
                } else {
                    fileCount++;
                }

                if (tree.skipFiles && !tree.file.isDirectory()) {
                    continue;
                }
                children.add(tree);
            }
        } else {
            totalSize = file.length();
        }
    }
}
