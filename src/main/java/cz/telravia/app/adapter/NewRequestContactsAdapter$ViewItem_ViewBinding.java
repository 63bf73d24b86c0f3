/*
 * Binds the swipe layout, delete area, name text and number text of one contact row into a
 * ViewItem holder by resource id, and nulls them again on unbind, which may run only once. Each
 * lookup throws if the row lacks the id or the view has another type.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;

import cz.telravia.app.R;

public class NewRequestContactsAdapter$ViewItem_ViewBinding implements Unbinder {
  private NewRequestContactsAdapter.ViewItem target;

  public NewRequestContactsAdapter$ViewItem_ViewBinding(NewRequestContactsAdapter.ViewItem target,
      View source) {
    this.target = target;

    // The id delete is also the view the adapter registers as the right-edge drag target of the
    // swipe layout.
    target.delete_row = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete_row'", LinearLayout.class);
    target.swipe_layout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeLayout.class);
    target.mTVName = Utils.findRequiredViewAsType(source, R.id.tv_nc_name, "field 'mTVName'", TextView.class);
    target.mTVNumber = Utils.findRequiredViewAsType(source, R.id.tv_nc_contact_number, "field 'mTVNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    NewRequestContactsAdapter.ViewItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.delete_row = null;
    target.swipe_layout = null;
    target.mTVName = null;
    target.mTVNumber = null;
  }
}
