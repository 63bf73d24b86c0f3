/*
 * Shows a list of Place items as cards with a title and an image, and opens a detail screen when a
 * card is tapped. onCreateViewHolder inflates the rows and onBindViewHolder fills them, storing
 * the row position as the card's tag. One shared click listener reads that tag back to find the
 * Place. The Context given to the constructor is used for inflation and resource lookup, and it
 * must be a BaseActivity, because the click handler casts it to swap fragments.
 */
package cz.telravia.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.telravia.app.R;
import cz.telravia.app.activity.BaseActivity;
import cz.telravia.app.fragment.ServiceDetailFragment;
import cz.telravia.app.fragment.TichaMainFragment;
import cz.telravia.app.models.model.Place;

import java.util.List;

public class ListOfServicesAdapter extends RecyclerView.Adapter<ListOfServicesAdapter.ViewHolder>{

    private Context mContext;
    /**
     * Held by reference; the item count and the click handler both read this list directly.
     */
    private List<Place> mPlaceArrayList;

    public ListOfServicesAdapter(Context context, List<Place> placeArrayList) {
        this.mContext = context;
        this.mPlaceArrayList = placeArrayList;
    }


    @Override
    public ListOfServicesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.services_recycler_row, parent, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Place place = this.mPlaceArrayList.get(position);

        holder.profileName.setText(place.getTitle());


        // The same listener serves every row and tells the rows apart only by the tag set next.
        holder.mRowLl.setOnClickListener(listener);

        holder.mRowLl.setTag(position);


        // The Place's image is a drawable resource name resolved at runtime; getIdentifier returns
        // 0 when no drawable has that name.
        int imageResId = mContext.getResources().getIdentifier(place.getImage(), "drawable", mContext.getPackageName());

        holder.profileImage.setImageResource(imageResId);

    }

    @Override
    public int getItemCount() {
        return mPlaceArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.profile_image)
        ImageView profileImage;
        @BindView(R.id.profile_name)
        TextView profileName;
        @BindView(R.id.card_details)
        CardView mRowCv;
        @BindView(R.id.card_surface)
        LinearLayout mRowLl;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only clicks from the card surface are handled; any other view given this listener
            // does nothing.
            if (v.getId() == R.id.card_surface) {

                int position =(int) v.getTag();
                Bundle bundle = new Bundle();

                // The detail screen receives a null hospital, the chosen Place and its title, with
                // the position taken from the tag set in onBindViewHolder.
                bundle.putParcelable("hospital", null);
                bundle.putParcelable("place", mPlaceArrayList.get(position));
                bundle.putString("title", mPlaceArrayList.get(position).getTitle());

                ((BaseActivity) mContext).replaceFragment(ServiceDetailFragment.class.getName(), TichaMainFragment.class.getName(), true, bundle, R.id.content_main);
            }
        }
    };

}
