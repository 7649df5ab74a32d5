/*
 * Keeps a hand-made enum of button actions: each constructor call appends the new object to a
 * static list, which values, valueOf and readResolve search by name. Most constants are plain
 * ActionableType objects whose behaviour is chosen by the kind number in switches over titles,
 * option items, icons and perform; the eight subclass constants pass kind -1 and override perform.
 * perform reads the main activity, tab manager and active tab from shared singletons, and several
 * kinds hand work to background executors whose results reach the screen through waiter callbacks.
 */
package app.actionable;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.core.util.Pair;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.tab.GroupActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.BackgroundTask;
import com.seldetra.sleipnir.tab.TabManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import app.adblock.MultiKindHolder;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkStore;
import app.bookmark.ListItem;
import app.bookmark.TextSettingCallback;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictString;
import app.main.listeners.MainActivityTask;
import app.main.listeners.OverlayHolder;
import app.search.WebSearchCallback;
import app.media.AppController;
import app.media.Constants;
import app.settings.UserAgentRule;
import app.sync.SyncPassResult;
import app.ui.TabStack;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;
import userscript.ToggleState;

/**
 * One action a toolbar button, panel cell or menu can run. The constants are the catalogue; a
 * button stores its constant's name under _TYPE and its options in its own settings Dict.
 * Constants are singletons, also after a trip through a Bundle.
 */
public class ActionableType implements Serializable {
    /**
     * Shared app controller from which perform and the dialogs read the main activity and the
     * current activity, and which starts activities and shares text.
     */
    public static final AppController DEFAULT_TYPE = AppController.INSTANCE;

    // option keys in a button's settings
    public static final String SELECTION_KEY = "TR_LANGUAGE";
    /**
     * TRANSLATE (kind 9) reads SELECTION_KEY as the target language tag, defaulting to "en", and
     * CHECKED_KEY as whether the translation opens in a new tab instead of the active one.
     */
    public static final String CHECKED_KEY = "TR_NEW_TAB";
    public static final String KEY_GUID = "FA_GUID";
    public static final String KEY_IS_GROUP = "FA_IS_GROUP";
    /**
     * The folder ADD_BOOKMARK (kind 19) saves into; KEY_GUID above names the folder
     * FolderActionType opens.
     */
    public static final String KEY_FOLDER_GUID = "BA_FOLDER_GUID";
    /**
     * Numeric id of the extension TOGGLE_EXTENSION (kind 20) names and switches; extensionId reads
     * it.
     */
    public static final String KEY_THUMBNAIL_ID = "EA_EXTENSION_ID";

    /**
     * Must stay above the constants: static fields initialise in text order, so if this list came
     * later every constructor's add would hit a null list.
     */
    private static final ArrayList<ActionableType> all = new ArrayList<>();

    /**
     * Declaration order below is the order values returns. Kinds of the plain constants are
     * distinct but not consecutive, and the switches key on them, so a new plain constant needs an
     * unused kind and cases of its own.
     */
    public static final ActionableType PANEL = new ActionableType("PANEL", 0, ActionableGroup.PANEL, R.string.actionable_panel, R.drawable.ic_action_panel);
    public static final BackActionType BACK = new BackActionType();
    public static final ForwardActionType FORWARD = new ForwardActionType();
    public static final NewTabType NEW_TAB = new NewTabType();
    public static final ActionableType CLOSE_TAB = new ActionableType("CLOSE_TAB", 1, ActionableGroup.TAB, R.string.actionable_close_tab, R.drawable.ic_action_close_tab);
    public static final ActionableType RESTORE_TAB = new ActionableType("RESTORE_TAB", 2, ActionableGroup.TAB, R.string.restore_tab, R.drawable.ic_action_restore_tab);
    public static final ActionableType OPEN_TAB_GROUP_VIEW = new ActionableType("OPEN_TAB_GROUP_VIEW", 3, ActionableGroup.TAB, R.string.menu_tab_grid, R.drawable.ic_action_tab_groups);
    public static final TabBarActionType _TAB_BAR = new TabBarActionType();
    public static final TouchActionType PAGE_UP = new TouchActionType("PAGE_UP", true);
    public static final TouchActionType PAGE_DOWN = new TouchActionType("PAGE_DOWN", false);
    public static final ActionableType FIND_TEXT = new ActionableType("FIND_TEXT", 5, ActionableGroup.PAGE, R.string.page_menu_find_in_page, R.drawable.ic_action_find_text);
    public static final ActionableType SHARE = new ActionableType("SHARE", 6, ActionableGroup.PAGE, R.string.page_menu_share_page, R.drawable.ic_action_share);
    public static final ActionableType TEXT_ENCODING = new ActionableType("TEXT_ENCODING", 7, ActionableGroup.PAGE, R.string.actionable_text_encoding, R.drawable.ic_action_text_encoding);
    public static final ActionableType SWITCH_UA = new ActionableType("SWITCH_UA", 8, ActionableGroup.PAGE, R.string.actionable_switch_ua, R.drawable.ic_user_agent_default);
    public static final ActionableType TRANSLATE = new ActionableType("TRANSLATE", 9, ActionableGroup.PAGE, R.string.actionable_translate, R.drawable.ic_action_translate);
    public static final ActionableType WEB_SEARCH = new ActionableType("WEB_SEARCH", 10, ActionableGroup.OPEN, R.string.web_search, R.drawable.ic_action_web_search);
    public static final ActionableType OPEN_URL = new ActionableType("OPEN_URL", 11, ActionableGroup.OPEN, R.string.actionable_open_url, R.drawable.ic_default_site);
    public static final FolderActionType OPEN_FOLDER = new FolderActionType();
    public static final ActionableType ADD_BOOKMARK = new ActionableType("ADD_BOOKMARK", 19, ActionableGroup.PAGE, R.string.page_menu_add_bookmark, R.drawable.ic_bookmark_filled);
    public static final ActionableType TOGGLE_EXTENSION = new ActionableType("TOGGLE_EXTENSION", 20, ActionableGroup.APP, R.string.actionable_toggle_extension, R.drawable.ic_extension_white);
    public static final FullscreenActionType FULLSCREEN = new FullscreenActionType();
    public static final ActionableType BRIGHTNESS = new ActionableType("BRIGHTNESS", 13, ActionableGroup.SCREEN, R.string.actionable_brightness, R.drawable.ic_action_brightness);
    public static final ActionableType KEEP_SCREEN_ON = new ActionableType("KEEP_SCREEN_ON", 14, ActionableGroup.SCREEN, R.string.actionable_keep_screen_on, R.drawable.ic_action_keep_screen_on);
    public static final ActionableType VIEW_MODE = new ActionableType("VIEW_MODE", 15, ActionableGroup.PAGE, R.string.menu_viewport, R.drawable.ic_action_view);
    public static final ActionableType CONFIGURE_AUTOFILL = new ActionableType("CONFIGURE_AUTOFILL", 16, ActionableGroup.APP, R.string.autofill_settings_title, R.drawable.ic_action_autofill);
    /**
     * EXIT_APP's kind 18 has no case in perform and runs through its default branch.
     */
    public static final ActionableType EXIT_APP = new ActionableType("EXIT_APP", 18, ActionableGroup.APP, R.string.menu_exit, R.drawable.ic_action_exit);

    public final String name;
    /**
     * Chooses the branch in this class's switches; every subclass passes -1, which takes the
     * default branch of each switch it does not override.
     */
    public final int kind;
    public final ActionableGroup group;
    public final int titleResId;
    public final int iconResId;

    /**
     * Every instance, subclass ones included, joins the shared list; a second object with an
     * existing name is listed too, but valueOf stops at the first match and never returns it.
     */
    public ActionableType(String name, int kind, ActionableGroup group, int titleResId, int iconResId) {
        this.name = name;
        this.kind = kind;
        this.group = group;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        all.add(this);
    }

    public static ActionableType[] values() {
        // Returns a new array each call, so callers can reorder or change it without touching the
        // catalogue.
        return all.toArray(new ActionableType[0]);
    }

    /** Throws IllegalArgumentException for a name that is no constant. */
    public static ActionableType valueOf(String name) {
        // Linear scan in declaration order: valueOf("PAGE_UP") returns the TouchActionType built
        // with that name, and a null name matches nothing and also ends in the exception.
        for (ActionableType type : all) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException(name);
    }

    public final String name() {
        return name;
    }

    // a constant read back from a Bundle is the same object again
    protected final Object readResolve() {
        // An unknown name makes reading fail with IllegalArgumentException; returning the
        // registered object keeps == tests against the constants working.
        return valueOf(name);
    }

    public final ActionableGroup getGroup() {
        return group;
    }

    /** shortLabel asks for the label under a panel cell; only some types have a shorter one. */
    public int getTitleResId(boolean shortLabel) {
        // The base class ignores shortLabel; a type with a shorter label overrides this, and
        // getTitle follows it.
        return titleResId;
    }

    public final CharSequence getTitle(boolean shortLabel) {
        return AppUtils.appContext.getText(getTitleResId(shortLabel));
    }

    /** Stateful types show their state in the icon, so their buttons are refreshed after perform. */
    public boolean isStateful() {
        // Only KEEP_SCREEN_ON (kind 14) here; FullscreenActionType overrides this to true.
        return kind == 14;
    }

    /** The tab groups button takes the active group's colour. */
    public final boolean usesTabColor() {
        // Kind 3 is OPEN_TAB_GROUP_VIEW.
        return kind == 3;
    }

    public int getIconResId(Dict settings) {
        // settings is not read here: KEEP_SCREEN_ON shows the active icon while the keepScreenOn
        // preference is true, so after perform flips it the refreshed button shows the new state;
        // other types get their fixed icon.
        if (kind == 14 && Constants.defaultInstance.keepScreenOn.getValue()) {
            return R.drawable.ic_action_keep_screen_on_active;
        }
        return iconResId;
    }

    /** The title a button shows: the user's own one where the type has it, else the type's. */
    public MultiKindHolder loadTitle(Dict settings, boolean shortLabel) {
        // For TOGGLE_EXTENSION the extension's name is looked up on the extension store's
        // executor, and the holder returned by submit carries that later result; the other kinds
        // get a holder built from a value at once.
        if (kind == 20) {
            final long id = extensionId(settings);
            return ExtensionStoreHolder.instance.executor.submit(new Callable() {
                @Override
                public Object call() {
                    ToggleState found = findExtension(id);
                    // When no installed extension has the stored id, the type's own title is used
                    // instead.
                    return found != null ? found.name : getTitle(shortLabel).toString();
                }
            });
        }
        // Only OPEN_URL (kind 11) has a user title, AT_TITLE; a missing or empty one falls back to
        // the type's title.
        String title = kind == 11 ? ViewUtils2.getString(settings, "AT_TITLE", null) : null;
        return new MultiKindHolder(title != null && title.length() > 0 ? title : getTitle(shortLabel).toString());
    }

    /** The option items the action editor shows after the factory's own. */
    public void addItems(LinkedList items) {
        // Only six kinds add an item, changing the list in place: CLOSE_TAB a CheckBoxItem(0),
        // TRANSLATE a ContentPanel for this type, OPEN_URL a ConfigurableItem, BRIGHTNESS a
        // BrightnessItem, ADD_BOOKMARK and TOGGLE_EXTENSION a SettingItem with 0 and 1.
        switch (kind) {
            case 1:
                items.add(new CheckBoxItem(0));
                break;
            case 9:
                items.add(new ContentPanel(this));
                break;
            case 11:
                items.add(new ConfigurableItem());
                break;
            case 13:
                items.add(new BrightnessItem());
                break;
            case 19:
                items.add(new SettingItem(0));
                break;
            case 20:
                items.add(new SettingItem(1));
                break;
            default:
                break;
        }
    }

    /** Called when a button of this type is removed or replaced. */
    public void release() {
    }

    public final void updateIcon(Dict settings, boolean shortLabel, FilteredImageView view) {
        // Final, so a subclass changes the image only through getIconResId; shortLabel has no
        // effect here.
        view.setImageResource(getIconResId(settings));
    }

    /** An icon of the given size centred in frame, replacing what it held, or in a new frame. */
    public final Icon createIcon(Dict settings, FrameLayout frame, int width, int height) {
        Context context = AppUtils.appContext;
        FrameLayout container = frame != null ? frame : new FrameLayout(context);
        // Clearing first lets a reused frame be rebuilt without stacking icons; a frame larger
        // than 48 by 48 given width and height 48 ends up holding one 48 by 48 icon at its centre.
        container.removeAllViews();
        FilteredImageView view = new FilteredImageView(context);
        updateIcon(settings, false, view);
        container.addView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        return new Icon(container, view);
    }

    /** The large icon of a panel cell, in the given frame or, without one, alone for the caller to place. */
    public final Icon createPreview(Dict settings, FrameLayout frame, int width, int height) {
        // Without a frame the view is made bare and Icon.frame is null, so callers must place the
        // view themselves; with one, updateIcon runs a second time with shortLabel true.
        Icon icon = frame != null ? createIcon(settings, frame, width, height) : new Icon(null, new FilteredImageView(AppUtils.appContext));
        updateIcon(settings, true, icon.view);
        // FIT_CENTER scales the drawable to fit the view while keeping its aspect ratio.
        icon.view.setScaleType(FilteredImageView.ScaleType.FIT_CENTER);
        return icon;
    }

    /** A toolbar button: first the frame, second its icon. */
    public final Pair createButtonView(Dict settings, FrameLayout frame, int width, int height) {
        Icon icon = createIcon(settings, frame, width, height);
        return new Pair(icon.frame, icon.view);
    }

    /** Runs the action from a menu or key, without button settings. */
    public final void perform() {
        // Without a main activity holder is null, and PANEL, which needs it, then does nothing.
        perform(null, DEFAULT_TYPE.mainActivity == null ? null : DEFAULT_TYPE.mainActivity.backPressHandler);
    }

    /** Runs the action of a button with these settings; holder shows overlays on the main screen. */
    public void perform(Dict settings, OverlayHolder holder) {
        MainActivity activity = DEFAULT_TYPE.mainActivity;
        TabManager manager = TabManager.instance;
        // tab is null when there is no tab manager or no active tab; the branches that use it then
        // do nothing.
        Tab tab = manager == null ? null : manager.getActiveTab();
        switch (kind) {
            case 0:
                if (holder != null) {
                    PanelOverlay.show(settings, holder);
                }
                return;
            case 1:
                if (tab != null) {
                    // A true CLOSE_LOCKED_TAB option closes through saveAndClose(true); otherwise
                    // confirmClose is called.
                    if (ViewUtils2.getBoolean(settings, "CLOSE_LOCKED_TAB", false)) {
                        tab.saveAndClose(true);
                    } else {
                        tab.confirmClose();
                    }
                }
                return;
            case 2: {
                TabStack stack = manager.backupHelper;
                // RESTORE_TAB queues a BackgroundTask with code 2 for the active group on the
                // backup helper's executor rather than running it here.
                stack.executor.execute(new BackgroundTask(stack, 2, manager.activeGroup));
                return;
            }
            case 3:
                DEFAULT_TYPE.startActivityOf(GroupActivity.class);
                return;
            case 5:
                // Find needs a live WebView; a tab whose model has no view is skipped.
                if (tab != null && tab.model.view != null) {
                    tab.model.view.webView.showFindDialog(null, true);
                }
                return;
            case 6:
                if (tab != null) {
                    DEFAULT_TYPE.shareText(tab.model.url, tab.getTitle());
                }
                return;
            case 7:
                if (tab != null && tab.model.view != null) {
                    chooseEncoding(tab);
                }
                return;
            case 8:
                if (tab != null) {
                    chooseUserAgent(tab);
                }
                return;
            case 9:
                if (tab != null) {
                    String url = AppUtils.appContext.getString(R.string.translate_url, ViewUtils2.getString(settings, SELECTION_KEY, "en"), Uri.encode(tab.model.url));
                    if (ViewUtils2.getBoolean(settings, CHECKED_KEY, false)) {
                        manager.openNewTab(url);
                    } else {
                        tab.loadUrl(url, null);
                    }
                }
                return;
            case 10:
                if (activity != null) {
                    activity.startWebSearch("");
                }
                return;
            case 11: {
                // A missing AT_URL reads as an empty string and opens nothing.
                String url = ViewUtils2.getString(settings, "AT_URL", "");
                if (manager != null && url.length() > 0) {
                    manager.openNewTab(url);
                }
                return;
            }
            case 13: {
                // toggles between the stored manual brightness and the system's
                Constants.defaultInstance.manualBrightness.setValue(!Constants.defaultInstance.manualBrightness.getValue());
                ScreenSettings.applyScreenSettings();
                return;
            }
            case 14:
                // isStateful is true for this kind, so the button is refreshed after perform and
                // getIconResId reads the new value.
                Constants.defaultInstance.keepScreenOn.setValue(!Constants.defaultInstance.keepScreenOn.getValue());
                ScreenSettings.applyKeepScreenOn(activity, false);
                return;
            case 15:
                if (tab != null) {
                    tab.applyViewport(Constants.defaultInstance.viewportSetting.getValue(), null);
                }
                return;
            case 16:
                // the store's capture script reads the active page's form; the page's answer opens the editor
                if (tab != null) {
                    app.autofill.AutofillStore store = app.autofill.AutofillStoreHolder.instance;
                    store.executor.submit(new app.autofill.ActivityCheckTask(0, store)).setWaiter(new app.browser.overlay.ViewUpdater(9, tab.model));
                }
                return;
            case 19: {
                // Nothing is saved when the folder GUID is missing or unknown, there is no active
                // tab, or the tab is blank; otherwise a new ListItem with a fresh GUID, the tab's
                // title and URL and the folder's id is saved.
                BookmarkItem folder = BookmarkStore.DATABASE.findByGuid(ViewUtils2.getString(settings, KEY_FOLDER_GUID, ""));
                if (tab != null && folder != null && !tab.isBlank()) {
                    new ListItem(null, FileUtils.newGuid(), tab.getTitle(), tab.model.url, null, null, null, null, false, folder.id, null, null, null, null).save(BookmarkStore.DATABASE, false);
                }
                return;
            }
            case 20: {
                // the extension is switched on or off, with a message (WebSearchCallback 1)
                final long id = extensionId(settings);
                // findExtension scans the store, so it runs on the store's executor; its result,
                // null when no extension has the id, goes to the waiter.
                ExtensionStoreHolder.instance.executor.submit(new Callable() {
                    @Override
                    public Object call() {
                        return findExtension(id);
                    }
                }).setWaiter(new WebSearchCallback(1));
                return;
            }
            default:
                // Among the catalogue only EXIT_APP reaches this branch; the subclasses override
                // perform.
                if (activity != null) {
                    new MainActivityTask(activity, 2).run();
                }
                return;
        }
    }

    static long extensionId(Dict settings) {
        // Example: a stored 12 gives 12L; a missing key, or a value that is not a Number such as
        // the text "12", gives 0.
        DictString value = ViewUtils2.getValue(KEY_THUMBNAIL_ID, settings);
        return value != null && value.value instanceof Number ? value.asNumber().longValue() : 0L;
    }

    /** On the extension store's thread: the installed extension with this id, or null. */
    static ToggleState findExtension(long id) {
        for (Object element : ExtensionStore.queryAll(ExtensionStoreHolder.instance)) {
            ToggleState extension = (ToggleState) element;
            // id is boxed: the null check avoids an unboxing NullPointerException, and == against
            // the primitive long compares values.
            if (extension.id != null && extension.id == id) {
                return extension;
            }
        }
        return null;
    }

    /**
     * Dialog order; the index chosen is also the index read back in onClick.
     */
    static final String[] ENCODINGS = {"UTF-8", "Shift_JIS", "EUC-JP", "ISO-2022-JP", "GBK", "Big5", "EUC-KR", "ISO-8859-1", "windows-1252"};

    /** The chosen encoding is set on the tab's WebView, which reloads (TextSettingCallback). */
    static void chooseEncoding(final Tab tab) {
        final String current = tab.model.view.webView.getSettings().getDefaultTextEncodingName();
        // An encoding not in the list gives -1, which leaves no item checked.
        int selected = java.util.Arrays.asList(ENCODINGS).indexOf(current);
        new MaterialAlertDialogBuilder(DEFAULT_TYPE.currentActivity())
                .setTitle(R.string.actionable_text_encoding)
                .setSingleChoiceItems(ENCODINGS, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed first; which indexes ENCODINGS directly.
                        dialog.dismiss();
                        new TextSettingCallback(2, tab.model).onResult(ENCODINGS[which]);
                    }
                })
                .show();
    }

    /** The chosen agent is applied to the tab as a rule of its own, and the page reloads. */
    static void chooseUserAgent(final Tab tab) {
        Context context = DEFAULT_TYPE.currentActivity();
        // the last profile is the custom one, which has no agent to choose
        final int count = UserAgentRule.summaryIds.length - 1;
        // Example: with five summary ids, four labels are shown and which runs from 0 to 3.
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = context.getString(UserAgentRule.summaryIds[i]);
        }
        new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.actionable_switch_ua)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tab reloads only when applyHistoryEntry returns true.
                        if (tab.model.applyHistoryEntry(UserAgentRule.byUrl(UserAgentRule.userAgentOf(which), false))) {
                            tab.model.reload();
                        }
                    }
                })
                .show();
    }

    /** An icon view and the frame that holds it. */
    public static final class Icon {
        /**
         * frame is null for a preview made without one.
         */
        public final FrameLayout frame;
        public final FilteredImageView view;

        public Icon(FrameLayout frame, FilteredImageView view) {
            this.frame = frame;
            this.view = view;
        }
    }
}
