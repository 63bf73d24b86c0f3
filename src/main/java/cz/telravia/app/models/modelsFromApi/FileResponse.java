package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a request. The file is downloaded from ApiManager.FILES_URL_DEV plus its
 * hash; user is the id of the uploader.
 */
public class FileResponse {

    @SerializedName("hash")
    @Expose
    private String hash;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("user")
    @Expose
    private Integer user;

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public Integer getUser() {
        return user;
    }
}
