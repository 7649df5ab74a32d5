/*
 * Contract for backup handlers that validate a file, restore it via a ContentResolver, and name
 * themselves.
 */
package app.appcache;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;

public interface BackupFileHandler {
    boolean restore(File targetFile, ContentResolver result, Uri selectedDirUri);
    String getName();
    boolean validate(File targetFile);
}
