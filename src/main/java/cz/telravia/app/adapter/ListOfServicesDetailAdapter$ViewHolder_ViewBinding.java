/*
 * Binds the single name TextView of a ListOfServicesDetailAdapter.ViewHolder and clears it on
 * unbind. The lookup throws if the row lacks that id, and a second unbind throws because target is
 * already null.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class ListOfServicesDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ListOfServicesDetailAdapter.ViewHolder target;

  public ListOfServicesDetailAdapter$ViewHolder_ViewBinding(ListOfServicesDetailAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    ListOfServicesDetailAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mName = null;

    this.target = null;
  }
}
