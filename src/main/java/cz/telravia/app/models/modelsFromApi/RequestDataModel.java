/*
 * Gson-mapped request payload with a title, a description, a user, an organization id, a subkind,
 * two flags and two lists of ContactName entries, each field bound to its JSON key by
 * @SerializedName. Callers fill it through the setters, and the boxed types let any field stay
 * null when unset.
 */
package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.telravia.app.models.model.ContactName;

import java.util.List;

public class RequestDataModel {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("user")
    @Expose
    private RequestDataUserModel user;
    @SerializedName("organization_id")
    @Expose
    private Integer organizationId;
    @SerializedName("subkind")
    @Expose
    private Integer subkind;
    /**
     * Has a setter but no getter, so this flag is only written into the payload and never read
     * back here.
     */
    @SerializedName("infoline")
    @Expose
    private Boolean infoline;
    @SerializedName("incoming")
    @Expose
    private Boolean incoming;
    /**
     * Both lists start as null rather than empty, so a reader must check for null before
     * iterating, whether the list was never set or was absent from the JSON.
     */
    @SerializedName("calls")
    @Expose
    private List<ContactName> calls = null;
    @SerializedName("contacts")
    @Expose
    private List<ContactName> contacts = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RequestDataUserModel getUser() {
        return user;
    }

    public void setUser(RequestDataUserModel user) {
        this.user = user;
    }

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public Integer getSubkind() {
        return subkind;
    }

    public void setSubkind(Integer subkind) {
        this.subkind = subkind;
    }

    public void setInfoline(Boolean infoline) {
        this.infoline = infoline;
    }

    /**
     * Turns the nullable Boolean into a primitive: null, whether unset or missing from the JSON,
     * reads as false.
     */
    public boolean isIncoming() {
        return incoming != null ? incoming : false;
    }

    public void setIncoming(Boolean incoming) {
        this.incoming = incoming;
    }

    public List<ContactName> getCalls() {
        return calls;
    }

    public void setCalls(List<ContactName> calls) {
        this.calls = calls;
    }

    public List<ContactName> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactName> contacts) {
        this.contacts = contacts;
    }
}
