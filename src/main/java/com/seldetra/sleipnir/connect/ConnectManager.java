package com.seldetra.sleipnir.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;

import com.seldetra.common.connect.ConnectClient;
import com.seldetra.common.connect.ResultTask;
import com.seldetra.sleipnir.tab.TabManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The web apps of the Connect screens and the user's choice of them. config (assets/connect.json)
 * lists per feature ("later": title and URL, "save": a PNG capture, "share": text and link) the
 * apps that take it, each with its "name" and, for sharing, its length "limit" and the length a
 * link takes ("surl_limit"); "options" holds what is sent along per feature. An app is on until
 * switched off; each change re-runs the listeners, which rebuild the screens' app lists.
 */
public final class ConnectManager {

    /** Told how many of a screen's apps are on. */
    public interface CountListener {
        void onCountChanged(int count);
    }

    private static ConnectManager instance;

    public final Dict config = ViewUtils2.parseDict(AppUtils.readAsset("connect.json"));
    private final SharedPreferences enabled = AppUtils.appContext.getSharedPreferences("connect_apps", Context.MODE_PRIVATE);
    private final ArrayList<Runnable> listeners = new ArrayList<>();

    public static synchronized ConnectManager getInstance() {
        if (instance == null) {
            instance = new ConnectManager();
        }
        return instance;
    }

    public final boolean isEnabled(String app) {
        return enabled.getBoolean(app, true);
    }

    public final void setEnabled(String app, boolean on) {
        enabled.edit().putBoolean(app, on).apply();
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    public final void addOnChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    public final void removeOnChangeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** The names of the apps that take the feature, in config order. */
    public final ArrayList<String> getApps(String feature) {
        ArrayList<String> apps = new ArrayList<>();
        for (Dict app : ViewUtils2.asObjects(ViewUtils2.getArray(feature, config))) {
            apps.add(ViewUtils2.getString(app, "name", null));
        }
        return apps;
    }

    /** The apps of the feature that are on. */
    public final ArrayList<String> getTargets(String feature) {
        ArrayList<String> targets = new ArrayList<>();
        for (String app : getApps(feature)) {
            if (isEnabled(app)) {
                targets.add(app);
            }
        }
        return targets;
    }

    public final Dict getOptions(String feature) {
        return ViewUtils2.getDict(feature, ViewUtils2.getDict("options", config));
    }

    public final ResultTask readLater(String title, String url) {
        return ConnectClient.Holder.getInstance().send("later", getTargets("later"), getOptions("later"), title, url);
    }

    public final ResultTask save(String fileName, byte[] image) {
        return ConnectClient.Holder.getInstance().save(getTargets("save"), getOptions("save"), fileName, image);
    }

    /** The capture's name before ".png": the page title, or the date and time for a page without one. */
    public final String getDefaultTitle() {
        String title = TabManager.instance.getActiveTab().model.title;
        return TextUtils.isEmpty(title) ? new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) : title;
    }

    /** A Connect dialog spans a phone's width in portrait, and at most 480dp otherwise. */
    public static void adjustLayout(View layout) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = AppUtils.isTablet() || AppUtils.isLandscape() ? AppUtils.dpToPx(480) : ViewGroup.LayoutParams.MATCH_PARENT;
        layout.setLayoutParams(params);
    }
}
