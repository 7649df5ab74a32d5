/*
 * Records a crash report before passing the exception on: uncaughtException fills a Dict with app,
 * device, OS, memory and error fields and writes it to crashreport.json in the app's files
 * directory. It then hands the same thread and throwable to the handler that was the default when
 * the class was initialized. Both steps run on the thread that is failing.
 */
package app.main.listeners;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.http.AppUtils;
import app.http.ViewUtils2;
import app.media.AppController;
import app.json.Dict;
import app.json.DictArray;
import app.json.DictString;
import app.json.JsonWriter;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public final class CrashHandler
        implements Thread.UncaughtExceptionHandler {

    /**
     * Read once in the static block, so it is the default in place at class initialization, which
     * happens before any instance of this class exists to replace it.
     */
    public static final Thread.UncaughtExceptionHandler
            defaultHandler;

    public static final AppController logBuffer;

    static {
        logBuffer = AppController.INSTANCE;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(final Thread t, final Throwable e) {

        final Dict it = new Dict();

        it.putNumber("meta-version", 1);
        it.putString("app-version-name", AppUtils.getVersionName());
        it.putNumber("app-version", AppUtils.getVersionCode());
        it.putBoolean("app-debuggable", AppUtils.isDebugBuild());

        final DictArray logs = new DictArray();

        // Each buffered log string becomes its own array entry, in the buffer's order.
        for (final String log : (LinkedList<String>) logBuffer.logs) {
            logs.add(new DictString(log));
        }

        it.put("app-logs", logs);
        it.putString("dev-brand", android.os.Build.BRAND);
        it.putString("dev-model", android.os.Build.MODEL);
        it.putString("dev-width", String.valueOf(AppUtils.appContext.getResources().getDisplayMetrics().widthPixels));
        it.putString("dev-height", String.valueOf(AppUtils.appContext.getResources().getDisplayMetrics().heightPixels));
        it.putString("dev-density", String.valueOf(AppUtils.appContext.getResources().getDisplayMetrics().density));
        it.putString("os-version", android.os.Build.VERSION.RELEASE);
        it.putString("os-incremental", android.os.Build.VERSION.INCREMENTAL);
        it.putString("os-codename", android.os.Build.VERSION.CODENAME);
        it.putNumber("os-sdk", android.os.Build.VERSION.SDK_INT);
        it.putString("user-locale", java.util.Locale.getDefault().toString());
        it.putNumber("mem-total", java.lang.Runtime.getRuntime().totalMemory());
        // Used memory is total minus free heap, so 64 MB total with 16 MB free records 48 MB.
        it.putNumber("mem-used", java.lang.Runtime.getRuntime().totalMemory() - java.lang.Runtime.getRuntime().freeMemory());
        it.putNumber("mem-free", java.lang.Runtime.getRuntime().freeMemory());

        final android.app.ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        ((ActivityManager) AppUtils.appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);

        it.putNumber("mem-avail", memoryInfo.availMem);
        it.putNumber("mem-threshold", memoryInfo.threshold);
        it.putBoolean("mem-low", memoryInfo.lowMemory);

        it.putNumber("error-time", System.currentTimeMillis());
        it.putString("error-breaf", e.toString());

        final String trace = android.util.Log.getStackTraceString(e);

        final DictArray files = new DictArray();

        // The trace is split on newlines so that each frame line is a separate JSON string instead
        // of one long value.
        for (final String line : trace.split("\n")) {
            files.add(new DictString(line));
        }

        it.put("error-stacktrace", files);

        final JsonWriter visitor = new JsonWriter();
        final StringWriter writer = new StringWriter();

        visitor.write(it, writer);

        writer.toString();

        ViewUtils2.writeDict(new File(AppUtils.appContext.getFilesDir(), "crashreport.json"), it);

        // Forwarding comes last so the earlier handler does its usual crash handling only after
        // writeDict has returned.
        defaultHandler.uncaughtException(t, e);

    }

}
