/*
 * Lists names from one of two sources, Place titles or UserOrganization names, each in a plain
 * text row. The Place list wins whenever it is non-null: onBindViewHolder and getItemCount both
 * check it first, so they stay consistent, and the organization list is used only when the Place
 * list is null. Clicks go to a listener supplied by the caller, which learns the row position from
 * the text view's tag.
 */
package cz.telravia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.telravia.app.R;
import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.modelsFromApi.UserOrganization;

import java.util.List;

public class ListOfServicesDetailAdapter extends RecyclerView.Adapter<ListOfServicesDetailAdapter.ViewHolder> {

    private List<Place> mNameArrayList;
    private List<UserOrganization> mBranchArrayList;
    private Context mContext;
    private View.OnClickListener onClickListener;

    /**
     * Either list may be null; pass null for the one not shown. If both are null the adapter shows
     * no rows.
     */
    public ListOfServicesDetailAdapter(Context context, List<Place> nameArrayList, List<UserOrganization> branchArrayList, View.OnClickListener listener) {
        this.mContext = context;
        this.mNameArrayList = nameArrayList;
        this.mBranchArrayList = branchArrayList;
        this.onClickListener = listener;
    }


    @Override
    public ListOfServicesDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_service_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListOfServicesDetailAdapter.ViewHolder holder, int position) {

        if (mNameArrayList != null) {
            Place place = this.mNameArrayList.get(position);

            holder.mName.setText(place.getTitle());
            // The tag is refreshed on every bind because a recycled holder keeps its listener but
            // moves to a new position.
            holder.mName.setTag(position);
        } else if (mBranchArrayList != null) {
            UserOrganization branch = this.mBranchArrayList.get(position);

            holder.mName.setText(branch.getName());
            holder.mName.setTag(position);
        }

    }

    @Override
    public int getItemCount() {
        if(mNameArrayList != null){
            return mNameArrayList.size();
        }else if(mBranchArrayList != null){
            return mBranchArrayList.size();
        }else{
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name)
        TextView mName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener is attached once, when the holder is created, so the caller's listener
            // must read the tag to learn which row was clicked.
            mName.setOnClickListener(onClickListener);

        }
    }

}
