/*
 * Finds the six views of an operator row by id and stores them in an
 * OperatorChooserAdapter.OperatorChooserHolder, then nulls them on unbind. The constructor fills
 * every field, so all six are set before onBindViewHolder reads them.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class OperatorChooserAdapter$OperatorChooserHolder_ViewBinding implements Unbinder {
  private OperatorChooserAdapter.OperatorChooserHolder target;

  public OperatorChooserAdapter$OperatorChooserHolder_ViewBinding(OperatorChooserAdapter.OperatorChooserHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the layout has no view with that id or the
    // view has another type, so row_operator_chooser must keep all six ids.
    target.mItemLayout = Utils.findRequiredViewAsType(source, R.id.layout_item, "field 'mItemLayout'", LinearLayout.class);
    target.mPhotoImage = Utils.findRequiredViewAsType(source, R.id.image_photo, "field 'mPhotoImage'", ImageView.class);
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'mNameText'", TextView.class);
    target.mClubText = Utils.findRequiredViewAsType(source, R.id.text_club, "field 'mClubText'", TextView.class);
    target.mRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRating'", RatingBar.class);
    target.estimationText = Utils.findRequiredViewAsType(source, R.id.text_estimation, "field 'estimationText'", TextView.class);
  }

  @Override
  public void unbind() {
    OperatorChooserAdapter.OperatorChooserHolder target = this.target;
    // Unbind works only once: after target is cleared, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemLayout = null;
    target.mPhotoImage = null;
    target.mNameText = null;
    target.mClubText = null;
    target.mRating = null;
    target.estimationText = null;

    this.target = null;
  }
}
