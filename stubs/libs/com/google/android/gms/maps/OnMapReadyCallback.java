// Stand-in for play-services-maps (needs Google Play services, which no machine here has): gets the
// map once MapView has it ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
