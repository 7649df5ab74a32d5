/*
 * Holds the one shared SchemeHandler, created when this class is first loaded.
 */
package scheme;

public abstract class SchemeHandlerHolder {
    public static final SchemeHandler instance = new SchemeHandler();
}
