/*
 * Holds what the screens share: a progress bar that also blocks touches, fragment switching, and a
 * registration-then-login chain. sendProfile calls registerNew, and on completion calls
 * loginClient with the profile's own e-mail and password. loginClient calls getAuthToken, saves
 * the token in onNext, and opens MainActivity in onComplete through startHomeActivity. Both calls
 * run the request on a new thread and handle results on the main thread. Each one shows
 * mProgressBar at the start and hides it on error or completion. Only the latest subscription is
 * kept in mDisposable.
 */
package cz.telravia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import cz.telravia.app.R;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.Profile;
import cz.telravia.app.models.modelsFromApi.RegisterErrorResponse;
import cz.telravia.app.models.modelsFromApi.Token;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * Shared base of the screens: progress bar, keyboard, fragment switching, and the log-in and
 * registration calls.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set by subclasses; when it is null, showProgressBar does nothing, so the calls still run
     * without a bar or touch blocking.
     */
    protected ProgressBar mProgressBar;
    protected Context mContext;
    /** A temporary (emergency) session: MainActivity opens the emergency form and logs out after. */
    public boolean isTemporary;
    public Fragment mCurrentFragment;
    /**
     * Overwritten by every subscribe in this class, so it refers only to the most recent request.
     */
    protected Disposable mDisposable;
    protected Profile mProfile = new Profile();

    public void replaceFragment(String className, String backStack, boolean addToBackStack, Bundle args, int containerId) {
        // The class name also becomes the fragment's tag, so the fragment can later be found by
        // that name.
        replaceFragment(Fragment.instantiate(this, className, args), className, backStack, addToBackStack, containerId);
    }

    public void replaceFragment(Fragment fragment, String tag, String backStack, boolean addToBackStack, int containerId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(backStack);
        // The state-loss commit lets a switch happen after onSaveInstanceState, but such a change
        // can be lost if the activity is restored. The commit runs later, yet mCurrentFragment is
        // set at once.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    /**
     * Touches are blocked while the progress bar shows.
     */
    public void showProgressBar(boolean show, ProgressBar progressBar) {
        if (progressBar == null)
            return;
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // With this flag the window ignores all touches until clearFlags runs. Every path that
            // shows the bar must therefore hide it again, or the screen stays untouchable.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void hideKeyboard() {
        // When nothing has focus the decor view is used, so hideSoftInputFromWindow always gets a
        // window token.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens MainActivity as the only screen of the task; MainActivity keeps the e-mail and
     * password as saved_email / saved_password for commercial users.
     */
    public void startHomeActivity(Context context, boolean toEmergencyLayout, String email, String password) {
        context.startActivity(new Intent(context, MainActivity.class)
                .putExtra("to_emergency_layout", toEmergencyLayout)
                .putExtra("email", email)
                .putExtra("password", password)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // CLEAR_TASK already empties the task. finish() always ends this activity, even when a
        // different context started MainActivity.
        finish();
    }

    /**
     * getAuthToken stores the token as access_token (and temp_reg for a temporary session), then
     * opens MainActivity. Errors are shown in a snackbar on the given view.
     */
    public void loginClient(final String email, final String password, final View view, final boolean temporary) {
        showProgressBar(true, mProgressBar);
        ApiManager.getRxAdapterApiManager().getAuthToken(email, password)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Token>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Token token) {
                        // The static Preferences accessors are called only after getPrefInstance
                        // with a context, here and in every other shown use.
                        Preferences.getPrefInstance(BaseActivity.this);
                        Preferences.setString("access_token", token.getToken());
                        Preferences.setBooleanVal("temp_reg", temporary);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgressBar(false, mProgressBar);
                        e.printStackTrace();
                        // An HTTP 400 is read as wrong credentials. Any other failure, such as
                        // another status code or a network error with no HTTP response, shows the
                        // generic server error.
                        Utility.showSnackBarAlert(e instanceof HttpException && ((HttpException) e).code() == 400
                                ? R.string.app_login_wrong_credentials : R.string.app_server_error, BaseActivity.this, view, null);
                    }

                    @Override
                    public void onComplete() {
                        showProgressBar(false, mProgressBar);
                        // onComplete follows onNext, so access_token and temp_reg are saved before
                        // MainActivity starts.
                        startHomeActivity(BaseActivity.this, temporary, email, password);
                    }
                });
    }

    public void clearError(TextInputLayout textInputLayout) {
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
    }

    /**
     * registerNew, then logs the new user in. The server's field errors (RegisterErrorResponse)
     * are shown in a snackbar on the view; messageId, when not 0, is shown on success.
     */
    public void sendProfile(final Profile profile, final boolean temporary, final int messageId, final View view) {
        showProgressBar(true, mProgressBar);
        ApiManager.getRxAdapterApiManager().registerNew(profile)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Profile>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Profile registered) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgressBar(false, mProgressBar);
                        e.printStackTrace();
                        String errors = null;
                        if (e instanceof HttpException) {
                            try {
                                // The error body is parsed with Gson and its toString becomes the
                                // snackbar text. If parsing throws or the text is empty, the
                                // generic registration-failed string is used. Non-HTTP errors
                                // leave errors null.
                                errors = new Gson().fromJson(((HttpException) e).response().errorBody().string(),
                                        RegisterErrorResponse.class).toString();
                            } catch (Exception parseError) {
                                parseError.printStackTrace();
                            }
                            if (errors == null || errors.isEmpty())
                                errors = getString(R.string.app_register_failed);
                        }
                        // A text is passed with resource id 0, otherwise only the resource id. For
                        // example, a 400 with a parsable body shows its field errors, while an
                        // IOException shows app_server_error.
                        Utility.showSnackBarAlert(errors != null ? 0 : R.string.app_server_error, BaseActivity.this, view, errors);
                    }

                    @Override
                    public void onComplete() {
                        if (messageId != 0)
                            Utility.showSnackBarAlert(messageId, BaseActivity.this, view, null);
                        // The bar is not hidden here, because loginClient shows it again at once,
                        // so it stays up across both requests. The temporary flag is passed on
                        // unchanged.
                        loginClient(profile.getUser().getEmail(), profile.getUser().getPassword(), view, temporary);
                    }
                });
    }
}
