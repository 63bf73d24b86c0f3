/*
 * Single-field JSON body carrying an operator id under the key "operator", set once through the
 * constructor and never changed afterwards.
 */
package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestOperatorChangeModel {

    @SerializedName("operator")
    @Expose
    private Integer operator;

    public RequestOperatorChangeModel(Integer operator) {
        this.operator = operator;
    }
}
