/*
 * Process-wide singleton that tracks the app's activities and main-thread handler, and offers
 * helpers built on them. Activities sit on tabStack with the current one at its head. Most
 * helpers, such as starting activities, inflating views and sharing text, go through
 * currentActivity(), so they rely on that stack being filled. post and postDelayed need handler to
 * be set first. It also builds cache-file paths for shared images, appends error messages to logs,
 * and throws only in debug builds through throwIfDebug.
 */
package app.media;

import androidx.core.app.ShareCompat;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.http.AppUtils;
import app.http.FileUtils;
import app.tasks.DialogDismissListener;

import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.GroupActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppController {
    public static final AppController INSTANCE = new AppController();
    public GroupActivity groupActivity;
    public Handler handler;
    public MainActivity mainActivity;
    public Boolean isDebug;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * Stack of activities; peek reads the head, which currentActivity() returns as the current
     * one.
     */
    public final LinkedList tabStack = new LinkedList();
    public final LinkedList logs = new LinkedList();
    public boolean ready = false;
    public boolean paused = false;
    public boolean finishing = false;
    public long lastActivityChangeTime = 0L;
    public String pendingText = null;
    /** Random id sent with the topics feed requests; made on the first one. */
    public String sessionId;
    public final DialogDismissListener refreshTask = new DialogDismissListener(11, this);

    /**
     * Starts cls from the current activity; with an empty tabStack, currentActivity() is null and
     * this call fails.
     */
    public final void startActivityOf(Class cls) {
        currentActivity().startActivity(new Intent(currentActivity(), cls));
    }

    /**
     * Returns false when mainActivity is already set; otherwise it starts MainActivity and returns
     * true, so callers can tell that a launch happened.
     */
    public final boolean ensureMainActivity() {
        if (this.mainActivity != null) {
            return false;
        }
        startActivityOf(MainActivity.class);
        return true;
    }

    /**
     * peek on an empty LinkedList gives null, so this returns null when no activity is on the
     * stack.
     */
    public final BaseActivity currentActivity() {
        return (BaseActivity) this.tabStack.peek();
    }

    public final void post(Runnable runnable) {
        this.handler.post(runnable);
    }

    public final void postDelayed(Runnable runnable, long j) {
        this.handler.postDelayed(runnable, j);
    }

    /**
     * Uses the current activity's inflater when there is one, else the system inflater from the
     * application context; the view is inflated with no parent.
     */
    public final View inflateView(int i) {
        return (currentActivity() == null ? (LayoutInflater) AppUtils.appContext.getSystemService("layout_inflater") : currentActivity().getLayoutInflater()).inflate(i, null);
    }

    /**
     * Chooses the inflater the same way as inflateView, but the parent supplies layout params
     * without the view being attached, since attachToRoot is false.
     */
    public final View inflateViewWithParent(int i, ViewGroup viewGroup) {
        return (currentActivity() == null ? (LayoutInflater) AppUtils.appContext.getSystemService("layout_inflater") : currentActivity().getLayoutInflater()).inflate(i, viewGroup, false);
    }

    /**
     * str is the shared text and str2 an optional subject, added only when non-empty. When
     * FileUtils.isAtLeastQ() is true, the intent comes from ShareCompat and is wrapped in a
     * chooser; otherwise a bare ACTION_SEND is sent. Both paths add FLAG_ACTIVITY_NEW_TASK.
     */
    public final void shareText(String str, String str2) {
        Intent intent;
        if (FileUtils.isAtLeastQ()) {
            ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(currentActivity());
            Intent shareIntent = builder.getIntent();
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", (CharSequence) str);
            if (!TextUtils.isEmpty(str2)) {
                shareIntent.putExtra("android.intent.extra.SUBJECT", str2);
            }
            intent = builder.createChooserIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            currentActivity().startActivity(intent);
            return;
        }
        intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", str);
        if (!TextUtils.isEmpty(str2)) {
            intent.putExtra("android.intent.extra.SUBJECT", str2);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity().startActivity(intent);
    }

    /**
     * Builds a path in the cache directory's shared_images folder. The name comes from
     * FileUtils.buildFileName, given the URL, an optional content disposition and an extension
     * derived from the MIME type, with "image" passed as the last argument. mkdir's result is
     * ignored, so an existing folder is fine. The returned path is canonical, and the file itself
     * is not created here.
     */
    public static File getShareFile(AppController appController, String str, String str2, String str3) {
        appController.getClass();
        String buildFileName = FileUtils.buildFileName(str, str2, FileUtils.extensionForMime(str3), "image");
        File file = new File(AppUtils.appContext.getCacheDir(), "shared_images");
        file.mkdir();
        return new File(FileUtils.canonicalPath(new File(file, buildFileName).getPath()));
    }

    /**
     * Keeps the message in logs, which the crash report includes (CrashHandler).
     */
    public static void logError(String message) {
        INSTANCE.logs.add(message);
    }

    /**
     * Does nothing outside debug builds, so release builds carry on past the reported condition.
     */
    public static void throwIfDebug(String str) {
        if (AppUtils.isDebugBuild()) {
            throw new RuntimeException(str);
        }
    }
}
