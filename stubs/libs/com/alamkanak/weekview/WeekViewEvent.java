// Stand-in for the alamkanak Android-Week-View library (not served): one timed event of the week
// view, with its title, start, end, colour and the data it was made from.
package com.alamkanak.weekview;

import java.util.Calendar;

public class WeekViewEvent<T> {

    final T mData;
    String mTitle;
    Calendar mStartTime, mEndTime;
    Style mStyle;
    // Set by the week view: the event's column, and how many equal columns its group of overlapping
    // events shares in the day.
    int mColumn, mColumns;

    private WeekViewEvent(T data) {
        mData = data;
    }

    public static class Builder<T> {

        private final WeekViewEvent<T> mEvent;

        public Builder(T data) {
            mEvent = new WeekViewEvent<>(data);
        }

        /** The view tells events apart by their data, so the id is not kept. */
        public Builder<T> setId(long id) {
            return this;
        }

        public Builder<T> setTitle(String title) {
            mEvent.mTitle = title;
            return this;
        }

        public Builder<T> setStartTime(Calendar startTime) {
            mEvent.mStartTime = startTime;
            return this;
        }

        public Builder<T> setEndTime(Calendar endTime) {
            mEvent.mEndTime = endTime;
            return this;
        }

        public Builder<T> setStyle(Style style) {
            mEvent.mStyle = style;
            return this;
        }

        public WeekViewEvent<T> build() {
            return mEvent;
        }
    }

    public static class Style {

        int mBackgroundColorResource;

        public static class Builder {

            private final Style mStyle = new Style();

            public Builder setBackgroundColorResource(int colorResource) {
                mStyle.mBackgroundColorResource = colorResource;
                return this;
            }

            public Style build() {
                return mStyle;
            }
        }
    }
}
