/*
 * Holds one branch's location, address, coordinates, phone and e-mail. Gson fills these from the
 * annotated keys, and the object travels between screens as a Parcelable. The parcel constructor
 * reads the six strings in the exact order writeToParcel writes them, so the two must change
 * together. Coordinates stay strings, and callers parse them themselves.
 */
package cz.telravia.app.models.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A branch of a place from assets/dummydata.json. Lat and lng are numeric strings.
 */
public class Branch implements Parcelable {

    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("lat")
    @Expose
    private String lat;
    @SerializedName("lng")
    @Expose
    private String lng;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;

    /**
     * The fields must be read in the order writeToParcel writes them; reordering one side would
     * put, for example, lat into address. With no no-argument constructor present, Gson builds
     * instances without running any constructor.
     */
    protected Branch(Parcel in) {
        this.location = in.readString();
        this.address = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.location);
        dest.writeString(this.address);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.phone);
        dest.writeString(this.email);
    }

    /**
     * The parcel framework finds this field by the name CREATOR, so it must stay public, static
     * and final. Place also uses it to rebuild its branch list.
     */
    public static final Parcelable.Creator<Branch> CREATOR = new Parcelable.Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel source) {
            return new Branch(source);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };
}
