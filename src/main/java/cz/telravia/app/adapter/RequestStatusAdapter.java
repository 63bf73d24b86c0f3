/*
 * Lists call requests in two groups under sticky headers: the first mUpcomingListSize positions
 * are upcoming and the rest are old. Each row shows a name, a call direction icon, the scheduled
 * or creation time, an optional duration and an info symbol. Clicks on the symbol go to a listener
 * supplied by the caller, with the row position as the tag. Grouping depends only on position, so
 * the list must put upcoming items first, and the boundary must be lowered with
 * decrementUpcomingListSize whenever an upcoming item leaves the list.
 */
package cz.telravia.app.adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import cz.telravia.app.R;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RequestStatusAdapter extends RecyclerView.Adapter<RequestStatusAdapter.Holder> implements StickyRecyclerHeadersAdapter<RequestStatusAdapter.HeaderHolder> {

    private Context mContext;
    private View.OnClickListener mOnInfoClickListener;
    private List<RequestCreateResponseModel> mRequestList;
    private boolean mIsUpcoming;
    /**
     * The number of leading upcoming items; positions below it get header id 1 and the Upcoming
     * label.
     */
    private int mUpcomingListSize;
    /**
     * Both formats share one pattern but are set to different time zones in the constructor: this
     * one reads creation times as local time, and the UTC one reads planned times.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat mSimpleDateUTCFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    public RequestStatusAdapter(Context context, List<RequestCreateResponseModel> list, boolean isUpcoming, View.OnClickListener listener, int upcomingListSize) {
        mContext = context;
        mIsUpcoming = isUpcoming;
        mRequestList = list;
        mOnInfoClickListener = listener;
        mUpcomingListSize = upcomingListSize;

        mSimpleDateFormat.setTimeZone(TimeZone.getDefault());
        mSimpleDateUTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_request, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RequestCreateResponseModel item = mRequestList.get(position);

        // The title, or N/A, is only a first choice; the branches below may replace it with a
        // caller name or a direction label.
        holder.name.setText(item.getActualData() != null && item.getActualData().getValue().getTitle() != null ? item.getActualData().getValue().getTitle() : "N/A");

        // Only the first call's number and name are used.
        if (item.getActualData() != null && item.getActualData().getValue().getCalls() != null && item.getActualData().getValue().getCalls().size() > 0) {
            String phoneNumber = item.getActualData().getValue().getCalls().get(0).getNumber();
            String contactName = null;
            if (phoneNumber != null && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                // Spaces are removed before the lookup so that formatted numbers can match the
                // stored contact number. The query needs the contacts read permission, or it
                // throws SecurityException; without it the call's own name is shown.
                phoneNumber = phoneNumber.replaceAll(" ", "");
                // Prefer the name stored in the device contacts for this number
                Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " = ?", new String[]{phoneNumber}, null, null);
                // Only the first matching contact's name is taken; when nothing matches,
                // contactName stays null and the call's own name is used.
                if (phones != null && phones.moveToFirst())
                    contactName = phones.getString(phones.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                if (phones != null)
                    phones.close();
            }
            String name = contactName == null ? item.getActualData().getValue().getCalls().get(0).getName() : contactName;
            holder.name.setText(name);
        } else if (item.getActualData() == null || item.getActualData().getValue().getTitle() == null) {
            // Without calls or a title, the row shows a generic label chosen by direction.
            holder.name.setText(item.getActualData() != null && item.getActualData().getValue().isIncoming() ? R.string.incoming_call : R.string.outgoing_call);
        }

        // A missing actualData shows the outgoing icon, the same as a call that is not incoming.
        holder.direction.setImageResource(item.getActualData() != null && item.getActualData().getValue().isIncoming() ? R.drawable.baseline_phone_callback_black_24 : R.drawable.baseline_phone_forwarded_black_24);

        try {
            // A planned time is parsed as UTC and a creation time as local time, and either is
            // then shown in the device's own date and time formats; a string that does not fit the
            // pattern shows N/A.
            Date dateScheduled = item.getPlannedFrom() != null ? mSimpleDateUTCFormat.parse(item.getPlannedFrom()) : mSimpleDateFormat.parse(item.getCreated());
            holder.dateScheduled.setText(DateFormat.getDateFormat(mContext).format(dateScheduled) + " " + DateFormat.getTimeFormat(mContext).format(dateScheduled));
        } catch (ParseException e) {
            holder.dateScheduled.setText("N/A");
        }

        if (item.getDuration() != null) {
            // The duration is split into minutes and two-digit seconds: for example, 125 gives
            // 2:05 and 59 gives 0:59.
            holder.duration.setText(String.format(Locale.US, "%d:%02d", item.getDuration().intValue() / 60, item.getDuration().intValue() % 60));
        }
        // Visibility is set on every bind, so a recycled row that showed a duration hides it when
        // this item has none.
        holder.duration.setVisibility(item.getDuration() == null ? View.GONE : View.VISIBLE);

        holder.symbol.setOnClickListener(mOnInfoClickListener);
        // The info listener identifies the row by this tag, which is the adapter position at bind
        // time.
        holder.symbol.setTag(position);
    }

    @Override
    public long getHeaderId(int position) {
       // For example, with mUpcomingListSize 3, positions 0 to 2 return 1 and positions from 3 on
       // return 2; the header library starts a new header where the id changes.
       if( position < mUpcomingListSize){
           return 1;
       }else if(position >= mUpcomingListSize){
           return 2;
       }
       return -1;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.requests_status_header, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // Uses the same boundary as getHeaderId, so the header text always matches the grouping.
        if(position<mUpcomingListSize){
            holder.mHeaderText.setText(mContext.getString(R.string.Upcoming));
        }else{
            holder.mHeaderText.setText(mContext.getString(R.string.old_requests));
        }
    }


    @Override
    public int getItemCount() {
        return mRequestList.size();
    }

    public void decrementUpcomingListSize() {
        // Moves the group boundary down by one; without it, once an upcoming item is removed, the
        // first old item would be shown under the Upcoming header.
        mUpcomingListSize--;
    }

    public class Holder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_direction)
        ImageView direction;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.text_time)
        TextView dateScheduled;
        @BindView(R.id.text_duration)
        TextView duration;
        @BindView(R.id.symbol)
        ImageView symbol;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.header_text)
        TextView mHeaderText;

        public HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
