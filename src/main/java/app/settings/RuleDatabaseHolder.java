/*
 * Holds the one shared ViewModeDatabase, built when this class initializes.
 */
package app.settings;

public abstract class RuleDatabaseHolder {

    public static final ViewModeDatabase database = new ViewModeDatabase();
}
