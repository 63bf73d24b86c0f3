/*
 * Binds the four view fields of SearchAllListDataFragment to views in the inflated layout by id,
 * and clears them again on unbind. findRequiredViewAsType fails with an exception naming the field
 * when a view is missing or has the wrong type.
 */
package cz.telravia.app.fragment.searchfragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class SearchAllListDataFragment_ViewBinding implements Unbinder {

    private SearchAllListDataFragment target;

    public SearchAllListDataFragment_ViewBinding(SearchAllListDataFragment target, View source) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
        target.mNoContactsText = Utils.findRequiredViewAsType(source, R.id.no_contacts_text, "field 'mNoContactsText'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchAllListDataFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the layout's views.
        target.mToolbar = null;
        target.mRecyclerView = null;
        target.mProgressBar = null;
        target.mNoContactsText = null;

    }
}
