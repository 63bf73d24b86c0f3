/*
 * Gson-mapped event payload with an operator and a busy flag; it has no setters, so both values
 * are filled in by Gson.
 */
package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Event {

    @SerializedName("operator")
    @Expose
    private RequestQueue.RequestQueueOperator operator;
    @SerializedName("busy")
    @Expose
    private boolean busy;

    public RequestQueue.RequestQueueOperator getOperator() {
        return operator;
    }

    public boolean isBusy(){
        return busy;
    }
}
