/*
 * Owns the backup folder layout and the map from each SidebarPanel to its BackupCategory, which
 * ensureInitialized builds lazily. restoreFromUri walks the categories whose backup switches are
 * on and has each one write its handlers' data. showCategoryPicker shows those switches as a
 * multi-choice dialog. showConfirmDialog begins the directory picking used on Android Q and later,
 * while copyFrom and backupFile choose between content URIs and plain files by release.
 */
package app.appcache;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;

import app.actionable.CustomButtonStore;
import app.actionable.CustomButtonStoreHolder;
import app.dialog.AlertParams;
import app.autofill.AutofillStore;
import app.autofill.AutofillStoreHolder;
import app.bookmark.BookmarkDatabase;
import app.bookmark.BookmarkStore;
import app.dialog.AlertDialogBuilder;
import app.history.HistoryDatabase;
import app.history.HistoryDatabaseHolder;
import app.http.AppUtils;
import app.http.DialogClickHandler;
import app.http.FileUtils;
import app.http.ResultCallback;
import app.settings.RuleDatabaseHolder;
import app.listener.MultiChoiceClickListener;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import app.ui.DispatchRunnable;
import app.dalvatra.DalvaTraManager;
import app.dalvatra.DalvaTraHolder;
import app.dialog.OptionDialog;
import com.seldetra.sleipnir.tab.TabManager;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;

public final class BackupManager {
    public static final AppController logger;

    static {
        logger = AppController.INSTANCE;
    }

    /**
     * Maps each SidebarPanel to its BackupCategory; the map stays empty until ensureInitialized
     * runs.
     */
    public final EnumMap categories;
    public File backupDir;
    /**
     * Set as the first step of ensureInitialized, so the setup runs only once per instance, even
     * if it fails midway.
     */
    public boolean initialized;
    /**
     * Directory named _temp inside backupDir that holds the temp files made by
     * BackupCategory.backupItems.
     */
    public File tempDir;

    public BackupManager() {
        super();
        this.categories = new EnumMap(SidebarPanel.class);
        this.initialized = false;
    }

    /**
     * Precondition: ensureInitialized must already have filled categories, because get on an empty
     * map returns null. The resolver is fetched only on Q and later, where
     * BackupCategory.restoreItem uses it; older releases pass null.
     */
    public static void restoreFromUri(BackupManager backupManager, Uri uri14) {
        ContentResolver resolver;
        if(FileUtils.isAtLeastQ()) {
            resolver = AppUtils.appContext.getContentResolver();
        }
        else {
            resolver = null;
        }

        // Without mounted external storage nothing is written, and only throwIfDebug is called.
        if(!"mounted".equals(Environment.getExternalStorageState())) {
            AppController controller = BackupManager.logger;
            controller.getClass();
            AppController.throwIfDebug("getBackupDir() == null");
        }
        else {
            EnumMap enumMap = backupManager.categories;
            AppSettings appSettings = app.media.Constants.defaultInstance;
            // Categories run in a fixed order (settings, bookmarks, tabs, extensions, autofill),
            // each only when its switch is on. History belongs to both settings and tabs, so with
            // both switches on it is written twice; on Q the second write replaces the first
            // through the delete in restoreItem.
            if(appSettings.backupSettings.getValue()) {
                ((BackupCategory)enumMap.get(SidebarPanel.SETTINGS)).backupItems(resolver, uri14);
            }

            if(appSettings.backupBookmarks.getValue()) {
                ((BackupCategory)enumMap.get(SidebarPanel.BOOKMARKS)).backupItems(resolver, uri14);
            }

            if(appSettings.backupTabs.getValue()) {
                ((BackupCategory)enumMap.get(SidebarPanel.TABS)).backupItems(resolver, uri14);
            }

            if(appSettings.backupExtensions.getValue()) {
                ((BackupCategory)enumMap.get(SidebarPanel.EXTENSIONS)).backupItems(resolver, uri14);
            }

            if(appSettings.backupAutofill.getValue()) {
                ((BackupCategory)enumMap.get(SidebarPanel.AUTOFILL)).backupItems(resolver, uri14);
            }
        }
    }

    // 스코프드 스토리지에서는 ContentResolver의 Uri에서, 아니면 File에서 읽어 file2로 복사한다.
    public static boolean copyFrom(File file, ContentResolver contentResolver, Uri uri, File file2) {
        boolean copied;
        try {
            // On Q and later the file argument is ignored and contentResolver must be non-null;
            // before Q the uri is ignored.
            InputStream inputStream = FileUtils.isAtLeastQ() ? contentResolver.openInputStream(uri) : new FileInputStream(file);
            try {
                copied = FileUtils.copyToFile(file2, inputStream);
            } finally {
                inputStream.close();
            }
            // Returns copyToFile's result; an IOException from opening, copying or closing yields
            // false.
            return copied;
        } catch (IOException e) {
            return false;
        }
    }

    public static File backupFile(String str) {
        // The suffix is appended with no separator, so a suffix X gives sleipnir/backupX. Q and
        // later use app-private files, older releases the external storage root.
        return new File(FileUtils.isAtLeastQ() ? AppUtils.appContext.getFilesDir() : Environment.getExternalStorageDirectory(), "sleipnir/backup" + str);
    }

    /**
     * i and i2 are string resource ids for the title and message. OK passes the title id and the
     * callback to DocumentTreePicker; cancel only closes the dialog.
     */
    public static void showConfirmDialog(int i, int i2, ResultCallback resultCallback) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(logger.currentActivity());
        alertDialogBuilder.setTitle(i);
        alertDialogBuilder.setMessage(i2);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DocumentTreePicker(i, resultCallback));
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        alertDialogBuilder.show();
    }

    /**
     * Initializes on first use; the result may still be null for a panel that has no category in
     * the map.
     */
    public final BackupCategory getCategory(SidebarPanel sidebarPanel) {
        ensureInitialized();
        return (BackupCategory)this.categories.get(sidebarPanel);
    }

    public final void ensureInitialized() {
        if(this.initialized) {
            return;
        }

        this.initialized = true;
        this.backupDir = BackupManager.backupFile(AppUtils.getPackageSuffix());
        // A non-directory at either path is deleted so that mkdirs can create the directory there;
        // the mkdirs results are not checked.
        if(!this.backupDir.isDirectory()) {
            this.backupDir.delete();
        }

        this.backupDir.mkdirs();
        this.tempDir = new File(this.backupDir, "_temp");
        if(!this.tempDir.isDirectory()) {
            this.tempDir.delete();
        }

        this.tempDir.mkdirs();

        EnumMap enumMap = this.categories;

        // 설정
        BackupCategory eventBus = new BackupCategory(SidebarPanel.SETTINGS);
        ArrayList settingsItems = eventBus.items;
        settingsItems.add(Constants.defaultInstance);
        AppController customButtonLogger = CustomButtonStore.backgroundScheduler;
        settingsItems.add(CustomButtonStoreHolder.store);
        AppController historyLogger = HistoryDatabase.logger;
        HistoryDatabase history = HistoryDatabaseHolder.instance;
        settingsItems.add(history);
        settingsItems.add(RuleDatabaseHolder.database);
        AppController usualSiteLogger = DalvaTraManager.ui;
        settingsItems.add(DalvaTraHolder.dalvaTra);
        enumMap.put(eventBus.type, eventBus);

        // 북마크
        BackupCategory bookmarkDatabase = new BackupCategory(SidebarPanel.BOOKMARKS);
        AppController bookmarkLogger = BookmarkDatabase.LOGGER;
        bookmarkDatabase.items.add(BookmarkStore.DATABASE);
        enumMap.put(bookmarkDatabase.type, bookmarkDatabase);

        // 탭
        BackupCategory historyDatabase = new BackupCategory(SidebarPanel.TABS);
        ArrayList tabItems = historyDatabase.items;
        // The same history instance is also listed under SETTINGS.
        tabItems.add(history);
        tabItems.add(TabManager.instance);
        enumMap.put(historyDatabase.type, historyDatabase);

        // 확장 기능
        BackupCategory extensionStore = new BackupCategory(SidebarPanel.EXTENSIONS);
        AppController extensionLogger = ExtensionStore.appController;
        extensionStore.items.add(ExtensionStoreHolder.instance);
        enumMap.put(extensionStore.type, extensionStore);

        // 자동 입력
        BackupCategory autofillStore = new BackupCategory(SidebarPanel.AUTOFILL);
        AppController autofillLogger = AutofillStore.LOGGER;
        autofillStore.items.add(AutofillStoreHolder.instance);
        enumMap.put(autofillStore.type, autofillStore);
    }

    /**
     * Builds a five-option multi-choice dialog from the current backup switches. The option order
     * matches restoreFromUri's category order, with SettingApplier ids running from 4 down to 0.
     */
    public final void showCategoryPicker(Uri uri) {
        OptionDialog wrapper = new OptionDialog(logger.currentActivity());
        AppSettings appSettings = app.media.Constants.defaultInstance;
        wrapper.addOption(2131821293, appSettings.backupSettings.getValue(), new SettingApplier(4));
        wrapper.addOption(2131820656, appSettings.backupBookmarks.getValue(), new SettingApplier(3));
        wrapper.addOption(2131821352, appSettings.backupTabs.getValue(), new SettingApplier(2));
        wrapper.addOption(2131820884, appSettings.backupExtensions.getValue(), new SettingApplier(1));
        wrapper.addOption(2131820628, appSettings.backupAutofill.getValue(), new SettingApplier(0));
        // Runs after the dialog finishes, with this manager and the given uri.
        wrapper.onFinished = new DispatchRunnable(this, uri, 3, false);
        ((AlertDialogBuilder)wrapper.builder).setNegativeButton(android.R.string.cancel, null);

        // Copies the checked states into a boolean array in label order, since setMultiChoiceItems
        // takes one flag per label.
        ArrayList checkedStates = (ArrayList)wrapper.values;
        boolean[] checked = new boolean[checkedStates.size()];
        for(int i = 0; i < checked.length; ++i) {
            checked[i] = ((Boolean)checkedStates.get(i));
        }

        AlertDialogBuilder alertDialogBuilder = (AlertDialogBuilder)wrapper.builder;
        ((AlertParams)alertDialogBuilder.params).title = ((String)wrapper.title);

        ArrayList labels = (ArrayList)wrapper.labels;
        alertDialogBuilder.setMultiChoiceItems((CharSequence[])labels.toArray(new String[labels.size()]), checked, new MultiChoiceClickListener(wrapper));
        // MultiChoiceClickListener records toggles in the wrapper; OK hands the wrapper to
        // DialogClickHandler kind 0.
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogClickHandler(0, wrapper));
        alertDialogBuilder.show();
    }
}
