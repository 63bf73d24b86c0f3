package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A request type; a primitive id, so a missing key reads as 0.
 */
public class RequestType {

    @SerializedName("id")
    @Expose
    private int id;

    public int getId() {
        return id;
    }
}
