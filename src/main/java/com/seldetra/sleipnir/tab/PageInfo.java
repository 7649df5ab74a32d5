/*
 * Holds a page's URL and title, as filled in by TabMessageHandler.
 */
package com.seldetra.sleipnir.tab;

public final class PageInfo {
   public String url;
   public String title;
}
