/*
 * Connects a RatingDialogFragment to its inflated view. The constructor finds both rating bars by
 * id and stores them on the fragment, and it routes send-button clicks to the fragment's send
 * method. unbind undoes this once, and a second call throws.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class RatingDialogFragment_ViewBinding implements Unbinder {
  private RatingDialogFragment target;

  private View viewSendButton;

  public RatingDialogFragment_ViewBinding(final RatingDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mInterpretingQualityRating = Utils.findRequiredViewAsType(source, R.id.rating_interpreting_quality, "field 'mInterpretingQualityRating'", RatingBar.class);
    target.mConnectionQualityRating = Utils.findRequiredViewAsType(source, R.id.rating_connection_quality, "field 'mConnectionQualityRating'", RatingBar.class);
    // This lookup fails with an error naming the method if no view has this id.
    view = Utils.findRequiredView(source, R.id.button_send, "method 'send'");
    viewSendButton = view;
    // Debouncing ignores a click that arrives right after another, so a quick double tap does not
    // post the rating twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.send();
      }
    });
  }

  @Override
  public void unbind() {
    RatingDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail the check above.
    this.target = null;

    target.mInterpretingQualityRating = null;
    target.mConnectionQualityRating = null;

    // Removing the listener drops its reference to the fragment.
    viewSendButton.setOnClickListener(null);
    viewSendButton = null;
  }
}
