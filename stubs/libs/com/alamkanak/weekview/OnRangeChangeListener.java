// Stand-in for the alamkanak Android-Week-View library (not served): told the first and last day
// shown after the visible range moves.
package com.alamkanak.weekview;

import java.util.Calendar;

public interface OnRangeChangeListener {
    void onRangeChanged(Calendar firstVisibleDate, Calendar lastVisibleDate);
}
