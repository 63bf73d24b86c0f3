/*
 * Turns a slot start time and its list of events into a calendar block for the week-view library.
 * toWeekViewEvent reads from and events, which must both be filled, e.g. by Gson, before it is
 * called. It collects each event's operator name into the block's title.
 */
package cz.telravia.app.models.modelsFromApi;

import android.text.TextUtils;

import com.alamkanak.weekview.WeekViewDisplayable;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.telravia.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SlotEvents implements WeekViewDisplayable<SlotEvents> {

    @SerializedName("from")
    @Expose
    private java.util.Date from;
    @SerializedName("events")
    @Expose
    private List<Event> events;

    /**
     * Formats hours and minutes in 24-hour form for the default locale, used for both ends of the
     * title's time range.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public java.util.Date getFrom() {
        return from;
    }

    public List<Event> getEvents() {
        return events;
    }

    @Override
    public WeekViewEvent<SlotEvents> toWeekViewEvent() {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(from);
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(from);
        // Every block lasts a fixed 20 minutes, and Calendar.add rolls over hours and days, so a
        // start of 23:50 gives an end of 00:10 the next day.
        endTime.add(Calendar.MINUTE, 20);
        List<String> names = new ArrayList<>();
        for (Event event : getEvents()) {
            names.add(event.getOperator().getName());
        }
        String time = String.format("[%s - %s]", mTimeFormat.format(startTime.getTime()), mTimeFormat.format(endTime.getTime()));
        WeekViewEvent.Style style = new WeekViewEvent.Style.Builder().setBackgroundColorResource(R.color.green_color).build();
        // The id is the start's epoch milliseconds, so two slots starting at the same instant
        // share an id. The title reads like "[09:00 - 09:20] A, B", with the operator names joined
        // by commas.
        return new WeekViewEvent.Builder<>(this)
                .setId(from.getTime())
                .setTitle(String.format("%s %s", time, TextUtils.join(", ", names)))
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setStyle(style).build();
    }
}
