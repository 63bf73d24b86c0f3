/*
 * Connects RegistrationActivity's @BindView fields and its buttonClick handler to views under a
 * given root, and undoes both in unbind. The constructor looks up each view by id, fails if it is
 * missing or of another type, and stores it in the activity's field. It gives the four clickable
 * views listeners that forward to buttonClick. Those four views are also kept here so that unbind
 * can detach their listeners after clearing the activity's fields.
 */
package cz.telravia.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.telravia.app.R;

/**
 *  Bind UI items.
 *
 */
public class RegistrationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second call is detected.
   */
  private RegistrationActivity target;

  /**
   * This field and the three below hold the clickable views only so that unbind can remove their
   * listeners.
   */
  private View view7f09017f;

  private View view7f09004c;

  private View view7f0901d9;

  private View view7f0901db;

  public RegistrationActivity_ViewBinding(RegistrationActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public RegistrationActivity_ViewBinding(final RegistrationActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error that is thrown when the lookup fails.
    target.mTermsCheck = Utils.findRequiredViewAsType(source, R.id.terms_check, "field 'mTermsCheck'", AppCompatCheckBox.class);
    target.mTermsGdprCheck = Utils.findRequiredViewAsType(source, R.id.terms_gdpr_check, "field 'mTermsGdprCheck'", AppCompatCheckBox.class);
    target.mFirstNameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'mFirstNameEdit'", TextInputEditText.class);
    target.mConfirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'mConfirmPassword'", TextInputEditText.class);
    target.mEmailEdit = Utils.findRequiredViewAsType(source, R.id.email_edit, "field 'mEmailEdit'", TextInputEditText.class);
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPasswordEdit'", EditText.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinate_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mNameTil = Utils.findRequiredViewAsType(source, R.id.name_til, "field 'mNameTil'", TextInputLayout.class);
    target.mEmailTil = Utils.findRequiredViewAsType(source, R.id.email_til, "field 'mEmailTil'", TextInputLayout.class);
    target.mPasswordTil = Utils.findRequiredViewAsType(source, R.id.password_til, "field 'mPasswordTil'", TextInputLayout.class);
    target.mConfirmPasswordTil = Utils.findRequiredViewAsType(source, R.id.confirm_password_til, "field 'mConfirmPasswordTil'", TextInputLayout.class);
    target.mFormScroll = Utils.findRequiredViewAsType(source, R.id.form_scroll, "field 'mFormScroll'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.register_button, "method 'buttonClick'");
    view7f09017f = view;
    // The debouncing listener ignores further clicks until the main thread has handled the pending
    // one, so a quick double tap on register calls buttonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'buttonClick'");
    view7f09004c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_conditions_text, "method 'buttonClick'");
    view7f0901d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_gdpr_text, "method 'buttonClick'");
    view7f0901db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RegistrationActivity target = this.target;
    // A second unbind throws rather than clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so that the activity no longer holds references to its views.
    target.mTermsCheck = null;
    target.mTermsGdprCheck = null;
    target.mFirstNameEdit = null;
    target.mConfirmPassword = null;
    target.mEmailEdit = null;
    target.mPasswordEdit = null;
    target.mCoordinatorLayout = null;
    target.mNameTil = null;
    target.mEmailTil = null;
    target.mPasswordTil = null;
    target.mConfirmPasswordTil = null;
    target.mFormScroll = null;

    // Listeners are removed so that the views no longer reference the activity through the
    // forwarding callbacks.
    view7f09017f.setOnClickListener(null);
    view7f09017f = null;
    view7f09004c.setOnClickListener(null);
    view7f09004c = null;
    view7f0901d9.setOnClickListener(null);
    view7f0901d9 = null;
    view7f0901db.setOnClickListener(null);
    view7f0901db = null;
  }
}
