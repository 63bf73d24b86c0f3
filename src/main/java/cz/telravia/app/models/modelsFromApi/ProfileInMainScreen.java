/*
 * Profile returned by the API for the main screen, filled by Gson from the serialized names and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor move
 * only part of the fields, in one fixed order that both must keep. address, servicePhone,
 * identificationNumber and requestTypes are not written, so a copy rebuilt from a Parcel has them
 * null.
 */
package cz.telravia.app.models.modelsFromApi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileInMainScreen implements Parcelable
{

    @SerializedName("Address")
    @Expose
    private Address address;
    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("organization")
    @Expose
    private UserOrganization organization;
    @SerializedName("prefix")
    @Expose
    private String prefix;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("service_phone")
    @Expose
    private ServicePhone servicePhone;
    @SerializedName("birth_date")
    @Expose
    private String birthDate;
    @SerializedName("identification_number")
    @Expose
    private String identificationNumber;
    @SerializedName("gender")
    @Expose
    private int gender;
    @SerializedName("temporary")
    @Expose
    private boolean temporary;
    @SerializedName("gcm_subscription")
    @Expose
    private boolean gcmSubscription;
    @SerializedName("chat_hash")
    @Expose
    private String chatHash;
    /**
     * Declared as Object, so Gson fills it with whatever structure the JSON holds, such as a map,
     * list, string or number, and readers must check the type before use.
     */
    @SerializedName("request_types")
    @Expose
    private Object requestTypes;
    @SerializedName("request_kind")
    @Expose
    private int requestKind;

    public String getChatHash() {
        return chatHash;
    }

    public void setChatHash(String chatHash) {
        this.chatHash = chatHash;
    }


    /**
     * Gives Gson and callers an empty instance whose fields start as null, zero or false.
     */
    public ProfileInMainScreen() {
    }

    /**
     * Reads must mirror writeToParcel step for step; a new field must be added at the same
     * position in both methods, or every later value is read from the wrong bytes.
     */
    protected ProfileInMainScreen(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.organization = in.readParcelable(UserOrganization.class.getClassLoader());
        this.prefix = in.readString();
        this.phone = in.readString();
        this.birthDate = in.readString();
        this.gender = in.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        this.temporary = in.readByte() != 0;
        this.gcmSubscription = in.readByte() != 0;
        this.chatHash = in.readString();
        this.requestKind = in.readInt();
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public UserOrganization getOrganization() {
        return organization;
    }

    public void setOrganization(UserOrganization organization) {
        this.organization = organization;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ServicePhone getServicePhone() {
        return servicePhone;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public void setIdentificationNumber(String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean getTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public int getRequestKind() {
        return requestKind;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the nested object's class along with its contents, and a null
        // user or organization is written and read back as null.
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.organization, flags);
        dest.writeString(this.prefix);
        dest.writeString(this.phone);
        dest.writeString(this.birthDate);
        dest.writeInt(this.gender);
        dest.writeByte((byte) (this.temporary ? 1 : 0));
        dest.writeByte((byte) (this.gcmSubscription ? 1 : 0));
        dest.writeString(this.chatHash);
        dest.writeInt(this.requestKind);
    }

    /**
     * Parcel and Intent extras use this to rebuild instances; newArray lets the platform create
     * typed arrays.
     */
    public static final Parcelable.Creator<ProfileInMainScreen> CREATOR = new Parcelable.Creator<ProfileInMainScreen>() {
        @Override
        public ProfileInMainScreen createFromParcel(Parcel source) {
            return new ProfileInMainScreen(source);
        }

        @Override
        public ProfileInMainScreen[] newArray(int size) {
            return new ProfileInMainScreen[size];
        }
    };
}
