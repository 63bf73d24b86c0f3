package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The current data of a request, wrapped under "value".
 */
public class ActualDataModel {

    @SerializedName("value")
    @Expose
    private RequestDataModel value;

    public RequestDataModel getValue() {
        return value;
    }
}
