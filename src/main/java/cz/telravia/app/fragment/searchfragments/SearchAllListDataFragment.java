/*
 * Searches three kinds of entries at once, all taken from MainActivity.mapTypes: bank branches and
 * service branches, both flattened from each Place's branches, and hospital places. Data passes
 * through three layers. placeBranchModels gathers the source. The working lists branchesBank,
 * placesServices and placesHospitals are handed to SearchAllListAdapter and filtered in place. The
 * three Copy lists keep the full sets for restoring. A submit restores the working lists if a
 * search is active, then filters banks, services and hospitals in a chain that ends by notifying
 * the adapter and setting isSearched; clearing the field or pausing refills the lists from the
 * copies.
 */
package cz.telravia.app.fragment.searchfragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.SearchAllListAdapter;
import cz.telravia.app.fragment.BaseFragment;
import cz.telravia.app.fragment.ResultOnMapFragment;
import cz.telravia.app.fragment.ServiceDetailFragment;
import cz.telravia.app.models.model.Branch;
import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.model.PlaceBranchModels;
import cz.telravia.app.utility.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchAllListDataFragment extends BaseFragment
        implements SearchView.OnQueryTextListener, View.OnClickListener{

    /**
     * True while the working lists hold a filtered result. It is set only at the end of
     * searchFromHospitals and cleared only by showAllDataAgain.
     */
    boolean isSearched;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.progress) ProgressBar mProgressBar;
    @BindView(R.id.no_contacts_text) TextView mNoContactsText;
    @BindView(R.id.toolbar_main) Toolbar mToolbar;
    private Unbinder mUnbinder;
    private SearchAllListAdapter mSearchAllListAdapter;
    private StickyRecyclerHeadersDecoration headersDecor;
    /**
     * The inflated layout is kept, so returning to this fragment reuses it instead of inflating
     * and binding again.
     */
    View view;

    private PlaceBranchModels placeBranchModels;
    private List<Branch> branchesBank;
    private List<Place> placesHospitals;
    /**
     * These working lists are shared with the adapter and filtered in place. Banks and services
     * hold Branch objects; hospitals hold Place objects.
     */
    private List<Branch> placesServices;

    // lists for search backup
    private List<Branch> branchesBankCopy;
    private List<Place> placesHospitalsCopy;
    /**
     * Full copies made once from the working lists. Nothing removes entries from them, and they
     * are the source for every restore.
     */
    private List<Branch> placesServicesCopy;


    public static SearchAllListDataFragment newInstance() {
        return new SearchAllListDataFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and Butter Knife binding run only on the first call. Later calls return the
        // cached view with its existing bindings.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_page_contacts, container, false);
            mUnbinder = ButterKnife.bind(this, view);
            // use a linear layout manager
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // A fixed size lets the RecyclerView skip remeasuring itself when the adapter contents
            // change.
            mRecyclerView.setHasFixedSize(true);
        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        setToolbar();
        showHideView(((MainActivity) getActivity()).mFBNewRequest, false);

        initializeListData();
        setAdapter();
        mNoContactsText.setText(R.string.no_data_to_display);
    }

    private void initializeListData() {
        // Each layer is built only while it is still null. Creating the view again after back
        // navigation therefore keeps the current lists and their backups.
        if (placeBranchModels == null) {
            placeBranchModels = new PlaceBranchModels();
            placeBranchModels.setPlacesHospitals(((MainActivity) getActivity()).mapTypes.get(Constants.LIST_OF_HOSPITALS));
            // The branches of every bank and every service place are gathered.
            placeBranchModels.setBranchesBank(new ArrayList<>());
            placeBranchModels.setPlacesServices(new ArrayList<>());
            // Requires mapTypes to hold lists under LIST_OF_BANKS and LIST_OF_SERVICES, since both
            // loops iterate them directly and add every branch of every place.
            for (Place place : ((MainActivity) getActivity()).mapTypes.get(Constants.LIST_OF_BANKS)) {
                placeBranchModels.getBranchesBank().addAll(place.getBranches());
            }
            for (Place place : ((MainActivity) getActivity()).mapTypes.get(Constants.LIST_OF_SERVICES)) {
                placeBranchModels.getPlacesServices().addAll(place.getBranches());
            }
        }
        // The working lists are separate ArrayLists, so filtering them leaves the lists inside
        // placeBranchModels untouched.
        if (branchesBank == null || placesServices == null || placesHospitals == null) {
            branchesBank = new ArrayList<>();
            placesServices = new ArrayList<>();
            placesHospitals = new ArrayList<>();
            branchesBank.addAll(placeBranchModels.getBranchesBank());
            placesServices.addAll(placeBranchModels.getPlacesServices());
            placesHospitals.addAll(placeBranchModels.getPlacesHospitals());
        }

        // The copies are filled from the working lists right after those are built, before any
        // search has narrowed them.
        if (branchesBankCopy == null || placesServicesCopy == null || placesHospitalsCopy == null) {
            branchesBankCopy = new ArrayList<>();
            placesServicesCopy = new ArrayList<>();
            placesHospitalsCopy = new ArrayList<>();
            branchesBankCopy.addAll(branchesBank);
            placesServicesCopy.addAll(placesServices);
            placesHospitalsCopy.addAll(placesHospitals);
        }
    }

    protected void setAdapter(){
        // The adapter is created only when there are places to list. Otherwise the empty text is
        // shown and the list is hidden.
        if (branchesBank.size() + placesServices.size() + placesHospitals.size() > 0) {
            // The adapter is built once over the working lists. Later calls only reattach it to
            // the RecyclerView or refresh it.
            if (mSearchAllListAdapter == null) {
                mSearchAllListAdapter = new SearchAllListAdapter(getActivity(), branchesBank, placesServices, placesHospitals, SearchAllListDataFragment.this);
                mRecyclerView.setAdapter(mSearchAllListAdapter);
                headersDecor = new StickyRecyclerHeadersDecoration(mSearchAllListAdapter);
                mRecyclerView.addItemDecoration(headersDecor);
            } else {
                if (mRecyclerView.getAdapter() == null) {
                    mRecyclerView.setAdapter(mSearchAllListAdapter);
                } else {
                    mSearchAllListAdapter.notifyDataSetChanged();
                }
            }
            // Posted so it runs after the next layout pass. The sticky header cache is cleared and
            // the list redrawn, keeping the headers in step with the rows.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    headersDecor.invalidateHeaders();
                    mSearchAllListAdapter.notifyDataSetChanged();
                }
            });
        } else {
            mNoContactsText.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        // The progress bar is hidden on both branches.
        mProgressBar.setVisibility(View.GONE);
    }

    private void setToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            final Drawable upArrow = ContextCompat.getDrawable(getContext(), R.mipmap.ic_arrow_back_white_24dp);
            upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_expand_search, menu);
        MenuItem search_item = menu.findItem(R.id.search_view);
        SearchView searchView = new SearchView(getActivity());
        searchView.onActionViewExpanded();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        searchEditText.setHint(R.string.search1);
        searchEditText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
        searchEditText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        // set custom cursor drawable via reflection
        try
        {
            Field textViewFillCursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            textViewFillCursorField.setAccessible(true);
            textViewFillCursorField.set(searchEditText, R.drawable.cursor);
        }
        catch (Exception ignored){}

        searchView.setOnQueryTextListener(this);
        search_item.setActionView(searchView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Order matters: restore the full lists, filter them, then set the empty text from the
        // result.
        showProgressBar(true, mProgressBar);
        showAllDataAgain();
        searchFromBanks(query);
        checkForNoData();
        return false;
    }

    private void showAllDataAgain() {
        if (isSearched) {
            setListDataAgain();
            isSearched = false;
        }
    }

    /**
     * Banks match on branch location, not on a bank name. Each step calls the next, so the three
     * filters run as one chain guarded by isSearched.
     */
    private void searchFromBanks(String query) {
        if (!isSearched) {
            Iterator<Branch> itr = branchesBank.iterator();
            while (itr.hasNext()) {
                String name = itr.next().getLocation().toLowerCase();
                // Example: with locations 'Praha 1', 'Brno' and 'Praha 5' and the query 'PRAHA',
                // the first and third are kept. Hospitals are matched by title instead.
                if (!name.contains(query.toLowerCase())) {
                    itr.remove();
                }
            }
            searchFromServices(query);
        }
    }

    private void searchFromServices(String query) {
        if (!isSearched) {
            Iterator<Branch> itr = placesServices.iterator();
            while (itr.hasNext()) {
                String name = itr.next().getLocation().toLowerCase();
                if (!name.contains(query.toLowerCase())) {
                    itr.remove();
                }
            }
            searchFromHospitals(query);
        }
    }

    private void searchFromHospitals(String query) {
        if (!isSearched) {
            Iterator<Place> itr = placesHospitals.iterator();
            while (itr.hasNext()) {
                String name = itr.next().getTitle().toLowerCase();
                if (!name.contains(query.toLowerCase())) {
                    itr.remove();
                }
            }
            // Only this last step notifies the adapter and sets isSearched, so all three lists are
            // redrawn together.
            mSearchAllListAdapter.notifyDataSetChanged();
            isSearched = true;
            // Hides the progress bar that onQueryTextSubmit showed.
            showProgressBar(false, mProgressBar);
        }
    }

    private void checkForNoData() {
        // The empty text shows only when all three lists are empty. A single match in any list
        // hides it.
        if (branchesBank.size() ==0 && placesServices.size() == 0 && placesHospitals.size() == 0) {
            mNoContactsText.setVisibility(View.VISIBLE);
        } else {
            mNoContactsText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only an empty field restores the lists. Partial text leaves the last result in place
        // until the next submit.
        if (newText.length() == 0) {
            setListDataAgain();
            mSearchAllListAdapter.notifyDataSetChanged();
        }

        checkForNoData();

        return true;
    }


    private void setListDataAgain() {

        // A list shorter than its copy must have been filtered, since searches only remove
        // entries. For example, 2 hospitals against a copy of 5 are cleared and refilled with all
        // 5, while equal sizes leave the list as it is.
        if (placesHospitals.size() < placesHospitalsCopy.size()) {
            if (placesHospitals.size() > 0) {
                placesHospitals.clear();
            }
            placesHospitals.addAll(placesHospitalsCopy);
        }

        if (placesServices.size() < placesServicesCopy.size()) {
            if (placesServices.size() > 0) {
                placesServices.clear();
            }
            placesServices.addAll(placesServicesCopy);
        }

        if (branchesBank.size() < branchesBankCopy.size()) {
            if (branchesBank.size() > 0) {
                branchesBank.clear();
            }
            branchesBank.addAll(branchesBankCopy);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard(getView());
        // Restores the lists on leaving, so the next visit, which reuses them, starts unfiltered.
        setListDataAgain();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.name:
                // The row stores its position as the plain tag and its entry type under the
                // R.id.name key. Both must be Integers for these casts.
                int position = (int) view.getTag();
                int type = (int) view.getTag(R.id.name);
                switch (type) {
                    // Type 0 marks a hospital and opens its map view. The position indexes the
                    // current, possibly filtered, placesHospitals. Other types do nothing on click
                    // here.
                    case 0:
                        replaceFragment(ResultOnMapFragment.newInstance(placesHospitals.get(position), null, placesHospitals.get(position).getTitle(),
                                "hospital", null, null), ServiceDetailFragment.class.getName(), R.id.content_main);
                        break;
                }
                break;
        }
    }
}
