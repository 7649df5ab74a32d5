/*
 * Holds one shared BackupManager, created when this class loads.
 */
package app.appcache;

public abstract class AppHolder {
    public static final BackupManager instance = new BackupManager();
}
