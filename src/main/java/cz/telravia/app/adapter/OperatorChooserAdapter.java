/*
 * Shows the operators a request can go to, each with a photo or an initial badge, a name, and an
 * optional club, rating and time estimate, and highlights the operator currently chosen. A null
 * entry in the list is drawn with a "?" badge and a generic label from resources. Tapping a row
 * hands its operator, possibly null, to the OperatorChooserAdapterListener. The adapter never
 * changes mRequestQueueOperator itself, so the highlight moves only if the caller builds or
 * rebinds the adapter with a new current operator.
 */
package cz.telravia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;

import cz.telravia.app.R;
import cz.telravia.app.models.modelsFromApi.RequestQueue;

import java.util.List;

public class OperatorChooserAdapter extends RecyclerView.Adapter<OperatorChooserAdapter.OperatorChooserHolder> {

    private Context mContext;
    private OperatorChooserAdapterListener mListener;
    private List<RequestQueue.RequestQueueOperator> mRequestQueueOperators;
    /**
     * The operator to highlight; when it is null, no row is selected.
     */
    private RequestQueue.RequestQueueOperator mRequestQueueOperator;

    public OperatorChooserAdapter(Context context, OperatorChooserAdapterListener listener, List<RequestQueue.RequestQueueOperator> operators, RequestQueue.RequestQueueOperator currentRequestQueueOperator) {
        this.mContext = context;
        this.mListener = listener;
        this.mRequestQueueOperators = operators;
        this.mRequestQueueOperator = currentRequestQueueOperator;
    }

    @Override
    public OperatorChooserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_operator_chooser, parent, false);
        return new OperatorChooserHolder(view);
    }

    @Override
    public void onBindViewHolder(OperatorChooserHolder holder, int position) {
        RequestQueue.RequestQueueOperator operator = mRequestQueueOperators.get(position);
        // Rows match by id rather than by object, and a null entry is never selected.
        boolean isSelected = mRequestQueueOperator != null && operator != null && mRequestQueueOperator.getId() == operator.getId();
        // The initial badge takes its width and height from the photo view's layout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mPhotoImage.getLayoutParams();
        // A photo still loading for the row's previous operator is cancelled, so it cannot
        // replace what is drawn below.
        Glide.with(holder.itemView.getContext()).clear(holder.mPhotoImage);
        // The badge, showing the first character of the name or "?" for a null entry, is drawn for
        // every row; rows that have a photo then have Glide load it into the same view.
        holder.mPhotoImage.setImageDrawable(TextDrawable.builder().beginConfig().width(layoutParams.width).height(layoutParams.height).endConfig()
                .buildRound(operator != null ? operator.getName().substring(0, 1) : "?", ContextCompat.getColor(mContext, R.color.colorPrimary)));

        if (operator != null && operator.getPhoto() != null)
            Glide.with(holder.itemView.getContext()).load(operator.getPhoto()).into(holder.mPhotoImage);
        if (operator != null)
            holder.mNameText.setText(operator.getName());
        else
            holder.mNameText.setText(mContext.getString(R.string.please_wait_operators_any));

        // Club, rating and estimation are each set to GONE when absent and to VISIBLE otherwise,
        // so a recycled row never shows values left over from another operator.
        holder.mClubText.setVisibility(operator != null && operator.getClub() != null ? View.VISIBLE : View.GONE);
        if (operator != null && operator.getClub() != null)
            holder.mClubText.setText(operator.getClub().getName());

        holder.mRating.setVisibility(operator != null && operator.getRating() != null ? View.VISIBLE : View.GONE);
        if (operator != null && operator.getRating() != null) {
            holder.mRating.setRating(operator.getRating());
        }

        holder.estimationText.setVisibility(operator != null && operator.getTimeEstimation() != null ? View.VISIBLE : View.GONE);
        if (operator != null && operator.getTimeEstimation() != null) {
            // The estimation value is divided by 60 before it is placed into the formatted string.
            holder.estimationText.setText(holder.itemView.getContext().getString(R.string.please_wait_operators_estimation, operator.getTimeEstimation() / 60));
        }

        holder.mItemLayout.setBackgroundResource(isSelected ? R.color.light_select : R.drawable.bg_list_item);
        // The lambda captures this row's operator, so the callback gets the tapped row's entry,
        // which is null for a null entry.
        holder.mItemLayout.setOnClickListener(view -> mListener.onOperatorClicked(operator));
    }

    @Override
    public int getItemCount() {
        return mRequestQueueOperators.size();
    }

    class OperatorChooserHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_item)
        LinearLayout mItemLayout;
        @BindView(R.id.image_photo)
        ImageView mPhotoImage;
        @BindView(R.id.text_name)
        TextView mNameText;
        @BindView(R.id.text_club)
        TextView mClubText;
        @BindView(R.id.rating)
        RatingBar mRating;
        @BindView(R.id.text_estimation)
        TextView estimationText;

        public OperatorChooserHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OperatorChooserAdapterListener {
        void onOperatorClicked(RequestQueue.RequestQueueOperator operator);
    }
}
