/*
 * Shows contact details and a list of places or branches, built from the arguments that
 * newInstance packs. onCreate keeps either a places list or a single host place, and onCreateView
 * shows or hides the phone, e-mail and new request buttons from whichever is present.
 * onViewCreated then fills the lists, loading the host place's branches from the API when needed,
 * and attaches one adapter over both lists. Once location permission is held, the last known or
 * first reported location re-sorts both lists with distance comparators and refreshes the adapter.
 * The buttons open an infoline dialog, an e-mail chooser, a new request screen or a map, each by
 * replacing this fragment in content_main.
 */
package cz.telravia.app.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.ListOfServicesDetailAdapter;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.fragment.searchfragments.ServicesListSearchFragment;
import cz.telravia.app.models.PlaceComparator;
import cz.telravia.app.models.UserOrganizationComparator;
import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.model.Places;
import cz.telravia.app.models.modelsFromApi.UserOrganization;
import cz.telravia.app.utility.LocationHelper;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * Fragment for Medical Organization - shows contact info and a list of services
 * it also provides button connected to New Request Fragment and
 * one button for putting call or mail - Use fragment create method to build it
 */

public class ServiceDetailFragment extends BaseFragment implements View.OnClickListener, LocationListener {

    /**
     * Bundle keys shared by newInstance and onCreate; changing a key on one side only makes
     * onCreate miss that argument.
     */
    public static final String LIST_OF_HOSPITALS = "hospital";
    public static final String HOST_PLACE_MODEL = "place";
    public static final String TAG = "tag";
    public static final String TITLE = "title";
    /**
     * Request code that onRequestPermissionsResult compares against before it starts location
     * listening.
     */
    private static final int REQUEST_LOCATION_GRANT = 1;
    /**
     * Set only when no places list was passed; when present, setListData loads this place's
     * branches instead of showing a passed list.
     */
    private Place mHostPlace;

    @BindView(R.id.contact_heading_text) TextView mContactHeading;
    @BindView(R.id.service_det_btn_no_new_req) Button mContactBtn;
    @BindView(R.id.sd_btn_new_request) Button mNewRequestBtn;
    @BindView(R.id.service_det_btn_email) Button mEmailBtn;
    @BindView(R.id.contact_linear) protected LinearLayout mLinearLayout;
    @BindView(R.id.no_contacts_text) protected TextView mNoContactsText;
    @BindView(R.id.recycler_new_request) protected RecyclerView mRecyclerView;
    @BindView(R.id.sd_btn_show_result_on_map) Button mViewMapBtn;
    @BindView(R.id.toolbar_main) protected Toolbar mToolbar;
    @BindView(R.id.progress) protected ProgressBar mProgressBar;
    @BindView(R.id.scrollView) protected ScrollView mScrollView;

    /**
     * Branches of the host place. It is created empty in setListData only when mHostPlace is set,
     * so null means the screen shows a places list. It is filled by loadBranches and kept across
     * view recreation, which skips a second load.
     */
    protected List<UserOrganization> mOrganizationArrayList;
    protected LinearLayoutManager mLinearLayoutManager;
    protected Places mHospitals;
    /**
     * Places copied from mHospitals. The list survives view recreation and is filled only while it
     * is empty, so returning to the screen does not duplicate entries.
     */
    protected List<Place> mNameArrayList;
    protected ListOfServicesDetailAdapter mListOfServicesDetailAdapter;
    protected Unbinder unbinder;
    protected View view;
    private String mHostTitle;
    private String tag;
    /**
     * True only while LocationHelper reported that updates started, so onStop and
     * onLocationChanged stop them exactly once.
     */
    private boolean mLocationListening;
    /**
     * Location the lists were last sorted by; setAdapter reapplies it so branches that arrive
     * after the fix still appear in distance order.
     */
    private Location mLocation;
    /**
     * Subscription of the branch load, kept so onDestroy can dispose a request that is still
     * running.
     */
    private Disposable mDispose;

    //Factory method
    public static ServiceDetailFragment newInstance(Places places, Place place, String tag, String title) {
        // Either places or place may be null; if both are given, onCreate keeps only the places
        // list.
        ServiceDetailFragment fragment = new ServiceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(LIST_OF_HOSPITALS, places);
        bundle.putParcelable(HOST_PLACE_MODEL, place);
        bundle.putString(TAG, tag);
        bundle.putString(TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was created without newInstance, which leaves
        // every field unset and the list layout hidden. The else branch means a host place is read
        // only when no places list was passed.
        if (getArguments() != null) {
            if (getArguments().getParcelable(LIST_OF_HOSPITALS) != null) {
                mHospitals = getArguments().getParcelable(LIST_OF_HOSPITALS);
            } else if(getArguments().getParcelable(HOST_PLACE_MODEL) != null){
                mHostPlace = getArguments().getParcelable(HOST_PLACE_MODEL);
            }
            if (getArguments().getString(TAG) != null) {
                tag = getArguments().getString(TAG);
            }
            // The title may be null; it becomes the toolbar title, the map title and the e-mail
            // body's fallback name.
            mHostTitle = getArguments().getString(TITLE);
        }
        setHasOptionsMenu(true); //we have a toolbar
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        //request view and bind widget
        view = inflater.inflate(R.layout.fragment_service_detail, container, false);
        // The Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this, view);
        //setup contact button or email button
        if(mHostPlace != null){
            // For a host place, each contact button shows its value only when it is non-null and
            // non-empty, otherwise it is removed from the layout. The heading is hidden in this
            // mode.
            if(mHostPlace.getPhone() != null && !mHostPlace.getPhone().isEmpty()) {
                mContactBtn.setText(mHostPlace.getPhone());
            } else {
                mContactBtn.setVisibility(View.GONE);
            }

            if(mHostPlace.getEmail() != null && !mHostPlace.getEmail().isEmpty()) {
                mEmailBtn.setText(mHostPlace.getEmail());
            } else {
                mEmailBtn.setVisibility(View.GONE);
            }
            mContactHeading.setVisibility(View.GONE);
        }

        // With a places list, the buttons follow the first place only when both its phone and its
        // e-mail are non-null. Otherwise, since no host place exists in that mode, the else branch
        // hides every contact and new request control. Example: a first place with phone "" and a
        // set e-mail shows only the e-mail button.
        if(mHospitals != null && mHospitals.getPlaces() != null && mHospitals.getPlaces().size()> 0 &&
                mHospitals.getPlaces().get(0).getPhone() != null && mHospitals.getPlaces().get(0).getEmail() != null) {
            if (!mHospitals.getPlaces().get(0).getEmail().isEmpty()) {
                mEmailBtn.setText(mHospitals.getPlaces().get(0).getEmail());
            } else {
                mEmailBtn.setVisibility(View.GONE);
            }

            if (!mHospitals.getPlaces().get(0).getPhone().isEmpty()) {
                mContactBtn.setText(mHospitals.getPlaces().get(0).getPhone());
            } else {
                mContactBtn.setVisibility(View.GONE);
            }
            // New request is offered only for a host place, because that button copies the branch
            // list.
            mNewRequestBtn.setVisibility(View.GONE);
        } else if(mHostPlace == null){
            mEmailBtn.setVisibility(View.GONE);
            mContactBtn.setVisibility(View.GONE);
            mContactHeading.setVisibility(View.GONE);
            mNewRequestBtn.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbar();//create toolbar
        setListData();//set data for recycler view
        setAdapter();//set adapter
        // The cast requires the fragment to be hosted by MainActivity; the activity's
        // mFBNewRequest is passed to showHideView with false.
        showHideView(((MainActivity) getActivity()).mFBNewRequest, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both coarse and fine location must already be granted. Otherwise both are requested, and
        // listening starts only from onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            tryLocationListening();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_GRANT);
        }
    }

    @Override
    public void onStop() {
        // Updates are stopped only if tryLocationListening actually started them.
        if(mLocationListening) {
            LocationHelper.stopUpdating(getContext(), this);
            mLocationListening = false;
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result, the coarse location permission, is checked before listening
        // starts.
        if(requestCode == REQUEST_LOCATION_GRANT && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            tryLocationListening();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void tryLocationListening(){
        // A cached last location sorts the lists immediately. Only when there is none are updates
        // started, and onLocationChanged stops them after the first fix.
        Location location = LocationHelper.getLast(getContext());
        if(location != null) {
            locationSort(location);
        } else {
            mLocationListening = LocationHelper.startUpdating(getContext(), this);
        }
    }

    /**
     * Sorts both lists in place, nearest first by the comparators, then refreshes the adapter. The
     * adapter must already exist; onStart and the location callbacks run after onViewCreated has
     * created it.
     */
    private void locationSort(Location location){
        mLocation = location;
        if(mOrganizationArrayList != null) {
            Collections.sort(mOrganizationArrayList, new UserOrganizationComparator(location));
        }
        if(mNameArrayList != null) {
            Collections.sort(mNameArrayList, new PlaceComparator(location));
        }
        mListOfServicesDetailAdapter.notifyDataSetChanged();
    }


    @Override
    public void onLocationChanged(Location location) {
        locationSort(location);
        LocationHelper.stopUpdating(getContext(), this);
        mLocationListening = false;
    }

    /**
     * Provider and status changes are ignored; only a new location affects this screen.
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    //get branches from particular commercial facility if just one facility is chosen as host place
    private void loadBranches(){
        // The progress bar is hidden again when the load ends or cannot start.
        mProgressBar.setVisibility(View.VISIBLE);

        // Checks run in order: network first, then token. Each failure shows its own snackbar.
        if (Utility.isNetworkAvailable(getContext())) {

            // token is an inherited field; when it is empty no request is made.
            if (!token.isEmpty() ) {
                // The host place id selects the branches, and the header value is "Token "
                // followed by the token. The request runs on a new thread and its callbacks are
                // delivered on the main thread, so they may touch views.
                ApiManager.getRxAdapterApiManager().getUserOrganizations(mHostPlace.getId(), "Token " + token)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer<List<UserOrganization>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Kept so onDestroy can cancel the request before the callbacks
                                // reach views that are gone.
                                mDispose = d;
                            }

                            @Override
                            public void onNext(List<UserOrganization> allUserOrganizations) {
                                // Each emitted list is appended; the display waits for onComplete.
                                mOrganizationArrayList.addAll(allUserOrganizations);
                            }

                            @Override
                            public void onError(Throwable e) {
                                mProgressBar.setVisibility(View.GONE);
                                mScrollView.setVisibility(View.VISIBLE);
                                Utility.showSnackBarAlert(0, getActivity(), getView(), e.getMessage());
                                // An HTTP 401 also logs the user out and returns to login, but
                                // only when the host is MainActivity.
                                if(e instanceof HttpException) {
                                    HttpException exception = (HttpException) e;
                                    if (exception.code() == 401 && getActivity() != null && getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).logoutAndGoToLogin();
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                                mProgressBar.setVisibility(View.GONE);
                                mScrollView.setVisibility(View.VISIBLE);
                                // setAdapter sorts the new branches, by mLocation when known and
                                // otherwise by their natural order, and refreshes the list.
                                // setupEmptyLayout then decides between the empty text and the
                                // list.
                                setAdapter();
                                setupEmptyLayout(mOrganizationArrayList.size() == 0);
                            }
                        });
            } else { // no token
                Utility.showSnackBarAlert(0, getActivity(), getView(), "Please arrange token!");
                mProgressBar.setVisibility(View.GONE);
            }
        } else { // no connection
            Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
            mProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Runs on every onViewCreated and reuses lists kept from an earlier view, so it only fills or
     * loads what is still empty.
     */
    @SuppressWarnings("unchecked")
    /**
     * Set up data for recycler view
     */
    protected void setListData() {
        //firstly take data put here as a parcelable Hospitals object and get them to array list
        if (mHospitals != null) {
            if (mNameArrayList == null) {//null means the list is used for the first time
                mNameArrayList = new ArrayList<>();
            }
            //fill the list only when it is still empty
            if (mNameArrayList.size() == 0 && mHospitals.getPlaces() != null) {
                mNameArrayList.addAll(mHospitals.getPlaces());
            }

            // A height of 0 collapses the recycler. Otherwise it takes half the screen height,
            // e.g. 1920 px gives 960 px.
            if (mNameArrayList.size() == 0) { //no results empty list
                mRecyclerView.getLayoutParams().height = 0;
            } else {
                mRecyclerView.getLayoutParams().height = getScreenHeight() / 2; //at least half of screen
            }

            // This branch only hides controls on an empty list; unlike setupEmptyLayout it never
            // shows them again.
            if (mNameArrayList.size() == 0) { //no results empty list
                mNoContactsText.setVisibility(View.VISIBLE);
                mViewMapBtn.setVisibility(View.GONE);//dont offer map on empty list
                mLinearLayout.setVisibility(View.GONE); //dont offer contact details on empty list
            }
            mScrollView.setVisibility(View.VISIBLE); //scrollview with recycler view
        }

        //if hospital is host place load branches from organization
        if(mHostPlace != null) {
            if (mOrganizationArrayList == null) {
                mOrganizationArrayList = new ArrayList<>();
            }

            // Branches are loaded only while the list is empty. During the load the list is still
            // empty, so the setupEmptyLayout call below shows the empty layout until onComplete
            // calls it again.
            if (mOrganizationArrayList.size() == 0) {
                loadBranches();
            } else {
                mScrollView.setVisibility(View.VISIBLE); //scrollview with recycler view
            }
            mLinearLayout.setVisibility(View.VISIBLE);
            setupEmptyLayout(mOrganizationArrayList.size() == 0);
        }

        // mOrganizationArrayList stays null unless a host place was given, so in places-list mode
        // the map button is hidden.
        if (mOrganizationArrayList == null) {//dont offer map on one place branch
            mViewMapBtn.setVisibility(View.GONE);
        }

        mLinearLayoutManager = new LinearLayoutManager(getActivity());//sets multiple rows
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // A fixed size matches the explicit height set above or in setupEmptyLayout.
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * SetAdapter for Recycler view
     */
    private void setAdapter() {
        //set original sort
        if(mOrganizationArrayList != null) {
            // Branches are sorted before they are bound: by distance once a location is known,
            // otherwise by UserOrganization's natural ordering.
            if(mLocation != null){
                locationSort(mLocation);
            } else {
                Collections.sort(mOrganizationArrayList);
            }
        }

        // The adapter is built once, with both list fields and this fragment as the item click
        // listener. On later calls, including after the view is recreated, it is reattached to the
        // current recycler and notified.
        if (mListOfServicesDetailAdapter == null) {
            mListOfServicesDetailAdapter = new ListOfServicesDetailAdapter(getActivity(), mNameArrayList,
                    mOrganizationArrayList, this);
            mRecyclerView.setAdapter(mListOfServicesDetailAdapter);

        } else {
            mRecyclerView.setAdapter(mListOfServicesDetailAdapter);
            mListOfServicesDetailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Setup toolbar
     */
    private void setToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        // Shows an up button with a white-tinted arrow and sets mHostTitle as the title;
        // onOptionsItemSelected handles the press.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) { // show back button
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            //set text
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mHostTitle);

            Drawable upArrow = ContextCompat.getDrawable(getContext(), R.mipmap.ic_arrow_back_white_24dp);
            upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    /**
     * Listener for the infoline, e-mail, new request and map buttons
     *
     * @param view - view in which is clicked
     */
    @OnClick({R.id.service_det_btn_no_new_req, R.id.sd_btn_new_request, R.id.service_det_btn_email, R.id.sd_btn_show_result_on_map})
    public void onClickButton(View view) {
        // Each case depends on the mode: infoline and new request use the branch list, e-mail uses
        // the address shown on its button.
        switch (view.getId()) {
            case R.id.service_det_btn_no_new_req: //infoline button
                // Infoline booking needs at least one loaded branch; otherwise the click does
                // nothing.
                if (getActivity() == null || mOrganizationArrayList == null || mOrganizationArrayList.isEmpty())
                    break; //nothing to book

                final UserOrganization organization = mOrganizationArrayList.get(0);
                // Availability at the current time decides the dialog text. When unavailable, the
                // dialog has only OK, and OK just closes it.
                final boolean organizationAvailable = organization.isAvailable(new Date());
                //Start infoline booking
                AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity())
                        .setMessage(organizationAvailable ? R.string.branches_infoline_confirm : R.string.branches_infoline_unavailable)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (organizationAvailable) {
                                    // Opens an infoline request for the first branch by replacing
                                    // this fragment in content_main.
                                    replaceFragment(NewRequestFragment.newInfolineInstance(organization), ServiceDetailFragment.class.getName(), R.id.content_main);
                                }
                            }
                        });
                        if(organizationAvailable){
                            builder.setNegativeButton(R.string.cancel,null);
                        }
                        builder.show();
                break;
            case R.id.service_det_btn_email: //send email button

                // The recipient is the button's text, which onCreateView set to the place's
                // e-mail.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822"); //select email apps with no reject

                //send email to value set before
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{mEmailBtn.getText().toString()});
                // The body names the first branch, or the screen's title while there is none. The
                // "sign_text" preference chooses between interpretation and transcription. The
                // profile name fills two placeholders.
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject)); //set some subject
                //set values as a preset
                email.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body,
                        getString(R.string.ticha_linka),
                        mOrganizationArrayList != null && !mOrganizationArrayList.isEmpty() ? mOrganizationArrayList.get(0).getName() : mHostTitle,
                        getString(Preferences.getPrefInstance(getActivity()).getBooleanVal("sign_text") ? R.string.interpretation : R.string.transcription),
                        ((MainActivity) getActivity()).getUserProfileName(), ((MainActivity) getActivity()).getUserProfileEmail(),
                        ((MainActivity) getActivity()).getUserProfilePhone(), ((MainActivity) getActivity()).getUserProfileName()));
                //open who will send mail dialog
                startActivity(Intent.createChooser(email, getString(R.string.send_email)));

                break;
            // This button is visible only in host place mode. The branch list is copied into a new
            // ArrayList and passed with index 0.
            case R.id.sd_btn_new_request: //creating new request
                //open new request fragment using constructor - newCommercialInstance
               replaceFragment(NewRequestFragment.newCommercialInstance(new ArrayList<>(mOrganizationArrayList), 0), ServiceDetailFragment.class.getName(), R.id.content_main);

                break;

            case R.id.sd_btn_show_result_on_map: //show results on map
               openMap();
                break;
        }
    }

    private void openMap(){
        // Opens the map with the title and both lists, with no single place or organization
        // selected.
        replaceFragment(ResultOnMapFragment.newInstance(null, null, mHostTitle,null, mOrganizationArrayList, mNameArrayList), ServiceDetailFragment.class.getName(), R.id.content_main);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_fragment, menu);
        menu.findItem(R.id.emergency).setVisible(false);
        // Search is offered only when a places list was passed, because ServicesListSearchFragment
        // takes mHospitals.
        menu.findItem(R.id.search).setVisible(mHospitals != null); // the search screen lists places
    }

    /**
     * Overriding onOptionsItemSelected for home or up button
     *
     * @param item which is being pushed
     * @return return value if return home
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { //get  home i.e. back
            // Up pops the back stack. The result of super is returned in every case, including
            // search.
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (item.getItemId() == R.id.search) {
            replaceFragment(ServicesListSearchFragment.newInstance(mHospitals),ServiceDetailFragment.class.getName(), R.id.content_main);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Disposes a pending branch load and clears the view bindings when the fragment is
        // destroyed.
        super.onDestroy();
        if(mDispose != null) {
            mDispose.dispose();
        }
        if(unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Click callback from recycler adapter
      * @param view - selected item
     */
    @Override
    public void onClick(View view) {
        // The adapter must tag each item view with its Integer position; any other tag fails the
        // cast.
        openParticularBranchOnMap((Integer) view.getTag());
    }

    private void openParticularBranchOnMap(int position) {
        Place place = null;
        UserOrganization organization = null;
        // The places list takes precedence. Only in branch mode, where mNameArrayList is null, is
        // a branch passed. Example: clicking position 2 with a places list opens the map on the
        // third place, with no organization.
        if(mNameArrayList != null){
                place = mNameArrayList.get(position);
        } else if(mOrganizationArrayList != null){
            organization = mOrganizationArrayList.get(position);
        }

        replaceFragment(ResultOnMapFragment.newInstance(place, organization, null, null, mOrganizationArrayList, null), ServiceDetailFragment.class.getName(), R.id.content_main);
    }

    /**
     * Select empty or occupied layout
     * @param emptyList - spec layout parms
     */
    private void setupEmptyLayout(boolean emptyList) {
        // Applies both states, so it can show the list again after an empty result. The list gets
        // half the screen height, or 0 when it is empty.
        mRecyclerView.getLayoutParams().height = emptyList ? 0 : getScreenHeight() / 2; //at least half of screen
        mNoContactsText.setVisibility(emptyList ? View.VISIBLE : View.GONE);
        mViewMapBtn.setVisibility(emptyList ? View.GONE : View.VISIBLE);//dont offer map on empty list
        mLinearLayout.setVisibility(emptyList ? View.GONE : View.VISIBLE); //dont offer contact details on empty list
    }
}
