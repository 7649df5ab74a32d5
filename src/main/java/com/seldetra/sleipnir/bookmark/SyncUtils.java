package com.seldetra.sleipnir.bookmark;

import app.bookmark.SyncTaskRunner;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

import app.http.AppUtils;
import app.http.BooleanPreference;
import app.http.Environment2;
import app.http.SyncClient;

import app.sync.SyncSession;

import app.sync.SyncPassResult;

import app.media.AppController;

public abstract class SyncUtils {

    static {
        // The native library loads when the class is initialised. If it is missing, the first use
        // of this class throws UnsatisfiedLinkError.
        System.loadLibrary("syncbookmark");
    }

    public static native String nativeMerge(String server, String local, String deleted);

    public static native int nativeValidate(String items);

    public static final AppController appState = AppController.INSTANCE;

    /**
     * The end callback runs only through the sync task. When settings are opened instead, end is
     * never invoked.
     */
    public static void syncIfPossible(Runnable end){
        SyncClient client = SyncSession.client;
        if(!client.isLoggedIn()){
            SyncPassResult pane;
            if(client.isLoggedIn()){
                pane = SyncPassResult.PASS_POSTLOGIN;
            }else{
                pane = SyncPassResult.PASS_PRELOGIN;
            }
            SettingsActivity.startWithPane(pane);
            return;
        }
        // Sync turned off in preferences opens the sync settings pane rather than syncing.
        if(!((BooleanPreference) Environment2.INSTANCE.syncEnabled).getValue()){
            SettingsActivity.startWithPane(SyncPassResult.PASS_SYNC);
            return;
        }
        (new SyncTaskRunner(end)).execute(2);
    }

    /**
     * For example, a title of "abc" gives the SyncBookmark string followed by "(abc)".
     */
    public static String wrapWithTitle(String title){
        return AppUtils.appContext.getString(R.string.SyncBookmark) + "(" + title + ")";
    }
}
