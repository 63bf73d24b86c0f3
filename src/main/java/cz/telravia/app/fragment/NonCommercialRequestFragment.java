/*
 * Presents three cards, for interpretation, transcription and emergency, and each one opens
 * NewRequestFragment in content_main. Before navigating, each card resets the request state kept
 * on MainActivity. Interpretation and transcription first write the "sign_text" preference as true
 * or false, and emergency also sets clickForEmergency. When the view is created the fragment
 * registers itself as the activity's title updater and shows the activity's fullName as the title.
 * The toolbar becomes the support action bar with a drawer toggle.
 */
package cz.telravia.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.utility.Preferences;

import io.reactivex.disposables.Disposable;

public class NonCommercialRequestFragment extends BaseFragment implements MainActivity.UpdateFragmentTitle {

    private RequestCreateResponseModel mRequestFromServer;
    private Disposable mDispose;

    @BindView(R.id.toolbar_main)
    Toolbar mToolbar;
    @BindView(R.id.layout_progress)
    FrameLayout mProgressLayout;

    public static NonCommercialRequestFragment newInstance() {
        Bundle args = new Bundle();

        NonCommercialRequestFragment fragment = new NonCommercialRequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_non_commercial_request, container, false);
        // unbinder is inherited from BaseFragment, which owns its release.
        unbinder = ButterKnife.bind(this, view);

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        DrawerLayout drawer = ((MainActivity)getActivity()).mDrawerLayout;
        // The toggle is tied to the activity's drawer and this toolbar; syncState draws the
        // indicator to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(), drawer, mToolbar, R.string.open_drawer, R.string.close_drawer);
        toggle.syncState();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity)getActivity()).mUpdateFragmentTitle = this;
        updateTitle();
    }

    @Override
    public void onStop() {
        if (mDispose != null && !mDispose.isDisposed())
            mDispose.dispose();

        super.onStop();
    }


    @Override
    public void updateTitle() {
        // updateTitle can be called from the activity after this fragment is detached, when
        // getActivity is null, so it returns early.
        if (getActivity() == null)
            return;

        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(((MainActivity)getActivity()).fullName);
    }

    @OnClick(R.id.card_interpretation)
    void interpretation() {
        // Preferences is given the context before its static setter is used; the returned instance
        // is not kept.
        Preferences.getPrefInstance(getContext());
        // Interpretation stores true under "sign_text"; transcription stores false.
        Preferences.setBooleanVal("sign_text", true);

        sendRequest();
    }

    @OnClick(R.id.card_transcription)
    void transcription() {
        Preferences.getPrefInstance(getContext());
        Preferences.setBooleanVal("sign_text", false);

        sendRequest();
    }

    /**
     * Performs the same reset and navigation as sendRequest, but also sets clickForEmergency to
     * true before replacing the fragment.
     */
    @OnClick(R.id.card_emergency)
    void emergency() {
        ((MainActivity)getActivity()).keepRequestData = false;
        ((MainActivity)getActivity()).keepRequestDataModifyId = 0;
        ((MainActivity)getActivity()).keepRequestDataTimeSet = false;
        ((MainActivity)getActivity()).requestCreateModel = null;
        ((MainActivity)getActivity()).clickForEmergency = true;
        ((MainActivity)getActivity()).replaceFragment(NewRequestFragment.class.getName(),NonCommercialRequestFragment.class.getName(),true,null,R.id.content_main);
    }

    /**
     * Clears the kept request data (keep flag false, modify id 0, time flag false, model null) so
     * NewRequestFragment starts from an empty request, then replaces content_main, passing this
     * class name along with true and null.
     */
    private void sendRequest() {
        ((MainActivity)getActivity()).keepRequestData = false;
        ((MainActivity)getActivity()).keepRequestDataModifyId = 0;
        ((MainActivity)getActivity()).keepRequestDataTimeSet = false;
        ((MainActivity)getActivity()).requestCreateModel = null;
        ((MainActivity)getActivity()).replaceFragment(NewRequestFragment.class.getName(),NonCommercialRequestFragment.class.getName(),true,null,R.id.content_main);
    }

}
