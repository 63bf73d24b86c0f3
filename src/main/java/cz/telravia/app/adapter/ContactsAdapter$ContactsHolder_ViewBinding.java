/*
 * Puts the name, number and avatar views of a contact row into ContactsHolder by id and type, and
 * clears them again in unbind().
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class ContactsAdapter$ContactsHolder_ViewBinding implements Unbinder {
  private ContactsAdapter.ContactsHolder target;

  public ContactsAdapter$ContactsHolder_ViewBinding(ContactsAdapter.ContactsHolder target,
      View source) {
    this.target = target;

    // A missing id or a mismatched view type throws IllegalStateException with the quoted field
    // name, so the error appears when the holder is created rather than when it is bound.
    target.mContactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'mContactName'", TextView.class);
    target.mContactNumber = Utils.findRequiredViewAsType(source, R.id.contact_number, "field 'mContactNumber'", TextView.class);
    target.mContactImage = Utils.findRequiredViewAsType(source, R.id.contact_image, "field 'mContactImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ContactsAdapter.ContactsHolder target = this.target;
    // A second unbind() throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContactName = null;
    target.mContactNumber = null;
    target.mContactImage = null;
  }
}
