package com.seldetra.sleipnir.tab;

import app.media.PermissionCallback;

/**
 * Answers the page's geolocation prompt once the Android location permission result comes back.
 */
public final class LocationPermissionCallback implements PermissionCallback
{
    public final ToolbarClickListener owner;

    @Override
    public final void onGranted(final boolean granted) {
        // A grant reaches the page allowed and remembered; a refusal reaches it denied and not remembered.
        final PopupBarAnimator owner = this.owner.owner;
        owner.geoCallback.invoke(owner.origin, granted, granted);
    }

    public LocationPermissionCallback(final ToolbarClickListener owner) {
        this.owner = owner;
    }
}
