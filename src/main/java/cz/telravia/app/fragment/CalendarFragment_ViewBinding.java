/*
 * ButterKnife binding for the calendar screen: the constructor finds the week view and the
 * progress bar in the inflated view and stores them in the fragment's fields, and unbind nulls
 * both so the fragment drops its view references.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alamkanak.weekview.WeekView;

import cz.telravia.app.R;

public class CalendarFragment_ViewBinding implements Unbinder {
  private CalendarFragment target;

  public CalendarFragment_ViewBinding(CalendarFragment target, View source) {
    this.target = target;

    target.mWeekView = Utils.findRequiredViewAsType(source, R.id.week_view, "field 'mWeekView'", WeekView.class);
    target.mRequestNewProgress = Utils.findRequiredViewAsType(source, R.id.progress_request_new, "field 'mRequestNewProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CalendarFragment target = this.target;
    // The target is cleared on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWeekView = null;
    target.mRequestNewProgress = null;
  }
}
