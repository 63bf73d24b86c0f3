package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A status posted for a request: its type and a string code such as "24" for refused.
 */
public class SendRequestStatus {

    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("value")
    @Expose
    private String value;

    public void setType(Integer type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
