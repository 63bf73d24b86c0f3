/*
 * Wires CommercialRequestFragment's view fields and its two card clicks to the inflated layout
 * when ButterKnife.bind creates this object, and unbind undoes both.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class CommercialRequestFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, so a second unbind throws IllegalStateException.
   */
  private CommercialRequestFragment target;

  /**
   * Kept so unbind can remove the listener set in the constructor.
   */
  private View viewInterpretationCard;

  private View viewTranscriptionCard;

  public CommercialRequestFragment_ViewBinding(final CommercialRequestFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field name if the id is missing or of another
    // type, so the layout must contain all four views.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgressLayout'", FrameLayout.class);
    target.interpretationCardView = Utils.findRequiredViewAsType(source, R.id.cardview_interpretation, "field 'interpretationCardView'", CardView.class);
    target.transcriptionCardView = Utils.findRequiredViewAsType(source, R.id.cardview_transcription, "field 'transcriptionCardView'", CardView.class);
    view = Utils.findRequiredView(source, R.id.card_interpretation, "method 'interpretation'");
    viewInterpretationCard = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables on the main thread, so
    // a fast double tap does not call the handler twice.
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
  }

  @Override
  public void unbind() {
    CommercialRequestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views while the fragment object lives on.
    target.mToolbar = null;
    target.mProgressLayout = null;
    target.interpretationCardView = null;
    target.transcriptionCardView = null;

    // Listeners are removed before the references are dropped, so the cards no longer call into
    // the fragment.
    viewInterpretationCard.setOnClickListener(null);
    viewInterpretationCard = null;
    viewTranscriptionCard.setOnClickListener(null);
    viewTranscriptionCard = null;
  }
}
