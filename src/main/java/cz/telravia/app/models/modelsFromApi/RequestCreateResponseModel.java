/*
 * Gson model of a request as returned after creation, which also works as a Parcelable and as a
 * WeekView calendar entry. toWeekViewEvent parses plannedFrom as UTC and builds a 20-minute event
 * titled with the local start and end times plus the shared sReservationString, shown in orange.
 * The Parcelable side carries only plannedFrom, created and updated. A copy rebuilt from a Parcel
 * can therefore still be drawn on the calendar, but every other field is null.
 */
package cz.telravia.app.models.modelsFromApi;

import android.os.Parcel;
import android.os.Parcelable;

import com.alamkanak.weekview.WeekViewDisplayable;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.telravia.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RequestCreateResponseModel implements Parcelable,WeekViewDisplayable<RequestCreateResponseModel>{

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("client")
    @Expose
    private Integer client;
    @SerializedName("operator")
    @Expose
    private Object operator;
    @SerializedName("organization")
    @Expose
    private Object organization;
    @SerializedName("type")
    @Expose
    private RequestType type;
    @SerializedName("kind")
    @Expose
    private Integer kind;
    @SerializedName("planned_from")
    @Expose
    private String plannedFrom;
    @SerializedName("planned_to")
    @Expose
    private Object plannedTo;
    @SerializedName("actual_status")
    @Expose
    private ActualStatusModel actualStatus;
    @SerializedName("actual_data")
    @Expose
    private ActualDataModel actualData;
    @SerializedName("has_chat")
    @Expose
    private Boolean hasChat;
    @SerializedName("has_video")
    @Expose
    private Boolean hasVideo;
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("speed_test")
    @Expose
    private Object speedTest;
    @SerializedName("template")
    @Expose
    private Boolean template;
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("updated")
    @Expose
    private String updated;

    /**
     * Static, so one label is shared by every instance; it must be assigned before toWeekViewEvent
     * runs, or the title ends in the text null.
     */
    public static String sReservationString;


    /**
     * The pattern has no zone part, so the zone comes from the constructor's UTC setting; each
     * instance owns its own formatter.
     */
    private SimpleDateFormat mSimpleDateUTCFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    /**
     * Left in the device's zone, so labels show local time: a planned value of 08:00 UTC reads
     * 09:00 on a device one hour ahead.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());


    /**
     * Pins the parser to UTC. The Parcel constructor runs this one first.
     */
    public RequestCreateResponseModel() {

        mSimpleDateUTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getClient() {
        return client;
    }

    public void setClient(Integer client) {
        this.client = client;
    }

    public Object getOperator() {
        return operator;
    }

    public void setOperator(Object operator) {
        this.operator = operator;
    }

    public Object getOrganization() {
        return organization;
    }

    public void setOrganization(Object organization) {
        this.organization = organization;
    }

    public RequestType getType() {
        return type;
    }

    public void setType(RequestType type) {
        this.type = type;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public String getPlannedFrom() {
        return plannedFrom;
    }

    public void setPlannedFrom(String plannedFrom) {
        this.plannedFrom = plannedFrom;
    }

    public Object getPlannedTo() {
        return plannedTo;
    }

    public void setPlannedTo(Object plannedTo) {
        this.plannedTo = plannedTo;
    }

    public ActualStatusModel getActualStatus() {
        return actualStatus;
    }

    public void setActualStatus(ActualStatusModel actualStatus) {
        this.actualStatus = actualStatus;
    }

    public ActualDataModel getActualData() {
        return actualData;
    }

    public void setActualData(ActualDataModel actualData) {
        this.actualData = actualData;
    }

    public Boolean getHasChat() {
        return hasChat;
    }

    public void setHasChat(Boolean hasChat) {
        this.hasChat = hasChat;
    }

    public Boolean getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(Boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public Integer getDuration() {
        return duration;
    }

    public Object getSpeedTest() {
        return speedTest;
    }

    public void setSpeedTest(Object speedTest) {
        this.speedTest = speedTest;
    }

    public Boolean getTemplate() {
        return template;
    }

    public void setTemplate(Boolean template) {
        this.template = template;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only these three strings, in the order the Parcel constructor reads them back; id,
     * type, status, data and the remaining fields are not carried.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.plannedFrom);
        dest.writeString(this.created);
        dest.writeString(this.updated);
    }

    protected RequestCreateResponseModel(Parcel in) {
        // Field initializers run in any case, but without this call the parser would stay in the
        // device zone and planned times on parcelled copies would shift.
        this();
        this.plannedFrom = in.readString();
        this.created = in.readString();
        this.updated = in.readString();
    }

    public static final Creator<RequestCreateResponseModel> CREATOR = new Creator<RequestCreateResponseModel>() {
        @Override
        public RequestCreateResponseModel createFromParcel(Parcel source) {
            return new RequestCreateResponseModel(source);
        }

        @Override
        public RequestCreateResponseModel[] newArray(int size) {
            return new RequestCreateResponseModel[size];
        }
    };

    @Override
    public WeekViewEvent<RequestCreateResponseModel> toWeekViewEvent() {
        // A missing or unreadable planned time leaves the event at the current time.
        Date date = new Date();
        if(plannedFrom!=null){
            try {
                // parse reads from the start and ignores trailing text, so a value with fractional
                // seconds or a zone suffix after the seconds still parses, but that suffix is not
                // applied.
                date = mSimpleDateUTCFormat.parse(plannedFrom);
            } catch (ParseException e) {
            }
        }
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(date);
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(date);
        // The length is fixed at 20 minutes whatever duration holds; Calendar.add carries over
        // hours and days, so a 23:50 start ends at 00:10 the next day.
        endTime.add(Calendar.MINUTE, 20);
        // Produces a label such as [09:50 - 10:10], with both times in the device zone.
        String time = String.format("[%s - %s]", mTimeFormat.format(startTime.getTime()), mTimeFormat.format(endTime.getTime()));
        WeekViewEvent.Style style = new WeekViewEvent.Style.Builder()
                .setBackgroundColorResource(R.color.orange_color)
                .build();
        // The id is the start instant in milliseconds, so it follows the planned time rather than
        // the request id, and the event keeps this model as its data.
        return new WeekViewEvent.Builder<RequestCreateResponseModel>(this)
                .setId(date.getTime())
                .setTitle(String.format("%s %s",time,sReservationString))
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setStyle(style)
                .build();
    }

}
