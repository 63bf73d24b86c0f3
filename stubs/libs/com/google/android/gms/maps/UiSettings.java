// Stand-in for play-services-maps (needs Google Play services, which no machine here has): switches
// the plain map's zoom buttons and drag to pan on or off.
package com.google.android.gms.maps;

import android.view.View;

public final class UiSettings {

    private final MapView mMapView;
    boolean mScrollGesturesEnabled = true;

    UiSettings(MapView mapView) {
        mMapView = mapView;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mMapView.mZoomControls.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    /** The plain map is always drawn north up, so there is nothing to rotate. */
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    /** The plain map is always drawn flat from above, so there is nothing to tilt. */
    public void setTiltGesturesEnabled(boolean enabled) {
    }
}
