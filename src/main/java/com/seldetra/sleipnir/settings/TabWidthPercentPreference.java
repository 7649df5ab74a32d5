/*
 * Slider preference for Constants.defaultInstance.tabWidthPercent. It ranges from 50 to 100 in
 * steps of 5, which gives eleven positions.
 */
package com.seldetra.sleipnir.settings;

import android.content.Context;
import android.util.AttributeSet;

import app.media.Constants;

public class TabWidthPercentPreference extends SimpleSliderPreference {
    public TabWidthPercentPreference(Context context, AttributeSet attrs) {
        super(context, attrs, Constants.defaultInstance.tabWidthPercent, 50, 5);
    }
}
