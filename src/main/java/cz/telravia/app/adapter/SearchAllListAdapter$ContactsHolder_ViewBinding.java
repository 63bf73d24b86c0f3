/*
 * Binds a ContactsHolder's mName to the TextView with id name inside the row view, throwing if
 * that view is missing or has another type. unbind clears the field and the holder reference, so a
 * second unbind throws IllegalStateException.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class SearchAllListAdapter$ContactsHolder_ViewBinding implements Unbinder {
  private SearchAllListAdapter.ContactsHolder target;

  public SearchAllListAdapter$ContactsHolder_ViewBinding(SearchAllListAdapter.ContactsHolder target,
      View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchAllListAdapter.ContactsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
  }
}
