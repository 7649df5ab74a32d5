package userscript;

import android.os.AsyncTask;

import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.settings.SettingsActivity;

import app.appcache.PermissionResultHandler;
import app.autofill.UpdateRunnable;
import app.media.AppController;

public final class PermissionWaitTask extends AsyncTask {
    public final ExtensionStore store;
    public final String url;
    public final String title;
    public final Runnable callback;


    public PermissionWaitTask(ExtensionStore database2, String str, String str2, Runnable runnable) {
        this.store = database2;
        this.url = str;
        this.title = str2;
        this.callback = runnable;
    }


    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] voidArr) {
        AppController appController = ExtensionStore.appController;
        // Polls every 100 ms with no timeout. An interrupt is ignored and the loop keeps waiting.
        while (true) {
            if ((appController.currentActivity() instanceof MainActivity) || (appController.currentActivity() instanceof SettingsActivity)) {
                break;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException unused) {
            }
        }
        return null;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        ExtensionStore database2 = this.store;
        UpdateRunnable updateRunnable = new UpdateRunnable(database2, this.url, this.title, this.callback, 2);
        // url must be non-null here, or startsWith throws on the UI thread.
        if (this.url.startsWith("file://")) {
            ExtensionStore.appController.currentActivity().requestPermission("android.permission.READ_EXTERNAL_STORAGE", new PermissionResultHandler(2, updateRunnable));
        } else {
            updateRunnable.run();
        }
    }
}
