package app.http;

import java.io.FileNotFoundException;
import java.io.InputStream;

@SuppressWarnings("unused")
public interface InputStreamSource
{
    /**
     * Opens an input stream on demand; may throw FileNotFoundException.
     */
    InputStream openStream() throws FileNotFoundException;
}
