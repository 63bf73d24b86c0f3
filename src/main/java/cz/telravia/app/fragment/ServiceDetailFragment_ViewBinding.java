/*
 * Connects the fragment's view fields to the inflated layout and routes clicks on four buttons to
 * onClickButton. The constructor looks up each required view by id and assigns it. A lookup fails
 * with the field's name when the id is missing or the view has the wrong type. unbind clears the
 * fields and detaches the listeners, and it can succeed only once per binding.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class ServiceDetailFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; a second unbind then throws.
   */
  private ServiceDetailFragment target;

  /**
   * Button views are kept so unbind can detach their click listeners.
   */
  private View contactBtnView;
  private View newRequestBtnView;
  private View emailBtnView;
  private View viewMapBtnView;

  public ServiceDetailFragment_ViewBinding(final ServiceDetailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // absent from the layout or the view cannot be cast.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_new_request, "field 'mRecyclerView'", RecyclerView.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.contact_linear, "field 'mLinearLayout'", LinearLayout.class);
    target.mNoContactsText = Utils.findRequiredViewAsType(source, R.id.no_contacts_text, "field 'mNoContactsText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.service_det_btn_no_new_req, "field 'mContactBtn' and method 'onClickButton'");
    target.mContactBtn = Utils.castView(view, R.id.service_det_btn_no_new_req, "field 'mContactBtn'", Button.class);
    contactBtnView = view;
    // The debouncing listener drops a click that follows another before the main thread has moved
    // on, so a double tap runs onClickButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButton(p0);
      }
    });
    // Like the contact button, this button's click goes to the same onClickButton, which
    // dispatches by view id.
    view = Utils.findRequiredView(source, R.id.sd_btn_new_request, "field 'mNewRequestBtn' and method 'onClickButton'");
    target.mNewRequestBtn = Utils.castView(view, R.id.sd_btn_new_request, "field 'mNewRequestBtn'", Button.class);
    newRequestBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.service_det_btn_email, "field 'mEmailBtn' and method 'onClickButton'");
    target.mEmailBtn = Utils.castView(view, R.id.service_det_btn_email, "field 'mEmailBtn'", Button.class);
    emailBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sd_btn_show_result_on_map, "field 'mViewMapBtn' and method 'onClickButton'");
    target.mViewMapBtn = Utils.castView(view, R.id.sd_btn_show_result_on_map, "field 'mViewMapBtn'", Button.class);
    viewMapBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButton(p0);
      }
    });
    target.mContactHeading = Utils.findRequiredViewAsType(source, R.id.contact_heading_text, "field 'mContactHeading'", TextView.class);
  }

  @Override
  public void unbind() {
    ServiceDetailFragment target = this.target;
    // Guards against double unbinding, which would otherwise null fields that may belong to a
    // newer binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the fragment from holding views of a destroyed layout.
    target.mToolbar = null;
    target.mProgressBar = null;
    target.mScrollView = null;
    target.mRecyclerView = null;
    target.mLinearLayout = null;
    target.mNoContactsText = null;
    target.mContactBtn = null;
    target.mNewRequestBtn = null;
    target.mEmailBtn = null;
    target.mViewMapBtn = null;
    target.mContactHeading = null;

    // Detaching the listeners releases the views' references to the fragment.
    contactBtnView.setOnClickListener(null);
    contactBtnView = null;
    newRequestBtnView.setOnClickListener(null);
    newRequestBtnView = null;
    emailBtnView.setOnClickListener(null);
    emailBtnView = null;
    viewMapBtnView.setOnClickListener(null);
    viewMapBtnView = null;
  }
}
