/*
 * Holds the one shared store, created when this class initializes.
 */
package app.actionable;

public abstract class CustomButtonStoreHolder {

	public static final CustomButtonStore store = new CustomButtonStore();

}
