package cz.telravia.app.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import cz.telravia.app.models.modelsFromApi.UserOrganization;

import java.util.Comparator;

/**
 * Orders organizations by distance from the given location, nearest first;
 * organizations without coordinates go last.
 */
public class UserOrganizationComparator implements Comparator<UserOrganization> {

    private LatLng mLatLng;

    public UserOrganizationComparator(Location myLocation) {
        mLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
    }

    @Override
    public int compare(UserOrganization org1, UserOrganization org2) {
        // Organizations missing a latitude or longitude sort last. When both lack coordinates,
        // they are equal.
        if (org1.getLatitude() == null || org1.getLongitude() == null) {
            return org2.getLatitude() == null || org2.getLongitude() == null ? 0 : 1;
        }
        if (org2.getLatitude() == null || org2.getLongitude() == null) {
            return -1;
        }

        LatLng org1LatLng = new LatLng(org1.getLatitude(), org1.getLongitude());
        LatLng org2LatLng = new LatLng(org2.getLatitude(), org2.getLongitude());
        // signum keeps sub-metre differences from truncating to 0. For example, 300.4 m against
        // 300.1 m gives 1.
        return (int) Math.signum(SphericalUtil.computeDistanceBetween(mLatLng, org1LatLng)
                - SphericalUtil.computeDistanceBetween(mLatLng, org2LatLng));
    }
}
