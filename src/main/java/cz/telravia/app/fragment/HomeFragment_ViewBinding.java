/*
 * Wires a HomeFragment's view fields and click handlers to the views of an inflated layout, and
 * undoes that wiring on unbind. The constructor looks up each required view by id and casts it
 * into the matching fragment field. For each clickable view it keeps the view in a private field
 * and attaches a debouncing listener that calls a fragment method. unbind clears the stored target
 * first, then nulls the fragment's view fields and detaches the listeners through the kept views,
 * so a second call throws.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: unbind sets it to null, and a later unbind checks it and fails.
   */
  private HomeFragment target;

  /**
   * Only views that get a click listener are kept, so unbind can remove those listeners; views
   * bound only as fields (progress bars, layouts, date and time buttons) are not kept here.
   */
  private View viewRequestNewButton;

  private View viewNumberTitleText;

  private View viewNumberText;

  private View viewNumberRequestButton;

  private View viewPlacesButton;

  private View viewReservationButton;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description in its message when the id is absent from
    // source, so a layout without this view fails here, not later with a null field.
    view = Utils.findRequiredView(source, R.id.text_outgoing_info, "field 'mOutgoingInfoText'");
    target.mOutgoingInfoText = Utils.castView(view, R.id.text_outgoing_info, "field 'mOutgoingInfoText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_request_new, "field 'mRequestNewButton' and method 'requestNew'");
    target.mRequestNewButton = Utils.castView(view, R.id.button_request_new, "field 'mRequestNewButton'", Button.class);
    viewRequestNewButton = view;
    // Butterknife's debouncing listener ignores a click that arrives too soon after the last
    // handled one, so a double tap runs requestNew once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestNew();
      }
    });
    target.mRequestNewProgress = Utils.findRequiredViewAsType(source, R.id.progress_request_new, "field 'mRequestNewProgress'", ProgressBar.class);
    // The number title and the number text both route to numberShare, so tapping either one
    // shares.
    view = Utils.findRequiredView(source, R.id.text_number_title, "field 'mNumberTitleText' and method 'numberShare'");
    target.mNumberTitleText = Utils.castView(view, R.id.text_number_title, "field 'mNumberTitleText'", TextView.class);
    viewNumberTitleText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numberShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_number, "field 'mNumberText' and method 'numberShare'");
    target.mNumberText = Utils.castView(view, R.id.text_number, "field 'mNumberText'", TextView.class);
    viewNumberText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numberShare();
      }
    });
    target.mNumberAvailableText = Utils.findRequiredViewAsType(source, R.id.text_number_available, "field 'mNumberAvailableText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_number_request, "field 'mNumberRequestButton' and method 'numberRequest'");
    target.mNumberRequestButton = Utils.castView(view, R.id.button_number_request, "field 'mNumberRequestButton'", Button.class);
    viewNumberRequestButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numberRequest();
      }
    });
    target.mNumberRequestProgress = Utils.findRequiredViewAsType(source, R.id.progress_number_request, "field 'mNumberRequestProgress'", ProgressBar.class);
    target.mPlacesLayout = Utils.findRequiredViewAsType(source, R.id.layout_places, "field 'mPlacesLayout'", LinearLayout.class);
    target.mReservationLayout = Utils.findRequiredViewAsType(source, R.id.layout_reservation, "field 'mReservationLayout'", LinearLayout.class);
    target.mReservationDateButton = Utils.findRequiredViewAsType(source, R.id.button_reservation_date, "field 'mReservationDateButton'", Button.class);
    target.mReservationTimeButton = Utils.findRequiredViewAsType(source, R.id.button_reservation_time, "field 'mReservationTimeButton'", Button.class);
    // The places and reservation buttons have only a method binding, so no fragment field is set
    // and only the view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.button_places, "method 'places'");
    viewPlacesButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.places();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_reservation, "method 'reservation'");
    viewReservationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reservation();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind lands here because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so this binding stops holding the fragment even if a
    // later step throws.
    this.target = null;

    target.mOutgoingInfoText = null;
    target.mRequestNewButton = null;
    target.mRequestNewProgress = null;
    target.mNumberTitleText = null;
    target.mNumberText = null;
    target.mNumberAvailableText = null;
    target.mNumberRequestButton = null;
    target.mNumberRequestProgress = null;
    target.mPlacesLayout = null;
    target.mReservationLayout = null;
    target.mReservationDateButton = null;
    target.mReservationTimeButton = null;

    // The anonymous listeners capture the final target parameter, so removing them stops these
    // views from keeping the fragment reachable.
    viewRequestNewButton.setOnClickListener(null);
    viewRequestNewButton = null;
    viewNumberTitleText.setOnClickListener(null);
    viewNumberTitleText = null;
    viewNumberText.setOnClickListener(null);
    viewNumberText = null;
    viewNumberRequestButton.setOnClickListener(null);
    viewNumberRequestButton = null;
    viewPlacesButton.setOnClickListener(null);
    viewPlacesButton = null;
    viewReservationButton.setOnClickListener(null);
    viewReservationButton = null;
  }
}
