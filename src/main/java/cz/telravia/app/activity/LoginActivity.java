/*
 * Runs the login screen. It restores a saved email and password into the form, checks that both
 * are filled in and hands them to loginClient, and it also links to registration and to a
 * password-reset web page. When a stored access token is present, it calls startHomeActivity right
 * away. The heading is hidden while the keyboard is open, and the progress view found in onCreate
 * is reset in onResume.
 */
package cz.telravia.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.telravia.app.R;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.app_heading)
    TextView mHeadingText;
    @BindView(R.id.login_button)
    Button mLoginButton;
    @BindView(R.id.email_edit)
    TextInputEditText mEmailEdit;
    @BindView(R.id.password_edit)
    TextInputEditText mPasswordEdit;
    @BindView(R.id.coordinate_layout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.pass_til)
    TextInputLayout mPassTil;
    @BindView(R.id.mail_til)
    TextInputLayout mEmailTil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        Preferences.getPrefInstance(this);
        String accessToken=Preferences.getStringValue("access_token");
        // A non-empty token goes straight to the home screen, but the rest of onCreate still runs
        // afterwards.
        if(!accessToken.isEmpty()) {
            startHomeActivity(this,false,null,null);
        }

        // mProgressBar is looked up here so that onResume can hide it when the screen comes back.
        mProgressBar = findViewById(R.id.progress);
        mContext = this;
        // Hiding the heading while the keyboard is up leaves more room for the fields.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                mHeadingText.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            }
        });
        // Fills the form from stored values, so a returning user can log in with one tap.
        String savedEmail= Preferences.getStringValue("saved_email");
        mEmailEdit.setText(savedEmail);
        String savedPassword=Preferences.getStringValue("saved_password");
        mPasswordEdit.setText(savedPassword);
    }

    @OnClick({R.id.login_button, R.id.sign_up_text,R.id.reset_password})
    void buttonClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                // Offline, only a snackbar is shown and the fields are not checked.
                if (Utility.isNetworkAvailable(this)) {
                    hideKeyboard();
                    if (checkIfEmailAndPasswordIsFilled()){
                        loginClient(mEmailEdit.getText().toString(), mPasswordEdit.getText().toString(), mCoordinatorLayout, false);
                    }
                } else {
                    Utility.showSnackBarAlert(R.string.no_network_available, this, mCoordinatorLayout, null);
                }
                break;
            case R.id.sign_up_text:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            case R.id.reset_password:
                // Opens the reset page in an external browser rather than in an in-app screen.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://client.service.example/#/reset")));
                break;
        }
    }
    /**
     * Old errors are cleared first so a corrected field does not keep its message. Only the first
     * empty field is reported: with both empty, only the email error appears and the method
     * returns false.
     */
    private boolean checkIfEmailAndPasswordIsFilled() {
        clearError(mPassTil);
        clearError(mEmailTil);
        if (mEmailEdit.getText().toString().isEmpty()) {
            Utility.showSnackBarAlert(0, this, mCoordinatorLayout, getString(R.string.fill_in_email));
            mEmailTil.setError(getString(R.string.fill_in_email));
            return false;
        } else if (mPasswordEdit.getText().toString().isEmpty()) {
            Utility.showSnackBarAlert(0, this, mCoordinatorLayout, getString(R.string.fill_in_the_appropriate_passwords));
            mPassTil.setError(getString(R.string.fill_in_the_appropriate_passwords));
            return false;
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null && !mDisposable.isDisposed()) mDisposable.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides a progress bar that is still visible, for example when the user comes back to this
        // screen while it was showing.
        if (mProgressBar.getVisibility() == View.VISIBLE) showProgressBar(false, mProgressBar);
    }
}
