/*
 * Binds NewRequestFragment's recycler, toolbar and two progress bars to views found under source,
 * throwing if an id is missing or its view is of the wrong type. unbind nulls those fields again.
 * No click handlers are attached, so only the target is stored.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class NewRequestFragment_ViewBinding implements Unbinder {
  private NewRequestFragment target;

  public NewRequestFragment_ViewBinding(NewRequestFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.recycler_new_request, "field 'mRecyclerView'");
    target.mRecyclerView = Utils.castView(view, R.id.recycler_new_request, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_main, "field 'mToolbar'");
    target.mToolbar = Utils.castView(view, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
    // findRequiredViewAsType looks up and casts in one step; a view of another type raises an
    // exception that names this field.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mToolbarProgressBar = Utils.findRequiredViewAsType(source, R.id.toolbar_progress_bar, "field 'mToolbarProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    NewRequestFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mToolbar = null;
    target.mProgressBar = null;
    target.mToolbarProgressBar = null;
  }
}
