package com.seldetra.sleipnir.settings;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Slider preference whose value is stored under Preferences.ACTIVE_TAB_INDICATOR_PERCENT.
 */
public class ActiveTabIndicatorPercentPreference extends SimpleSliderPreference {
    public ActiveTabIndicatorPercentPreference(final Context context, AttributeSet attrs) {
        super(context, attrs, Preferences.ACTIVE_TAB_INDICATOR_PERCENT, 10, 10);
    }
}
