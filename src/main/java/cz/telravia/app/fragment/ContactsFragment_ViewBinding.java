/*
 * Looks up ContactsFragment's four views in the inflated layout and assigns them to its fields,
 * and unbind clears them; this binding sets no click listeners.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class ContactsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so calling unbind again throws IllegalStateException.
   */
  private ContactsFragment target;

  public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is absent or has another view type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mNoContactsText = Utils.findRequiredViewAsType(source, R.id.no_contacts_text, "field 'mNoContactsText'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mNoContactsText = null;
  }
}
