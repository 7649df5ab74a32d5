/*
 * Defines a slider preference for the active tab indicator percentage, handing fixed settings to
 * SimpleSliderPreference.
 */
package com.seldetra.sleipnir.settings;

import android.content.Context;
import android.util.AttributeSet;

import app.media.Constants;

/**
 * Slider preference whose value is stored in AppSettings.activeTabIndicatorPercent.
 */
public class ActiveTabIndicatorPercentPreference extends SimpleSliderPreference {
    public ActiveTabIndicatorPercentPreference(final Context context, AttributeSet attrs) {
        // Reads the value from the shared Constants.defaultInstance and passes it to
        // SimpleSliderPreference along with two fixed arguments of 10.
        super(context, attrs, Constants.defaultInstance.activeTabIndicatorPercent, 10, 10);
    }
}
