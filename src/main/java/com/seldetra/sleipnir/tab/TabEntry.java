/*
 * Result of resolving a URL: a kind code and an optional replacement URL.
 */
package com.seldetra.sleipnir.tab;

public final class TabEntry {
    public int kind;
    public String url;
}
