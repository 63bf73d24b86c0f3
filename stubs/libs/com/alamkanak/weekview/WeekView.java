// Stand-in for the alamkanak Android-Week-View library (not served): a plain week calendar. It shows
// seven days from the first visible date in columns with an hour scale, draws each submitted event
// as a coloured rectangle (events of one day that overlap in time side by side), scrolls the hours
// vertically, moves by a week on a horizontal fling (telling the range listener) and reports a tap
// on an event to the click listener.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeekView extends View {

    private static final int DAYS = 7;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private final List<WeekViewEvent<?>> mEvents = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("EEE d.M.", Locale.getDefault());
    private final float mHourHeight, mHeaderHeight, mTimeWidth, mTextSize;
    private final GestureDetector mGestureDetector;
    private Calendar mFirstVisibleDate;
    private float mScrollY;
    private OnRangeChangeListener mRangeChangeListener;
    @SuppressWarnings("rawtypes")
    private OnEventClickListener mEventClickListener;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHourHeight = 60 * density;
        mHeaderHeight = 32 * density;
        mTimeWidth = 40 * density;
        mTextSize = 11 * density;
        mPaint.setTextSize(mTextSize);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mScrollY += distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY) && mFirstVisibleDate != null) {
                    Calendar first = (Calendar) mFirstVisibleDate.clone();
                    first.add(Calendar.DATE, velocityX < 0 ? DAYS : -DAYS);
                    setFirstVisibleDate(first);
                }
                return true;
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean onSingleTapUp(MotionEvent e) {
                // Events that overlap in time lie side by side, so one rectangle at most holds the tap.
                for (int i = mEvents.size() - 1; i >= 0 && mEventClickListener != null; i--) {
                    RectF rect = eventRect(mEvents.get(i));
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        mEventClickListener.onEventClick(mEvents.get(i).mData, rect);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setOnEventClickListener(OnEventClickListener<?> listener) {
        mEventClickListener = listener;
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        mRangeChangeListener = listener;
    }

    /** Null until a date has been shown. */
    public Calendar getFirstVisibleDate() {
        return mFirstVisibleDate == null ? null : (Calendar) mFirstVisibleDate.clone();
    }

    /** Shows the week from today, scrolled to an hour before now. */
    public void goToCurrentTime() {
        Calendar now = Calendar.getInstance();
        mScrollY = (now.get(Calendar.HOUR_OF_DAY) - 1) * mHourHeight;
        setFirstVisibleDate(now);
    }

    /** Replaces the shown events with these items' events. */
    @SuppressWarnings("rawtypes")
    public void submit(List<? extends WeekViewDisplayable> items) {
        mEvents.clear();
        for (WeekViewDisplayable item : items) {
            mEvents.add(item.toWeekViewEvent());
        }
        layOutColumns();
        invalidate();
    }

    /**
     * In the order submitted, each event takes the first column where it overlaps no earlier event;
     * events that overlap, directly or through others, share the widest of their column counts.
     */
    private void layOutColumns() {
        for (int i = 0; i < mEvents.size(); i++) {
            WeekViewEvent<?> event = mEvents.get(i);
            for (int j = 0; j < i; j++) {
                if (mEvents.get(j).mColumn == event.mColumn && overlap(event, mEvents.get(j))) {
                    event.mColumn++;
                    j = -1; // the next column is checked against every earlier event again
                }
            }
            event.mColumns = event.mColumn + 1;
        }
        for (boolean changed = true; changed; ) {
            changed = false;
            for (WeekViewEvent<?> a : mEvents) {
                for (WeekViewEvent<?> b : mEvents) {
                    if (b.mColumns > a.mColumns && overlap(a, b)) {
                        a.mColumns = b.mColumns;
                        changed = true;
                    }
                }
            }
        }
    }

    /** Whether the two events overlap in time on the same day. */
    private static boolean overlap(WeekViewEvent<?> a, WeekViewEvent<?> b) {
        return a.mStartTime.before(b.mEndTime) && b.mStartTime.before(a.mEndTime)
                && startOfDay(a.mStartTime).getTimeInMillis() == startOfDay(b.mStartTime).getTimeInMillis();
    }

    private void setFirstVisibleDate(Calendar date) {
        Calendar first = startOfDay(date);
        boolean changed = !first.equals(mFirstVisibleDate);
        mFirstVisibleDate = first;
        invalidate();
        if (changed && mRangeChangeListener != null) {
            Calendar last = (Calendar) first.clone();
            last.add(Calendar.DATE, DAYS - 1);
            mRangeChangeListener.onRangeChanged((Calendar) first.clone(), last);
        }
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private float dayWidth() {
        return (getWidth() - mTimeWidth) / DAYS;
    }

    private float minutesToY(int minutes) {
        return mHeaderHeight + minutes * mHourHeight / 60 - mScrollY;
    }

    /** Where the event is drawn, or null when its day is not shown. */
    private RectF eventRect(WeekViewEvent<?> event) {
        if (mFirstVisibleDate == null) {
            return null;
        }
        // Rounding absorbs a daylight saving hour between the two midnights.
        int day = Math.round((startOfDay(event.mStartTime).getTimeInMillis() - mFirstVisibleDate.getTimeInMillis()) / (float) DAY_MS);
        if (day < 0 || day >= DAYS) {
            return null;
        }
        int start = event.mStartTime.get(Calendar.HOUR_OF_DAY) * 60 + event.mStartTime.get(Calendar.MINUTE);
        // An event running past midnight is cut at the end of its first day.
        int end = Math.min(24 * 60, start + (int) ((event.mEndTime.getTimeInMillis() - event.mStartTime.getTimeInMillis()) / 60000));
        float width = dayWidth() / event.mColumns;
        float left = mTimeWidth + day * dayWidth() + event.mColumn * width;
        return new RectF(left + 1, minutesToY(start), left + width - 1, minutesToY(end));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mScrollY = Math.max(0, Math.min(mScrollY, 24 * mHourHeight - (getHeight() - mHeaderHeight)));
        canvas.drawColor(Color.WHITE);
        canvas.save();
        canvas.clipRect(0, mHeaderHeight, getWidth(), getHeight());
        for (int hour = 0; hour < 24; hour++) {
            float y = minutesToY(hour * 60);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawLine(mTimeWidth, y, getWidth(), y, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", hour), 4, y + mTextSize, mPaint);
        }
        for (WeekViewEvent<?> event : mEvents) {
            RectF rect = eventRect(event);
            if (rect == null) {
                continue;
            }
            mPaint.setColor(ContextCompat.getColor(getContext(), event.mStyle.mBackgroundColorResource));
            canvas.drawRect(rect, mPaint);
            canvas.save();
            canvas.clipRect(rect);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(event.mTitle, rect.left + 2, rect.top + mTextSize, mPaint);
            canvas.restore();
        }
        canvas.restore();
        if (mFirstVisibleDate != null) {
            mPaint.setColor(Color.BLACK);
            Calendar day = (Calendar) mFirstVisibleDate.clone();
            for (int i = 0; i < DAYS; i++, day.add(Calendar.DATE, 1)) {
                canvas.drawText(mDayFormat.format(day.getTime()), mTimeWidth + i * dayWidth() + 2, mHeaderHeight - mTextSize / 2, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
