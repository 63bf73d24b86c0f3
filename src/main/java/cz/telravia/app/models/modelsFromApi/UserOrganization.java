/*
 * Organization record read by Gson and passed between Android components as a Parcelable. Besides
 * plain getters, it builds a display address and sorts by name with a locale-aware Collator. It
 * decides whether it is open at a given moment by parsing the availability JSON string together
 * with the Holiday helper. The Parcel write and read sequences must list the same twelve fields in
 * the same order.
 */
package cz.telravia.app.models.modelsFromApi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.telravia.app.utility.Holiday;

import java.text.Collator;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class UserOrganization implements Comparable<UserOrganization>, Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("street_number")
    @Expose
    private String streetNumber;
    @SerializedName("town")
    @Expose
    private String town;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("latitude")
    @Expose
    private Double latitude;
    @SerializedName("longitude")
    @Expose
    private Double longitude;
    /**
     * Raw JSON text that is not parsed on load; isAvailable parses it on every call. The expected
     * layout is an array indexed by day with Sunday at 0 and an optional holiday entry at 7, each
     * entry an array of start and end hours in pairs as decimals.
     */
    @SerializedName("availability")
    @Expose
    private String availability;
    @SerializedName("commercial")
    @Expose
    private boolean commercial;
    @SerializedName("reservation_enabled")
    @Expose
    private boolean reservationEnabled;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getTown() {
        return town;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getAvailability() {
        return availability;
    }

    public boolean isCommercial() {
        return commercial;
    }

    public boolean isReservationEnabled() {
        return reservationEnabled;
    }

    /**
     * Returns the street, the optional number and the town, e.g. "Main 12, Oldtown", or "Main,
     * Oldtown" when the number is null or empty. Falls back to name when street or town is null or
     * empty.
     */
    public String getAddress() {
        if (street != null && town != null && street.length() > 0 && town.length() > 0) {
            return String.format("%s%s, %s", street, (streetNumber != null && streetNumber.length() > 0) ? " " + streetNumber : "", town);
        }
        return name;
    }

    public boolean isAvailable(Date date) {
        if (availability == null) {
            // there is no validity time period. Return always true.
            return true;
        }

        // take values to compare to
        Calendar calendar = Calendar.getInstance();
        // A null date leaves the calendar at the current moment in the default time zone.
        if (date != null) {
            calendar.setTime(date);
        }
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives array indexes 0 to
        // 6.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        try {
            // take the validity time
            JSONArray availabilityArray = new JSONArray(availability);
            // handle the holiday
            if (Holiday.isHoliday(calendar.getTime())) {
                // use the holiday entry (index 7) if present, otherwise Sunday's (index 0)
                day = availabilityArray.length() > 7 ? 7 : 0;
            }
            // take day settings (the entry of a day may be missing or null)
            JSONArray daySettings = day < availabilityArray.length() && !availabilityArray.isNull(day) ? availabilityArray.getJSONArray(day) : null;
            if (daySettings == null) {
                // if there is no timing, it is not available
                return false;
            }
            // Walks the entries in start/end pairs, and the bound of length minus one skips an
            // unpaired trailing value. The fraction becomes minutes: 8.5 gives from 8 and fromMin
            // 30, and 16.25 gives to 16 and toMin 15.
            for (int index = 0; index < daySettings.length() - 1; index+=2) {
                int from = (int) (daySettings.getDouble(index));
                int fromMin = (int) ((daySettings.getDouble(index) - from) * 60);
                int to = (int) daySettings.getDouble(index + 1);
                int toMin = (int) ((daySettings.getDouble(index + 1) - to)  * 60);

                // check that the time is in the interval
                if ((hours > from || (hours == from && minutes >= fromMin))
                        && (hours < to || (hours == to && minutes < toMin))) {
                    // Reached when the time is at or after the start and before the end. With the
                    // pair 8.5 and 16, 08:30 qualifies but 16:00 does not.
                    return true;
                }
            }
        } catch (JSONException exception) {
            // we will use default true
            return true;
        }

        // if it was not found in any interval it is not available
        return false;
    }

    @Override
    public int compareTo(UserOrganization o) {
        // Orders by name using the default locale's collation rules, so accented letters sort as
        // that language expects rather than by char code.
        return Collator.getInstance().compare(name, o.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.street);
        dest.writeString(this.streetNumber);
        dest.writeString(this.town);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        // writeValue is used for the Doubles so that a null coordinate survives the round trip.
        // The booleans travel as the ints 1 or 0.
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeString(this.availability);
        dest.writeInt(this.commercial ? 1 : 0);
        dest.writeInt(this.reservationEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<UserOrganization> CREATOR = new Parcelable.Creator<UserOrganization>() {
        @Override
        public UserOrganization createFromParcel(Parcel source) {
            UserOrganization organization = new UserOrganization();
            organization.id = source.readInt();
            organization.name = source.readString();
            organization.street = source.readString();
            organization.streetNumber = source.readString();
            organization.town = source.readString();
            organization.phone = source.readString();
            organization.email = source.readString();
            // Casts back the boxed value, or null, written by writeValue. These reads must stay in
            // the exact order of writeToParcel.
            organization.latitude = (Double) source.readValue(Double.class.getClassLoader());
            organization.longitude = (Double) source.readValue(Double.class.getClassLoader());
            organization.availability = source.readString();
            // Any value other than 1 reads as false, matching the 1/0 encoding in writeToParcel.
            organization.commercial = source.readInt() == 1;
            organization.reservationEnabled = source.readInt() == 1;
            return organization;
        }

        @Override
        public UserOrganization[] newArray(int size) {
            return new UserOrganization[size];
        }
    };

}
