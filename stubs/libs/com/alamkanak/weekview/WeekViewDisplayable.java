// Stand-in for the alamkanak Android-Week-View library (not served): an item that can be shown as
// an event in the week view.
package com.alamkanak.weekview;

public interface WeekViewDisplayable<T> {
    WeekViewEvent<T> toWeekViewEvent();
}
