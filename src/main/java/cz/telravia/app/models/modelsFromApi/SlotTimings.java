/*
 * Gson-read slot entry giving a start time and a nullable Boolean telling whether the slot has an
 * active event.
 */
package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SlotTimings {

    @SerializedName("from")
    @Expose
    private java.util.Date from;
    @SerializedName("active_event")
    @Expose
    private Boolean activeEvent;

    public Boolean getActiveEvent() {
        return activeEvent;
    }

    public java.util.Date getFrom() {
        return from;
    }

}
