/*
 * Drives the home screen: it checks the user's upcoming requests, shows the wait-time estimate for
 * new requests and the service phone number, and lets the user create a request, fetch or share
 * that number, open the places sheet or switch tabs. After the view is created it looks for a
 * request that is due and may open the waiting screen or chat; every start reloads slot statuses,
 * the queue estimate and the phone number. Each network call reads the access token from
 * Preferences, runs on a new thread and delivers on the main thread. Every subscription made
 * through an Observer goes into one CompositeDisposable, which is disposed in onDestroy.
 */
package cz.telravia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import cz.telravia.app.R;
import cz.telravia.app.activity.ChatActivity;
import cz.telravia.app.activity.IncomingCallOldActivity;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.RequestDataModel;
import cz.telravia.app.models.modelsFromApi.RequestQueue;
import cz.telravia.app.models.modelsFromApi.ServicePhone;
import cz.telravia.app.models.modelsFromApi.SlotTimings;
import cz.telravia.app.utility.Constants;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.adapter.rxjava2.HttpException;

public class HomeFragment extends BaseFragment {

    /**
     * Views bound by ButterKnife in onCreateView and released through mUnbinder in onDestroy.
     */
    @BindView(R.id.button_number_request)
    Button mNumberRequestButton;
    @BindView(R.id.progress_number_request)
    ProgressBar mNumberRequestProgress;
    @BindView(R.id.text_number_title)
    TextView mNumberTitleText;
    @BindView(R.id.text_number)
    TextView mNumberText;
    @BindView(R.id.text_number_available)
    TextView mNumberAvailableText;
    @BindView(R.id.button_request_new)
    Button mRequestNewButton;
    @BindView(R.id.text_outgoing_info)
    TextView mOutgoingInfoText;
    @BindView(R.id.progress_request_new)
    ProgressBar mRequestNewProgress;
    @BindView(R.id.button_reservation_date)
    Button mReservationDateButton;
    @BindView(R.id.button_reservation_time)
    Button mReservationTimeButton;
    @BindView(R.id.layout_places)
    LinearLayout mPlacesLayout;
    @BindView(R.id.layout_reservation)
    LinearLayout mReservationLayout;


    /**
     * The request returned by createRequest; onNext stores it and onComplete of the same call
     * reads it to pick the next screen.
     */
    private RequestCreateResponseModel mRequestFromServer;
    /**
     * Parses server times and formats the current time in the same pattern; onCreate sets it to
     * UTC, so both sides of a comparison use the same zone.
     */
    private SimpleDateFormat mSimpleDateFormatSend = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    /**
     * The places and reservation sheets; both start hidden in onViewCreated, and onBackPressed
     * checks them in that order.
     */
    private BottomSheetBehavior mPlacesBottomSheetBehavior;
    private BottomSheetBehavior mReservationBottomSheetBehavior;
    /**
     * Slots from the last successful getSlotStatuses call, with a leading slot that has an active
     * event removed.
     */
    private List<SlotTimings> mSlotTimings;
    /**
     * Distinct days of the slot start times, in first-seen order, built by convertDates.
     */
    private List<Date> mSlotDates;
    /**
     * Maps each day in mSlotDates to the full start times of its slots, in slot order.
     */
    private HashMap<Date,List<Date>> mSlotDateTimes;
    private boolean mTimeSet;
    private Calendar mCalendar;
    private Unbinder mUnbinder;

    /**
     * Holds the Disposable of each subscription made through an Observer, so onDestroy can stop
     * every one still pending at once.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Kept across view recreation, so the layout is inflated once per fragment instance and later
     * calls return the same view.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Server times carry no zone suffix, so this fixes their zone as UTC for both parsing and
        // formatting.
        mSimpleDateFormatSend.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        // Bound again on every onCreateView, also when the cached view is reused.
        mUnbinder = ButterKnife.bind(this,rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts only the network call; its result comes back later on the main thread and may
        // replace this fragment.
        checkRequests();
        // Both sheets are hidden here, so they appear only when places() or another action expands
        // them.
        mPlacesBottomSheetBehavior = BottomSheetBehavior.from(mPlacesLayout);
        mPlacesBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mReservationBottomSheetBehavior = BottomSheetBehavior.from(mReservationLayout);
        mReservationBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Puts a new ServicesFragment into the services container each time the view is created.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_services,new ServicesFragment()).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Slots of the request type that requestNew creates are loaded each time the fragment starts.
        searchForSlotsFirst(Constants.NOT_IMPORTANT_TYPE);
        // An offline device or a failed call shows the offline text; with a network but no token
        // nothing is loaded.
        loadOutgoingInfo();
        // Passing null makes showIncomingInfo fall back to the profile's service number.
        showIncomingInfo(null);

    }

    @Override
    public void onDestroy() {
        // Stops pending calls so their callbacks no longer touch this fragment's views after it is
        // destroyed.
        mDisposables.dispose();
        if(mUnbinder != null)
            mUnbinder.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // One back press hides only one sheet, the places sheet first.
        if (mPlacesBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            mPlacesBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            // false means the press was used up by hiding a sheet.
            return false;
        } else if (mReservationBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            mReservationBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return false;
        } else {
            // true only when both sheets are already hidden, so the caller may handle the press
            // itself.
            return true;
        }
    }

    @OnClick(R.id.button_request_new)
    void requestNew() {
        // The button stays hidden until createRequest ends in onError or onComplete.
        mRequestNewButton.setVisibility(View.GONE);
        mRequestNewProgress.setVisibility(View.VISIBLE);

        RequestDataModel dataModel = new RequestDataModel();
        RequestCreateModel requestCreate = new RequestCreateModel();

        requestCreate.setType(Constants.NOT_IMPORTANT_TYPE);

        // Loaded first because the static getBooleanVal below reads from that instance.
        Preferences.getPrefInstance(getActivity());
        // The kind uses the same "sign_text" choice as the slot query in searchForSlotsFirst, so
        // the request matches the slots that were loaded.
        int requestKind = Preferences.getBooleanVal("sign_text") ? Constants.INTERPRETING_MODE_FOR_SIGN : Constants.TRANSCRIPT_MODE_FOR_OTHER;
        requestCreate.setKind(requestKind);

        // The request is sent with an empty data model; only type and kind are set.
        requestCreate.setData(dataModel);

        // All screen changes after creation happen in the callbacks of sendRequestDetail.
        sendRequestDetail(requestCreate);
    }

    @OnClick(R.id.button_number_request)
    void numberRequest() {
        // The progress bar replaces the button until a reply arrives or the call fails.
        mNumberRequestButton.setVisibility(View.GONE);
        mNumberRequestProgress.setVisibility(View.VISIBLE);

        Preferences.getPrefInstance(getContext());
        String accessToken = Preferences.getStringValue("access_token");

        // With no network or an empty token no call is made and the button comes back at once.
        if (Utility.isNetworkAvailable(getContext()) && !accessToken.isEmpty()) {
            ApiManager.getRxAdapterApiManager()
                    .servicePhone("Token " + accessToken)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ServicePhone>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(ServicePhone servicePhone) {
                            // A reply without a number falls back to the profile number, same as
                            // showIncomingInfo(null).
                            showIncomingInfo(servicePhone != null ? servicePhone.getNumber() : null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();

                            // On failure the button comes back so the user can retry.
                            mNumberRequestButton.setVisibility(View.VISIBLE);
                            mNumberRequestProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // Undoes the progress state set at the start of this method.
            mNumberRequestButton.setVisibility(View.VISIBLE);
            mNumberRequestProgress.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.text_number_title, R.id.text_number})
    void numberShare() {
        // The number shown is shared, also one fetched after the profile. When there is no
        // number, nothing is shared.
        String servicePhoneNumber = mNumberText.getVisibility() == View.VISIBLE ? mNumberText.getText().toString() : null;
        // The visibility check above yields null when no number is shown, so nothing is shared
        // then.
        if (servicePhoneNumber != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, servicePhoneNumber);
            sendIntent.setType("text/plain");
            // A chooser with no title lets the user pick which app receives the plain-text number.
            startActivity(Intent.createChooser(sendIntent, null));
        }
    }

    @OnClick(R.id.button_places)
    void places() {
        // The sheet view must be visible before its behavior can expand it.
        mPlacesLayout.setVisibility(View.VISIBLE);
        // Expanding is posted so it runs after the now visible layout has been measured.
        mPlacesLayout.post(new Runnable() {
            @Override
            public void run() {
                mPlacesBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    /**
     * Switches tabs through MainActivity, the same call made when a created request is planned 30
     * or more minutes ahead.
     */
    @OnClick(R.id.button_reservation)
    void reservation() {
        ((MainActivity) getActivity()).navigateTab();
    }


    /*
     * check for requests if they are currently active or in queue,
     * and navigate to the waiting fragment or the chat screen when needed
    */
    private void checkRequests() {
        // Without a token no lookup is made and the home screen stays as it is.
        Preferences.getPrefInstance(getContext());
        String accessToken = Preferences.getStringValue("access_token");
        if (!accessToken.isEmpty()) {
            ApiManager.getRxAdapterApiManager()
                    .upcomingRequests("Token " + accessToken)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer<List<RequestCreateResponseModel>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(List<RequestCreateResponseModel> requestCreateResponseModels) {
                            // Each model is checked on its own, so more than one can trigger a
                            // screen change.
                            for (RequestCreateResponseModel model : requestCreateResponseModels) {
                                Date activeRequestDate = null;
                                try {
                                    // A missing or unparseable planned time leaves the date null,
                                    // which the next check treats as due now.
                                    activeRequestDate = model.getPlannedFrom() != null ? mSimpleDateFormatSend.parse(model.getPlannedFrom()) : null;
                                } catch (ParseException e) {
                                    activeRequestDate = null;
                                }

                                // Status value "21" or "22" with a start less than 1800000 ms (30
                                // minutes) away, or already past, opens the waiting screen; a
                                // start 45 minutes away fails this and moves on to the chat check.
                                if (model.getActualStatus() != null && (model.getActualStatus().getValue().equals("21") || model.getActualStatus().getValue().equals("22"))
                                        && (activeRequestDate == null || activeRequestDate.getTime() - System.currentTimeMillis() < 1800000)) {
                                    // The id is narrowed to an int for newInstance.
                                    WaitingFragment waitingFragment = WaitingFragment.newInstance(model.getId().intValue());
                                    replaceFragment(waitingFragment, null, R.id.content_main);

                                }else if (model.getActualStatus() != null && model.getActualStatus().getValue().equals("21") && model.getHasChat()){
                                    Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                                    chatIntent.putExtra("request_id", model.getId());
                                    chatIntent.setAction("chat_start");
                                    getActivity().startActivity(chatIntent);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /*
     * get request type queue
    */
    private void loadOutgoingInfo() {
        Preferences.getPrefInstance(getContext());
        String accessToken = Preferences.getStringValue("access_token");

        // Offline skips the call and shows the offline text right away.
        if (Utility.isNetworkAvailable(getContext())) {
            // With a network but an empty token neither the call nor showOutgoingInfo runs.
            if (!accessToken.isEmpty()) {
                ApiManager.getRxAdapterApiManager()
                        .getRequestTypeQueue("Token " + accessToken, Constants.NOT_IMPORTANT_TYPE)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RequestQueue>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposables.add(d);
                            }

                            @Override
                            public void onNext(RequestQueue requestQueue) {
                                showOutgoingInfo(requestQueue);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                // A failed call is shown the same way as no network.
                                showOutgoingInfo(null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        } else {
            showOutgoingInfo(null);
        }
    }

    /**
     * Maps the queue reply to one of three states: null gives the offline text, no estimate gives
     * the availability text, an estimate gives the wait text.
     */
    private void showOutgoingInfo(RequestQueue requestQueue) {
        // requestQueue == null - offline
        if (requestQueue == null) {
            // Red offline text; the request button is disabled below.
            mOutgoingInfoText.setText(R.string.home_offline);
            mOutgoingInfoText.setTextColor(getResources().getColor(R.color.red_color));

        } else if (requestQueue.getTimeEstimation() == null) {
            // A reply without an estimate gets the availability text in red and also disables the
            // request button.
            mOutgoingInfoText.setText(R.string.home_interpretation_availability);
            mOutgoingInfoText.setTextColor(getResources().getColor(R.color.red_color));

        } else {
            // The estimate is divided by 60 and rounded to the nearest whole number: 150 gives
            // 2.5, shown as 3, and 89 gives 1.48, shown as 1.
            mOutgoingInfoText.setText(getString(R.string.home_interpretation_in, Math.round(requestQueue.getTimeEstimation() / 60f)));
            mOutgoingInfoText.setTextColor(getResources().getColor(R.color.green_color));
        }
        mOutgoingInfoText.setVisibility(View.VISIBLE);

        // New requests can be sent only when a time estimate came back.
        mRequestNewButton.setEnabled(requestQueue != null && requestQueue.getTimeEstimation() != null);
    }

    /**
     * Shows the service number, or the request button when there is none; the number view's
     * visibility is what numberShare later reads.
     */
    private void showIncomingInfo(String number) {
        if (number == null) {
            // A null number is replaced by the profile's service number, which may itself be null.
            number = ((MainActivity) getActivity()).getUserProfileServicePhoneNumber();
        }

        mNumberText.setText(number);
        // The number and its availability label show only together, and the request button shows
        // only when they are hidden.
        mNumberText.setVisibility(number != null ? View.VISIBLE : View.GONE);
        mNumberAvailableText.setVisibility(number != null ? View.VISIBLE : View.GONE);
        mNumberRequestButton.setVisibility(number == null ? View.VISIBLE : View.GONE);
        mNumberRequestProgress.setVisibility(View.GONE);

        // 8 dp converted to pixels: at density 2.0 this is 16 px of padding before the share icon,
        // and 0 when no number is shown.
        mNumberTitleText.setCompoundDrawablePadding(number != null ? (int) (8 * getResources().getDisplayMetrics().density) : 0);
        // The share icon sits at the end side of the title only when there is a number to share.
        mNumberTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                number != null ? R.drawable.baseline_share_black_24 : 0,
                0);

    }


    /*
     * create request on server and then open the screen that fits the
     * planned time and the features of the created request
     * */
    private void sendRequestDetail(RequestCreateModel requestCreateModel) {

        if (Utility.isNetworkAvailable(getContext())) {
            Preferences.getPrefInstance(getContext());
            String accessToken = Preferences.getStringValue("access_token");

            if (!accessToken.isEmpty()) {
                ApiManager.getRxAdapterApiManager()
                        .createRequest("Token " + accessToken, "application/json", requestCreateModel)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RequestCreateResponseModel>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposables.add(d);
                            }

                            @Override
                            public void onNext(RequestCreateResponseModel requestCreateModel) {

                                // Only stored here; all acting on the response waits for
                                // onComplete.
                                mRequestFromServer = requestCreateModel;
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();

                                // A 400 response is shown as no free slot for the plan, whatever
                                // its reason phrase.
                                if (e instanceof HttpException && ((HttpException) e).code() == 400) {
                                    Utility.showSnackBarAlert(0, getActivity(), getView(), getString(R.string.no_slots_available_for_plan));
                                } else {
                                    Utility.showSnackBarAlert(0, getActivity(), getView(), e.getMessage());
                                }

                                // The request button comes back so the user can try again.
                                mRequestNewButton.setVisibility(View.VISIBLE);
                                mRequestNewProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {
                                // Broadcasts the "cz.telravia.app.RELOAD" action after a request
                                // is created.
                                getContext().sendBroadcast(new Intent("cz.telravia.app.RELOAD"));

                                mRequestNewButton.setVisibility(View.VISIBLE);
                                mRequestNewProgress.setVisibility(View.GONE);

                                Toast.makeText(getActivity(), R.string.request_has_been_created, Toast.LENGTH_LONG).show();

                                ((MainActivity) getActivity()).isRequestModified = true;

                                // A planned start chooses between switching tabs and opening chat
                                // or call; with no planned start the waiting screen is opened.
                                if (mRequestFromServer != null && mRequestFromServer.getPlannedFrom() != null) {

                                    Calendar currentTime = Calendar.getInstance();
                                    // Now is formatted and parsed again in UTC, which drops the
                                    // milliseconds, so both dates compare at one-second precision.
                                    String currentTimeInUtc = mSimpleDateFormatSend.format(currentTime.getTime());
                                    String plannedFrom = mRequestFromServer.getPlannedFrom();

                                    Date date1 = null;
                                    Date date2 = null;
                                    try {
                                        date1 = mSimpleDateFormatSend.parse(currentTimeInUtc);
                                        date2 = mSimpleDateFormatSend.parse(plannedFrom);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if (date1 != null && date2 != null) {
                                        long difference = date2.getTime() - date1.getTime();
                                        // Integer division cuts toward zero: a start 29 minutes 59
                                        // seconds away gives 29, and a start already past gives
                                        // zero or less.
                                        long differenceMinutes = difference / (1000 * 60);

                                        // 30 or more minutes ahead switches tabs; anything sooner,
                                        // including a past start, goes on to chat or call.
                                        if (differenceMinutes >= 30) {
                                            // Planned for later: switch tab
                                            ((MainActivity) getActivity()).navigateTab();

                                        } else {
                                            // Starting soon: open chat or call depending on request features
                                            if (mRequestFromServer.getHasChat() || mRequestFromServer.getHasVideo()) {
                                                // Chat with video opens the incoming call screen.
                                                if (mRequestFromServer.getHasChat() && mRequestFromServer.getHasVideo()) {
                                                    Intent incomingCallIntent = new Intent(getActivity(), IncomingCallOldActivity.class);
                                                    startActivity(incomingCallIntent);

                                                } else if (mRequestFromServer.getHasChat() && !mRequestFromServer.getHasVideo()) {
                                                    // Chat alone opens ChatActivity with the server id
                                                    // under "request_id_from_server", a different extra
                                                    // key from the "request_id" used in checkRequests.
                                                    Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                                                    chatIntent.putExtra("request_id_from_server", mRequestFromServer.getId());
                                                    startActivity(chatIntent);
                                                } else if (!mRequestFromServer.getHasChat() && mRequestFromServer.getHasVideo()) {
                                                    // video-only requests need no action here
                                                } else {
                                                    // Hides the reservation sheet.
                                                    mReservationBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                                }
                                            }
                                        }
                                    } else {
                                        // Shown when either date failed to parse.
                                        Toast.makeText(getActivity(), "Request couldn't be processed!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // NAVIGATE TO WAITING SCREEN
                                    WaitingFragment waitingFragment = WaitingFragment.newInstance(mRequestFromServer.getId());
                                    // Used when the response has no planned start, so the request
                                    // is placed in the queue.
                                    replaceFragment(waitingFragment, null, R.id.content_main);
                                }

                            }
                        });
            } else {
                // Without a token nothing is sent, and the request button stays hidden.
                Utility.showSnackBarAlert(0, getActivity(), getView(), "Please arrange token from somewhere!");
            }
        } else {
            Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
        }
    }

    /*
     * load slot statuses for the given request type and keep them as slot timings
    */
    private void searchForSlotsFirst(int requestIdType) {
        // Without a network or token no call is made, and mSlotTimings keeps its previous value.
        if (Utility.isNetworkAvailable(getContext())) {

            if (!token.isEmpty()) {

                Preferences.getPrefInstance(getActivity());

                // The kind comes from the same "sign_text" choice that requestNew uses for its
                // request.
                ApiManager.getRxAdapterApiManager()
                        .getSlotStatuses(requestIdType, "Token " + token, Preferences.getBooleanVal("sign_text") ? Constants.INTERPRETING_MODE_FOR_SIGN : Constants.TRANSCRIPT_MODE_FOR_OTHER, 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer<List<SlotTimings>>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposables.add(d);
                            }

                            @Override
                            public void onNext(List<SlotTimings> slotTimings) {

                                // Drops only the first slot, and only when it carries an active
                                // event; an empty list is kept as empty.
                                if (slotTimings.size() > 0 && slotTimings.get(0).getActiveEvent() != null) {
                                    slotTimings.remove(0);
                                }

                                // A new list replaces the old one, so a later convertDates sees
                                // only this reply.
                                mSlotTimings = new ArrayList<>();
                                mSlotTimings.addAll(slotTimings);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On error onComplete is not called, so convertDates does not run
                                // and the old day lists remain.
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {
                                // Rebuilds the day groups only after the whole slot list has
                                // arrived.
                                convertDates();
                            }
                        });
            } else {
                Utility.showSnackBarAlert(0, getActivity(), getView(), "Please arrange token!");
            }

        } else {
            Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
        }
    }

    /*
     * group the slot start times by their day
    */
    private void convertDates() {
        // Groups on a new thread and writes the fields from there; the emitted boolean is ignored
        // by the consumer.
        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {

                try {
                    // With no slots loaded the previous day lists stay as they are, and true is
                    // still emitted.
                    if (mSlotTimings != null) {
                        mSlotDates = new ArrayList<>();
                        mSlotDateTimes = new HashMap<>();

                        Calendar cal = Calendar.getInstance();

                        for (SlotTimings slotTiming : mSlotTimings) {
                            // The start time is cut to local midnight, so 09:00 and 14:00 on one
                            // day share one key: slots at 09:00 and 14:00 on day D and 10:00 on
                            // D+1 give days [D, D+1] and D mapped to [09:00, 14:00].
                            cal.setTime(slotTiming.getFrom());
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            Date date = cal.getTime();
                            // Keeps each day once, in the order first seen.
                            if (!mSlotDates.contains(date)) {
                                mSlotDates.add(date);
                            }
                            // Creates the list for a day on its first slot, so the add below
                            // always has a list.
                            if (!mSlotDateTimes.containsKey(date)) {
                                mSlotDateTimes.put(date, new ArrayList<Date>());
                            }
                            mSlotDateTimes.get(date).add(slotTiming.getFrom());
                        }
                    }

                    // Reached after grouping, or directly when there were no slots.
                    emitter.onNext(true);
                    emitter.onComplete();


                } catch (Exception e) {
                    // An exception while grouping only prints the trace; no onNext or onComplete
                    // is emitted.
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            // The result is not used; the subscription only makes the grouping run.
            @Override
            public void accept(Boolean aBoolean) throws Exception {
            }
        });
    }

}
