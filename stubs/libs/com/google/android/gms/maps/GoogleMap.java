// Stand-in for play-services-maps (needs Google Play services, which no machine here has): the map
// model behind MapView, keeping its markers and camera (target and zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface CancelableCallback {
        void onFinish();
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings;
    final List<Marker> mMarkers = new ArrayList<>();
    LatLng mTarget = new LatLng(0, 0);
    float mZoom = MIN_ZOOM;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
        mUiSettings = new UiSettings(mapView);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMapView);
        mMarkers.add(marker);
        mMapView.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.mTarget != null) {
            mTarget = update.mTarget;
        }
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.mZoomBy ? mZoom + update.mZoom : update.mZoom));
        mMapView.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The plain map draws no frames in between, so it moves at once and then reports the end. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }
}
