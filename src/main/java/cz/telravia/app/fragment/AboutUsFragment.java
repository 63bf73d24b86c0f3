/*
 * Shows the about screen. It installs the layout's toolbar as the host activity's action bar with
 * a back arrow, titles it from the arguments or a default, and fills in the about text. Tapping
 * the arrow pops the activity's fragment back stack. The title travels in the arguments bundle, so
 * it is still there when the system re-creates the fragment.
 */
package cz.telravia.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.telravia.app.R;

/**
 * The about screen: a toolbar with an up arrow and the about text.
 */
public class AboutUsFragment extends BaseFragment {

    /**
     * The key under which newInstance stores the title and onCreateView reads it back.
     */
    private static final String TITLE = "title";

    @BindView(R.id.toolbar_main)
    Toolbar mToolbar;
    @BindView(R.id.text_about)
    TextView mAboutText;

    /**
     * A null title shows the default one.
     */
    public static AboutUsFragment newInstance(String title) {
        AboutUsFragment fragment = new AboutUsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment receives onOptionsItemSelected only when it declares an options menu, so
        // without this call the up arrow would not reach the handler below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        // Binds mToolbar and mAboutText from the inflated view; both are null until this line
        // runs.
        unbinder = ButterKnife.bind(this, view);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white_24dp);
            // Missing arguments and a stored null (newInstance(null)) both lead to the
            // app_about_title string.
            String title = getArguments() != null ? getArguments().getString(TITLE) : null;
            actionBar.setTitle(title != null ? title : getString(R.string.app_about_title));
        }
        mAboutText.setText(R.string.app_about_text);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This pops the newest entry of the activity's back stack. Up therefore leaves this
            // screen only if it was added to the back stack. Returning true marks the tap as
            // handled.
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
