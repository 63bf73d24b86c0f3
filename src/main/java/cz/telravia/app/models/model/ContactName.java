/*
 * Pairs a name with a phone number. Gson fills it from "name" and "number", or code fills it
 * through the setters. It parcels as two strings in a fixed order.
 */
package cz.telravia.app.models.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A name and phone number, from the device contacts or a request's calls and contacts.
 */
public class ContactName implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("number")
    @Expose
    private String number;

    /**
     * Lets code build an entry empty and fill it with the setters.
     */
    public ContactName() {
    }

    /**
     * Reads name, then number, mirroring writeToParcel; a null field is written and read back as
     * null.
     */
    protected ContactName(Parcel in) {
        this.name = in.readString();
        this.number = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.number);
    }

    public static final Parcelable.Creator<ContactName> CREATOR = new Parcelable.Creator<ContactName>() {
        @Override
        public ContactName createFromParcel(Parcel source) {
            return new ContactName(source);
        }

        @Override
        public ContactName[] newArray(int size) {
            return new ContactName[size];
        }
    };
}
