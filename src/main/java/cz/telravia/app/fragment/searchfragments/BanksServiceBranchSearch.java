/*
 * Shows a list of places with a search box in the toolbar that filters the list by title. The
 * displayed list mPlacesArrayList is filtered in place and refilled from mPlacesArrayListCopy, a
 * snapshot taken once the view is created. isSearched records whether the displayed list currently
 * holds a filtered result. Filtering runs only on submit, and clearing the text brings back every
 * place. The empty-state text is updated after each change.
 */
package cz.telravia.app.fragment.searchfragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.fragment.ListOfServicesFragment;
import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.model.Places;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BanksServiceBranchSearch extends ListOfServicesFragment implements SearchView.OnQueryTextListener{

    /**
     * True while mPlacesArrayList holds a filtered result rather than the full snapshot. A new
     * submit restores the snapshot first, so a search never narrows an already narrowed list.
     */
    boolean isSearched;

    private List<Place> mPlacesArrayListCopy;

    public static BanksServiceBranchSearch newInstance(Places places) {
        BanksServiceBranchSearch listOfServicesFragment = new BanksServiceBranchSearch();
        Bundle args = new Bundle();
        // The places travel in the argument bundle under PLACES, with a null TITLE, so the
        // framework can recreate the fragment with the same data.
        args.putParcelable(PLACES, places);
        args.putString(TITLE, null);
        listOfServicesFragment.setArguments(args);
        return listOfServicesFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setToolbar();
        showHideView(((MainActivity) getActivity()).mFBNewRequest, false);
        setAdapter();

        // copied list for search backup
        mPlacesArrayListCopy = new ArrayList<>();
        // The snapshot is taken after setAdapter(), so it holds whatever mPlacesArrayList contains
        // at this point. Every later restore copies from it.
        mPlacesArrayListCopy.addAll(mPlacesArrayList);

        mNoContactsText.setText(R.string.no_data_to_display);
        if (mPlacesArrayList.size() ==0) {
            mNoContactsText.setVisibility(View.VISIBLE);
        }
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
            // SRC_ATOP tints the arrow's opaque pixels white and keeps its shape.
            upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_expand_search, menu);
        MenuItem search_item = menu.findItem(R.id.search_view);
        SearchView searchView = new SearchView(getActivity());
        // Expanding the view at once shows the text field without a tap on the icon. The unlimited
        // max width lets the field fill the toolbar.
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
            // Reflection on TextView's private cursor field swaps in R.drawable.cursor. Any
            // failure is swallowed and the platform cursor stays.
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Restoring first makes each query match against every place. Example: with snapshot
        // titles 'Central Bank', 'Bankomat' and 'Post Office' and the query 'BANK', lowercase
        // matching keeps the first two and removes the third.
        if (isSearched) {
            mPlacesArrayList.clear();
            mPlacesArrayList.addAll(mPlacesArrayListCopy);
            isSearched = false;
        }

        if (!isSearched) {
            Iterator<Place> itr = mPlacesArrayList.iterator();
            while (itr.hasNext()) {
                String name = itr.next().getTitle().toLowerCase();
                // Case-insensitive substring match. An empty query keeps every place, because
                // every string contains the empty string.
                if (!name.contains(query.toLowerCase())) {
                    itr.remove();
                }
            }
            mListOfServicesAdapter.notifyDataSetChanged();
            isSearched = true;
        }

        if (mPlacesArrayList.size() ==0) {
            mNoContactsText.setVisibility(View.VISIBLE);
        } else {
            mNoContactsText.setVisibility(View.GONE);
        }

        // Returning false lets the SearchView also carry out its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Typing does not filter. Only an empty field triggers a full restore from the snapshot,
        // so the list stays filtered until then or until the next submit.
        if (newText.length() == 0) {
            if (mPlacesArrayList.size() != 0) {
                mPlacesArrayList.clear();
            }
            mPlacesArrayList.addAll(mPlacesArrayListCopy);
            mListOfServicesAdapter.notifyDataSetChanged();
        }

        if (mPlacesArrayList.size() ==0) {
            mNoContactsText.setVisibility(View.VISIBLE);
        } else {
            mNoContactsText.setVisibility(View.GONE);
        }

        // True marks the text change as handled by this listener.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the fragment leaves the foreground.
        hideKeyboard(getView());
    }
}
