/*
 * Searches contacts by name from the toolbar by filtering the contact list that MainActivity holds
 * in mContactNamesList. That list belongs to the activity, so the fragment keeps its own backup in
 * mContactNamesListBackup. It restores from the backup before each new submit and when the field
 * is cleared, and refills the activity list from it on pause so other screens do not see a
 * filtered list. Filtering happens only on submit, and isSearched marks whether the activity list
 * is currently filtered.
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
import cz.telravia.app.fragment.ContactsFragment;
import cz.telravia.app.models.model.ContactName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public class ContactsSearchFragment extends ContactsFragment implements SearchView.OnQueryTextListener {

    /**
     * Set after a submit filters the shared list. The next submit restores the backup first, so
     * each query starts from every contact.
     */
    boolean isSearched;

    public static ContactsSearchFragment newInstance() {
        return new ContactsSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and the search view is added to the
        // toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        setToolbar();
        showHideView(((MainActivity) getActivity()).mFBNewRequest, false);

        // The backup is rebuilt each time the view is created. If the activity list is null at
        // this point, the backup stays empty.
        mContactNamesListBackup = new ArrayList<>();
        if (((MainActivity) getActivity()).mContactNamesList != null) {
            mContactNamesListBackup.addAll(((MainActivity) getActivity()).mContactNamesList);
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
            upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_expand_search, menu);
        MenuItem search_item = menu.findItem(R.id.search_view);
        SearchView searchView = new SearchView(getActivity());
        // Expanded at once so the text field is ready for input, and widened without limit so it
        // fills the toolbar.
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
            // Sets a private field by reflection. If the field is absent or access fails, the
            // exception is ignored and the default cursor is used.
            textViewFillCursorField.set(searchEditText, R.drawable.cursor);
        }
        catch (Exception ignored){}

        searchView.setOnQueryTextListener(this);
        search_item.setActionView(searchView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow pops this fragment off the back stack at once, returning to the
            // previous screen.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Example: with contacts 'Anna Novak', 'Jan Novotny' and 'Petr Svoboda', the query 'nov'
        // keeps the first two. A later query 'petr' is matched against all three again, because
        // the backup is restored first, and keeps only the last.
        if (isSearched) {
            ((MainActivity) getActivity()).mContactNamesList.clear();
            ((MainActivity) getActivity()).mContactNamesList.addAll(mContactNamesListBackup);
            isSearched = false;
        }

        if (!isSearched) {
            Iterator<ContactName> itr = ((MainActivity) getActivity()).mContactNamesList.iterator();
            while (itr.hasNext()) {
                String name = itr.next().getName().toLowerCase();
                if (!name.contains(query.toLowerCase())) {
                    itr.remove();
                }
            }
            // The activity list was edited in place, so the adapter is told to redraw.
            mContactsAdapter.notifyDataSetChanged();
            isSearched = true;
        }

        if (((MainActivity) getActivity()).mContactNamesList.size() ==0) {
            mNoContactsText.setVisibility(View.VISIBLE);
        } else {
            mNoContactsText.setVisibility(View.GONE);
        }

        // False leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only an empty field acts here, refilling the shared list from the backup. Partial text
        // leaves the last result showing until the next submit.
        if (newText.length() == 0) {
            if (((MainActivity) getActivity()).mContactNamesList.size() > 0) {
                ((MainActivity) getActivity()).mContactNamesList.clear();
            }
            ((MainActivity) getActivity()).mContactNamesList.addAll(mContactNamesListBackup);
            mContactsAdapter.notifyDataSetChanged();
        }

        if (((MainActivity) getActivity()).mContactNamesList.size() ==0) {
            mNoContactsText.setVisibility(View.VISIBLE);
        } else {
            mNoContactsText.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard(getView());
        // Leaving the screen puts the full backup back into the activity's list whether or not a
        // search was made, so the list is not left filtered.
        if (((MainActivity) getActivity()).mContactNamesList.size() > 0) {
            ((MainActivity) getActivity()).mContactNamesList.clear();
        }
        ((MainActivity) getActivity()).mContactNamesList.addAll(mContactNamesListBackup);
    }
}
