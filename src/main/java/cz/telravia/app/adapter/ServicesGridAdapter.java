/*
 * Shows a grid of service categories, one card per ServicesGridModel, with the model's name and
 * drawable resource. Every card surface gets the same click listener and is tagged with its
 * position, so that one listener tells cards apart by the tag rather than by separate listeners.
 * The item count is the list size, while binding fills cards by position.
 */
package cz.telravia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.telravia.app.R;
import cz.telravia.app.models.model.ServicesGridModel;

import java.util.List;

public class ServicesGridAdapter extends RecyclerView.Adapter<ServicesGridAdapter.ViewHolder> {

    private Context mContext;
    private List<ServicesGridModel> mServicesGridModels;
    private View.OnClickListener mOnCardClickListener;

    public ServicesGridAdapter(Context context, List<ServicesGridModel> servicesGridModel, View.OnClickListener listener) {
        this.mContext = context;
        this.mServicesGridModels = servicesGridModel;
        this.mOnCardClickListener = listener;
    }

    @Override
    public ServicesGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view holder
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_service_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ServicesGridAdapter.ViewHolder holder, int position) {



            // This is set before the switch, so every bound card gets the listener whatever its
            // position.
            holder.mCardViewSurface.setOnClickListener(mOnCardClickListener);

        // Each case reads the model at the index equal to the position and tags the card surface
        // with that same Integer; only positions 0 to 4 are filled in here. For example, position
        // 3 shows model 3's name and icon, and a click reads tag 3.
        switch (position) {
            case 0:
                holder.mCategoryName.setText(mServicesGridModels.get(0).getName());
                // getImageResId must return a drawable resource id; ContextCompat.getDrawable
                // resolves it through mContext, including its theme.
                holder.mCategoryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, mServicesGridModels.get(0).getImageResId()));
                holder.mCardViewSurface.setTag(0);
                break;
            case 1:
                holder.mCategoryName.setText(mServicesGridModels.get(1).getName());
                holder.mCategoryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, mServicesGridModels.get(1).getImageResId()));
                holder.mCardViewSurface.setTag(1);
                break;
            case 2:
                holder.mCategoryName.setText(mServicesGridModels.get(2).getName());
                holder.mCategoryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, mServicesGridModels.get(2).getImageResId()));
                holder.mCardViewSurface.setTag(2);
                break;
            case 3:
                holder.mCategoryName.setText(mServicesGridModels.get(3).getName());
                holder.mCategoryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, mServicesGridModels.get(3).getImageResId()));
                holder.mCardViewSurface.setTag(3);
                break;
            case 4:
                holder.mCategoryName.setText(mServicesGridModels.get(4).getName());
                holder.mCategoryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, mServicesGridModels.get(4).getImageResId()));
                holder.mCardViewSurface.setTag(4);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mServicesGridModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.icon_category)
        ImageView mCategoryIcon;
        @BindView(R.id.text_category)
        TextView mCategoryName;
        @BindView(R.id.card_surface)
        LinearLayout mCardViewSurface;

        public ViewHolder(View view){
            super(view);
            // ButterKnife fills the three annotated fields from the card view here, so they are
            // set before onBindViewHolder uses them.
            ButterKnife.bind(this, view);
        }
    }
}
