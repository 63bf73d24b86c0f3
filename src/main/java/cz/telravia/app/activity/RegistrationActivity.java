/*
 * Collects a new account's name, e-mail and password, requires both consent boxes to be ticked,
 * and submits the result through sendProfile. onCreate binds the views and wires the two
 * checkboxes and the confirm-password field back to this activity, and onCheckedChanged keeps
 * acceptedTerms and acceptedGdpr in step with the boxes. Pressing register runs a fixed chain:
 * network check, consent check, then field validation in checkAllMandatoryFieldsTrue. Only when
 * all three pass does registerClient put a User into mProfile, show the progress bar and send it.
 * onResume hides a progress bar that is still visible, and onDestroy disposes any pending
 * subscription.
 */
package cz.telravia.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.telravia.app.R;
import cz.telravia.app.models.modelsFromApi.User;
import cz.telravia.app.utility.Utility;

import java.util.Calendar;

/**
 *  This class handles registration.
 */
public class RegistrationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    @BindView(R.id.terms_check)
    AppCompatCheckBox mTermsCheck;
    @BindView(R.id.terms_gdpr_check)
    AppCompatCheckBox mTermsGdprCheck;

    @BindView(R.id.name_edit)
    TextInputEditText mFirstNameEdit;
    @BindView(R.id.confirm_password)
    TextInputEditText mConfirmPassword;
    @BindView(R.id.email_edit)
    TextInputEditText mEmailEdit;
    @BindView(R.id.password_edit)
    EditText mPasswordEdit;

    @BindView(R.id.coordinate_layout)
    CoordinatorLayout mCoordinatorLayout;

    @BindView(R.id.name_til)
    TextInputLayout mNameTil;

    @BindView(R.id.email_til)
    TextInputLayout mEmailTil;

    @BindView(R.id.password_til)
    TextInputLayout mPasswordTil;
    @BindView(R.id.confirm_password_til)
    TextInputLayout mConfirmPasswordTil;

    @BindView(R.id.form_scroll)
    ScrollView mFormScroll;


    private Calendar mCalendar;

    /**
     * acceptedTerms and acceptedGdpr mirror the two checkboxes and start false, so registration is
     * refused until each box has been ticked and is still ticked; isFemale picks the gender value
     * in registerClient.
     */
    private boolean     isFemale,
                        acceptedTerms,
                        acceptedGdpr;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // The layout must be set and then bound before the listeners below are attached, because
        // every @BindView field stays null until ButterKnife.bind has run over the inflated
        // layout.
        super.onCreate (savedInstanceState);

        // Set content view
        setContentView (R.layout.activity_registration);

        // Bind UI elements
        ButterKnife.bind (this);


        // Set listeners
        mTermsCheck.setOnCheckedChangeListener (this);
        mTermsGdprCheck.setOnCheckedChangeListener (this);
        // Only the confirm-password field reports editor actions here, so the keyboard's Done key
        // on that field is what triggers the scroll in onEditorAction.
        mConfirmPassword.setOnEditorActionListener (this);


        mContext = this;

        // The progress view is looked up by id rather than bound; registerClient shows it and
        // onResume hides it.
        mProgressBar = findViewById (R.id.progress);

    }


    /**
     *  Check boxes.
     *
     * @param buttonView    View of check box
     * @param isChecked     Is check box checked or not
     */
    @Override
    public void onCheckedChanged (final CompoundButton buttonView, final boolean isChecked) {
        // Each box writes isChecked straight into its flag, so unticking a box sets it back to
        // false and register then refuses again; clicks from any other view are ignored.
        switch (buttonView.getId()) {

            case R.id.terms_check:
                if (isChecked) {
                    acceptedTerms = true;
                } else {
                    acceptedTerms = false;
                }
                break;
            case R.id.terms_gdpr_check: {
                if (isChecked) {
                    acceptedGdpr = true;
                } else {
                    acceptedGdpr = false;
                }
                break;
            }
            default: break;
        }
    }





    /**
     * One handler serves all four clickable views; the binding class routes each of them here
     * through a debounced listener.
     */
    @OnClick ({R.id.terms_gdpr_text, R.id.terms_conditions_text, R.id.register_button, R.id.back_button})
    void buttonClick (final View view) {

        switch (view.getId()) {
            case R.id.terms_conditions_text: {

                // Both terms texts hand a web address to whatever app handles ACTION_VIEW, leaving
                // this activity on the back stack.
                Intent  browserIntent = new Intent (Intent.ACTION_VIEW,
                        Uri.parse ("https://service.example/uvjeti-prodaje/"));
                startActivity (browserIntent);
                break;
            }
            case R.id.terms_gdpr_text: {

                Intent  browserIntent = new Intent (Intent.ACTION_VIEW,
                        Uri.parse ("https://service.example/nacin-zastite-povjerljivih-podataka/"));
                startActivity (browserIntent);
                break;
            }

            case R.id.back_button:
                finish ();
                break;

            // The checks run in order: with no network the consent message is never shown, and
            // with both boxes ticked but an empty name this branch passes and
            // checkAllMandatoryFieldsTrue reports the error instead.
            case R.id.register_button: {

                // Hide keyboard
                hideKeyboard ();

                // Check network connectivity
                if (Utility.isNetworkAvailable (this)) {
                    // Terms are accepted
                    if (acceptedTerms && acceptedGdpr) {
                        // Hide keyboard
                        hideKeyboard ();

                        // Register user
                        registerClient ();

                    } else {
                        // Display error
                        Utility.showSnackBarAlert (0,
                                this,
                                mCoordinatorLayout,
                                getString (R.string.please_accept_terms_and_conditions));

                    }
                } else {
                    // Display error
                    Utility.showSnackBarAlert (R.string.no_network_available,
                            this,
                            mCoordinatorLayout,
                            null);

                }

            }
            // This break sits after the case block's closing brace but still ends the register
            // case.
            break;

            default: break;
        }
    }


    /**
     *  Start registration process.
     */
    private void registerClient () {

            // Nothing is built or sent unless validation passes; the validator shows its own
            // messages, so no else branch is needed.
            if (checkAllMandatoryFieldsTrue ()) {
                // New user
                final User user = new User ();
                // First name
                user.setName(mFirstNameEdit.getText().toString());
                // E-mail
                user.setEmail(mEmailEdit.getText().toString());
                // Password
                user.setPassword(mPasswordEdit.getText().toString());
                // Set user
                mProfile.setUser(user);

                // Gender
                if (isFemale) {
                    mProfile.setGender(2);
                } else {
                    mProfile.setGender(1);
                }

                // Display progress bar
                showProgressBar(true, mProgressBar);

                // Send request
                sendProfile(mProfile, false, 0, mCoordinatorLayout);
            }

    }



    /**
     * Check if user typed all necessary informations.
     *
     * @return  User has typed all fields
     */
    private boolean checkAllMandatoryFieldsTrue () {

        // Clear errors
        clearError (mNameTil);
        // All four errors are cleared first, because only the first field that fails gets a new
        // error and stale errors from an earlier press would otherwise remain.
        clearError (mEmailTil);
        clearError (mPasswordTil);
        clearError (mConfirmPasswordTil);

        // First name
        if (mFirstNameEdit.getText ().toString ().isEmpty()) {
            // Each check returns at once on failure, so one press marks at most one field (or the
            // password pair), always with the same generic snack bar text.
            Utility.showSnackBarAlert ( 0,
                                        this,
                                        mCoordinatorLayout,
                                        getString (R.string.please_fill_in_all));
            mNameTil.setError (getString (R.string.fill_in_first_name));
            return false;
        }

        // E-mail
        if (mEmailEdit.getText ().toString ().isEmpty()) {
            // Error
            Utility.showSnackBarAlert ( 0,
                                        this,
                                        mCoordinatorLayout,
                                        getString (R.string.please_fill_in_all));
            mEmailTil.setError (getString (R.string.fill_in_email));

            return false;
        } else if (!mEmailEdit.getText ().toString ().matches ("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
            // Error
            Utility.showSnackBarAlert ( 0,
                                        this,
                                        mCoordinatorLayout,
                                        getString (R.string.please_fill_in_all));
            mEmailTil.setError (getString (R.string.fill_in_a_valid_email));

            return false;
        }


        // Password
        if (mPasswordEdit.getText ().toString ().isEmpty() ||
            mConfirmPassword.getText ().toString ().isEmpty() ||
            !mPasswordEdit.getText ().toString ().equals (mConfirmPassword.getText ().toString ())) {

            // Error
            Utility.showSnackBarAlert ( 0,
                                        this,
                                        mCoordinatorLayout,
                                        getString (R.string.please_fill_in_all));
            // One message covers an empty password, an empty confirmation or a mismatch, so both
            // layouts get it; the comparison is exact, so case and spaces count.
            mPasswordTil.setError (getString (R.string.fill_in_the_appropriate_passwords));
            mConfirmPasswordTil.setError (getString (R.string.fill_in_the_appropriate_passwords));
            return false;
        }


        return true;
    }



    /**
     * Call superclass and clear disposable.
     */
    @Override
    protected void onDestroy () {
        super.onDestroy();
        // The guard skips disposing when no subscription exists or it is already disposed.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }



    @Override
    protected void onResume () {
        // A progress bar still showing when the activity returns to the foreground is hidden
        // before super.onResume runs.
        if (mProgressBar.getVisibility () == View.VISIBLE) {
            showProgressBar(false, mProgressBar);
        }

        super.onResume();
    }


    /**
     *  This listener is used when user clicks done button on keyboard.
     *
     * @param view      View
     * @param actionId  Action ID
     * @param event     Click
     */
    @Override
    public boolean onEditorAction (final TextView view, final int actionId, final KeyEvent event) {


        // Masking drops the IME option flag bits, so only the action id itself is compared.
        final int action = actionId & EditorInfo.IME_MASK_ACTION;

        // Only react to key down events
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            // A hardware key sends both a down and an up event, so returning false for every
            // non-down event handles each press once; soft keyboard actions arrive with a null
            // event and pass through.
            return false;
        }

        if (action == EditorInfo.IME_ACTION_DONE) {
            // Hide keyboard
            hideKeyboard();

            // The 200 ms delay gives the keyboard time to close before the form is scrolled to its
            // bottom.
            mFormScroll.postDelayed (new Runnable () {
                @Override
                public void run () {
                    mFormScroll.fullScroll(View.FOCUS_DOWN);
                }
            }, 200);

            // Returning true consumes Done, so the editor does not apply its own default handling
            // as well.
            return true;
        }

        return false;
    }


}
