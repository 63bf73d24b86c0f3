/*
 * Binds the single header TextView of a contacts section to HeaderHolder.mContactsHeader and nulls
 * it on unbind(); a repeated unbind() throws because target is already cleared.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class ContactsAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private ContactsAdapter.HeaderHolder target;

  public ContactsAdapter$HeaderHolder_ViewBinding(ContactsAdapter.HeaderHolder target, View source) {
    this.target = target;

    // Throws IllegalStateException if contact_header is absent from the header layout or is not a
    // TextView.
    target.mContactsHeader = Utils.findRequiredViewAsType(source, R.id.contact_header, "field 'mContactsHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactsAdapter.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContactsHeader = null;
  }
}
