/*
 * Shows the waiting screen for one request: each start fetches the request's queue from the API
 * with the stored access token, keeps the response and the operator flagged current, and renders
 * placement, estimated wait and current operator. When the queue lists more than one operator, a
 * button opens a dialog list, and picking a different operator sends a change request that makes
 * it current on success. A local "call_completed" broadcast whose hash extra matches the hash
 * argument reports the request done to MainActivity and pops the back stack. All subscriptions
 * share one CompositeDisposable that is disposed in onDestroy, and the host activity must be
 * MainActivity because it is cast throughout.
 */
package cz.telravia.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.OperatorChooserAdapter;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.RequestOperatorChangeModel;
import cz.telravia.app.models.modelsFromApi.RequestQueue;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements the adapter listener so rows in the operator chooser dialog call back
 * onOperatorClicked.
 */
public class WaitingFragment extends BaseFragment
                             implements OperatorChooserAdapter.OperatorChooserAdapterListener{

    @BindView (R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.waiting_text)
    TextView mWaitingText;
    @BindView(R.id.placement_text)
    TextView mPlacementText;
    @BindView(R.id.operator_text)
    TextView mOperatorText;
    @BindView(R.id.operator_image)
    ImageView mOperatorImage;
    @BindView(R.id.operator_progress)
    ProgressBar mOperatorProgress;
    @BindView(R.id.operators_button)
    Button mOperatorsButton;
    private Unbinder mUnbinder;

    /**
     * Read from the arguments in onCreate, then sent with every API call and with the cancel
     * action.
     */
    private int mRequestId;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Last queue response, kept across starts so showInfo can redraw it when offline or when a
     * fetch fails; while null, showInfo draws nothing.
     */
    private RequestQueue mRequestQueue;
    /**
     * Operator shown as assigned, taken from the isCurrent flag or set after a successful change;
     * null when no operator is flagged.
     */
    private RequestQueue.RequestQueueOperator mRequestQueueOperator;
    /**
     * Kept so that a pick in the list can dismiss the dialog.
     */
    private AlertDialog operatorChooserDialog;

    public WaitingFragment() {
        // Required empty public constructor
    }

    public static WaitingFragment newInstance(int requestId) {
        return newInstance(requestId, null);
    }

    /**
     * request_id is always stored, but twilio_hash only when non-null, so without it the receiver
     * compares against the default given in its getString call.
     */
    public static WaitingFragment newInstance(int requestId, String twilioHash) {
        Bundle args = new Bundle();
        args.putInt("request_id", requestId);
        if (twilioHash != null) args.putString("twilio_hash", twilioHash);
        WaitingFragment fragment = new WaitingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No call for super().
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are set by both factory methods, which this read relies on.
        mRequestId = getArguments().getInt("request_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting_for_translator, container, false);
        // Binds the annotated view fields and the cancel click; the returned unbinder is released
        // in onDestroy.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).mFBNewRequest.hide();
    }

    @OnClick(R.id.cancel_request_button)
    void onClickToCancelRequest() {
        ((MainActivity)getActivity()).postDeleteStatus(mRequestId, getContext());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // fragment is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction("call_completed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver,
                  filter);

        // Reloading on every start refreshes placement and operator after returning to the screen.
        loadInfo();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing before unbinding means no pending callback reaches the view fields after they
        // are nulled.
        mDisposables.dispose();
        if (mUnbinder != null) mUnbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        Preferences.getPrefInstance(getActivity());
        boolean temp_reg = Preferences.getBooleanVal("temp_reg");
        // For a user with the temp_reg flag set, leaving the foreground finishes the whole
        // activity instead of keeping the waiting screen.
        if(temp_reg){
            getActivity().finish();
        }
    }

    /**
     * pop the backstack back to its first entry
     */
    public void close() {
        Preferences.getPrefInstance(getActivity());
        boolean temp_reg = Preferences.getBooleanVal("temp_reg");
        // A temporarily registered user is logged out before the back stack is popped.
        if(temp_reg){
            //Logout temporary registered user.
            ((MainActivity)getActivity()).logoutAndGoToLogin();
        }
        // Entry 0 is the oldest; popping to its id with flags 0 removes every entry above it but
        // keeps that one, so at least one entry must exist.
        int first = 0;
        int id = getActivity().getSupportFragmentManager().getBackStackEntryAt(first).getId();
        getActivity().getSupportFragmentManager().popBackStackImmediate(id, 0);
    }

    /**
     * get request ID
     */
    public int getRequestId(){
        return mRequestId;
    }

    private void loadInfo() {
        Preferences.getPrefInstance(getContext());
        String auth = Preferences.getStringValue("access_token");

        // Offline, the last response, if any, is redrawn without a request.
        if (!Utility.isNetworkAvailable(getContext())) { // If no network available use cached response, if exists
            showInfo();
        } else {
            // With an empty token nothing is fetched and the screen keeps its current state.
            if (!auth.isEmpty()) {
                // The request runs on a new thread and results arrive on the main thread, so the
                // callbacks can touch views.
                ApiManager.getRxAdapterApiManager().getRequestQueue(mRequestId, "Token " + auth)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RequestQueue>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Tracked so onDestroy cancels a request still in flight.
                                mDisposables.add(d);
                            }

                            @Override
                            public void onNext(RequestQueue requestQueue) {
                                mRequestQueue = requestQueue;
                                // Reset first so an operator from an older response does not
                                // linger when none is flagged; the first flagged operator wins.
                                mRequestQueueOperator = null;
                                if (requestQueue.getOperators() != null) {
                                    for (RequestQueue.RequestQueueOperator operator : requestQueue.getOperators()) {
                                        if (operator.isCurrent()) {
                                            mRequestQueueOperator = operator;
                                            break;
                                        }
                                    }
                                }
                                showInfo();
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                // On failure the previously stored response is redrawn instead.
                                showInfo(); // At least, there is cached response, if exists
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }

    private void showInfo() {
        if (mRequestQueue == null) return;

        if (mRequestQueue.getTimeEstimation() != null) {
            // The estimate is divided by 60 in integer arithmetic, so 150 becomes 2; without an
            // estimate the placement text keeps its earlier visibility.
            mPlacementText
                    .setText(getString(
                            R.string.please_wait_sequence, mRequestQueue.getPlacement(),
                            mRequestQueue.getTimeEstimation()/60));
            mPlacementText.setVisibility(View.VISIBLE);
        }

        // Operator views are hidden first so each redraw shows them only when the current state
        // calls for it.
        mOperatorText.setVisibility(View.GONE);
        mOperatorImage.setVisibility(View.GONE);
        mOperatorsButton.setVisibility(View.GONE);

        if (mRequestQueueOperator != null) {
            mOperatorText.setText(getString(R.string.please_wait_operator, mRequestQueueOperator.getName()));
            mOperatorText.setVisibility(View.VISIBLE);
            mOperatorImage.setVisibility(View.VISIBLE);
            // With a single operator there is nothing to switch to, so the button appears only for
            // two or more.
            if (mRequestQueue.getOperators().size() > 1) {
                mOperatorsButton.setVisibility(View.VISIBLE);
                mOperatorsButton.setOnClickListener((v) -> showOperatorChooser());
            }
        }
    }

    private void showOperatorChooser() {
        if (getContext() == null) return;

        RecyclerView rv = new RecyclerView(getContext());
        // Converts 16 dp to pixels with the system density, so at density 2.0 the top padding is
        // 32 px.
        int padding = (int) (16*Resources.getSystem().getDisplayMetrics().density);
        rv.setPadding(0, padding, 0, 0);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the full list and the current operator and reports picks back through
        // this fragment.
        rv.setAdapter(new OperatorChooserAdapter(getContext(), this,
                mRequestQueue.getOperators(), mRequestQueueOperator));

        operatorChooserDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.please_wait_operators_choose)
                .setView(rv)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onOperatorClicked(RequestQueue.RequestQueueOperator operator) {
        // The dialog closes on any pick, including a pick of the current operator.
        if (operatorChooserDialog != null && operatorChooserDialog.isShowing()) {
            operatorChooserDialog.dismiss();
        }

        // Picking the current operator sends nothing and leaves the image in place.
        if (operator.getId() == mRequestQueueOperator.getId()) return;

        // The progress bar replaces the operator image while the change is pending. The end of the
        // request, failed or not, swaps them back, as does a change that cannot be sent.
        mOperatorImage.setVisibility(View.GONE);
        mOperatorProgress.setVisibility(View.VISIBLE);
        Preferences.getPrefInstance(getContext());
        String auth = Preferences.getStringValue("access_token");

        // Offline, the spinner is hidden and showInfo restores the operator image, since a current
        // operator exists.
        if (!Utility.isNetworkAvailable(getContext())) {
            mOperatorProgress.setVisibility(View.GONE);
            showInfo();
        } else {
            if (!auth.isEmpty()) {
                // The request body carries only the chosen operator's id.
                ApiManager.getRxAdapterApiManager().changeRequestOperator(
                        mRequestId, new RequestOperatorChangeModel(operator.getId()), "Token " + auth)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RequestCreateResponseModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposables.add(d);
                            }

                            @Override
                            public void onNext(RequestCreateResponseModel body) {
                                // The current operator changes only after the server responds,
                                // then showInfo redraws the name.
                                mRequestQueueOperator = operator;
                                showInfo();
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                // Swaps the image back and shows the error message in a snackbar;
                                // the previous operator stays current.
                                mOperatorProgress.setVisibility(View.GONE);
                                mOperatorImage.setVisibility(View.VISIBLE);
                                Utility.showSnackBarAlert(0, getActivity(), getView(), e.getMessage());
                            }

                            @Override
                            public void onComplete() {
                                // Runs after onNext on success, hiding the spinner that showInfo
                                // does not touch.
                                mOperatorProgress.setVisibility(View.GONE);
                                mOperatorImage.setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                // An empty token is handled like being offline: no request, spinner hidden.
                mOperatorProgress.setVisibility(View.GONE);
                showInfo();
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("call_completed".equals(intent.getAction())){
                String twilioHash = intent.getStringExtra("twilio_hash");
                // Only a broadcast whose hash matches this fragment's argument closes it, so other
                // calls' completions are ignored.
                if(getArguments() != null && getArguments().getString("twilio_hash", "").equals(twilioHash)) {
                    ((MainActivity) getActivity()).requestCancelDone(getArguments().getInt("request_id"));
                    close();
                }
            }
        }
    };

}
