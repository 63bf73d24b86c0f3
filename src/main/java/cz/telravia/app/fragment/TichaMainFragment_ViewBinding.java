/*
 * Sets TichaMainFragment's toolbar, tab strip and emergency progress bar from the bound view when
 * constructed, and sets all three back to null on unbind.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import cz.telravia.app.R;

public class TichaMainFragment_ViewBinding implements Unbinder {
  private TichaMainFragment target;

  public TichaMainFragment_ViewBinding(TichaMainFragment target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another class throws here instead of
    // leaving a null field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mTabLayout'", TabLayout.class);
    target.mRequestEmergencyProgress = Utils.findRequiredViewAsType(source, R.id.progress_request_emergency, "field 'mRequestEmergencyProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    TichaMainFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTabLayout = null;
    target.mRequestEmergencyProgress = null;
  }
}
