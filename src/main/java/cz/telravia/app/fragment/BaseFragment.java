/*
 * Base for the app's fragments: on creation it reads the stored access token into a field, and on
 * destroy it releases whatever ButterKnife binding a subclass stored in unbinder. It also offers
 * helpers for a progress bar that blocks all touches on the activity window, for the soft
 * keyboard, for fragment transactions and for showing or hiding a floating button. Touch blocking
 * uses FLAG_NOT_TOUCHABLE on the whole window, so each showProgressBar(true) needs a later
 * showProgressBar(false) or enableWindowTouch, or the screen stays unresponsive.
 */
package cz.telravia.app.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.telravia.app.utility.Preferences;

public class BaseFragment extends Fragment {
    /**
     * Set by subclasses when they bind views; onDestroy unbinds it only if it was set.
     */
    protected Unbinder unbinder;
    protected String token;

    protected void showProgressBar(boolean show, ProgressBar progressBar) {
        // A detached fragment returns before touching the bar or the window flags.
        if (getActivity() == null) {
            return;
        }

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show) {
            disableWindowTouch();
        } else {
            enableWindowTouch();
        }
    }

    protected void enableWindowTouch() {
        if (getActivity() == null) {
            return;
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    void disableWindowTouch() {
        if (getActivity() == null) {
            return;
        }
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences is handed the context before the static read, the same order every fragment
        // here uses.
        Preferences.getPrefInstance(getContext());
        token = Preferences.getStringValue("access_token");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    protected void hideKeyboard(View view) {
        // Needs an attached activity; unlike the touch helpers there is no null check here.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void openKeyboard(View view) {
        // The keyboard is only requested when the activity already has some focused view, though
        // it is shown for the view passed in.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * The base answer is true for every fragment that doesn't override it.
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Swaps the container's content for the new fragment, tagged by its class name;
     * commitAllowingStateLoss lets this run after state is saved, at the cost that the change can
     * be lost on restore.
     */
    public void replaceFragment(Fragment fragment, String name, int id) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(id, fragment, fragment.getClass().getName())
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }

    protected void addFragment(Fragment fragment, String name, int id) {
        // Unlike replaceFragment, this uses the manager holding this fragment and stacks the new
        // one on top of what is already in the container.
        getFragmentManager().beginTransaction()
                .add(id, fragment, fragment.getClass().getName())
                .addToBackStack(name).commitAllowingStateLoss();
    }

    public static int getScreenHeight() {
        // Half the full display height in pixels, e.g. 1920 gives 960.
        return Resources.getSystem().getDisplayMetrics().heightPixels / 2;
    }

    protected void showHideView(FloatingActionButton view, boolean show) {
        if (show) {
            view.show();
        } else {
            view.hide();
        }
    }

}
