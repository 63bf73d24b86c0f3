/*
 * Shows one organization, one place or a list of places or branches as markers on a Google map,
 * with a bottom sheet of contact buttons. newInstance packs the inputs into arguments, onCreate
 * unpacks them, and onCreateView, onViewCreated, onMapReady and replaceNewReq then each choose a
 * data source by their own priority order, so the same arguments can drive the buttons, the map
 * and the request screen from different sources. The MapView has no lifecycle of its own, so the
 * fragment forwards its lifecycle calls to it. mGoogleMap stays null until onMapReady, and the
 * bottom-sheet callback checks for that.
 */
package cz.telravia.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.models.model.Branch;
import cz.telravia.app.models.model.ContactName;
import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.modelsFromApi.UserOrganization;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResultOnMapFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Bundle keys written by newInstance and read back by onCreate; both sides must use the same
     * constant.
     */
    public static final String PLACE = "hospital";
    public static final String BRANCH = "place";
    public static final String TITLE = "title";
    public static final String PLACE_LIST = "place_list";
    public static final String BRANCH_LIST = "branch_list";

    private Place mPlace;
    private UserOrganization mUserOrganization;
    private String mTitle;
    /**
     * Also handed to NewRequestFragment when the new-request button is pressed.
     */
    private ArrayList<UserOrganization> branchArrayList;
    private ArrayList<Place> placeArrayList;
    /**
     * Null until onMapReady runs, so any earlier user must check it.
     */
    private GoogleMap mGoogleMap;

    @BindView(R.id.toolbar_main)
    Toolbar mToolbar;
    @BindView(R.id.rom_map_view)
    MapView mMapView;
    @BindView(R.id.bottom_sheet)
    NestedScrollView bottomSheet;
    /**
     * Not bound by ButterKnife; it is taken from bottomSheet in onCreateView.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    @BindView(R.id.map_btn_no_new_req)
    Button mContactBtn;
    @BindView(R.id.map_btn_email)
    Button mEmailBtn;
    @BindView(R.id.sd_btn_new_request)
    Button mNewRequestBtn;

    /**
     * Any of the inputs may be null; each reader below checks the fields it uses before it uses
     * them.
     */
    public static ResultOnMapFragment newInstance(final Place hospital, final UserOrganization branch, final String title, final String menuTitle,
                                                  final List<UserOrganization> branchList, final List<Place> placesList) {
        ResultOnMapFragment fragment = new ResultOnMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(PLACE, hospital);
        args.putParcelable(BRANCH, branch);
        args.putString(TITLE, title);
        // The casts need the lists to be ArrayList instances or null, otherwise a
        // ClassCastException is thrown here.
        args.putParcelableArrayList(PLACE_LIST, (ArrayList<? extends Parcelable>) placesList);
        args.putParcelableArrayList(BRANCH_LIST, (ArrayList<? extends Parcelable>) branchList);

        fragment.setArguments(args);
        return fragment;
    }

    public ResultOnMapFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, so the map falls back to the default camera
        // position and the location alert.
        if (getArguments() != null) {
            mPlace = getArguments().getParcelable(PLACE);
            mUserOrganization = getArguments().getParcelable(BRANCH);
            mTitle = getArguments().getString(TITLE);
            placeArrayList = getArguments().getParcelableArrayList(PLACE_LIST);
            branchArrayList = getArguments().getParcelableArrayList(BRANCH_LIST);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_result_on_map, container, false);
        // Views exist only after this bind, so everything below that touches bound fields must
        // come after it.
        unbinder = ButterKnife.bind(this, rootView);
        // MapView must receive onCreate before getMapAsync is called in onViewCreated. onResume,
        // onPause, onLowMemory and onDestroy are forwarded to it further down.
        mMapView.onCreate(savedInstanceState);

        // The bottom sheet peeks by the height of the action bar
        int peek_height = 100;
        TypedValue tv = new TypedValue();
        // If the attribute does not resolve, the fallback of 100 pixels is kept as the peek
        // height.
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            peek_height = actionBarHeight;
        }
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(peek_height);

        // The callback field is initialised when the fragment is constructed, so it is ready by
        // the time it is registered here.
        mBottomSheetBehavior.setBottomSheetCallback(callback);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbar();
        // onMapReady runs later, asynchronously, so the button setup below does not wait for the
        // map.
        mMapView.getMapAsync(this);
        // Casts the host to MainActivity, so this fragment only works inside that activity.
        showHideView(((MainActivity) getActivity()).mFBNewRequest, false);

        // Button sources are tried in this order: the place list, mPlace, mUserOrganization, then
        // the branch list.
        if (placeArrayList != null && placeArrayList.size() > 0) {
            for (Place place : placeArrayList) {
                // The break leaves only the inner loop, so each place's first branch is read and
                // later places overwrite earlier text. Nothing here sets a button back to VISIBLE,
                // so once one place hides a button, later places only change its text.
                for (Branch branch : place.getBranches()) {
                    if (branch.getPhone() != null && branch.getPhone().length() > 0) {
                        mContactBtn.setText(branch.getPhone());
                    } else {
                        mContactBtn.setVisibility(View.GONE);
                    }
                    if (branch.getEmail() != null && branch.getEmail().length() > 0) {
                        mEmailBtn.setText(branch.getEmail());
                    } else {
                        mEmailBtn.setVisibility(View.GONE);
                    }
                    break;
                }
            }

            // In list mode the new-request button is always hidden.
            mNewRequestBtn.setVisibility(View.GONE);
        } else {
            if (mPlace != null) {


                // Needs mPlace to have at least one branch. The sheet opens if the first branch
                // has a phone or an email, and is hidden when it has neither.
                if ((mPlace.getBranches().get(0).getPhone() != null && !mPlace.getBranches().get(0).getPhone().isEmpty())
                        || (mPlace.getBranches().get(0).getEmail() != null && !mPlace.getBranches().get(0).getEmail().isEmpty())) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

                if (mPlace.getBranches().get(0).getPhone() != null && mPlace.getBranches().get(0).getPhone().length() > 0) {
                    mContactBtn.setText(mPlace.getBranches().get(0).getPhone());
                } else {
                    mContactBtn.setVisibility(View.GONE);
                }
                if (mPlace.getBranches().get(0).getEmail() != null && mPlace.getBranches().get(0).getEmail().length() > 0) {
                    mEmailBtn.setText(mPlace.getBranches().get(0).getEmail());
                } else {
                    mEmailBtn.setVisibility(View.GONE);
                }

                mNewRequestBtn.setVisibility(View.GONE);
            } else if (mUserOrganization != null) {
                if ((mUserOrganization.getPhone() != null && !mUserOrganization.getPhone().isEmpty())
                        || (mUserOrganization.getEmail() != null && !mUserOrganization.getEmail().isEmpty())) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

                if (mUserOrganization.getPhone() != null && mUserOrganization.getPhone().length() > 0) {
                    mContactBtn.setText(mUserOrganization.getPhone());
                } else {
                    mContactBtn.setVisibility(View.GONE);
                }
                if (mUserOrganization.getEmail() != null && mUserOrganization.getEmail().length() > 0) {
                    mEmailBtn.setText(mUserOrganization.getEmail());
                } else {
                    mEmailBtn.setVisibility(View.GONE);
                }
            } else {
                // This path leaves the bottom-sheet state as the layout sets it.
                if (branchArrayList != null && branchArrayList.size() > 0) {
                    // The loop breaks after its first element, so get(0) and organization are the
                    // same entry here.
                    for (UserOrganization organization : branchArrayList) {
                        if (organization.getPhone() != null && organization.getPhone().length() > 0) {
                            mContactBtn.setText(branchArrayList.get(0).getPhone());
                        } else {
                            mContactBtn.setVisibility(View.GONE);
                        }
                        if (organization.getEmail() != null && organization.getEmail().length() > 0) {
                            mEmailBtn.setText(branchArrayList.get(0).getEmail());
                        } else {
                            mEmailBtn.setVisibility(View.GONE);
                        }

                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView needs its own onResume to start drawing; it gets it after the fragment's.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment itself.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // Each view's map is released with it, as a new one is created with the next view.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Makes the fragment's own toolbar the activity's action bar. The title comes from mTitle,
     * else the place title, else the organization name; if all are null, the previous title stays.
     */
    private void setToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {

            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            if (mTitle != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle);
            } else if (mPlace != null && mPlace.getTitle() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mPlace.getTitle());
            } else if (mUserOrganization != null && mUserOrganization.getName() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mUserOrganization.getName());
            }

            final Drawable upArrow = ContextCompat.getDrawable(getContext(), R.mipmap.ic_arrow_back_white_24dp);
            // Tints the back arrow white with SRC_ATOP, keeping the icon's alpha while replacing
            // its colour.
            upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    @OnClick({R.id.sd_btn_new_request, R.id.map_btn_no_new_req, R.id.map_btn_email})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sd_btn_new_request:
                // Requires branchArrayList to be non-null. The chosen branch is preselected, or the
                // first one when the map shows the whole list.
                replaceFragment(NewRequestFragment.newCommercialInstance(new ArrayList<>(branchArrayList), Math.max(branchArrayList.indexOf(mUserOrganization), 0)), ServiceDetailFragment.class.getName(), R.id.content_main);
                break;
            case R.id.map_btn_no_new_req:
                replaceNewReq();
                break;
            case R.id.map_btn_email:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                // The recipient is the button's own text, which onViewCreated set to the chosen
                // email address.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mEmailBtn.getText().toString()});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                // The body format takes eight arguments, with the profile name passed twice. The
                // action-bar title set by setToolbar names the recipient, and the sign_text
                // preference selects the interpretation or the transcription string.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body, getString(R.string.ticha_linka), ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle(), Preferences.getPrefInstance(getActivity()).getBooleanVal("sign_text") ? getString(R.string.interpretation) : getString(R.string.transcription), ((MainActivity) getActivity()).getUserProfileName(), ((MainActivity) getActivity()).getUserProfileEmail(), ((MainActivity) getActivity()).getUserProfilePhone(), ((MainActivity) getActivity()).getUserProfileName()));

                startActivity(Intent.createChooser(intent, getString(R.string.send_email)));

                break;
        }
    }

    /**
     * With an organization, this asks for confirmation, checked against the current time; if the
     * organization is unavailable, the dialog only informs, and OK just closes it. Otherwise it
     * builds a ContactName from the first usable source and opens the request screen with it.
     */
    public void replaceNewReq() {

        if (mUserOrganization != null) {
            boolean isAvailable = mUserOrganization.isAvailable(new Date());
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(isAvailable ? R.string.branches_infoline_confirm : R.string.branches_infoline_unavailable)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isAvailable) {
                                replaceFragment(NewRequestFragment.newInfolineInstance(mUserOrganization), ServiceDetailFragment.class.getName(), R.id.content_main);
                            }
                        }
                    });

            // The cancel button is shown only when there is something to confirm.
            if (isAvailable) {
                dialog.setNegativeButton(R.string.cancel, null);
            }

            dialog.show();
            return;
        }

        // The ContactName stays empty if no source has both a name and a phone.
        ContactName mContactName = new ContactName();
        if (mPlace != null && mUserOrganization == null) {
            if (mPlace.getTitle() != null && mPlace.getBranches().get(0).getPhone() != null) {
                mContactName.setName(mPlace.getTitle());
                mContactName.setNumber(mPlace.getBranches().get(0).getPhone());

            }
        } else if (mPlace == null && mUserOrganization != null) {
            if (mUserOrganization.getName() != null && mUserOrganization.getPhone() != null) {
                mContactName.setName(mUserOrganization.getName());
                mContactName.setNumber(mUserOrganization.getPhone());
            }
        } else if (placeArrayList != null) {
            // break leaves only the branch loop, so a later place with a qualifying branch
            // replaces the contact from an earlier one. The last such place wins.
            for (Place place : placeArrayList) {
                for (Branch branch : place.getBranches()) {
                    if (branch.getLocation() != null && branch.getPhone() != null) {
                        mContactName.setName(branch.getLocation());
                        mContactName.setNumber(branch.getPhone());
                        break;
                    }
                }
            }
        } else if (branchArrayList != null) {
            // Unlike the place list, this stops at the first branch that has both a name and a
            // phone.
            for (UserOrganization branch : branchArrayList) {
                if (branch.getName() != null && branch.getPhone() != null) {
                    mContactName.setName(branch.getName());
                    mContactName.setNumber(branch.getPhone());
                    break;
                }
            }
        }

        if (mContactName.getName() == null && mContactName.getNumber() == null) {
            replaceFragment(NewRequestFragment.newInstance(mContactName), ResultOnMapFragment.class.getName(), R.id.content_main);
        } else {
            replaceFragment(NewRequestFragment.newInstance(mContactName), ResultOnMapFragment.class.getName(), R.id.content_main);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The search item comes from a menu inflated elsewhere, so it is looked up first and
        // hidden only if present.
        if (menu.findItem(R.id.search) != null) {
            menu.findItem(R.id.search).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Home pops the back stack but still falls through to super, whose result is returned.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Location sources are tried in this order: the organization's coordinates, mPlace's branches,
     * the branch list, then the place list. The lists give several markers; a single organization
     * gives one marker with its info window open.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Camera position used when no location can be shown
        LatLng defaultLatLng = new LatLng(50.0794777, 14.3932129);
        LatLng mLatLng = null;
        String mAddress = null;
        ArrayList<LatLng> mLatLngsArrayList = null;
        ArrayList<String> mAddressesStringArrayList = null;

        // Needs both coordinates non-null; otherwise the checks fall through to the other sources.
        if (mUserOrganization != null && mUserOrganization.getLatitude() != null && mUserOrganization.getLongitude() != null) {
            try {
                mLatLng = new LatLng(mUserOrganization.getLatitude(), mUserOrganization.getLongitude());
                mAddress = mUserOrganization.getAddress();

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (mPlace != null && mPlace.getBranches() != null && mPlace.getBranches().size() > 0) {
            mLatLngsArrayList = new ArrayList<>();
            mAddressesStringArrayList = new ArrayList<>();

            for (Branch branch : mPlace.getBranches()) {
                // Branches with an empty latitude or longitude are skipped and get no marker.
                if (!branch.getLat().isEmpty() && !branch.getLng().isEmpty()) {
                    try {
                        // Both strings are parsed before anything is added, so a parse failure
                        // adds neither a coordinate nor a title. That keeps the two lists
                        // index-aligned for the marker loop below.
                        mLatLng = new LatLng(Double.parseDouble(branch.getLat()), Double.parseDouble(branch.getLng()));
                        mLatLngsArrayList.add(mLatLng);

                        mAddressesStringArrayList.add(branch.getAddress());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (branchArrayList != null && branchArrayList.size() > 0) {
            mLatLngsArrayList = new ArrayList<>();
            mAddressesStringArrayList = new ArrayList<>();

            for (UserOrganization org : branchArrayList) {
                if (org.getLatitude() != null && org.getLongitude() != null) {
                    try {
                        mLatLng = new LatLng(org.getLatitude(), org.getLongitude());
                        mLatLngsArrayList.add(mLatLng);

                        // For branches the marker title is the organization name, not an address.
                        mAddressesStringArrayList.add(org.getName());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (placeArrayList != null && placeArrayList.size() > 0) {
            mLatLngsArrayList = new ArrayList<>();
            mAddressesStringArrayList = new ArrayList<>();

            for (Place place : placeArrayList) {
                for (Branch branch : place.getBranches()) {
                    if (!branch.getLat().isEmpty() && !branch.getLng().isEmpty()) {
                        try {
                            mLatLng = new LatLng(Double.parseDouble(branch.getLat()), Double.parseDouble(branch.getLng()));
                            mLatLngsArrayList.add(mLatLng);

                            mAddressesStringArrayList.add(branch.getAddress());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (mLatLngsArrayList != null && mLatLngsArrayList.size() > 0) {
            int count = 0;
            // count walks the title list in step with the coordinates, using the alignment kept
            // above.
            for (LatLng mLatLngs : mLatLngsArrayList) {
                if (mLatLngs != null) {
                    mGoogleMap.addMarker(new MarkerOptions()
                            .position(mLatLngs)
                            .title(mAddressesStringArrayList.get(count)));
                }
                count++;
            }

            // The camera centres on the first marker, not on all of them. For example, one branch
            // gives zoom 15 on it, while three branches give zoom 6 on the first.
            if (mLatLngsArrayList.size() == 1) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLngsArrayList.get(0), 15), 500, null);
            } else {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLngsArrayList.get(0), 6), 500, null);
            }

        } else {

            // Reached for the single organization, or when every list entry was skipped; in the
            // list case mLatLng is null, since a failed parse never assigns it.
            if (mLatLng != null) {
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(mLatLng)
                        .title(mAddress)).showInfoWindow();
            } else {
                Utility.showSnackBarAlert(R.string.location_not_displayed, getActivity(), getView(), null);
            }
            // Jumps without animation. With no location, the camera goes to the default point at
            // zoom 15, after the alert.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng != null ? mLatLng : defaultLatLng, 15));
        }

        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(true);
    }

    /**
     * Reacts to the bottom sheet's states by changing the map zoom; onSlide does nothing.
     */
    BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                // STATE_EXPANDED and STATE_COLLAPSED each set an absolute zoom. Other states leave
                // the camera alone.
                case BottomSheetBehavior.STATE_EXPANDED: {
                    // setState in onViewCreated can fire this before onMapReady has stored the
                    // map, so a null map is skipped.
                    if (mGoogleMap != null) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                    }
                }
                break;
                case BottomSheetBehavior.STATE_COLLAPSED: {
                    if (mGoogleMap != null) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(17));
                    }
                }
                break;
            }
        }
    };
}
