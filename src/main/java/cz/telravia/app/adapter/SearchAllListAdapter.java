/*
 * Shows three lists as one scrolling list with sticky section headers, in a fixed order: hospital
 * places first, then service branches, then bank branches. onBindViewHolder, getHeaderId and
 * onBindHeaderViewHolder all map a position to a section using the same size boundaries. The
 * header library then groups consecutive rows with equal header ids under one header view. Every
 * row's name view shares the click listener passed in, and its tags let that listener find the
 * row's position and section.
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

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import cz.telravia.app.R;
import cz.telravia.app.models.model.Branch;
import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.model.PlaceBranchModels;

import java.util.List;

public class SearchAllListAdapter extends RecyclerView.Adapter<SearchAllListAdapter.ContactsHolder> implements StickyRecyclerHeadersAdapter<SearchAllListAdapter.HeaderHolder> {
    private List<Place> placesHospitals;
    private List<Branch> placesServices;
    private List<Branch> branchesBank;
    private PlaceBranchModels placeBranchModels;
    private Context mContext;
    private View.OnClickListener mOnClickListener;


    public SearchAllListAdapter(Context context,
                                List<Branch> branchesBank, List<Branch> placesService,
                                List<Place> placesHospitals, View.OnClickListener listener) {
        this.mContext = context;
        this.mOnClickListener = listener;
        this.branchesBank = branchesBank;
        this.placesServices = placesService;
        this.placesHospitals = placesHospitals;
        this.mOnClickListener = listener;
    }


    @Override
    public ContactsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view holder
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.row_service_list, parent, false);
        return new ContactsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactsHolder holder, int position) {

        // Positions are split by running totals. With 2 hospitals, 3 services and 1 bank,
        // positions 0–1 are hospitals, 2–4 are services (index position-2), and 5 is a bank (index
        // position-5). The default tag holds the absolute position and the R.id.name-keyed tag
        // holds the section as 0, 1 or 2, so a click handler needs both to find the source list
        // and the index in it.
        if(position < placesHospitals.size()) {
            holder.mName.setText(placesHospitals.get(position).getTitle());
            holder.mName.setTag(position);
            holder.mName.setTag(R.id.name, 0);
        }else if (position >= placesHospitals.size() && position < (placesHospitals.size()+placesServices.size())){
            holder.mName.setText(placesServices.get(position-placesHospitals.size()).getLocation());
            holder.mName.setTag(position);
            holder.mName.setTag(R.id.name, 1);
        }else if (position >= (placesHospitals.size()+placesServices.size()) && position < ((placesHospitals.size()+placesServices.size()+branchesBank.size()))) {
            holder.mName.setText(branchesBank.get(position-(placesHospitals.size()+placesServices.size())).getLocation());
            holder.mName.setTag(position);
            holder.mName.setTag(R.id.name, 2);
        }

    }

    @Override
    public long getHeaderId(int position) {
        // Header ids 1, 2 and 3 follow the same boundaries as onBindViewHolder, so rows in one
        // section share an id and therefore one header; positions past all three lists get -1.
        if(position < placesHospitals.size()) {
            return 1;
        }  else if (position >= placesHospitals.size() && position < (placesHospitals.size()+placesServices.size())){
            return 2;
        } else if(position >= (placesHospitals.size()+placesServices.size()) && position < ((placesHospitals.size()+placesServices.size()+branchesBank.size()))) {
            return 3;
        }else {
            return -1;
        }
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflate header view
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.contact_header_row, parent, false);
        return new HeaderHolder(headerView);
    }

    /**
     * The position passed here is a row position, and the label is chosen with the same ranges, so
     * it matches the id getHeaderId returned for that row.
     */
    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // Bind Header data

        if(position < placesHospitals.size()) {
            holder.mContactsHeader.setText("hospital");
        }else if (position >= placesHospitals.size() && position < (placesHospitals.size()+placesServices.size())){
            holder.mContactsHeader.setText("sluzby");
        } else if(position >= (placesHospitals.size()+placesServices.size()) && position < ((placesHospitals.size()+placesServices.size()+branchesBank.size()))) {
            holder.mContactsHeader.setText("bank");
        }
    }

    @Override
    public int getItemCount() {
        // The sum of the three sizes is the upper bound the position ranges check against; each of
        // the three lists must be non-null, since size() is called on all of them.
        return branchesBank.size()+placesServices.size() + placesHospitals.size();
    }


    public class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contact_header)
        TextView mContactsHeader;

        public HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class ContactsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        TextView mName;
        public ContactsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The adapter's listener is attached once per holder at creation, not on every bind,
            // so recycled holders keep it; ContactsHolder is an inner class so it can read
            // mOnClickListener.
            mName.setOnClickListener(mOnClickListener);
        }
    }
}
