/*
 * Write-only JSON body with two ratings, interpreting quality and connection quality, set through
 * setters. It has no getters, so it is only ever serialized.
 */
package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendRequestRating {
    @SerializedName("interpreting_quality")
    @Expose
    private Integer interpretingQuality;
    @SerializedName("connection_quality")
    @Expose
    private Integer connectionQuality;

    public void setInterpretingQuality(Integer interpretingQuality) {
        this.interpretingQuality = interpretingQuality;
    }

    public void setConnectionQuality(Integer connectionQuality) {
        this.connectionQuality = connectionQuality;
    }
}
