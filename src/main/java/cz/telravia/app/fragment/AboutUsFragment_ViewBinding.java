/*
 * ButterKnife binding for the about screen: the constructor looks up the toolbar and the about
 * text in the inflated view and puts them into the fragment's fields, and unbind nulls them again.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class AboutUsFragment_ViewBinding implements Unbinder {
  private AboutUsFragment target;

  public AboutUsFragment_ViewBinding(AboutUsFragment target, View source) {
    this.target = target;

    // Each lookup throws at bind time if the id is absent from the layout or the view has another
    // type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
    target.mAboutText = Utils.findRequiredViewAsType(source, R.id.text_about, "field 'mAboutText'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutUsFragment target = this.target;
    // The target is cleared on the first call, so a second unbind fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mAboutText = null;
  }
}
