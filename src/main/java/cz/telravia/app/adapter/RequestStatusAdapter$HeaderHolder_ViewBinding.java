package cz.telravia.app.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

/**
 * Fills the header text view. Unbind clears it, and a second unbind throws.
 */
public class RequestStatusAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private RequestStatusAdapter.HeaderHolder target;

  public RequestStatusAdapter$HeaderHolder_ViewBinding(RequestStatusAdapter.HeaderHolder target, View source) {
    this.target = target;

    // Throws if the header layout has no TextView with this id.
    target.mHeaderText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'mHeaderText'", TextView.class);
  }

  @Override
  public void unbind() {
    RequestStatusAdapter.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHeaderText = null;

    this.target = null;
  }
}
