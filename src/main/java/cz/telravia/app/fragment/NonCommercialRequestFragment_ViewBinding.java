/*
 * Binds NonCommercialRequestFragment's toolbar and progress layout and attaches click handlers to
 * its three cards, each calling the matching fragment method. Views are looked up under source by
 * id and must exist, or the constructor throws. unbind clears the target, nulls the two fields and
 * removes the three listeners through the kept card views.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class NonCommercialRequestFragment_ViewBinding implements Unbinder {
  private NonCommercialRequestFragment target;

  /**
   * The card views are kept only so unbind can remove their listeners; the fragment has no fields
   * for them.
   */
  private View viewEmergencyCard;

  private View viewInterpretationCard;

  private View viewTranscriptionCard;

  public NonCommercialRequestFragment_ViewBinding(final NonCommercialRequestFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toolbar_main, "field 'mToolbar'");
    target.mToolbar = Utils.castView(view, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
    // findRequiredViewAsType looks up and casts in one step, failing with this field's name if the
    // view is missing or is not a FrameLayout.
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgressLayout'", FrameLayout.class);
    // The cards have only method bindings, so the view is stored here rather than in a fragment
    // field.
    view = Utils.findRequiredView(source, R.id.card_interpretation, "method 'interpretation'");
    viewInterpretationCard = view;
    // The debouncing listener drops rapid repeat taps, so one quick double tap starts a single
    // request flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.interpretation();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_transcription, "method 'transcription'");
    viewTranscriptionCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.transcription();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_emergency, "method 'emergency'");
    viewEmergencyCard = view;
    // Calls the package-private emergency method, which is reachable because this class is in the
    // same package.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emergency();
      }
    });
  }

  @Override
  public void unbind() {
    NonCommercialRequestFragment target = this.target;
    // A second unbind throws, because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mProgressLayout = null;

    // Removing the listeners drops the anonymous classes that capture the final target, so the
    // cards stop keeping the fragment reachable.
    viewInterpretationCard.setOnClickListener(null);
    viewInterpretationCard = null;
    viewTranscriptionCard.setOnClickListener(null);
    viewTranscriptionCard = null;
    viewEmergencyCard.setOnClickListener(null);
    viewEmergencyCard = null;
  }
}
