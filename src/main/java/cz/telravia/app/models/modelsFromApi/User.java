/*
 * Holds an account's id, name, e-mail and password. Setters fill it for registration, and Gson
 * fills it from responses. Parceling carries only id, name and e-mail, so a User rebuilt from a
 * parcel always has a null password.
 */
package cz.telravia.app.models.modelsFromApi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account of a profile. The password is only sent on registration and is not parceled.
 */
public class User implements Parcelable {

    /**
     * This is boxed, so a response without "id", or a User built for registration, leaves it null
     * rather than 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("password")
    @Expose
    private String password;

    public User() {
    }

    /**
     * Reads three values in the order writeToParcel writes them. Password is neither written nor
     * read, so carrying it would need matching changes on both sides at the same position.
     */
    protected User(Parcel in) {
        // readValue pairs with writeValue's type tag so that a null id round-trips.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.email = in.readString();
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeString(this.email);
    }

    /**
     * The framework looks up this field by the name CREATOR, so it must stay public, static and
     * final.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
