/*
 * Collects the app's persisted settings as typed preference objects, each bound in the constructor
 * to one key of a single SharedPreferences, and adds a few values read straight from the store as
 * text. Every field is final and set once, so an instance stays tied to the store it was built
 * with. As the backup handler named "settings", validate copies every entry of the store into a
 * HashMap and serializes it to a file, and restore reads such a map back through a stream that
 * admits only a fixed list of classes, then replaces the whole store with it in one commit.
 * getThemeMode gives the stored theme number and toNightMode maps it to an AppCompatDelegate night
 * mode.
 */
package app.media;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;

import app.appcache.BackupFileHandler;
import app.http.BooleanPreference;
import app.http.FileUtils;
import app.http.IntPreference;
import app.http.LongPreference;
import app.http.StringPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings, each one entry of the given SharedPreferences. The shared instance,
 * Constants.defaultInstance, is built over the app's default SharedPreferences.
 */
public final class AppSettings implements BackupFileHandler {
    /**
     * The store every preference object is built over; getEntryLimit, getThemeMode, validate and
     * restore also use it directly, and restore rewrites all of its entries at once.
     */
    public final SharedPreferences preferences;

    // Tabs and pages
    public final BooleanPreference restoreTabs;
    public final BooleanPreference backgroundOnClose;
    public final BooleanPreference keepTabsOpen;
    public final BooleanPreference switchToNewTab;
    public final BooleanPreference useFavicons;
    public final IntPreference activeTabIndicatorPercent;
    public final StringPreference closedTabFocus;
    public final StringPreference popupHeightSetting;
    public final IntPreference tabCount;
    public final BooleanPreference showTabIcons;
    public final BooleanPreference useEdgePadding;
    public final BooleanPreference landscapeLayout;
    public final BooleanPreference verticalTabs;
    public final IntPreference tabWidthPercent;
    public final BooleanPreference tabletMode;
    public final BooleanPreference compactMode;
    public final BooleanPreference compactTabBar;
    public final BooleanPreference hideTitles;
    /**
     * Bound with about:blank, which makes it the one string setting among the tab and page fields
     * that is given a non-null value.
     */
    public final StringPreference homeUrl;
    public final StringPreference viewportSetting;
    public final BooleanPreference lightweightTabPreview;
    public final BooleanPreference showPagePreview;
    public final BooleanPreference tabPreviewEnabled;
    public final BooleanPreference tabListEnabled;

    // Page content
    public final StringPreference defaultZoom;
    public final BooleanPreference loadWithOverview;
    /**
     * Bound to the key FORFCE_ENABLE_ZOOM; stored values and backups are found only under that
     * exact string, so it has to stay as it is.
     */
    public final BooleanPreference forceZoom;
    public final BooleanPreference offlineArchive;
    public final BooleanPreference offlineMode;
    public final BooleanPreference preferCache;
    public final BooleanPreference autoFitText;
    /**
     * Stored under ALWAYS_OPEN_IN_SAME_TAB; renaming the field is harmless, but renaming the key
     * leaves saved values behind.
     */
    public final BooleanPreference disableMultipleWindows;
    public final StringPreference fontFamily;
    public final IntPreference fontSize;
    public final IntPreference text_zoom_percent;
    public final IntPreference minimum_font_size;
    public final BooleanPreference pluginsEnabled;
    public final BooleanPreference allowFileUrls;
    public final BooleanPreference allowAllFileUrls;
    public final BooleanPreference allowAppFileUrls;
    public final BooleanPreference geolocationEnabled;
    public final BooleanPreference longPressOpensNewTab;
    public final BooleanPreference openDownloadsExternally;
    public final BooleanPreference preferMobile;

    // Privacy and security
    public final BooleanPreference acceptCookies;
    public final BooleanPreference acceptThirdPartyCookies;
    /**
     * Its own key, independent of acceptThirdPartyCookies above; nothing in this class ties the
     * two together, so each is read and written separately.
     */
    public final BooleanPreference blockThirdPartyCookies;
    public final BooleanPreference blockAllCookies;
    public final BooleanPreference saveFormData;
    public final BooleanPreference savePassword;
    public final BooleanPreference warnSslErrors;
    public final BooleanPreference adBlockEnabled;
    /**
     * A long value under the key AD_BLOCK_COUNT.
     */
    public final LongPreference blockedCountPref;

    // Screen
    public final IntPreference brightness;
    public final BooleanPreference manualBrightness;
    public final BooleanPreference keepScreenOn;
    /**
     * Bound with -1, the only negative value handed to any IntPreference here.
     */
    public final IntPreference orientation;
    public final BooleanPreference fullscreenEnabled;
    public final BooleanPreference fullscreenInLandscape;
    public final BooleanPreference fullscreenInPortrait;
    public final BooleanPreference showStatusBarInFullscreen;
    public final BooleanPreference showNavigationBarInFullscreen;
    /**
     * Stored under the key ADJUST_SCREEN_ORIENTATION_WITH_FULL_SCREEN_VIDEO, as
     * showNavigationBarInFullscreen is under SHOW_NAVIGATION_BAR_IN_FULLSCREEN; the other screen
     * fields use their own names as keys.
     */
    public final BooleanPreference autoRotateFullscreenVideo;
    public final BooleanPreference themeChangePending;

    // Gestures
    public final BooleanPreference gesturesEnabled;
    public final BooleanPreference edgeGestureEnabled;
    /**
     * The gesture actions are kept as text, bound with names such as GESTURE_TOUCH_PAGING, so code
     * comparing them must use the same strings that are stored.
     */
    public final StringPreference edgeGestureAction;
    public final BooleanPreference horizontalGestureEnabled;
    public final StringPreference horizontalGestureAction;
    public final BooleanPreference verticalGestureEnabled;
    public final StringPreference verticalGestureAction;
    public final BooleanPreference gestureFollowTouch;
    public final BooleanPreference gestureAutoBack;
    public final BooleanPreference gestureSwipeVertical;
    public final BooleanPreference gestureSwipeVerticalInvert;
    public final BooleanPreference gestureEmulateButton;
    public final BooleanPreference gestureEmulateSwipe;
    public final BooleanPreference longPressCancel;
    public final BooleanPreference preventFocus;
    public final BooleanPreference passthroughNonscaled;
    public final BooleanPreference bookmarkGestureEnabled;
    public final BooleanPreference closeTabEnabled;
    public final BooleanPreference nextTabEnabled;
    public final BooleanPreference previousTabEnabled;
    public final BooleanPreference reloadEnabled;
    public final BooleanPreference swipeEnabled;
    public final BooleanPreference swipeFallbackEnabled;
    public final StringPreference backKeyAction;

    // Bookmarks and sync
    public final StringPreference bookmarkSortOrder;
    public final StringPreference folderSortOrder;
    public final StringPreference labelSortOrder;
    public final StringPreference sortOrderPref;
    /**
     * A long value under lastFolderId; lastFolderGuid and lastLabelGuid beside it are strings
     * bound with null.
     */
    public final LongPreference lastFolderId;
    public final StringPreference lastFolderGuid;
    public final StringPreference lastLabelGuid;
    public final BooleanPreference restoreLastFolder;
    public final BooleanPreference bookmarkInitializedPref;
    public final BooleanPreference bookmarksModified;
    public final StringPreference bookmarksHash;
    public final StringPreference syncedBookmarks;
    public final LongPreference lastSyncTime;
    public final BooleanPreference syncPending;
    public final IntPreference autoSyncCount;
    public final BooleanPreference quickBookmark;
    public final IntPreference lastPagePosition;
    public final StringPreference openDisposition;

    // Backup
    public final BooleanPreference backupSettings;
    public final BooleanPreference backupBookmarks;
    public final BooleanPreference backupTabs;
    public final BooleanPreference backupExtensions;
    public final BooleanPreference backupAutofill;

    // Clearing data on exit
    public final BooleanPreference confirmExit;
    public final BooleanPreference exitWithoutConfirmation;
    public final IntPreference exitCounter; // launches that have not yet loaded a page (confirmExit: watch them)
    public final BooleanPreference exitCleanup;
    public final BooleanPreference clear_tabs_on_exit;
    public final BooleanPreference clear_cache_on_exit;
    public final BooleanPreference clear_history_on_exit;
    public final BooleanPreference clear_search_history_on_exit;
    public final BooleanPreference clear_cookies_on_exit;
    public final BooleanPreference clear_form_data_on_exit;
    public final BooleanPreference clear_passwords_on_exit;
    public final BooleanPreference clear_location_on_exit;
    public final BooleanPreference clear_offline_data_on_exit;
    public final BooleanPreference clear_tabs_when_exiting;
    public final BooleanPreference clear_cache_when_exiting;
    public final BooleanPreference clear_history_when_exiting;
    public final BooleanPreference clear_search_history_when_exiting;
    public final BooleanPreference clear_cookies_when_exiting;
    public final BooleanPreference clear_form_data_when_exiting;
    public final BooleanPreference clear_passwords_when_exiting;
    public final BooleanPreference clear_location_when_exiting;
    public final BooleanPreference clear_offline_data_when_exiting;
    public final BooleanPreference clear_site_settings_when_exiting;
    public final BooleanPreference autocomplete_data_deletion_dates;
    public final BooleanPreference exitCloseTabs;
    public final BooleanPreference exitClearBackup;
    /**
     * exitOptionA through exitOptionL are twelve flags, each under a key equal to its field name
     * and each bound with false.
     */
    public final BooleanPreference exitOptionA;
    public final BooleanPreference exitOptionB;
    public final BooleanPreference exitOptionC;
    public final BooleanPreference exitOptionD;
    public final BooleanPreference exitOptionE;
    public final BooleanPreference exitOptionF;
    public final BooleanPreference exitOptionG;
    public final BooleanPreference exitOptionH;
    public final BooleanPreference exitOptionI;
    public final BooleanPreference exitOptionJ;
    public final BooleanPreference exitOptionK;
    public final BooleanPreference exitOptionL;

    // App state, versions and notices
    public final BooleanPreference running;
    public final BooleanPreference appForeground;
    public final IntPreference eulaAcceptedVersion;
    public final BooleanPreference legacyEulaAccepted;
    public final IntPreference lastVersionCode;
    public final IntPreference latestVersionCode;
    public final LongPreference lastVersionCheck;
    public final BooleanPreference updateAvailable;
    public final BooleanPreference dialogNotice;
    public final BooleanPreference featureOptIn;

    // Search, panels, downloads, topics
    public final StringPreference defaultEngineSetting;
    public final BooleanPreference confirmSetting;
    public final BooleanPreference suggestConfirmAccepted;
    public final BooleanPreference searchConfig;
    public final BooleanPreference showPanelButtons;
    public final BooleanPreference panelEditing;
    public final IntPreference panel_bg_opacity_percent;
    public final StringPreference topicOrderPref;
    public final BooleanPreference downloadPref;
    public final BooleanPreference askDownloadLocation;
    public final StringPreference downloadDirectory;
    public final StringPreference lastTreeUri;
    public final BooleanPreference connectSaveQuietly;
    public final BooleanPreference connectLaterQuietly;

    /**
     * This body only passes preferences to the preference constructors and keeps it in the field;
     * it reads and writes nothing in the store itself.
     */
    public AppSettings(SharedPreferences preferences) {
        this.preferences = preferences;
        // Each call names one stored key; most keys equal the field name, and the key, not the
        // field, is what the store and settings backups hold, so changing a key string leaves
        // values saved under the old one behind.
        restoreTabs = new BooleanPreference(preferences, "restoreTabs", true);
        backgroundOnClose = new BooleanPreference(preferences, "backgroundOnClose", false);
        keepTabsOpen = new BooleanPreference(preferences, "keepTabsOpen", false);
        switchToNewTab = new BooleanPreference(preferences, "switchToNewTab", true);
        useFavicons = new BooleanPreference(preferences, "useFavicons", true);
        activeTabIndicatorPercent = new IntPreference(preferences, "activeTabIndicatorPercent", 50);
        // closedTabFocus and popupHeightSetting, like viewportSetting below, are bound with null
        // rather than text.
        closedTabFocus = new StringPreference(preferences, "closedTabFocus", null);
        popupHeightSetting = new StringPreference(preferences, "popupHeightSetting", null);
        tabCount = new IntPreference(preferences, "tabCount", 0);
        showTabIcons = new BooleanPreference(preferences, "showTabIcons", true);
        useEdgePadding = new BooleanPreference(preferences, "useEdgePadding", false);
        landscapeLayout = new BooleanPreference(preferences, "landscapeLayout", false);
        verticalTabs = new BooleanPreference(preferences, "verticalTabs", false);
        // tabWidthPercent is bound with 100 and activeTabIndicatorPercent with 50; nothing in this
        // class limits either to the range 0 to 100.
        tabWidthPercent = new IntPreference(preferences, "tabWidthPercent", 100);
        tabletMode = new BooleanPreference(preferences, "tabletMode", false);
        compactMode = new BooleanPreference(preferences, "compactMode", false);
        compactTabBar = new BooleanPreference(preferences, "compactTabBar", false);
        hideTitles = new BooleanPreference(preferences, "hideTitles", false);
        homeUrl = new StringPreference(preferences, "homeUrl", "about:blank");
        viewportSetting = new StringPreference(preferences, "viewportSetting", null);
        lightweightTabPreview = new BooleanPreference(preferences, "lightweightTabPreview", false);
        showPagePreview = new BooleanPreference(preferences, "showPagePreview", true);
        tabPreviewEnabled = new BooleanPreference(preferences, "tabPreviewEnabled", true);
        tabListEnabled = new BooleanPreference(preferences, "tabListEnabled", true);
        // Keys from here through ALWAYS_OPEN_IN_SAME_TAB are upper-case names kept apart from the
        // camel-case fields, except offlineMode and preferCache in between, which use their field
        // names.
        defaultZoom = new StringPreference(preferences, "DEFAULT_ZOOM", "MEDIUM");
        loadWithOverview = new BooleanPreference(preferences, "LOAD_WITH_OVERVIEW", true);
        forceZoom = new BooleanPreference(preferences, "FORFCE_ENABLE_ZOOM", false);
        offlineArchive = new BooleanPreference(preferences, "OFFLINE_TAB", false);
        offlineMode = new BooleanPreference(preferences, "offlineMode", false);
        preferCache = new BooleanPreference(preferences, "preferCache", false);
        autoFitText = new BooleanPreference(preferences, "AUTO_FIT_PAGES", false);
        disableMultipleWindows = new BooleanPreference(preferences, "ALWAYS_OPEN_IN_SAME_TAB", false);
        fontFamily = new StringPreference(preferences, "fontFamily", null);
        fontSize = new IntPreference(preferences, "fontSize", 100);
        text_zoom_percent = new IntPreference(preferences, "text_zoom_percent", 100);
        minimum_font_size = new IntPreference(preferences, "minimum_font_size", 8);
        pluginsEnabled = new BooleanPreference(preferences, "pluginsEnabled", false);
        allowFileUrls = new BooleanPreference(preferences, "allowFileUrls", false);
        allowAllFileUrls = new BooleanPreference(preferences, "allowAllFileUrls", false);
        allowAppFileUrls = new BooleanPreference(preferences, "allowAppFileUrls", true);
        geolocationEnabled = new BooleanPreference(preferences, "geolocationEnabled", true);
        longPressOpensNewTab = new BooleanPreference(preferences, "longPressOpensNewTab", false);
        openDownloadsExternally = new BooleanPreference(preferences, "openDownloadsExternally", false);
        preferMobile = new BooleanPreference(preferences, "preferMobile", true);
        // Cookie keys mix both styles: PRIVACY_ACCEPT_COOKIES and
        // PRIVACY_BLOCK_THIRD_PARTY_COOKIES are upper-case, while the one between them and the one
        // after use field names.
        acceptCookies = new BooleanPreference(preferences, "PRIVACY_ACCEPT_COOKIES", true);
        acceptThirdPartyCookies = new BooleanPreference(preferences, "acceptThirdPartyCookies", true);
        blockThirdPartyCookies = new BooleanPreference(preferences, "PRIVACY_BLOCK_THIRD_PARTY_COOKIES", false);
        blockAllCookies = new BooleanPreference(preferences, "blockAllCookies", false);
        saveFormData = new BooleanPreference(preferences, "saveFormData", true);
        savePassword = new BooleanPreference(preferences, "savePassword", true);
        warnSslErrors = new BooleanPreference(preferences, "warnSslErrors", true);
        adBlockEnabled = new BooleanPreference(preferences, "adBlockEnabled", true);
        // LongPreference takes only the store and the key, with no value argument, unlike every
        // Boolean, Int and String preference here; the same holds for lastFolderId, lastSyncTime
        // and lastVersionCheck.
        blockedCountPref = new LongPreference(preferences, "AD_BLOCK_COUNT");
        brightness = new IntPreference(preferences, "brightness", 50);
        manualBrightness = new BooleanPreference(preferences, "manualBrightness", false);
        keepScreenOn = new BooleanPreference(preferences, "keepScreenOn", false);
        orientation = new IntPreference(preferences, "orientation", -1);
        fullscreenEnabled = new BooleanPreference(preferences, "fullscreenEnabled", true);
        fullscreenInLandscape = new BooleanPreference(preferences, "fullscreenInLandscape", false);
        fullscreenInPortrait = new BooleanPreference(preferences, "fullscreenInPortrait", false);
        showStatusBarInFullscreen = new BooleanPreference(preferences, "showStatusBarInFullscreen", false);
        showNavigationBarInFullscreen = new BooleanPreference(preferences, "SHOW_NAVIGATION_BAR_IN_FULLSCREEN", false);
        autoRotateFullscreenVideo = new BooleanPreference(preferences, "ADJUST_SCREEN_ORIENTATION_WITH_FULL_SCREEN_VIDEO", true);
        themeChangePending = new BooleanPreference(preferences, "themeChangePending", false);
        gesturesEnabled = new BooleanPreference(preferences, "gesturesEnabled", true);
        edgeGestureEnabled = new BooleanPreference(preferences, "edgeGestureEnabled", false);
        edgeGestureAction = new StringPreference(preferences, "edgeGestureAction", "GESTURE_TOUCH_PAGING");
        horizontalGestureEnabled = new BooleanPreference(preferences, "horizontalGestureEnabled", false);
        horizontalGestureAction = new StringPreference(preferences, "horizontalGestureAction", "GESTURE_THUMBING");
        verticalGestureEnabled = new BooleanPreference(preferences, "verticalGestureEnabled", false);
        verticalGestureAction = new StringPreference(preferences, "verticalGestureAction", "GESTURE_FORWARD_BACK");
        gestureFollowTouch = new BooleanPreference(preferences, "gestureFollowTouch", true);
        gestureAutoBack = new BooleanPreference(preferences, "gestureAutoBack", false);
        gestureSwipeVertical = new BooleanPreference(preferences, "gestureSwipeVertical", false);
        gestureSwipeVerticalInvert = new BooleanPreference(preferences, "gestureSwipeVerticalInvert", false);
        gestureEmulateButton = new BooleanPreference(preferences, "gestureEmulateButton", false);
        gestureEmulateSwipe = new BooleanPreference(preferences, "gestureEmulateSwipe", false);
        longPressCancel = new BooleanPreference(preferences, "longPressCancel", true);
        preventFocus = new BooleanPreference(preferences, "preventFocus", false);
        passthroughNonscaled = new BooleanPreference(preferences, "passthroughNonscaled", false);
        bookmarkGestureEnabled = new BooleanPreference(preferences, "bookmarkGestureEnabled", true);
        closeTabEnabled = new BooleanPreference(preferences, "closeTabEnabled", true);
        nextTabEnabled = new BooleanPreference(preferences, "nextTabEnabled", true);
        previousTabEnabled = new BooleanPreference(preferences, "previousTabEnabled", true);
        reloadEnabled = new BooleanPreference(preferences, "reloadEnabled", true);
        swipeEnabled = new BooleanPreference(preferences, "swipeEnabled", true);
        swipeFallbackEnabled = new BooleanPreference(preferences, "swipeFallbackEnabled", false);
        backKeyAction = new StringPreference(preferences, "backKeyAction", null);
        // Bookmarks and labels are bound with NAME_ASC, folders with MANUAL, and sortOrderPref
        // below with null.
        bookmarkSortOrder = new StringPreference(preferences, "bookmarkSortOrder", "NAME_ASC");
        folderSortOrder = new StringPreference(preferences, "folderSortOrder", "MANUAL");
        labelSortOrder = new StringPreference(preferences, "labelSortOrder", "NAME_ASC");
        sortOrderPref = new StringPreference(preferences, "sortOrderPref", null);
        lastFolderId = new LongPreference(preferences, "lastFolderId");
        lastFolderGuid = new StringPreference(preferences, "lastFolderGuid", null);
        lastLabelGuid = new StringPreference(preferences, "lastLabelGuid", null);
        restoreLastFolder = new BooleanPreference(preferences, "restoreLastFolder", true);
        bookmarkInitializedPref = new BooleanPreference(preferences, "bookmarkInitializedPref", false);
        bookmarksModified = new BooleanPreference(preferences, "bookmarksModified", false);
        bookmarksHash = new StringPreference(preferences, "bookmarksHash", null);
        syncedBookmarks = new StringPreference(preferences, "syncedBookmarks", null);
        lastSyncTime = new LongPreference(preferences, "lastSyncTime");
        syncPending = new BooleanPreference(preferences, "syncPending", false);
        autoSyncCount = new IntPreference(preferences, "autoSyncCount", 0);
        quickBookmark = new BooleanPreference(preferences, "quickBookmark", false);
        lastPagePosition = new IntPreference(preferences, "lastPagePosition", 0);
        openDisposition = new StringPreference(preferences, "openDisposition", "IN_BLANK_OR_NEW_TAB");
        backupSettings = new BooleanPreference(preferences, "backupSettings", true);
        backupBookmarks = new BooleanPreference(preferences, "backupBookmarks", true);
        backupTabs = new BooleanPreference(preferences, "backupTabs", true);
        backupExtensions = new BooleanPreference(preferences, "backupExtensions", true);
        // All five backup flags are bound with true.
        backupAutofill = new BooleanPreference(preferences, "backupAutofill", true);
        // confirmExit is bound with true and exitWithoutConfirmation with false; they are two
        // separate keys, so writing one leaves the other as it is.
        confirmExit = new BooleanPreference(preferences, "confirmExit", true);
        exitWithoutConfirmation = new BooleanPreference(preferences, "exitWithoutConfirmation", false);
        exitCounter = new IntPreference(preferences, "exitCounter", 0);
        exitCleanup = new BooleanPreference(preferences, "exitCleanup", false);
        // Nine items, tabs through offline data, each have both an _on_exit and a _when_exiting
        // key, and clear_site_settings_when_exiting has no _on_exit partner; all are bound with
        // false.
        clear_tabs_on_exit = new BooleanPreference(preferences, "clear_tabs_on_exit", false);
        clear_cache_on_exit = new BooleanPreference(preferences, "clear_cache_on_exit", false);
        clear_history_on_exit = new BooleanPreference(preferences, "clear_history_on_exit", false);
        clear_search_history_on_exit = new BooleanPreference(preferences, "clear_search_history_on_exit", false);
        clear_cookies_on_exit = new BooleanPreference(preferences, "clear_cookies_on_exit", false);
        clear_form_data_on_exit = new BooleanPreference(preferences, "clear_form_data_on_exit", false);
        clear_passwords_on_exit = new BooleanPreference(preferences, "clear_passwords_on_exit", false);
        clear_location_on_exit = new BooleanPreference(preferences, "clear_location_on_exit", false);
        clear_offline_data_on_exit = new BooleanPreference(preferences, "clear_offline_data_on_exit", false);
        clear_tabs_when_exiting = new BooleanPreference(preferences, "clear_tabs_when_exiting", false);
        clear_cache_when_exiting = new BooleanPreference(preferences, "clear_cache_when_exiting", false);
        clear_history_when_exiting = new BooleanPreference(preferences, "clear_history_when_exiting", false);
        clear_search_history_when_exiting = new BooleanPreference(preferences, "clear_search_history_when_exiting", false);
        clear_cookies_when_exiting = new BooleanPreference(preferences, "clear_cookies_when_exiting", false);
        clear_form_data_when_exiting = new BooleanPreference(preferences, "clear_form_data_when_exiting", false);
        clear_passwords_when_exiting = new BooleanPreference(preferences, "clear_passwords_when_exiting", false);
        clear_location_when_exiting = new BooleanPreference(preferences, "clear_location_when_exiting", false);
        clear_offline_data_when_exiting = new BooleanPreference(preferences, "clear_offline_data_when_exiting", false);
        clear_site_settings_when_exiting = new BooleanPreference(preferences, "clear_site_settings_when_exiting", false);
        autocomplete_data_deletion_dates = new BooleanPreference(preferences, "autocomplete_data_deletion_dates", false);
        exitCloseTabs = new BooleanPreference(preferences, "exitCloseTabs", false);
        exitClearBackup = new BooleanPreference(preferences, "exitClearBackup", false);
        exitOptionA = new BooleanPreference(preferences, "exitOptionA", false);
        exitOptionB = new BooleanPreference(preferences, "exitOptionB", false);
        exitOptionC = new BooleanPreference(preferences, "exitOptionC", false);
        exitOptionD = new BooleanPreference(preferences, "exitOptionD", false);
        exitOptionE = new BooleanPreference(preferences, "exitOptionE", false);
        exitOptionF = new BooleanPreference(preferences, "exitOptionF", false);
        exitOptionG = new BooleanPreference(preferences, "exitOptionG", false);
        exitOptionH = new BooleanPreference(preferences, "exitOptionH", false);
        exitOptionI = new BooleanPreference(preferences, "exitOptionI", false);
        exitOptionJ = new BooleanPreference(preferences, "exitOptionJ", false);
        exitOptionK = new BooleanPreference(preferences, "exitOptionK", false);
        exitOptionL = new BooleanPreference(preferences, "exitOptionL", false);
        running = new BooleanPreference(preferences, "running", false);
        appForeground = new BooleanPreference(preferences, "appForeground", false);
        eulaAcceptedVersion = new IntPreference(preferences, "eulaAcceptedVersion", 0);
        legacyEulaAccepted = new BooleanPreference(preferences, "legacyEulaAccepted", false);
        lastVersionCode = new IntPreference(preferences, "lastVersionCode", 0);
        latestVersionCode = new IntPreference(preferences, "latestVersionCode", 0);
        lastVersionCheck = new LongPreference(preferences, "lastVersionCheck");
        updateAvailable = new BooleanPreference(preferences, "updateAvailable", false);
        dialogNotice = new BooleanPreference(preferences, "dialogNotice", false);
        featureOptIn = new BooleanPreference(preferences, "featureOptIn", false);
        // The search engine setting is stored under DETAILS_SEARCH_ENGINE_SETTING, not under its
        // field name, and is bound with null.
        defaultEngineSetting = new StringPreference(preferences, "DETAILS_SEARCH_ENGINE_SETTING", null);
        confirmSetting = new BooleanPreference(preferences, "confirmSetting", false);
        suggestConfirmAccepted = new BooleanPreference(preferences, "suggestConfirmAccepted", false);
        searchConfig = new BooleanPreference(preferences, "searchConfig", true);
        showPanelButtons = new BooleanPreference(preferences, "showPanelButtons", true);
        panelEditing = new BooleanPreference(preferences, "panelEditing", false);
        panel_bg_opacity_percent = new IntPreference(preferences, "panel_bg_opacity_percent", 100);
        topicOrderPref = new StringPreference(preferences, "topicOrderPref", "");
        downloadPref = new BooleanPreference(preferences, "downloadPref", false);
        askDownloadLocation = new BooleanPreference(preferences, "askDownloadLocation", true);
        downloadDirectory = new StringPreference(preferences, "downloadDirectory", null);
        lastTreeUri = new StringPreference(preferences, "lastTreeUri", null);
        connectSaveQuietly = new BooleanPreference(preferences, "connectSaveQuietly", false);
        // Last binding; a new setting needs its final field above and an assignment in this
        // constructor, because Java rejects a final field that the constructor leaves unassigned.
        connectLaterQuietly = new BooleanPreference(preferences, "connectLaterQuietly", false);
    }

    /**
     * Number of topics entries a feed request asks for and the panel shows (TOPICS_MAX_ENTRIES, a
     * list preference that stores its value as text).
     */
    public int getEntryLimit() {
        // Parsed from text: an absent key gives "10" and so 10, text that is not a whole number
        // throws NumberFormatException, and a non-string value under the key makes getString throw
        // ClassCastException.
        return Integer.parseInt(preferences.getString("TOPICS_MAX_ENTRIES", "10"));
    }

    /**
     * DARK_THEME_SETTING: -1 follows the system, 1 light, 2 dark, 3 dark with pages darkened too.
     */
    public int getThemeMode() {
        // Parsed the same way: an absent key gives -1, which toNightMode turns into follow-system;
        // non-numeric text throws NumberFormatException.
        return Integer.parseInt(preferences.getString("DARK_THEME_SETTING", "-1"));
    }

    /**
     * The AppCompatDelegate night mode for a DARK_THEME_SETTING value.
     */
    public static int toNightMode(int themeMode) {
        // Worked values: 1 gives MODE_NIGHT_NO, 2 and 3 both give MODE_NIGHT_YES, so the
        // darkened-pages case of 3 is not carried into the night mode, and -1 or any other number,
        // such as 0 or 4, gives MODE_NIGHT_FOLLOW_SYSTEM.
        switch (themeMode) {
            case 1:
                return AppCompatDelegate.MODE_NIGHT_NO;
            case 2:
            case 3:
                return AppCompatDelegate.MODE_NIGHT_YES;
            default:
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
    }

    @Override
    public String getName() {
        // A fixed name, the same for every instance and every store.
        return "settings";
    }

    /** Writes every preference into the file, as a serialized map. */
    @Override
    public boolean validate(File file) {
        // getAll is copied into a new HashMap so the object written is a HashMap, a class that
        // restore admits; saveObject's result is returned as the outcome, and nothing in the store
        // changes.
        return FileUtils.saveObject(file, new HashMap<String, Object>(preferences.getAll()));
    }

    /** Classes a settings backup may hold: the map, preference values and their superclasses. */
    private static final Set<String> RESTORE_CLASSES = new HashSet<String>(Arrays.asList(
            HashMap.class.getName(), HashSet.class.getName(), String.class.getName(),
            Boolean.class.getName(), Integer.class.getName(), Long.class.getName(),
            Float.class.getName(), Number.class.getName()));

    /** Replaces all preferences by the ones of the backup (read from the Uri under scoped storage). */
    @Override
    public boolean restore(File file, ContentResolver resolver, Uri uri) {
        // Declared before the try so the loop after it can use the map; every path that leaves it
        // unset returns false first.
        Map<String, ?> values;
        // Any failure while opening, reading or casting returns false before the store is touched,
        // so a bad or rejected file leaves all settings as they were.
        try {
            // When FileUtils.isAtLeastQ() is true the stream comes from resolver and uri and file
            // is not used; otherwise file is read, and resolver and uri are not used.
            InputStream in = FileUtils.isAtLeastQ() ? resolver.openInputStream(uri) : new FileInputStream(file);
            try {
                // The anonymous subclass checks each class descriptor before loading it: a name
                // not in RESTORE_CLASSES raises InvalidClassException, which ends the read and
                // makes restore return false. Number is listed because deserializing Integer, Long
                // or Float also resolves their superclass, and the cast to Map is unchecked, so
                // value types are only tested in the loop below.
                values = (Map<String, ?>) new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!RESTORE_CLASSES.contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName());
                        }
                        return super.resolveClass(desc);
                    }
                }.readObject();
            } finally {
                // Closed in finally so the stream is released whether readObject succeeds or
                // throws.
                in.close();
            }
        } catch (Exception e) {
            return false;
        }
        // clear() in the same editor as the puts drops every key the backup lacks; within one
        // commit Android applies the clear before the puts, so restored entries survive it.
        SharedPreferences.Editor editor = preferences.edit().clear();
        // Each value goes back under its own type: a map of restoreTabs=false, tabCount=3 and
        // homeUrl=about:blank gives putBoolean, putInt and putString, and every value that is not
        // a Boolean, Integer, Long, Float or Set is cast to String.
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Set) {
                // The Set is copied into a new HashSet for putStringSet, and its elements are
                // taken as Strings.
                editor.putStringSet(entry.getKey(), new HashSet<String>((Set<String>) value));
            } else {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // commit writes synchronously and returns whether the values reached storage; that result
        // is what restore reports.
        return editor.commit();
    }
}
