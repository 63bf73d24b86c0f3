/*
 * Lists contacts in a RecyclerView with sticky letter headers. Each row shows a round avatar with
 * the name's first letter on a randomly picked material color, the name, and the number unless it
 * equals the name. All rows share one click listener supplied by the caller, which can read the
 * row position from the view's tag. The header id comes from the hash of the upper-cased first
 * letter, and the sticky-header library shows one header per run of neighbouring rows with equal
 * ids.
 */
package cz.telravia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import cz.telravia.app.R;
import cz.telravia.app.models.model.ContactName;

import java.util.List;

//Contacts Adapter for showing all contacts list
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsHolder> implements StickyRecyclerHeadersAdapter<ContactsAdapter.HeaderHolder> {

    private List<ContactName> mContactNameList;
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    private TextDrawable.IBuilder mTextDrawableBuilder;
    /**
     * MATERIAL picks from a fixed palette, so avatar colors stay within that set.
     */
    private ColorGenerator mColorGenerator;
    /**
     * Holds only the color of the row bound last; every bind overwrites it.
     */
    private int color;

    public ContactsAdapter(Context context, List<ContactName> contactNameList, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.mContactNameList = contactNameList;
        this.mOnClickListener = onClickListener;
        this.mTextDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .width(60)  // width in px
                .height(60) // height in px
                .fontSize(30)
                .useFont(Typeface.SANS_SERIF)
                .textColor(Color.WHITE)
                .toUpperCase()
                .endConfig().round();
        this.mColorGenerator = ColorGenerator.MATERIAL;
    }

    @NonNull
    @Override
    public ContactsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contacts_row,parent,false);
        return new ContactsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsHolder holder, int position) {
        // A fresh random color is chosen on each bind, so a contact's avatar can change color when
        // its row scrolls back into view. An empty name makes substring(0, 1) throw
        // StringIndexOutOfBoundsException.
        color = mColorGenerator.getRandomColor();
        TextDrawable drawable = mTextDrawableBuilder.build(mContactNameList.get(position).getName().substring(0, 1), color);

        ContactName contactName = mContactNameList.get(position);
        holder.mContactImage.setImageDrawable(drawable);
        holder.mContactName.setText(contactName.getName());
        holder.mContactNumber.setText(contactName.getNumber());
        // The number line is hidden when it equals the name; both visibilities are set because
        // recycled rows may carry the other state.
        holder.mContactNumber.setVisibility(contactName.getName().equals(contactName.getNumber()) ? View.GONE : View.VISIBLE);
        // The tag stores the position at bind time for mOnClickListener to read back; it only
        // changes when the row is bound again.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mOnClickListener);
    }

    @Override
    public long getHeaderId(int position) {
        // Example: "anna" and "Adam" both reduce to "A", whose hashCode is 65, so they share one
        // header id and letter case doesn't split a group.
        return mContactNameList.get(position).getName().substring(0, 1).toUpperCase().hashCode();
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_header_row,parent,false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // The header shows the first letter as written, not upper-cased, so its case follows the
        // contact at the position the library passes in.
        holder.mContactsHeader.setText(mContactNameList.get(position).getName().substring(0, 1));
    }

    @Override
    public int getItemCount() {
        return mContactNameList.size();
    }

    public class ContactsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contact_name)
        TextView mContactName;

        @BindView(R.id.contact_number)
        TextView mContactNumber;

        @BindView(R.id.contact_image)
        ImageView mContactImage;

        public ContactsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contact_header)
        TextView mContactsHeader;

        public HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
