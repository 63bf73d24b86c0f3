/*
 * Collects the fields of a request create or modify body, filled through setters and written by
 * Gson under the annotated keys. Each field is a boxed number, a string or an object, so any field
 * left unset stays null rather than 0. A body for a new request, for example, can leave id unset.
 */
package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for creating or modifying a request. Null fields are left out of the JSON, so a null type
 * or planned time is not sent.
 */
public class RequestCreateModel {

    /**
     * This field only has a setter; the body never reads its id back.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("kind")
    @Expose
    private Integer kind;
    @SerializedName("operator")
    @Expose
    private Integer operator;
    @SerializedName("planned_from")
    @Expose
    private String plannedFrom;
    /**
     * Nested as a JSON object under "data", with RequestDataModel's own keys.
     */
    @SerializedName("data")
    @Expose
    private RequestDataModel data;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public void setOperator(Integer operator) {
        this.operator = operator;
    }

    public String getPlannedFrom() {
        return plannedFrom;
    }

    public void setPlannedFrom(String plannedFrom) {
        this.plannedFrom = plannedFrom;
    }

    public RequestDataModel getData() {
        return data;
    }

    public void setData(RequestDataModel data) {
        this.data = data;
    }
}
