/*
 * Holds the one AdBlockFilter, built when this class is first initialized.
 */
package app.adblock;

public abstract class FilterHolder {
    public static final AdBlockFilter instance = new AdBlockFilter();
}
