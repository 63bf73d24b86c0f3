/*
 * Binds WaitingFragment's views with ButterKnife: the constructor looks up each required view in
 * the inflated layout, assigns it to the fragment's field, and wires the cancel button to
 * onClickToCancelRequest. unbind reverses this by nulling those fields and detaching the click
 * listener, and a second call throws.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class WaitingFragment_ViewBinding implements Unbinder {
  private WaitingFragment target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View viewCancelRequestButton;

  public WaitingFragment_ViewBinding(final WaitingFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes the lookup fail, and the description string
    // names the field in that error.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mWaitingText = Utils.findRequiredViewAsType(source, R.id.waiting_text, "field 'mWaitingText'", TextView.class);
    target.mPlacementText = Utils.findRequiredViewAsType(source, R.id.placement_text, "field 'mPlacementText'", TextView.class);
    target.mOperatorText = Utils.findRequiredViewAsType(source, R.id.operator_text, "field 'mOperatorText'", TextView.class);
    target.mOperatorImage = Utils.findRequiredViewAsType(source, R.id.operator_image, "field 'mOperatorImage'", ImageView.class);
    target.mOperatorProgress = Utils.findRequiredViewAsType(source, R.id.operator_progress, "field 'mOperatorProgress'", ProgressBar.class);
    target.mOperatorsButton = Utils.findRequiredViewAsType(source, R.id.operators_button, "field 'mOperatorsButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.cancel_request_button, "method 'onClickToCancelRequest'");
    viewCancelRequestButton = view;
    // The debouncing listener drops repeated taps arriving in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickToCancelRequest();
      }
    });
  }

  @Override
  public void unbind() {
    WaitingFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails even if the rest throws.
    this.target = null;

    target.mProgressBar = null;
    target.mWaitingText = null;
    target.mPlacementText = null;
    target.mOperatorText = null;
    target.mOperatorImage = null;
    target.mOperatorProgress = null;
    target.mOperatorsButton = null;

    // Removing the listener stops the button from holding a reference to the fragment.
    viewCancelRequestButton.setOnClickListener(null);
    viewCancelRequestButton = null;
  }
}
