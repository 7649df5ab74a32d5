package app.http;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A backup to read: from Q on through the resolver and Uri, before that from the file. */
public final class BackupSource {
    public final ContentResolver resolver;
    public final Uri uri;
    public final File file;

    public BackupSource(ContentResolver resolver, Uri uri, File file) {
        this.resolver = resolver;
        this.uri = uri;
        this.file = file;
    }

    public final InputStream open() throws IOException {
        return FileUtils.isAtLeastQ() ? resolver.openInputStream(uri) : new FileInputStream(file);
    }
}
