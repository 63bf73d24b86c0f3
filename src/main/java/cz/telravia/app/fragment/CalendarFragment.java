/*
 * Calendar screen that lists bookable slots and the user's upcoming requests in one week view and
 * lets the user reserve a slot. After the view is created it fetches upcoming requests; when that
 * completes it loads slots for the first visible day, and submitWeekView merges both lists into
 * the view. Tapping a slot opens a dialog of operators; picking one builds a reservation and posts
 * it, and the response decides whether to reload, open a chat or call screen, or show the waiting
 * screen. mDisabled blocks slot taps while any call is running, and every subscription is kept in
 * mDisposables so onDestroyView can cancel them.
 */
package cz.telravia.app.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alamkanak.weekview.OnEventClickListener;
import com.alamkanak.weekview.OnRangeChangeListener;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewDisplayable;

import cz.telravia.app.R;
import cz.telravia.app.activity.ChatActivity;
import cz.telravia.app.activity.IncomingCallOldActivity;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.OperatorChooserAdapter;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.Event;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.RequestDataModel;
import cz.telravia.app.models.modelsFromApi.RequestQueue;
import cz.telravia.app.models.modelsFromApi.SlotEvents;
import cz.telravia.app.utility.Constants;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.adapter.rxjava2.HttpException;

public class CalendarFragment extends BaseFragment implements OnRangeChangeListener, OnEventClickListener<WeekViewDisplayable>, OperatorChooserAdapter.OperatorChooserAdapterListener {

    /**
     * Shared static day format in the default time zone; only the calendar date of the first
     * visible day is sent to getEvents.
     */
    private static final DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    @BindView(R.id.week_view)
    WeekView mWeekView;
    @BindView(R.id.progress_request_new)
    ProgressBar mRequestNewProgress;
    private List<SlotEvents> mSlotEventsList;
    private List<RequestCreateResponseModel> mUpcomingList;
    /**
     * True while a request is running; onEventClick ignores slot taps while it is set.
     */
    private boolean mDisabled;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Last createRequest response, stored in onNext and read in onComplete.
     */
    private RequestCreateResponseModel mRequestFromServer;
    /**
     * Switched to UTC in onCreate, so a slot at 10:00 on a UTC+1 device goes out as ...T09:00:00,
     * and planned times from the server are read back as UTC.
     */
    private SimpleDateFormat mSimpleDateFormatSend = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Separate from the base class unbinder and released in onDestroyView rather than onDestroy.
     */
    private Unbinder mUnbinder;
    /**
     * Set on a slot tap and read later by reservationSubmit, once the user has picked an operator.
     */
    private Date mSelectedSlotDate;
    private AlertDialog operatorChooserDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSimpleDateFormatSend.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The range listener is not set here but in loadDay; when there is no token,
        // callUpcomingApi returns before loadDay, so scrolling never loads slots.
        mWeekView.setOnEventClickListener(this);
        mWeekView.goToCurrentTime();
        callUpcomingApi();
    }

    @Override
    public void onDestroyView() {

        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        // clear disposes running calls so no callback touches the unbound views, and it leaves the
        // container reusable if a new view is created.
        mDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onRangeChanged(Calendar startDate, Calendar endDate) {

        // Only the start of the new range is used, so one day's slots are requested per range
        // change and endDate is ignored.
        loadDay(startDate);
    }

    @Override
    public void onEventClick(WeekViewDisplayable item, RectF eventRect) {

        // Upcoming requests in the same view are not SlotEvents, so tapping them does nothing.
        if (item instanceof SlotEvents && !mDisabled) {
            SlotEvents slotEvents = (SlotEvents) item;
            mSelectedSlotDate = slotEvents.getFrom();
            showOperatorChooser(slotEvents);
        }
    }

    @Override
    public void onOperatorClicked(RequestQueue.RequestQueueOperator queueOperator) {
        // Submission starts before the dialog closes; the dialog field was set by
        // showOperatorChooser.
        reservationSubmit(queueOperator);
        operatorChooserDialog.dismiss();
    }

    private void callUpcomingApi() {

        // On success mDisabled is not reset here: onComplete goes straight into loadDay, which
        // keeps it set until slots arrive.
        mDisabled = true;
        mRequestNewProgress.setVisibility(View.VISIBLE);
        Preferences.getPrefInstance(getContext());
        String token = Preferences.getStringValue("access_token");

        if (token.isEmpty()) {
            mDisabled = false;
            mRequestNewProgress.setVisibility(View.GONE);
            return;
        }

        // Callbacks run on the main thread whatever the order of observeOn and subscribeOn, so
        // views can be touched in them.
        ApiManager.getRxAdapterApiManager()
                .upcomingRequests("Token " + token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<List<RequestCreateResponseModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(List<RequestCreateResponseModel> value) {
                        // The fresh list is replaced at once by the server list, which wholly
                        // replaces any earlier one.
                        mUpcomingList = new ArrayList<>();
                        mUpcomingList = value;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDisabled = false;
                        mRequestNewProgress.setVisibility(View.GONE);
                        e.printStackTrace();
                        if (e instanceof HttpException) {
                            int code = ((HttpException) e).code();
                            // A 401 logs out only when the host is MainActivity; after any error
                            // loadDay is not called, so no slots are loaded.
                            if (code == 401) {
                                if (getActivity() != null && getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).logoutAndGoToLogin();
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The first visible date can be null, for example before the view has laid
                        // out, in which case today is loaded.
                        Calendar calendar = mWeekView.getFirstVisibleDate();
                        if (calendar == null) {
                            calendar = Calendar.getInstance();
                        }
                        loadDay(calendar);
                    }
                });
    }

    private void loadDay(Calendar calendar) {

        mDisabled = true;
        mRequestNewProgress.setVisibility(View.VISIBLE);
        // Registered on every load, so later scrolling loads the first day of each new range.
        mWeekView.setOnRangeChangeListener(this);

        Preferences.getPrefInstance(getContext());
        String token = Preferences.getStringValue("access_token");
        // With no network or no token it returns quietly, without error message or resubmitting
        // the view.
        if (!Utility.isNetworkAvailable(getContext()) || token.isEmpty()) {
            mDisabled = false;
            mRequestNewProgress.setVisibility(View.GONE);
            return;
        }

        ApiManager.getRxAdapterApiManager()
                .getEvents(dayFormat.format(calendar.getTime()), "Token " + token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SlotEvents>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(List<SlotEvents> value) {
                        // Progress ends when the list arrives, and onComplete draws it; after an
                        // error submitWeekView is not called, so the view is not resubmitted.
                        mDisabled = false;
                        mRequestNewProgress.setVisibility(View.GONE);
                        mSlotEventsList = value;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mDisabled = false;
                        mRequestNewProgress.setVisibility(View.GONE);
                        Utility.showSnackBarAlert(0, getActivity(), getView(), e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        submitWeekView();
                    }
                });
    }

    private void submitWeekView() {

        // Static label on RequestCreateResponseModel, refreshed from the current resources before
        // every submit.
        RequestCreateResponseModel.sReservationString = getString(R.string.slot_reserved);
        List<WeekViewDisplayable> list = new ArrayList<>();
        // Upcoming requests go in first, then slots; a list not yet loaded is skipped rather than
        // failing.
        if (mUpcomingList != null) {
            list.addAll(mUpcomingList);
        }
        if (mSlotEventsList != null) {
            list.addAll(mSlotEventsList);
        }
        mWeekView.submit(list);
    }

    private void showOperatorChooser(SlotEvents slotEvents) {

        if (getContext() == null) {
            return;
        }

        // null stands for "any operator"
        Set<RequestQueue.RequestQueueOperator> chooserOperators = new HashSet<>();
        // The set drops duplicates by the operator's equals and hashCode, so events with operators
        // A, A and B give the entries null, A and B in hash order; an event with a null operator
        // merges into the "any operator" entry.
        chooserOperators.add(null);
        for (Event event : slotEvents.getEvents()) {
            chooserOperators.add(event.getOperator());
        }

        RecyclerView recyclerView = new RecyclerView(getContext());
        // 16 dp of top padding turned into pixels with the system density, e.g. 32 px at density
        // 2.0.
        recyclerView.setPadding(0, (int) (16 * Resources.getSystem().getDisplayMetrics().density), 0, 0);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new OperatorChooserAdapter(getContext(), this, new ArrayList<>(chooserOperators), null));

        operatorChooserDialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.home_reservation_at, mTimeFormat.format(slotEvents.getFrom())))
                .setView(recyclerView)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void reservationSubmit(RequestQueue.RequestQueueOperator queueOperator) {

        // Cleared again in one of the branches of sendRequestDetail: no network, no token, error
        // or completion.
        mDisabled = true;
        mRequestNewProgress.setVisibility(View.VISIBLE);

        RequestDataModel requestDataModel = new RequestDataModel();
        RequestCreateModel requestCreateModel = new RequestCreateModel();
        requestCreateModel.setType(Constants.NOT_IMPORTANT_TYPE);
        // For the "any operator" choice the operator is left unset on the request.
        if (queueOperator != null) {
            requestCreateModel.setOperator(queueOperator.getId());
        }
        requestCreateModel.setKind(Constants.INTERPRETING_MODE_FOR_SIGN);
        requestCreateModel.setData(requestDataModel);
        // Start time of the tapped slot, formatted in UTC.
        requestCreateModel.setPlannedFrom(mSimpleDateFormatSend.format(mSelectedSlotDate));

        sendRequestDetail(requestCreateModel);
    }

    private void sendRequestDetail(RequestCreateModel model) {

        // Without a network the request is never sent and the screen is unlocked at once.
        if (!Utility.isNetworkAvailable(getContext())) {

            Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
            mDisabled = false;
            mRequestNewProgress.setVisibility(View.GONE);

        } else {
            Preferences.getPrefInstance(getContext());
            String token = Preferences.getStringValue("access_token");

            if (!token.isEmpty()) {

                ApiManager.getRxAdapterApiManager()
                        .createRequest("Token " + token,
                                "application/json", model)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RequestCreateResponseModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposables.add(d);
                            }

                            @Override
                            public void onNext(RequestCreateResponseModel value) {
                                mRequestFromServer = value;
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                mDisabled = false;
                                // A 400 is matched by its status code and shown as "no free
                                // slots". Any other error gets the generic branch.
                                if (e instanceof HttpException && ((HttpException) e).code() == 400) {
                                    Utility.showSnackBarAlert(0, getActivity(), getView(), getString(R.string.no_slots_available_for_plan));
                                } else {
                                    Utility.showSnackBarAlert(0, getActivity(), getView(), e.getMessage());
                                }
                                // The week view is made visible again and the progress hidden
                                // whether or not the error was a 400.
                                mWeekView.setVisibility(View.VISIBLE);
                                mRequestNewProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {
                                // Other listeners are told to reload before this screen decides
                                // where to go next.
                                getContext().sendBroadcast(new Intent("cz.telravia.app.RELOAD"));
                                mDisabled = false;
                                mRequestNewProgress.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), R.string.request_has_been_created, Toast.LENGTH_LONG).show();
                                // With a planned start the branch depends on how soon it is;
                                // without one the user goes to the waiting screen for the new
                                // request id.
                                if (mRequestFromServer != null && mRequestFromServer.getPlannedFrom() != null) {
                                    Calendar cal = Calendar.getInstance();

                                    // Now is formatted and parsed with the same UTC format so its
                                    // milliseconds are dropped and both dates are compared on the
                                    // same basis, e.g. 09:15:30.750 becomes 09:15:30.
                                    String dateNow = mSimpleDateFormatSend.format(cal.getTime());
                                    String plannedFrom = mRequestFromServer.getPlannedFrom();
                                    Date currentDate = null, plannedDate = null;

                                    try {

                                        currentDate = mSimpleDateFormatSend.parse(dateNow);
                                        plannedDate = mSimpleDateFormatSend.parse(plannedFrom);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if (currentDate != null && plannedDate != null) {

                                        long diff = plannedDate.getTime() - currentDate.getTime();
                                        // Division truncates toward zero: planned 09:45:00 with
                                        // now 09:15:30 gives 1,770,000 ms, so 29 minutes and the
                                        // immediate branch; a start already past is negative and
                                        // also goes there.
                                        long minutesAhead = diff / (60 * 1000);

                                        // Requests 30 or more minutes away only refresh the
                                        // calendar. Sooner ones open the session right away,
                                        // or refresh too when it has neither chat nor video.
                                        if (minutesAhead >= 30) {

                                            callUpcomingApi();

                                        } else {

                                                if (mRequestFromServer.getHasChat() && !mRequestFromServer.getHasVideo()) {
                                                    // Chat-only requests open the chat screen with the
                                                    // server id of the new request.
                                                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                                                    intent.putExtra("request_id_from_server", mRequestFromServer.getId());
                                                    startActivity(intent);

                                                } else if (!mRequestFromServer.getHasChat() && mRequestFromServer.getHasVideo()) {
                                                    // video-only requests open nothing here

                                                } else if (mRequestFromServer.getHasChat() && mRequestFromServer.getHasVideo()) {
                                                    // Requests with both chat and video open the call
                                                    // screen without any extra.
                                                    Intent intent = new Intent(getActivity(), IncomingCallOldActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    callUpcomingApi();
                                                }
                                        }

                                    } else {
                                        // Reached when either date failed to parse.
                                        Toast.makeText(getActivity(), "Request couldn't be processed!", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    // go to waiting fragment
                                    WaitingFragment fragment = WaitingFragment.newInstance(mRequestFromServer.getId());
                                    // Replaces the main content and adds the change to the back
                                    // stack with no name.
                                    replaceFragment(fragment, null, R.id.content_main);
                                }
                            }
                        });
            } else {
                // An empty token sends nothing, shows the message and unlocks the screen.
                Utility.showSnackBarAlert(0, getActivity(), getView(), "Please arrange token from somewhere!");
                mDisabled = false;
                mRequestNewProgress.setVisibility(View.GONE);
            }
        }
    }
}
