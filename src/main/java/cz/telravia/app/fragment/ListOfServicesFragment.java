/*
 * Shows a two-column grid of Place entries passed in through fragment arguments, under a toolbar
 * titled from those arguments. newInstance packs a Places parcelable and a title; onCreate reads
 * them back. onCreateView binds the views and fills mPlacesArrayList from mPlaces only while the
 * list is empty, showing the empty-message text when nothing arrives. onViewCreated then sets the
 * toolbar and adapter and hides the activity's new-request button. From the menu, up pops the back
 * stack and search opens a search fragment over the same places.
 */
package cz.telravia.app.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.ListOfServicesAdapter;
import cz.telravia.app.fragment.searchfragments.BanksServiceBranchSearch;
import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.model.Places;

import java.util.ArrayList;
import java.util.List;

public class ListOfServicesFragment extends BaseFragment {

    public static final String PLACES = "places";
    public static final String TITLE = "title";
    /**
     * Kept as a fragment field, so it outlives a destroyed view; onCreateView only refills it
     * while it is empty.
     */
    protected List<Place> mPlacesArrayList;
    protected ListOfServicesAdapter mListOfServicesAdapter;
    protected Unbinder mUnbinder;
    private View mView;
    private Places mPlaces;
    @BindView(R.id.toolbar_main)
    public Toolbar mToolbar;
    @BindView(R.id.services_recycler)
    RecyclerView mServicesRecycler;
    private String mTitle;
    @BindView(R.id.no_contacts_text)
    protected TextView mNoContactsText;

    public static ListOfServicesFragment newInstance(Places places, String title) {
        ListOfServicesFragment listOfServicesFragment = new ListOfServicesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PLACES, places);
        bundle.putString(TITLE, title);
        listOfServicesFragment.setArguments(bundle);
        return listOfServicesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPlaces = getArguments().getParcelable(PLACES);
            mTitle = getArguments().getString(TITLE);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.services_layout, container, false);
        // Binds the @BindView fields; the returned Unbinder is released in onDestroyView.
        mUnbinder = ButterKnife.bind(this,mView);

        mServicesRecycler.setLayoutManager(new GridLayoutManager(getActivity(),2));

        // Example: on the first view creation with three places the list is empty, so addAll runs
        // and the size becomes 3; when the view is recreated from the back stack the size is
        // already 3, so addAll is skipped and nothing is duplicated.
        if (mPlacesArrayList == null)
            mPlacesArrayList = new ArrayList<>();
        if (mPlacesArrayList.size() == 0 && mPlaces != null && mPlaces.getPlaces() != null)
            mPlacesArrayList.addAll(mPlaces.getPlaces());
        // Only ever made visible here; with a non-empty list the text keeps whatever visibility
        // the layout gives it.
        if (mPlacesArrayList.size() == 0)
            mNoContactsText.setVisibility(View.VISIBLE);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setToolbar();
        setAdapter();
        // Casts the host to MainActivity, so this fragment can only sit in that activity; false is
        // passed for the activity's mFBNewRequest.
        showHideView(((MainActivity)getActivity()).mFBNewRequest,false);
    }

    protected void setAdapter() {
        // The adapter is created once and reused, but it is set on the new RecyclerView each time
        // because every onCreateView inflates a fresh one.
        if (mListOfServicesAdapter == null) {
            mListOfServicesAdapter = new ListOfServicesAdapter(getContext(), mPlacesArrayList);
            mServicesRecycler.setAdapter(mListOfServicesAdapter);
        } else {
            mServicesRecycler.setAdapter(mListOfServicesAdapter);
            mListOfServicesAdapter.notifyDataSetChanged();
        }

    }

    private void setToolbar() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // getSupportActionBar can return null, so the whole setup is skipped in that case.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle);
            // The back-arrow drawable is tinted white with SRC_ATOP before it is set as the up
            // indicator.
            Drawable upArrow = ContextCompat.getDrawable(getContext(), R.mipmap.ic_arrow_back_white_24dp);
            upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // mUnbinder stays null if onCreateView never ran, so the guard avoids a
        // NullPointerException.
        if (mUnbinder != null)
            mUnbinder.unbind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_fragment, menu);
        // The shared main menu is reused, but its emergency item is hidden on this screen.
        menu.findItem(R.id.emergency).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up pops the back stack; search replaces content_main with a search fragment built from
        // the same mPlaces. Either way the call falls through to the superclass result.
        if (item.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();

        }else if (item.getItemId() == R.id.search)
            this.replaceFragment(BanksServiceBranchSearch.newInstance(mPlaces),TichaMainFragment.class.getName(),R.id.content_main);

        return super.onOptionsItemSelected(item);
    }
}
