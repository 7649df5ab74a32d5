package com.seldetra.sleipnir.tab;

import android.view.View;

/**
 * Button listener for the geolocation bar: action 0 asks for the Android location permission, any
 * other action refuses.
 */
public final class ToolbarClickListener implements View.OnClickListener
{
    public final int action;
    public final PopupBarAnimator owner;

    public ToolbarClickListener(final PopupBarAnimator owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            default: {
                final PopupBarAnimator owner = this.owner;
                // The refusal is remembered (third argument true) and the bar slides out.
                owner.geoCallback.invoke(owner.origin, false, true);
                owner.dismiss(true);
                return;
            }
            case 0: {
                // The bar closes at once; the page is answered later by
                // LocationPermissionCallback, allowed on a grant and denied on a refusal.
                PopupBarAnimator.permissionManager.mainActivity.requestPermission("android.permission.ACCESS_FINE_LOCATION", new LocationPermissionCallback(this));
                this.owner.dismiss(true);
                return;
            }
        }
    }
}
