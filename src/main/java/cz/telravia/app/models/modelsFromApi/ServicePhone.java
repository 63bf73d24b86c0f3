/*
 * Gson-read phone entry with a number and a created value, both kept as raw strings with no
 * parsing here.
 */
package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServicePhone {

    @SerializedName("number")
    @Expose
    private String number;

    @SerializedName("created")
    @Expose
    private String created;

    public String getNumber() {
        return number;
    }

    public String getCreated() {
        return created;
    }
}
