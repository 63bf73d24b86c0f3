/*
 * Orders places by the great-circle distance from a fixed location to each place's first branch,
 * nearest first, and puts places without branches ahead of all others.
 */
package cz.telravia.app.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import cz.telravia.app.models.model.Branch;
import cz.telravia.app.models.model.Place;

import java.util.Comparator;

public class PlaceComparator implements Comparator<Place> {

    private LatLng mLatLng;

    /**
     * The location is turned into a LatLng once, so each comparison converts only the two branch
     * positions.
     */
    public PlaceComparator(Location myLocation) {
        mLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
    }

    @Override
    public int compare(Place place1, Place place2) {
        Branch branch1 = place1.getBranches().size() > 0 ? place1.getBranches().get(0) : null;
        Branch branch2 = place2.getBranches().size() > 0 ? place2.getBranches().get(0) : null;

        // Places with no branches sort first. When both have none, they are equal.
        if (branch1 == null) {
            return branch2 == null ? 0 : -1;
        }
        if (branch2 == null) {
            return 1;
        }

        LatLng branch1LatLng = new LatLng(Double.valueOf(branch1.getLat()), Double.valueOf(branch1.getLng()));
        LatLng branch2LatLng = new LatLng(Double.valueOf(branch2.getLat()), Double.valueOf(branch2.getLng()));
        // signum keeps the sign of small gaps that a plain int cast would lose: branches 800.4 m
        // and 800.0 m away differ by 0.4, which casts to 0, but signum gives 1, so the first place
        // sorts after the second.
        return (int) Math.signum(SphericalUtil.computeDistanceBetween(mLatLng, branch1LatLng)
                - SphericalUtil.computeDistanceBetween(mLatLng, branch2LatLng));
    }
}
