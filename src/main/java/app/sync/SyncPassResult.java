package app.sync;

/**
 * The settings pages that SettingsActivity opens on its own, in the order of its switch on the
 * ordinal.
 */
public enum SyncPassResult {
    PASS_PRELOGIN,
    PASS_POSTLOGIN,
    PASS_SYNC,
    SLEX_MANAGE,
    BACKUP,
    GESTURE,
    CUSTOM_BUTTON_LIST,
    CUSTOM_BUTTON_GRID,
    USUAL_SITES,
    TOPICS,
    AUTOFILL,
    AUTOFILL_CONFIG
}
