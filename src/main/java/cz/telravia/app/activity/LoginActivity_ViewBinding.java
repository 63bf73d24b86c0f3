/*
 * Connects LoginActivity's annotated fields to their views by id. It routes clicks on the login
 * button, the sign-up text and the reset-password link to buttonClick. The constructor that takes
 * the activity uses the window's decor view as the root for every lookup. unbind undoes all of it,
 * nulling the fields and removing the listeners.
 */
package cz.telravia.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.telravia.app.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    /**
     * These clickable views are kept only so unbind can remove their listeners.
     */
    private View view7f090100;
    private View view7f0901b1;
    private View view7f090182;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has another type, so a layout change
        // shows up at bind time rather than later as a null field.
        target.mHeadingText = Utils.findRequiredViewAsType(source, R.id.app_heading, "field 'mHeadingText'", TextView.class);
        // The login button is both a field and a click target, so it is fetched once as a plain
        // View, cast for the field and kept for the listener.
        view = Utils.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'buttonClick'");
        target.mLoginButton = Utils.castView(view, R.id.login_button, "field 'mLoginButton'", Button.class);
        view7f090100 = view;
        // The debouncing listener drops a click that arrives right after another, so a double tap
        // does not start two logins.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buttonClick(p0);
            }
        });
        target.mEmailEdit = Utils.findRequiredViewAsType(source, R.id.email_edit, "field 'mEmailEdit'", TextInputEditText.class);
        target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPasswordEdit'", TextInputEditText.class);
        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinate_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        target.mPassTil = Utils.findRequiredViewAsType(source, R.id.pass_til, "field 'mPassTil'", TextInputLayout.class);
        target.mEmailTil = Utils.findRequiredViewAsType(source, R.id.mail_til, "field 'mEmailTil'", TextInputLayout.class);
        // Sign-up and reset-password are click targets only and get no field.
        view = Utils.findRequiredView(source, R.id.sign_up_text, "method 'buttonClick'");
        view7f0901b1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buttonClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.reset_password, "method 'buttonClick'");
        view7f090182 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buttonClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies target into a local before clearing it, so the fields can still be nulled after
        // this.target is cleared; a second call throws.
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeadingText = null;
        target.mLoginButton = null;
        target.mEmailEdit = null;
        target.mPasswordEdit = null;
        target.mCoordinatorLayout = null;
        target.mPassTil = null;
        target.mEmailTil = null;

        // Removing the listeners releases the anonymous listener objects that hold the activity.
        view7f090100.setOnClickListener(null);
        view7f090100 = null;
        view7f0901b1.setOnClickListener(null);
        view7f0901b1 = null;
        view7f090182.setOnClickListener(null);
        view7f090182 = null;
    }
}
