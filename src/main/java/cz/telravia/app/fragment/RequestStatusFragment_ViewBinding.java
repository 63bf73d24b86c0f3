/*
 * Looks up the three views that RequestStatusFragment uses, checking each by id and type, and
 * assigns them to its fields. unbind later sets those fields and the stored target to null. After
 * that, any further unbind call throws.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class RequestStatusFragment_ViewBinding implements Unbinder {
    private RequestStatusFragment target;

    public RequestStatusFragment_ViewBinding(RequestStatusFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.upcoming_request_recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.mNoData = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'mNoData'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        RequestStatusFragment target = this.target;
        // The first unbind sets target to null, so a repeated call stops here with
        // IllegalStateException rather than clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mNoData = null;
        target.mProgressBar = null;
    }
}
