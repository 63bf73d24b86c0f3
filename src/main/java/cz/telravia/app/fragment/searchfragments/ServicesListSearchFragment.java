/*
 * Shows the parent service list as a searchable screen. The toolbar carries an already expanded
 * SearchView: submitting a query filters the list by title, and clearing the field brings every
 * place back. setListData keeps a full snapshot of mNameArrayList in mNameArrayListCopy. Both
 * query callbacks rebuild mNameArrayList in place from that snapshot and then notify the inherited
 * adapter, so the adapter keeps pointing at the same list object. isSearched records whether the
 * list currently holds a filtered subset, and the empty-state text is refreshed after each change.
 */
package cz.telravia.app.fragment.searchfragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.fragment.ServiceDetailFragment;
import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.model.Places;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServicesListSearchFragment extends ServiceDetailFragment implements SearchView.OnQueryTextListener {
    /**
     * True while mNameArrayList holds a filtered subset; onQueryTextSubmit reads it to decide
     * whether to restore the full list before filtering again.
     */
    boolean isSearched;
    @BindView(R.id.sd_btn_show_result_on_map) Button mMapBtn;
    @BindView(R.id.top_text) TextView mTitleTxt;
    //for copying content
    private List<Place> mNameArrayListCopy;

    /**
     * Packs the places under LIST_OF_HOSPITALS in the arguments bundle so they survive fragment
     * re-creation; onCreate reads them back into the inherited mHospitals.
     */
    public static ServicesListSearchFragment newInstance(Places hospitals){
        ServicesListSearchFragment fragment = new ServicesListSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(LIST_OF_HOSPITALS,hospitals);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks cover a fragment created without newInstance, in which case mHospitals is
        // left unchanged.
        if(getArguments() != null && getArguments().getParcelable(LIST_OF_HOSPITALS) != null){
            mHospitals = getArguments().getParcelable(LIST_OF_HOSPITALS);
        }
        // Without this, onCreateOptionsMenu is not called for the fragment, and that is where the
        // search field is built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbar();
        // Hides the activity's mFBNewRequest through the inherited showHideView; the cast assumes
        // the host is MainActivity.
        showHideView(((MainActivity)getActivity()).mFBNewRequest,false);
    }

    @Override
    protected void setListData() {
        super.setListData();
        // Fresh LayoutParams carry no relative rules, so any positioning from the layout is
        // dropped and the list fills the whole parent while the map button and title are hidden.
        RelativeLayout.LayoutParams recViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mRecyclerView.setLayoutParams(recViewParams);
        mMapBtn.setVisibility(View.GONE);
        mTitleTxt.setVisibility(View.GONE);
        // Every restore copies from this snapshot, so it must be filled here before any query
        // arrives; addAll copies element references, so both lists share the same Place objects
        // but can be cleared independently.
        if(mNameArrayListCopy==null)
            mNameArrayListCopy = new ArrayList<>();
        if (mNameArrayList != null)
            mNameArrayListCopy.addAll(mNameArrayList);
        mNoContactsText.setText(R.string.no_data_to_display);
        if(mNameArrayList.size()==0)
        {
            mNoContactsText.setVisibility(View.VISIBLE);
        }
        else
            mNoContactsText.setVisibility(View.GONE);
    }

    /**
     * Installs the fragment's toolbar as the activity's action bar with a white up arrow and no
     * title, leaving the space to the search field; the casts assume an AppCompatActivity host.
     */
    private void setToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable upArrow = ContextCompat.getDrawable(getContext(), R.mipmap.ic_arrow_back_white_24dp);
            // SRC_ATOP paints the arrow's opaque pixels white while keeping its shape.
            upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu that holds the search_view item; the SearchView built below becomes
        // that item's action view.
        getActivity().getMenuInflater().inflate(R.menu.menu_expand_search, menu);

        // Create an expanded SearchView and style its text field
        MenuItem menuItem = menu.findItem(R.id.search_view);
        SearchView searchView = new SearchView(getActivity());
        // Expanding at once shows the text field without a tap on an icon, and the unbounded max
        // width lets it span the toolbar.
        searchView.onActionViewExpanded();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        searchEditText.setHint(R.string.search1);
        searchEditText.setHintTextColor(ContextCompat.getColor(getActivity(),R.color.light_grey));
        searchEditText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // Points TextView's private cursor resource field at the app's cursor drawable; if the
        // field is missing or access is refused, the empty catch leaves the default cursor in
        // place.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.cursor); //Sets a custom cursor drawable via reflection
        }
        catch(Exception e){}

        // Sends submit and text-change events to the two callbacks below.
        searchView.setOnQueryTextListener(this);

        menuItem.setActionView(searchView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // When a previous search is active, each submit first restores the full snapshot, so a new
        // query filters all places instead of narrowing the last result.
        if(isSearched)
        {
            mNameArrayList.clear();
            mNameArrayList.addAll(mNameArrayListCopy);
            isSearched = false;
        }
        if (!isSearched) {
            Iterator<Place> iterator = mNameArrayList.iterator();
            while (iterator.hasNext()) {
                String nextName = iterator.next().getTitle();
                // Both sides are lowercased, so with titles City Hospital and North Clinic the
                // query HOSP becomes hosp, matches only city hospital, and North Clinic is removed
                // through the iterator, which allows removal while looping.
                if (!nextName.toLowerCase().contains(query.toLowerCase()))
                    iterator.remove();
            }
            mListOfServicesDetailAdapter.notifyDataSetChanged();
            isSearched = true;
        }

        if(mNameArrayList.size()==0)
        {
            mNoContactsText.setVisibility(View.VISIBLE);
        } else {
            mNoContactsText.setVisibility(View.GONE);
        }
        // Returning false lets the SearchView also run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only an emptied field restores the list; typing any other text changes nothing until
        // submit. The list is cleared before the snapshot is added back, so every place appears
        // exactly as often as in the snapshot.
        if(newText.length()==0)
        {
            if(mNameArrayList.size()>0)
                mNameArrayList.clear();
            mNameArrayList.addAll(mNameArrayListCopy);
            mListOfServicesDetailAdapter.notifyDataSetChanged();
        }

        if(mNameArrayList.size()==0)
            mNoContactsText.setVisibility(View.VISIBLE);
        else
            mNoContactsText.setVisibility(View.GONE);

        // true marks the text change as handled by this listener.
        return true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard that the expanded search field opened, once the screen is
        // paused.
        hideKeyboard(getView());
    }
}
