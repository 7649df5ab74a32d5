/*
 * Lists five fixed panel categories, settings through autofill.
 */
package app.appcache;

public enum SidebarPanel {
    SETTINGS,
    BOOKMARKS,
    TABS,
    EXTENSIONS,
    AUTOFILL
}
