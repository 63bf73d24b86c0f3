// Stand-in for play-services-maps (needs Google Play services, which no machine here has): a camera
// move, made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** Null keeps the current target. */
    final LatLng mTarget;
    final float mZoom;
    /** Whether mZoom is added to the current zoom rather than replacing it. */
    final boolean mZoomBy;

    CameraUpdate(LatLng target, float zoom, boolean zoomBy) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
    }
}
