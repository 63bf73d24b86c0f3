/*
 * Wraps the "places" array for Gson and parcels the whole list as one typed list. Each Place is
 * written and read by its own parcel code.
 */
package cz.telravia.app.models.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list of places in assets/dummydata.json, also passed to screens as a Parcelable.
 */
public class Places implements Parcelable {

    @SerializedName("places")
    @Expose
    private List<Place> places;

    /**
     * Lets code build an instance and supply the list through setPlaces.
     */
    public Places() {
    }

    protected Places(Parcel in) {
        // If the JSON lacked "places", or the list was set to null, the list is null both before
        // and after parceling, so getPlaces may return null.
        this.places = in.createTypedArrayList(Place.CREATOR);
    }

    public List<Place> getPlaces() {
        return places;
    }

    public void setPlaces(List<Place> places) {
        this.places = places;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.places);
    }

    public static final Parcelable.Creator<Places> CREATOR = new Parcelable.Creator<Places>() {
        @Override
        public Places createFromParcel(Parcel source) {
            return new Places(source);
        }

        @Override
        public Places[] newArray(int size) {
            return new Places[size];
        }
    };
}
