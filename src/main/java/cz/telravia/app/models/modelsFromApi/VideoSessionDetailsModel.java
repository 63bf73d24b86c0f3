/*
 * Holds the session and connection tokens, their creation values as strings, and an integer API
 * key, filled by Gson from the API. It is carried between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the five fields in the same order, because
 * CREATOR relies on that order to rebuild an instance.
 */
package cz.telravia.app.models.modelsFromApi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoSessionDetailsModel implements Parcelable {

    @SerializedName("session_token")
    @Expose
    private String sessionToken;
    @SerializedName("session_created")
    @Expose
    private String sessionCreated;
    @SerializedName("connection_token")
    @Expose
    private String connectionToken;
    @SerializedName("connection_created")
    @Expose
    private String connectionCreated;
    /**
     * Boxed for Gson and the accessors, but sent through the Parcel as a primitive int: it is
     * unboxed on write and reboxed on read.
     */
    @SerializedName("api_key")
    @Expose
    private Integer apiKey;

    /**
     * Protected and reached through CREATOR. It reads the four strings and then the int, in the
     * order writeToParcel writes them.
     */
    protected VideoSessionDetailsModel(Parcel in) {
        this.sessionToken = in.readString();
        this.sessionCreated = in.readString();
        this.connectionToken = in.readString();
        this.connectionCreated = in.readString();
        this.apiKey = in.readInt();
    }

    public Integer getApiKey() {
        return apiKey;
    }

    public void setApiKey(Integer apiKey) {
        this.apiKey = apiKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionCreated() {
        return sessionCreated;
    }

    public void setSessionCreated(String sessionCreated) {
        this.sessionCreated = sessionCreated;
    }

    public String getConnectionToken() {
        return connectionToken;
    }

    public void setConnectionToken(String connectionToken) {
        this.connectionToken = connectionToken;
    }

    public String getConnectionCreated() {
        return connectionCreated;
    }

    public void setConnectionCreated(String connectionCreated) {
        this.connectionCreated = connectionCreated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionToken);
        dest.writeString(this.sessionCreated);
        dest.writeString(this.connectionToken);
        dest.writeString(this.connectionCreated);
        dest.writeInt(this.apiKey);
    }

    /**
     * Static field that Android looks up to recreate instances. newArray only allocates an empty
     * array of the requested size for the framework.
     */
    public static final Parcelable.Creator<VideoSessionDetailsModel> CREATOR = new Parcelable.Creator<VideoSessionDetailsModel>() {
        @Override
        public VideoSessionDetailsModel createFromParcel(Parcel source) {
            return new VideoSessionDetailsModel(source);
        }

        @Override
        public VideoSessionDetailsModel[] newArray(int size) {
            return new VideoSessionDetailsModel[size];
        }
    };

}
