/*
 * Base activity that keeps each live instance in AppController's tabStack, most recent first, and
 * records the main and group activities there. Permission callbacks wait in
 * pendingPermissionRequests, whose index is the request code that onRequestPermissionsResult uses
 * to find them, and activity results go to listeners in pendingResults. onPause schedules the
 * shared refreshTask and onResume cancels it. The first resume after ready is cleared also
 * notifies settings listeners and starts background work.
 */
package app.media;

import androidx.core.view.ViewCompat;

import app.actionable.ScreenSettings;
import app.appcache.BackgroundTask;
import app.http.AppUtils;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.search.SearchHistoryHolder;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seldetra.sleipnir.bookmark.SyncUtils;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.GroupActivity;
import com.seldetra.sleipnir.tab.PermissionGrantCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public abstract class BaseActivity extends AppCompatActivity {
    public static final AppController appState = AppController.INSTANCE;

    /**
     * A slot's index is its request code; answered slots become null instead of being removed, so
     * later slots keep their index.
     */
    public final ArrayList<PermissionCallback> pendingPermissionRequests = new ArrayList<>();
    /**
     * Keyed by request code; onActivityResult removes each entry as its result arrives, so a
     * listener fires at most once.
     */
    public final HashMap<Integer, RequestResultListener> pendingResults = new HashMap<>();

    /**
     * Answers true at once when no prompt is needed or the permission check throws. Otherwise the
     * callback is appended and its index becomes the request code: with two callbacks already
     * waiting, the new one gets code 2.
     */
    public final void requestPermission(String name, PermissionCallback callback) {
        // Storage permissions are treated as granted from API 33 on
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                && (TextUtils.equals(name, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || TextUtils.equals(name, Manifest.permission.READ_EXTERNAL_STORAGE))) {
            callback.onGranted(true);
            return;
        }
        try {
            if (ContextCompat.checkSelfPermission(this, name) == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted(true);
                return;
            }
        } catch (Exception e) {
            callback.onGranted(true);
            return;
        }

        final ArrayList<PermissionCallback> list = pendingPermissionRequests;
        list.add(callback);
        ActivityCompat.requestPermissions(this, new String[]{name}, list.size() - 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removing before calling makes the listener one-shot; codes with no listener only reach
        // the superclass.
        final RequestResultListener listener = pendingResults.remove(requestCode);
        if (listener != null) {
            listener.onResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle s) {
        final String format = ": %s: %s  flag=0x%X";
        String.format(format, getIntent().getAction(), getIntent().getDataString(), getIntent().getFlags());
        super.onCreate(s);
        AppUtils.init(this);
        // Only the first activity created records the thread and a Handler bound to that thread's
        // looper.
        if (ViewUtils2.mainThread == null) {
            ViewUtils2.mainThread = Thread.currentThread();
            ViewUtils2.mainHandler = new Handler();
        }
        appState.tabStack.addFirst(this);
        if (appState.handler == null) {
            appState.handler = new Handler();
        }

        if (this instanceof MainActivity) {
            // The first MainActivity stays recorded until it is destroyed, while each new
            // GroupActivity replaces the previous one.
            if (appState.mainActivity == null) {
                appState.mainActivity = (MainActivity) this;
            }
        } else if (this instanceof GroupActivity) {
            appState.groupActivity = (GroupActivity) this;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Window insets handling on API 35 and later
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(contentView(), new SystemBarInsetsListener());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appState.tabStack.remove(this);
        // The shared reference is cleared only if it still points at this instance, so destroying
        // another instance leaves it in place.
        if (this == appState.mainActivity) {
            appState.mainActivity = null;
        } else if (this == appState.groupActivity) {
            appState.groupActivity = null;
        }
    }

    @Override
    public final void onNewIntent(Intent i) {
        final String format = ": %s: %s  flag=0x%X";
        String.format(format, i.getAction(), i.getDataString(), i.getFlags());
        super.onNewIntent(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        switch (i.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(i);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // refreshTask runs half a second later unless a BaseActivity resumes first, because
        // onResume removes it from this same handler.
        appState.handler.postDelayed(appState.refreshTask, 500);
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        final ArrayList<PermissionCallback> requests = pendingPermissionRequests;

        if (requestCode >= requests.size()) {
            return;
        }
        PermissionCallback r = requests.get(requestCode);
        boolean result = false;
        // The callback is called once per returned permission. result stays true only if the array
        // is non-empty and every entry was granted. grantResults is read at the same index, so it
        // must be at least as long as permissions.
        if (permissions != null && permissions.length > 0) {
            result = true;
            for (int i = 0; i < permissions.length; ++i) {
                boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                r.onGranted(granted);
                result = result && granted;
            }
        }
        if (result && (r instanceof PermissionGrantCallback)) {
            PermissionGrantCallback callback = (PermissionGrantCallback) r;
            callback.request.grant(callback.resources);
        }

        // Nulling keeps the other pending codes valid, and trailing nulls are then trimmed so
        // their codes can be reused. For example, [A, B] with B answered becomes [A], while
        // answering A first leaves [null, B].
        requests.set(requestCode, null);
        for (int i = requests.size() - 1; i >= 0; --i) {
            if (requests.get(i) != null) {
                break;
            }
            requests.remove(i);
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final LinkedList<BaseActivity> list = appState.tabStack;
        // Removing and then adding keeps one entry per activity, placed at the front.
        list.remove(this);
        list.addFirst(this);
        final int i = -1;
        final MainActivity mainActivity = appState.mainActivity;
        ScreenSettings.applyOrientation(this, i);

        // The main activity keeps the screen on only while its customViewCallback is set; every
        // other activity clears the flag.
        if (this == mainActivity) {
            ScreenSettings.applyKeepScreenOn(
                    mainActivity,
                    (mainActivity.customViewCallback != null));
        } else {
            ScreenSettings.applyKeepScreenOn(this, false);
        }

        ScreenSettings.applyScreenSettings();

        final AppController state = appState;
        state.handler.removeCallbacks(state.refreshTask);

        // The first resume after ready is cleared sets it and tells each listener. It then shows a
        // non-cancelable progress dialog if paused is set, or else runs BackgroundTask(1) on the
        // shared executor.
        if (!state.ready) {
            state.ready = true;
            for (SettingListener x : (Iterable<SettingListener>) state.listeners) {
                x.onStateChanged(true);
            }
            if (state.paused) {
                ProgressDialog dlg = new ProgressDialog(state.currentActivity());
                dlg.setMessage(AppUtils.appContext.getString(2131821202));
                dlg.setIndeterminate(true);
                dlg.setCancelable(false);
                dlg.show();
            } else {
                ExecutorHolder.executor.execute(new BackgroundTask(1));
            }
        }
    }

    @Override
    public final void startActivity(Intent i) {
        // Web searches are opened in the main activity instead
        if (FileUtils.isAtLeastMarshmallow() && i != null && "android.intent.action.WEB_SEARCH".equals(i.getAction())) {
            String query = i.getStringExtra("query");
            MainActivity.pendingHolder = SearchHistoryHolder.history.searchAsync(query, false);
            MainActivity.pendingRestoreFlag = true;
            appState.startActivityOf(MainActivity.class);
        } else {
            super.startActivity(i);
        }
    }

    /**
     * Returns the window's content frame, which onCreate passes to the inset listener on API 35
     * and later.
     */
    public final FrameLayout contentView() {
        return (FrameLayout) findViewById(android.R.id.content);
    }
}
