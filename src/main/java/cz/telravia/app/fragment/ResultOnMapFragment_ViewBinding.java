/*
 * Binds the fragment's fields to views in its inflated layout and sends taps on its three buttons
 * to the fragment's onClick. The constructor does all the binding; unbind undoes it once and drops
 * the references so the fragment no longer holds views.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import cz.telravia.app.R;

public class ResultOnMapFragment_ViewBinding implements Unbinder {
  private ResultOnMapFragment target;

  private View viewContactButton;

  private View viewEmailButton;

  private View viewNewRequestButton;

  public ResultOnMapFragment_ViewBinding(final ResultOnMapFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the ID is missing or the view has another type; the quoted text names the field in
    // that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.rom_map_view, "field 'mMapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.map_btn_no_new_req, "field 'mContactBtn' and method 'onClick'");
    target.mContactBtn = Utils.castView(view, R.id.map_btn_no_new_req, "field 'mContactBtn'", Button.class);
    viewContactButton = view;
    // The debouncing listener drops repeat taps that arrive in quick succession before passing the
    // view to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_btn_email, "field 'mEmailBtn' and method 'onClick'");
    target.mEmailBtn = Utils.castView(view, R.id.map_btn_email, "field 'mEmailBtn'", Button.class);
    viewEmailButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.sd_btn_new_request, "field 'mNewRequestBtn' and method 'onClick'");
    target.mNewRequestBtn = Utils.castView(view, R.id.sd_btn_new_request, "field 'mNewRequestBtn'", Button.class);
    viewNewRequestButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    ResultOnMapFragment target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mMapView = null;
    target.mContactBtn = null;
    target.mEmailBtn = null;
    target.mNewRequestBtn = null;
    target.bottomSheet = null;

    // Listeners are removed so the views no longer reference the fragment.
    viewContactButton.setOnClickListener(null);
    viewContactButton = null;
    viewEmailButton.setOnClickListener(null);
    viewEmailButton = null;
    viewNewRequestButton.setOnClickListener(null);
    viewNewRequestButton = null;
  }
}
