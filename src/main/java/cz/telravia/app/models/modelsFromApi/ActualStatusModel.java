package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The current status of a request. The value is a status code as a string, e.g. "21" or "24".
 */
public class ActualStatusModel {

    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }
}
