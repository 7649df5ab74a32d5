package com.seldetra.sleipnir.sitesettings;

import app.media.Constants;

/** A site's settings hold its location permission only: there is nothing to edit while location access is off. */
public final class SiteSettingsState {
    public static boolean isDisabled() {
        return !Constants.defaultInstance.geolocationEnabled.getValue();
    }
}
