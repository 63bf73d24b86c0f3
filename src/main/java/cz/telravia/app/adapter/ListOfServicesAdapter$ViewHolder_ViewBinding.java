/*
 * Looks up the four row views of a ListOfServicesAdapter.ViewHolder by id and stores them in its
 * fields, then clears them again on unbind. The constructor must run against the inflated row
 * before any field is read, and unbind may run only once for each binding.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class ListOfServicesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ListOfServicesAdapter.ViewHolder target;

  public ListOfServicesAdapter$ViewHolder_ViewBinding(ListOfServicesAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, when the row layout lacks the id or
    // the view there has another type, so a broken layout fails as soon as the holder is created.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ImageView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileName'", TextView.class);
    target.mRowCv = Utils.findRequiredViewAsType(source, R.id.card_details, "field 'mRowCv'", CardView.class);
    target.mRowLl = Utils.findRequiredViewAsType(source, R.id.card_surface, "field 'mRowLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ListOfServicesAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding is released at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.profileImage = null;
    target.profileName = null;
    target.mRowCv = null;
    target.mRowLl = null;

    this.target = null;
  }
}
