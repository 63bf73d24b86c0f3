/*
 * Describes a place with its type, title, image name, contacts and nested branches. Gson reads it
 * from JSON, and it is parceled to hand to other screens. Branches parcel as a typed list, so each
 * Branch goes through its own writeToParcel and CREATOR, and a change to Branch's parcel layout
 * shifts this one too.
 */
package cz.telravia.app.models.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A place from assets/dummydata.json. The id is the organization group whose branches the API
 * lists, and image names a drawable.
 */
public class Place implements Parcelable {

    /**
     * This is a primitive int, so a JSON object without "id" yields 0.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("branches")
    @Expose
    private List<Branch> branches;

    /**
     * The read order is the int id, five strings, then the branch list, matching writeToParcel. A
     * null branch list round-trips as null and an empty one as empty, because createTypedArrayList
     * returns null for a list written as null.
     */
    protected Place(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.title = in.readString();
        this.image = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.branches = in.createTypedArrayList(Branch.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public List<Branch> getBranches() {
        return branches;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        // writeTypedList writes the size and then each Branch's own parcel content, so
        // Branch.CREATOR must read back exactly what Branch.writeToParcel writes.
        dest.writeTypedList(this.branches);
    }

    /**
     * The framework looks up this field by the name CREATOR; Places uses it to rebuild its list.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
