package com.seldetra.sleipnir.main;

import java.io.File;

/**
 * The same debug viewer as CheckFilesDirActivity, for the cache directory.
 */
public final class CheckCacheDirActivity extends CheckFilesDirActivity {

    @Override
    public final File rootDir() {
        return getCacheDir();
    }
}
