package userscript;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import app.adblock.MultiKindHolder;
import app.favicon.BitmapFetchCallable;
import app.http.ResultCallback;
import app.media.AppController;

import com.seldetra.sleipnir.R;

/**
 * One user script (a row of slex.db's elements table). The icon is read from the database only on
 * demand (loadIcon); compiledJs caches the page wrapper built for it.
 */
public final class ToggleState {
    public static final AppController appController = AppController.INSTANCE;
    /** Global function name prefix of a script's notification callback: window[prefix + id]. */
    public static final String CALLBACK_PREFIX = "SLEX_notificationCallback_";
    /** Window flag prefix that keeps a script from running twice in one page. */
    public static final String GUARD_PREFIX = "SLEX_loaded";
    /**
     * The extension API given to scripts that require "api": SLEX_callApi(request) hands the
     * request to the app and returns its answer.
     */
    public static final String API_SCRIPT = "function SLEX_callApi(request){return " + new ScriptBuilder(3).build("'request': request") + ";}";

    public Long id;
    public final String galleryId;
    public final String origin;
    public String name;
    public String author;
    public String description;
    public String version;
    /** The @require values (grants such as "api", "jquery", "xpath", "api-notification"). */
    public ArrayList<String> requires;
    public Bitmap icon;
    public String code;
    public String latestVersion;
    public String latestUrl;
    public Boolean enabled;
    public String compiledJs;

    public ToggleState(Long id, String galleryId, String origin, String name, String author, String description, String version, String requires, Bitmap icon, String code, String latestVersion, String latestUrl, Boolean enabled) {
        this.id = id;
        this.galleryId = galleryId;
        this.origin = origin;
        this.name = name;
        this.author = author;
        this.description = description;
        this.version = version;
        this.requires = splitRequires(requires);
        this.icon = icon;
        this.code = code;
        this.latestVersion = latestVersion;
        this.latestUrl = latestUrl;
        this.enabled = enabled;
    }

    /** The stored requires text holds one value a line; empty or null gives an empty list. */
    public static ArrayList<String> splitRequires(String requires) {
        return TextUtils.isEmpty(requires) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(requires.split("\n")));
    }

    /** The install/update dialog's content: the script's details and its patterns. */
    public static View buildView(String name, String author, String description, String version, String requires, Bitmap icon, String code, ArrayList includes, ArrayList excludes) {
        View view = appController.inflateView(R.layout.userscript_details);
        ((TextView) view.findViewById(R.id.userscript_name)).setText(name);
        ((TextView) view.findViewById(R.id.userscript_author)).setText(author);
        ((TextView) view.findViewById(R.id.userscript_version)).setText(version);
        ((TextView) view.findViewById(R.id.userscript_description)).setText(description);
        ((TextView) view.findViewById(R.id.userscript_requires)).setText(requires);
        ((TextView) view.findViewById(R.id.userscript_includes)).setText(TextUtils.join("\n", includes));
        ((TextView) view.findViewById(R.id.userscript_excludes)).setText(TextUtils.join("\n", excludes));
        ((TextView) view.findViewById(R.id.userscript_code)).setText(code);
        if (icon != null) {
            ((ImageView) view.findViewById(R.id.userscript_icon)).setImageBitmap(icon);
        }
        return view;
    }

    /** Hands the icon to the callback, reading it from the database when it is not loaded yet. */
    public final void loadIcon(ResultCallback callback) {
        MultiKindHolder holder;
        if (icon == null && id != null) {
            ExtensionStore store = ExtensionStoreHolder.instance;
            holder = store.executor.submit(new BitmapFetchCallable(store, id, this, 1));
        } else {
            holder = new MultiKindHolder(icon);
        }
        holder.setWaiter(callback);
    }

    /** Writes the fields back to the script's row; the stored icon stays as it is. */
    public final void persist() {
        ExtensionStore store = ExtensionStoreHolder.instance;
        store.executor.submit(new ElementSaver(store, id, false, galleryId, origin, name, author, description, version, TextUtils.join("\n", requires), null, code, latestVersion, latestUrl, enabled, this));
    }
}
