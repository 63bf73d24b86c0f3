/*
 * Looks up the contact_header TextView in a header row and stores it in the HeaderHolder's
 * mContactsHeader, throwing if the view is absent or not a TextView. unbind nulls the field and
 * drops the holder, so calling it twice throws.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class SearchAllListAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private SearchAllListAdapter.HeaderHolder target;

  public SearchAllListAdapter$HeaderHolder_ViewBinding(SearchAllListAdapter.HeaderHolder target,
      View source) {
    this.target = target;

    target.mContactsHeader = Utils.findRequiredViewAsType(source, R.id.contact_header, "field 'mContactsHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchAllListAdapter.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContactsHeader = null;
  }
}
