package cz.telravia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

/**
 * Fills the five views of a request row by id. Unbind drops those references.
 */
public class RequestStatusAdapter$Holder_ViewBinding implements Unbinder {
  private RequestStatusAdapter.Holder target;

  public RequestStatusAdapter$Holder_ViewBinding(RequestStatusAdapter.Holder target, View source) {
    this.target = target;

    // Each lookup throws when the row lacks the id or the view has another type, so all five must
    // exist in the layout.
    target.direction = Utils.findRequiredViewAsType(source, R.id.image_direction, "field 'direction'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.dateScheduled = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'dateScheduled'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.text_duration, "field 'duration'", TextView.class);
    target.symbol = Utils.findRequiredViewAsType(source, R.id.symbol, "field 'symbol'", ImageView.class);
  }

  @Override
  public void unbind() {
    RequestStatusAdapter.Holder target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.direction = null;
    target.name = null;
    target.dateScheduled = null;
    target.duration = null;
    target.symbol = null;

    this.target = null;
  }
}
