/*
 * Carries one chat message. Gson fills the id, room, sender, text, confirmation flag and creation
 * time from the annotated keys. The three file fields carry no serialized name and are set only
 * through setters. All nine fields are parceled, so a message passed between screens keeps its
 * file row data.
 */
package cz.telravia.app.models.modelsFromApi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat message from the chat socket, or a file shown in the chat. A file row has a file name and
 * URL, and an image also has an image URL.
 */
public class MessageDetailModel implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("room_id")
    @Expose
    private String roomId;
    @SerializedName("user")
    @Expose
    private Integer userId;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Both flags are primitives, so a missing "confirmed" reads as false and a missing "created"
     * as 0.
     */
    @SerializedName("confirmed")
    @Expose
    private boolean confirmed;
    @SerializedName("created")
    @Expose
    private long created;
    private String imageUrl;
    private String fileName;
    private String fileUrl;

    public MessageDetailModel() {
    }

    protected MessageDetailModel(Parcel in) {
        // readValue pairs with writeValue, which stores a type tag first, so a null id or user
        // survives the round trip; readInt could not carry null.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.roomId = in.readString();
        this.userId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.message = in.readString();
        // The flag travels as one byte: 1 for true, 0 for false. Any nonzero byte reads back as
        // true.
        this.confirmed = in.readByte() != 0;
        // The full order is id, roomId, userId, message, confirmed, created, imageUrl, fileName,
        // fileUrl. It must match writeToParcel field for field, or every later value shifts.
        this.created = in.readLong();
        this.imageUrl = in.readString();
        this.fileName = in.readString();
        this.fileUrl = in.readString();
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.roomId);
        dest.writeValue(this.userId);
        dest.writeString(this.message);
        dest.writeByte((byte) (this.confirmed ? 1 : 0));
        dest.writeLong(this.created);
        dest.writeString(this.imageUrl);
        dest.writeString(this.fileName);
        dest.writeString(this.fileUrl);
    }

    /**
     * The framework finds this field by the name CREATOR, so it must stay public, static and
     * final.
     */
    public static final Parcelable.Creator<MessageDetailModel> CREATOR = new Parcelable.Creator<MessageDetailModel>() {
        @Override
        public MessageDetailModel createFromParcel(Parcel source) {
            return new MessageDetailModel(source);
        }

        @Override
        public MessageDetailModel[] newArray(int size) {
            return new MessageDetailModel[size];
        }
    };
}
