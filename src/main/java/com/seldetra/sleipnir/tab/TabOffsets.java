/*
 * Plain holder for the three offsets computeScrollBounds returns; the four-argument constructor
 * does not store its padding argument.
 */
package com.seldetra.sleipnir.tab;

public final class TabOffsets {
    public int minScroll;
    public int maxScroll;
    public int scrollAdjust;

    public TabOffsets() {
    }

    public TabOffsets(int minScroll, int padding, int maxScroll, int paddingScroll) {

        this.minScroll = minScroll;
        this.maxScroll = maxScroll;
        this.scrollAdjust = paddingScroll;
    }
}
