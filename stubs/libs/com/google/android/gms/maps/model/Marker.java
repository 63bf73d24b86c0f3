// Stand-in for play-services-maps (needs Google Play services, which no machine here has): a
// marker drawn on the plain map, with its title shown above it once its info window is opened.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final View mMapView;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options, View mapView) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mMapView = mapView;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
        mMapView.invalidate();
    }
}
