/*
 * An InputStream with no data: read() returns -1, end of stream, whatever mode holds.
 */
package app.adblock;

import java.io.InputStream;

public final class EmptyInputStream extends InputStream {
    public final int mode;

    public EmptyInputStream(int mode) {
        this.mode = mode;
    }

    @Override
    public final int read() {
        switch (this.mode) {
            case 0:
                return -1;
            default:
                return -1;
        }
    }
}
