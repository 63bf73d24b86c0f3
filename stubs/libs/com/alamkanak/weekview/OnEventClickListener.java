// Stand-in for the alamkanak Android-Week-View library (not served): told which event was tapped,
// with the event's data and where it is drawn.
package com.alamkanak.weekview;

import android.graphics.RectF;

public interface OnEventClickListener<T> {
    void onEventClick(T data, RectF eventRect);
}
