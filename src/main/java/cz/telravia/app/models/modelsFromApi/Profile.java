/*
 * Pairs a User with a gender code for Gson. Gender is a primitive int, so it is always written, as
 * 0 unless setGender was called.
 */
package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A client profile sent on registration and returned by it.
 */
public class Profile {

    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("gender")
    @Expose
    private int gender;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
