/*
 * Fills a grid card's three views (category text, icon and card surface) from the inflated row;
 * each lookup throws if its id is missing or the view has another type. unbind releases all three.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class ServicesGridAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ServicesGridAdapter.ViewHolder target;

  public ServicesGridAdapter$ViewHolder_ViewBinding(ServicesGridAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mCategoryName = Utils.findRequiredViewAsType(source, R.id.text_category, "field 'mCategoryName'", TextView.class);
    target.mCategoryIcon = Utils.findRequiredViewAsType(source, R.id.icon_category, "field 'mCategoryIcon'", ImageView.class);
    target.mCardViewSurface = Utils.findRequiredViewAsType(source, R.id.card_surface, "field 'mCardViewSurface'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ServicesGridAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind fail at the null check instead of
    // writing to a released holder.
    this.target = null;

    target.mCategoryName = null;
    target.mCategoryIcon = null;
    target.mCardViewSurface = null;
  }
}
