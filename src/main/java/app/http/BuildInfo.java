package app.http;

import android.os.Build;

/** Build facts; callers read them to load the class. */
public final class BuildInfo {
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    private BuildInfo() {
    }
}
