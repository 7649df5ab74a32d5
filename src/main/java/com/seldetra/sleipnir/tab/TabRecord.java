/*
 * Plain mutable record of a tab's URL, title, favicon URL and flags.
 */
package com.seldetra.sleipnir.tab;

public final class TabRecord {
    public String url;
    public String title;
    public String faviconUrl;
    public int flags;
}
