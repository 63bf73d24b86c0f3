/*
 * Shows up to two cards that each start an immediate request of one kind, and turns a tap into a
 * create call to the server. onCreateView binds the views and links the toolbar to MainActivity's
 * drawer. onViewCreated then registers the fragment as the activity's title updater and hides the
 * cards the user profile does not allow. A card tap builds a RequestCreateModel, checks the
 * network and the stored access token, shows the progress overlay and posts the request. On
 * completion the fragment is replaced by a WaitingFragment for the returned id, while mDispose
 * lets onStop cancel a call still running.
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
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.RequestDataModel;
import cz.telravia.app.utility.Constants;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements UpdateFragmentTitle so MainActivity can ask it, through updateTitle, to refresh the
 * action bar title.
 */
public class CommercialRequestFragment extends BaseFragment implements MainActivity.UpdateFragmentTitle {

    /**
     * The clickable areas inside these cards have their own ids, card_interpretation and
     * card_transcription, and those are the views bound to the click handlers.
     */
    @BindView(R.id.cardview_interpretation) CardView interpretationCardView;
    @BindView(R.id.cardview_transcription) CardView transcriptionCardView;
    @BindView(R.id.toolbar_main) Toolbar mToolbar;
    @BindView(R.id.layout_progress) FrameLayout mProgressLayout;

    /**
     * Response kept by onNext and read by onComplete for the id passed to WaitingFragment.
     */
    private RequestCreateResponseModel mRequestFromServer;
    /**
     * Handle of the running create call, set in onSubscribe so onStop can dispose it.
     */
    private Disposable mDispose;



    /**
     * Factory that attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static CommercialRequestFragment newInstance() {
        Bundle args = new Bundle();
        CommercialRequestFragment fragment = new CommercialRequestFragment();
        fragment.setArguments(args);
        return fragment;
    }


    public CommercialRequestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_commercial_request, container, false);
        // unbinder is inherited from BaseFragment; the binding it holds clears the bound views and
        // the card click listeners when unbound.
        unbinder = ButterKnife.bind(this, view);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        DrawerLayout drawerLayout = ((MainActivity) getActivity()).mDrawerLayout;
        // Makes the bound toolbar the activity's action bar and links it to MainActivity's drawer,
        // so the toolbar carries the drawer toggle; syncState sets the icon to the drawer's
        // current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, mToolbar, R.string.open_drawer, R.string.close_drawer);
        mDrawerToggle.syncState();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).mUpdateFragmentTitle = this;
        // Registering first lets MainActivity call updateTitle later, and this call sets the title
        // to MainActivity's fullName at once.
        updateTitle();
        setupButtons();

    }


    @Override
    public void onStop() {
        // Cancels an in-flight create request when the fragment stops, so onComplete cannot
        // replace fragments after that; its progress overlay goes with it.
        if (mDispose != null && !mDispose.isDisposed()) {
            mDispose.dispose();
            mProgressLayout.setVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    public void updateTitle() {
        // Does nothing when the fragment is detached or the activity has no action bar.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(((MainActivity) getActivity()).fullName);
        }
    }


    private void setupButtons() {
        // Kind 0 shows both cards, 1 only transcription and 2 only interpretation, and any other
        // value hides both; for kind 1 the first test is false and the second true.
        int userProfileRequestKind = ((MainActivity) getActivity()).getUserProfileRequestKind();

        interpretationCardView.setVisibility((userProfileRequestKind == 0 || userProfileRequestKind == 2) ? View.VISIBLE : View.GONE);
        transcriptionCardView.setVisibility((userProfileRequestKind == 0 || userProfileRequestKind == 1) ? View.VISIBLE : View.GONE);


    }

    @OnClick(R.id.card_interpretation)
    void interpretation() {
        // Both handlers go through sendRequestDetail and differ only in the mode constant.
        sendRequestDetail(Constants.INTERPRETING_MODE_FOR_SIGN);
    }

    @OnClick(R.id.card_transcription)
    void transcription() {
        sendRequestDetail(Constants.TRANSCRIPT_MODE_FOR_OTHER);
    }

    /**
     * The title is the transcription string when kind equals TRANSCRIPT_MODE_FOR_OTHER and the
     * interpretation string for any other kind. Without network, or with an empty stored token, it
     * only shows a snackbar and sends nothing.
     */
    private void sendRequestDetail(int kind) {

        RequestDataModel requestDataModel = new RequestDataModel();
        requestDataModel.setTitle(getString(kind == Constants.TRANSCRIPT_MODE_FOR_OTHER ? R.string.immediate_transcription : R.string.immediate_interpretation));

        RequestCreateModel requestCreateModel = new RequestCreateModel();
        requestCreateModel.setKind(kind);
        requestCreateModel.setData(requestDataModel);

        if (Utility.isNetworkAvailable(getContext())) {
            // Called for its effect on Preferences before the static getStringValue read; its
            // return value is not used.
            Preferences.getPrefInstance(getContext());
            String accessToken = Preferences.getStringValue("access_token");
            if (!accessToken.isEmpty()) {

                mProgressLayout.setVisibility(View.VISIBLE);
                // The token is sent with the prefix "Token ". The call runs on a new thread and
                // its callbacks on the main thread, so they can change views.
                ApiManager.getRxAdapterApiManager().createRequest("Token " + accessToken, "application/json", requestCreateModel)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RequestCreateResponseModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDispose = d;
                            }

                            @Override
                            public void onNext(RequestCreateResponseModel requestFromServer) {
                                mRequestFromServer = requestFromServer;
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                // A 400 error message is shown as the no-slots-for-plan string,
                                // and any other message is shown as it is.
                                if ("HTTP 400 BAD REQUEST".equalsIgnoreCase(e.getMessage())) {
                                    Utility.showSnackBarAlert(0, getActivity(), getView(), getString(R.string.no_slots_available_for_plan));
                                } else {
                                    Utility.showSnackBarAlert(0, getActivity(), getView(), e.getMessage());
                                }
                                // Hiding the overlay on the error path makes the cards usable
                                // again.
                                mProgressLayout.setVisibility(View.GONE);

                            }

                            @Override
                            public void onComplete() {
                                mProgressLayout.setVisibility(View.GONE);
                                // By the Rx contract onComplete follows onNext, so
                                // mRequestFromServer holds this call's response.
                                replaceFragment(WaitingFragment.newInstance(mRequestFromServer.getId()), null, R.id.content_main);
                            }
                        });
            } else {
                Utility.showSnackBarAlert(0, getActivity(), getView(), "Please arrange token from somewhere!");
            }

        } else {
            Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
        }
    }
}
