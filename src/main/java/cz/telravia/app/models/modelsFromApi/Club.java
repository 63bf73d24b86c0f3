package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The club an operator belongs to.
 */
public class Club {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
