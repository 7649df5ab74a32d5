package app.main.listeners;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.http.AppUtils;
import app.http.ViewUtils2;
import app.media.AppController;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Writes a JSON crash report to crashreport.json, then passes the exception to the handler
 * captured at class initialisation, so the earlier crash handling still runs.
 */
public final class CrashHandler
        implements Thread.UncaughtExceptionHandler {

    public static final Thread.UncaughtExceptionHandler
            defaultHandler;

    public static final AppController logBuffer;

    static {
        logBuffer = AppController.INSTANCE;
        // Captured once at class initialisation. If that happens before this handler becomes the
        // default, delegation reaches the prior handler rather than itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(final Thread t, final Throwable e) {

        final z1.g it = new z1.g();

        it.e("meta-version", 1);
        it.f("app-version-name", AppUtils.getVersionName());
        it.e("app-version", AppUtils.getVersionCode());
        it.d("app-debuggable", AppUtils.isDebugBuild());

        final z1.c logs = new z1.c();

        for (final String log : (LinkedList<String>) logBuffer.logs) {
            logs.c(new z1.i_2(log));
        }

        it.c("app-logs", logs);
        it.f("dev-brand", android.os.Build.BRAND);
        it.f("dev-model", android.os.Build.MODEL);
        it.f("dev-width", String.valueOf(AppUtils.appContext.getResources().getDisplayMetrics().widthPixels));
        it.f("dev-height", String.valueOf(AppUtils.appContext.getResources().getDisplayMetrics().heightPixels));
        it.f("dev-density", String.valueOf(AppUtils.appContext.getResources().getDisplayMetrics().density));
        it.f("os-version", android.os.Build.VERSION.RELEASE);
        it.f("os-incremental", android.os.Build.VERSION.INCREMENTAL);
        it.f("os-codename", android.os.Build.VERSION.CODENAME);
        it.e("os-sdk", android.os.Build.VERSION.SDK_INT);
        it.f("user-locale", java.util.Locale.getDefault().toString());
        it.e("mem-total", java.lang.Runtime.getRuntime().totalMemory());
        // Used heap is total minus free within the current VM heap. For example, 64 MB total with
        // 20 MB free records 44 MB.
        it.e("mem-used", java.lang.Runtime.getRuntime().totalMemory() - java.lang.Runtime.getRuntime().freeMemory());
        it.e("mem-free", java.lang.Runtime.getRuntime().freeMemory());

        final android.app.ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        ((ActivityManager) AppUtils.appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);

        it.e("mem-avail", memoryInfo.availMem);
        it.e("mem-threshold", memoryInfo.threshold);
        it.d("mem-low", memoryInfo.lowMemory);

        it.e("error-time", System.currentTimeMillis());
        it.f("error-breaf", e.toString());

        final String trace = android.util.Log.getStackTraceString(e);

        final z1.c files = new z1.c();

        // One array entry per stack trace line keeps the line structure in the report.
        for (final String line : trace.split("\n")) {
            files.c(new z1.i_2(line));
        }

        it.c("error-stacktrace", files);

        final z1.b_2 visitor = new z1.b_2(A1.a_2.a, new HashMap<>(), true, new ArrayList<>());
        final StringWriter writer = new StringWriter();

        visitor.c(it, writer);

        writer.toString();

        ViewUtils2.writeJson("crashreport.json", it);

        // Must stay last so the report is written before control passes on.
        defaultHandler.uncaughtException(t, e);

    }

}
