package com.seldetra.sleipnir.settings;

/**
 * Marks a tab opened on the problem-report form: when its page has loaded, the tab fills the form
 * with assets/feedback_fill.js.
 */
public final class TabFavicon {
}
