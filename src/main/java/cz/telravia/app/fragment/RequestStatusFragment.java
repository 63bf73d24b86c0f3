package cz.telravia.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import cz.telravia.app.R;
import cz.telravia.app.activity.ChatActivity;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.RequestStatusAdapter;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.ActualStatusModel;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.SendRequestStatus;
import cz.telravia.app.utility.ChatService;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Response;
import retrofit2.adapter.rxjava2.HttpException;

/*This class contains logic of Status screen. From this screen one can
 * modify his upcoming request, add the same request again in future, cancel his current request*/
public class RequestStatusFragment extends BaseFragment implements MainActivity.CloseRequest {

    @BindView(R.id.no_data)
    TextView mNoData;

    @BindView(R.id.progress)
    ProgressBar mProgressBar;

    @BindView(R.id.upcoming_request_recycler)
    RecyclerView mRecyclerView;

    /**
     * Holds upcoming requests at indices 0 to mUpcomingListSize - 1, followed by history requests.
     * The info click listener and the dialog rely on this order to tell the two sections apart.
     */
    private List<RequestCreateResponseModel> mMainList = new ArrayList<>();
    private List<RequestCreateResponseModel> mUpcomingList;
    private List<RequestCreateResponseModel> mHistoryList;
    private String mToken;
    private Disposable mDisposable;
    private RequestStatusAdapter mRequestAdapter;
    private StickyRecyclerHeadersDecoration headersDecor;
    private View rootView;
    private Unbinder mUnbinder;
    //current_request and upcoming_request
    private int mUpcomingListSize;

    /**
     * Inflates and binds the view. It also registers this fragment as MainActivity's CloseRequest
     * callback, so the host activity must be MainActivity or the cast throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_page_service_statuses, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        // The preferences instance is initialised with a context before the static getStringValue
        // read below.
        Preferences.getPrefInstance(getContext());
        mToken = Preferences.getStringValue("access_token");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        Log.d("td", "onCreateView()");
        //setting CloseRequest interface object
        ((MainActivity) getActivity()).closeRequest = this;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a network connection nothing is fetched or shown, not even a retained list, and
        // only the snackbar appears.
        if (Utility.isNetworkAvailable(getContext())) {
            /*isRequestModified is set to true when a request is opened for modification
             * or added again as a new request from the Status screen.*/
            if (((MainActivity) getActivity()).isRequestModified || mMainList.size() == 0){
                callUpcomingApi();
                ((MainActivity) getActivity()).isRequestModified = false;
            } else {
                // The fragment came back with data already loaded, so the adapter is only
                // reattached to the new RecyclerView.
                setAdapter();
            }
        } else {
            Utility.showSnackBarAlert(R.string.no_network_available,getActivity(),getView(),null);
        }
        Log.d("td", "onViewCreated()");
    }

    //shows popup menu for a current (upcoming) or history request
    private void showPopupWindow(View v, boolean isCurrentRequest, int pos) {
        // The pos argument indexes mMainList. The popup for an upcoming request offers modify,
        // delete and info, while the popup for a history request offers a new request and delete.
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        if (isCurrentRequest) {
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_funcs_screen, popupMenu.getMenu());
        } else {
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_new_req, popupMenu.getMenu());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(isCurrentRequest){
                    switch (item.getItemId()) {
                        case R.id.modify:
                            // Sets isRequestModified so the list is fetched again when the user
                            // comes back to this screen after editing.
                            Bundle bundle = new Bundle();
                            //sending upcoming request data
                            bundle.putParcelable("upcoming_list_request", mMainList.get(pos));
                            //send true to indicate modify requests
                            bundle.putBoolean("modify_requests", true);
                            /*To retrieve bundle data setting up all the required variables in
                             * MainActivity to retrieve the the data*/
                            ((MainActivity) getActivity()).isRequestModified = true;
                            //discarding previous data
                            ((MainActivity) getActivity()).keepRequestData = false;
                            ((MainActivity) getActivity()).keepRequestDataModifyId = 0;
                            ((MainActivity) getActivity()).keepRequestDataTimeSet = false;
                            ((MainActivity) getActivity()).requestCreateModel = null;
                            //instantiate NewRequestFragment and set Bundle data
                            Fragment newRequestFragment = NewRequestFragment.instantiate(getContext(), NewRequestFragment.class.getName(), bundle);
                            //replace NewRequestFragment to TichaMainFragment
                            ((MainActivity) getActivity()).replaceFragment(newRequestFragment, NewRequestFragment.class.getName(), TichaMainFragment.class.getName(), true, R.id.content_main);
                            break;

                        case R.id.delete:
                            confirmDialog(getActivity(), pos, isCurrentRequest);
                            break;

                        case R.id.request_info:
                            // Info is read-only, so isRequestModified is left alone and the
                            // retained list is reused on return.
                            Bundle bundle2 = new Bundle();
                            //sending upcoming request data
                            bundle2.putParcelable("upcoming_list_request", mMainList.get(pos));
                            //send true to indicate request info
                            bundle2.putBoolean("request_is_readable_only", true);
                            /*To retrieve bundle data setting up all the required variables in
                             * MainActivity to retrieve the the data*/
                            //discarding previous data
                            ((MainActivity) getActivity()).keepRequestData = false;
                            ((MainActivity) getActivity()).keepRequestDataModifyId = 0;
                            ((MainActivity) getActivity()).keepRequestDataTimeSet = false;
                            ((MainActivity) getActivity()).requestCreateModel = null;
                            //instantiate NewRequestFragment and set Bundle data
                            Fragment mFragment = NewRequestFragment.instantiate(getContext(), NewRequestFragment.class.getName(), bundle2);
                            //replace NewRequestFragment to TichaMainFragment
                            ((MainActivity) getActivity()).replaceFragment(mFragment, NewRequestFragment.class.getName(), TichaMainFragment.class.getName(), true, R.id.content_main);
                            break;
                    }
                } else {
                    switch (item.getItemId()) {
                        case R.id.new_request:
                            // Reusing a history request also sets isRequestModified, because a new
                            // upcoming request may appear afterwards.
                            Bundle bundle = new Bundle();
                            //sending history request data
                            bundle.putParcelable("history_list_request", mMainList.get(pos));
                            /*To retrieve bundle data setting up all the required variables in
                             * MainActivity to retrieve the the data*/
                            ((MainActivity) getActivity()).isRequestModified = true;
                            //discarding previous data
                            ((MainActivity) getActivity()).keepRequestData = false;
                            ((MainActivity) getActivity()).keepRequestDataModifyId = 0;
                            ((MainActivity) getActivity()).keepRequestDataTimeSet = false;
                            ((MainActivity) getActivity()).requestCreateModel = null;
                            //instantiate NewRequestFragment and set Bundle data
                            Fragment newRequestFragment = NewRequestFragment.instantiate(getContext(), NewRequestFragment.class.getName(), bundle);
                            //replace NewRequestFragment to TichaMainFragment
                            ((MainActivity) getActivity()).replaceFragment(newRequestFragment, NewRequestFragment.class.getName(), TichaMainFragment.class.getName(), true, R.id.content_main);
                            break;

                        case R.id.delete:
                            confirmDialog(getActivity(), pos, isCurrentRequest);
                            break;

                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * The dialog cannot be cancelled by tapping outside it or pressing back, so only OK or Cancel
     * closes it.
     */
    private void confirmDialog(final Context context, final int pos, final boolean isCurrentRequest) {
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_delete, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

        TextView mTextView = dialogLayout.findViewById(R.id.text);
        TextView mOkButton = dialogLayout.findViewById(R.id.ok);
        TextView mCancelButton = dialogLayout.findViewById(R.id.cancel);
        mTextView.setText((isCurrentRequest) ? R.string.are_you_sure_you_want_to_cancel_your_upcoming_request : R.string.are_you_sure_you_want_to_delete_your_request_from_history);

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling an upcoming request or deleting a history request changes the list
                // only after the server confirms it.
                if(isCurrentRequest){
                    //passing upcoming request id to postDeleteStatus()
                    postDeleteStatus(mMainList.get(pos).getId(), context, mMainList.get(pos));
                } else {
                    //deleting history request
                    deleteHistoryRequest(mMainList.get(pos).getId(), context, mMainList.get(pos));
                }
                alertDialog.dismiss();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends a status change for the request with this id to the server. On success it moves the
     * request into history, broadcasts RELOAD and shows a toast. Failures are only logged.
     */
    private void postDeleteStatus(int id, final Context context, final RequestCreateResponseModel request) {
        if (Utility.isNetworkAvailable(context)) {
            Preferences.getPrefInstance(context);
            String accessToken = Preferences.getStringValue("access_token");
            if (!accessToken.isEmpty()) {
                mProgressBar.setVisibility(View.VISIBLE);
                SendRequestStatus status = new SendRequestStatus();
                status.setType(2);
                status.setValue(MainActivity.REQUEST_REFUSED_CODE);
                Preferences.getPrefInstance(context);
                // The network call runs on a new thread, and callbacks are delivered on the main
                // thread so they can touch views.
                ApiManager.getRxAdapterApiManager().postRequestStatus(id, "Token " + Preferences.getStringValue("access_token"), status).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribeOn(Schedulers.newThread()).
                        subscribe(new Observer<ActualStatusModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ActualStatusModel value) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // The progress bar field becomes null once the view bindings are
                                // cleared, so it is checked before use.
                                if (mProgressBar != null) {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {
                                if (mProgressBar != null) {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                                // The context argument, unlike getContext(), is still there after
                                // the user has left the screen.
                                context.sendBroadcast(new Intent("cz.telravia.app.RELOAD"));
                                Toast.makeText(context,context.getString(R.string.request_has_been_cancelled),Toast.LENGTH_LONG).show();
                                /*reducing mUpcomingListSize by 1, so after cancelling
                                 * this request is no longer in the upcoming (current requests)
                                 * section of Request status screen*/
                                // For example, with 3 upcoming items [A,B,C,H1], cancelling B makes
                                // the size 2. Removing B gives [A,C,H1], and inserting at index 2
                                // gives [A,C,B,H1], so B becomes the first history item. A list
                                // fetched again meanwhile no longer holds it and stays as it is.
                                if (mMainList.remove(request)) {
                                    --mUpcomingListSize;
                                    //adding this request to the start of history section
                                    mMainList.add(mUpcomingListSize, request);
                                    // Called after the move so the adapter sees the new
                                    // upcoming/history boundary.
                                    mRequestAdapter.decrementUpcomingListSize();
                                }
                                //refreshing sticky headers and list
                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted so that headers are recomputed on the next layout
                                        // pass, after the section boundary has moved.
                                        headersDecor.invalidateHeaders();
                                        mRequestAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
            } else {
                Utility.showSnackBarAlert(0, context, getView(), "Please arrange token!");
            }
        } else {
            Utility.showSnackBarAlert(R.string.no_network_available,context,getView(),null);
        }
    }

    /**
     * Deletes a history request on the server. The request is removed from the list only after
     * success, by itself, as other removals may have shifted its index since the dialog opened.
     */
    private void deleteHistoryRequest(int id, final Context context, final RequestCreateResponseModel request) {
        if (Utility.isNetworkAvailable(context)) {
            Preferences.getPrefInstance(context);
            String accessToken = Preferences.getStringValue("access_token");
            if (!accessToken.isEmpty()) {
                mProgressBar.setVisibility(View.VISIBLE);
                Preferences.getPrefInstance(context);
                ApiManager.getRxAdapterApiManager().deleteHistoryRequest(id, "Token " + Preferences.getStringValue("access_token")).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribeOn(Schedulers.newThread()).
                        subscribe(new Observer<Response<Void>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Response<Void> value) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (mProgressBar != null) {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                                e.printStackTrace();

                            }

                            @Override
                            public void onComplete() {
                                if (mProgressBar != null) {
                                    mProgressBar.setVisibility(View.GONE);
                                }

                                context.sendBroadcast(new Intent("cz.telravia.app.RELOAD"));
                                Toast.makeText(context, context.getString(R.string.request_has_been_deleted), Toast.LENGTH_LONG).show();
                                // The item is removed only on success, so after an error the list
                                // still shows it.
                                mMainList.remove(request);
                                //refreshing sticky headers and list
                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        headersDecor.invalidateHeaders();
                                        mRequestAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
            } else {
                Utility.showSnackBarAlert(0, context, getView(), "Please arrange token!");
            }
        } else {
            Utility.showSnackBarAlert(R.string.no_network_available,context,getView(),null);
        }
    }

    //calling upcoming request api, shows current requests
    private void callUpcomingApi() {

        // With an empty token nothing is requested and the list stays as it was.
        if (!mToken.isEmpty()) {

            mProgressBar.setVisibility(View.VISIBLE);
            ApiManager.getRxAdapterApiManager().upcomingRequests("Token " + mToken).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribeOn(Schedulers.newThread()).
                    subscribe(new Observer<List<RequestCreateResponseModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The history call overwrites this field later, so onStop disposes
                            // whichever of the two calls was subscribed most recently.
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(List<RequestCreateResponseModel> value) {
                            mUpcomingList = new ArrayList<>();
                            // The upcoming list is kept until the history call completes, and only
                            // then are the two lists merged.
                            mUpcomingList = value;

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                            if (e instanceof HttpException) {
                                HttpException ex = (HttpException) e;
                                // A 401 means the token was rejected, so the user is logged out.
                                // This happens only while the host is still a MainActivity.
                                if (ex.code() == 401) {
                                    if (getActivity() != null && getActivity() instanceof MainActivity)
                                        ((MainActivity) getActivity()).logoutAndGoToLogin();
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                            // clear() runs before the merge even though it comes after this call,
                            // because the history callbacks are delivered to the main thread only
                            // after this handler returns.
                            callHistoryApi();
                            if (mMainList.size() > 0)
                                mMainList.clear();
                        }
                    });
        }
    }

    /**
     * Looks for the first upcoming request that has a chat and opens the chat screen for it.
     */
    private void isChatTrue() {
        Observable<RequestCreateResponseModel> chatTrueObservable = getChatTrueObservable(mUpcomingList);
        chatTrueObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<RequestCreateResponseModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RequestCreateResponseModel data) {
                        // The chat screen is opened only when both ChatService sockets exist.
                        // Otherwise the result is dropped.
                        if (ChatService.chatSocket != null && ChatService.socket != null) {
                            //intent to open new chat screen
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("request_id", data.getId());
                            intent.setAction("chat_start");
                            getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * defer postpones the scan until subscription, so the list is read on the io thread. The
     * observable emits the first entry whose getHasChat() is true.
     */
    Observable<RequestCreateResponseModel> getChatTrueObservable(final List<RequestCreateResponseModel> list) {
        return Observable.defer(new Callable<ObservableSource<? extends RequestCreateResponseModel>>() {
            @Override
            public ObservableSource<? extends RequestCreateResponseModel> call() throws Exception {
                RequestCreateResponseModel hasChatObject = null;
                for (RequestCreateResponseModel m : list) {
                    if (m.getHasChat()) {
                        hasChatObject = m;
                        break;
                    }
                }
                return Observable.just(hasChatObject);
            }
        });
    }

    /**
     * Fetches the history list. It is started only from the completion of the upcoming call, so
     * mUpcomingList is already set by then.
     */
    private void callHistoryApi() {

        if (!mToken.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
            ApiManager.getRxAdapterApiManager().historyRequests("Token " + mToken).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribeOn(Schedulers.newThread()).
                    subscribe(new Observer<List<RequestCreateResponseModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(List<RequestCreateResponseModel> value) {
                            mHistoryList = new ArrayList<>();
                            mHistoryList = value;
                            // The chat check runs from the history callback but scans only
                            // mUpcomingList.
                            isChatTrue();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                            // The upcoming call cleared the list, so its requests are still shown,
                            // with no history.
                            mHistoryList = new ArrayList<>();
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                            // Upcoming entries go first and history entries after them. This is
                            // the order that mUpcomingListSize divides.
                            mMainList.addAll(mUpcomingList);
                            mMainList.addAll(mHistoryList);
                            // Clearing the adapter forces setAdapter to build a new one, which
                            // receives the freshly computed upcoming size.
                            mRequestAdapter = null;
                            setAdapter();
                        }
                    });
        }
    }

    //View.OnclickListener for view button which is shown at the end of request item
    View.OnClickListener mOnInfoClickListener = new View.OnClickListener() {
        // The tag holds the item's position in mMainList, and it is compared with the upcoming
        // count to pick the right popup.
        @Override
        public void onClick(View v) {
            //get the tag and typecast it to integer to know the adapter position
            int pos = (int) v.getTag();
            //check position is less than upcoming list size
            if (pos < mUpcomingListSize) {
                /*if position is less than size of upcoming list show appropriate popup menu.
                 * passing boolean true
                 * which represents that we are dealing with current(upcoming) section.*/
                showPopupWindow(v, true, pos);
            } else {
                /*passing boolean false
                 * which represents that we are dealing with history section. */
                showPopupWindow(v, false, pos);
            }
        }
    };

    /**
     * Shows the "no data" view for an empty list. Otherwise it recomputes the upcoming boundary
     * and binds the adapter and its sticky headers.
     */
    private void setAdapter() {
        if (mMainList.size() > 0) {
            mNoData.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            if (mRequestAdapter == null) {
                // A new adapter takes the boundary from the fetched upcoming list. A retained one
                // keeps the boundary moved by cancel or closeRequest, as the adapter itself does.
                mUpcomingListSize = mUpcomingList.size();

                // The adapter shares mMainList itself, so changes to the list show up after
                // notifyDataSetChanged.
                mRequestAdapter = new RequestStatusAdapter(getContext(), mMainList, true, mOnInfoClickListener, mUpcomingListSize);

                mRecyclerView.setAdapter(mRequestAdapter);
                //instantiating sticky header decor class
                headersDecor = new StickyRecyclerHeadersDecoration(mRequestAdapter);
            } else {
                // A recreated view has a RecyclerView with no adapter, so the retained adapter is
                // attached again.
                if (mRecyclerView.getAdapter() == null)
                    mRecyclerView.setAdapter(mRequestAdapter);
                else
                    mRequestAdapter.notifyDataSetChanged();
            }
            //adding Item Decoration for sticky header
            mRecyclerView.addItemDecoration(headersDecor);

            //refreshing sticky headers and list
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Headers are recomputed after layout so they match the current section
                    // boundary.
                    headersDecor.invalidateHeaders();
                    mRequestAdapter.notifyDataSetChanged();
                }
            });

        } else {
            mNoData.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any network call still in flight so its callbacks do not run after the fragment
        // stops.
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*implementing CloseRequest interface: moves the closed request
     * out of the upcoming section to the end of the list*/
    @Override
    public void closeRequest(int id) {
        //reducing upcoming list size
        --mUpcomingListSize;
        // The count is decremented even when no entry matches the id.
        for (RequestCreateResponseModel model : mMainList) {
            if (model.getId() == id) {
                //removing upcoming request from list
                mMainList.remove(model);
                //adding upcoming request to list which causes it to move to to last
                mMainList.add(model);
                // The break is required. Removing from the list inside a for-each and then
                // continuing would throw ConcurrentModificationException.
                break;
            }
        }
        // The null check covers only decrementUpcomingListSize. The post below always runs, and before any data
        // has loaded there are no headers to refresh.
        if (mRequestAdapter != null)
            //updating adapter list size
            mRequestAdapter.decrementUpcomingListSize();
           mRecyclerView.post(new Runnable() {
               @Override
               public void run() {
                   if (headersDecor != null)
                   headersDecor.invalidateHeaders();
                   if(mRequestAdapter != null)
                   mRequestAdapter.notifyDataSetChanged();
               }
           });
    }
}
