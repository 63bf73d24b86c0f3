/*
 * Binds ListOfServicesFragment's toolbar, empty-message text and recycler to views found under
 * source, throwing if any id is missing or has the wrong type; unbind nulls those fields again. No
 * click handlers are attached, so no views are kept.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class ListOfServicesFragment_ViewBinding implements Unbinder {
  private ListOfServicesFragment target;

  public ListOfServicesFragment_ViewBinding(ListOfServicesFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toolbar_main, "field 'mToolbar'");
    target.mToolbar = Utils.castView(view, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.no_contacts_text, "field 'mNoContactsText'");
    target.mNoContactsText = Utils.castView(view, R.id.no_contacts_text, "field 'mNoContactsText'", TextView.class);
    target.mServicesRecycler = Utils.findRequiredViewAsType(source, R.id.services_recycler, "field 'mServicesRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListOfServicesFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mNoContactsText = null;
    target.mServicesRecycler = null;
  }
}
