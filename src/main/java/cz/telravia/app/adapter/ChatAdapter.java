/*
 * Shows a chat conversation in a RecyclerView, putting messages whose user id matches the stored
 * profile id in right-side client bubbles and all others in left-side operator bubbles. A message
 * with an image URL is shown as a picture loaded through Universal Image Loader, and tapping it
 * opens a full-screen viewer. Otherwise the bubble shows the file name or the message text, and a
 * file URL makes the whole row open that link. Unconfirmed text messages are dimmed, and their
 * position is exposed in public fields for other code to read. The message list is kept by
 * reference, so callers change it and then notify the adapter.
 */
package cz.telravia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.stfalcon.frescoimageviewer.ImageViewer;

import cz.telravia.app.R;
import cz.telravia.app.models.modelsFromApi.MessageDetailModel;
import cz.telravia.app.utility.Preferences;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    public static final int ROW_TYPE_CLIENT = 0;
    public static final int ROW_TYPE_OPERATOR = 1;
    private ArrayList<MessageDetailModel> mMessageDetailModels;
    /**
     * Read once in the constructor; getItemViewType compares each message's user id against it to
     * choose the bubble side.
     */
    int mLocalUserId;
    /**
     * Builds the round "O" avatar shown beside operator text messages.
     */
    private TextDrawable.IBuilder mTextDrawableBuilder;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Position of the most recently bound unconfirmed client message, -1 until one is bound; a
     * later bind of confirmed messages does not reset it.
     */
    public int notConfirmMsgPos = -1;
    /**
     * Same as notConfirmMsgPos, but for operator messages.
     */
    public int notConfirmOperatorMsgPos = -1;

    public ChatAdapter(Context context, ArrayList<MessageDetailModel> messageDetailModels) {
        this.mContext = context;
        this.mMessageDetailModels = messageDetailModels;
        // Preferences is given the context before the static getInt call reads profile_id from it.
        Preferences.getPrefInstance(mContext);
        mLocalUserId = Preferences.getInt("profile_id");
        // Avatars are 50 px round tiles with white uppercase text. The loader gets a 50 MB
        // (52,428,800-byte) disk cache and an 8 MB memory cache. The display options scale images
        // exactly to the view and cache them in memory and on disk. They also reset the view to
        // the placeholder before each load, so a recycled row does not keep showing the previous
        // message's picture.
        mTextDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                    .width(50)  // width in px
                    .height(50) // height in px
                    .fontSize(22)
                    .useFont(Typeface.SANS_SERIF)
                    .textColor(Color.WHITE)
                    .toUpperCase()
                .endConfig().round();

        // UNIVERSAL IMAGE LOADER SETUP
        imageLoader.init(new ImageLoaderConfiguration.Builder(mContext)
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .memoryCacheSize(8 * 1024 * 1024) // 8Mb
                .build());

        // Options passed to every displayImage(...) call of this adapter
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.placeholder) // resource or drawable
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns only ROW_TYPE_CLIENT or ROW_TYPE_OPERATOR, so one of these two
        // branches always matches and the null return is not reached.
        if (viewType == ROW_TYPE_CLIENT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_bubble_right, parent, false);
            return new ClientHolder(view);
        } else if (viewType == ROW_TYPE_OPERATOR) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_bubble_left, parent, false);
            return new OperatorHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The type comes from getItemViewType for this position, so each cast below matches the
        // holder that onCreateViewHolder made for that type.
        switch (holder.getItemViewType()) {
            case ROW_TYPE_CLIENT:
                // An image URL takes precedence: the picture replaces the text bubble, and no text
                // or confirmation color is applied. Otherwise the text shows the file name with a
                // paperclip icon when one exists, else the message text with no icon. Visibility
                // is set both ways in each branch because holders are reused between rows.
                if (mMessageDetailModels.get(position).getImageUrl() != null) {
                    imageLoader.displayImage(mMessageDetailModels.get(position).getImageUrl(), ((ClientHolder) holder).mIVClientUploadImage, mDisplayImageOptions);
                    ((ClientHolder) holder).mIVClientUploadImage.setVisibility(View.VISIBLE);
                    ((ClientHolder) holder).mIVClientUploadImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time rather than captured at bind, so
                            // the viewer opens the right image even after rows above were inserted
                            // or removed.
                            int pos = holder.getAdapterPosition();
                            new ImageViewer.Builder<>(mContext, new String[]{mMessageDetailModels.get(pos).getImageUrl()})
                                    .show();
                        }
                    });
                    ((ClientHolder)holder).mLLClientMsgHolder.setVisibility(View.GONE);
                } else {
                    ((ClientHolder) holder).mTVClientMsg.setText((mMessageDetailModels.get(position).getFileName() != null)
                            ? mMessageDetailModels.get(position).getFileName()
                            : mMessageDetailModels.get(position).getMessage());
                    ((ClientHolder) holder).mTVClientMsg.setCompoundDrawablesWithIntrinsicBounds((mMessageDetailModels.get(position).getFileName() != null)
                            ? R.drawable.ic_attach_file_white_24dp
                            : 0,0, 0, 0);

                    ((ClientHolder) holder).mIVClientUploadImage.setVisibility(View.GONE);
                    ((ClientHolder)holder).mLLClientMsgHolder.setVisibility(View.VISIBLE);
                    // Confirmed messages get white text, unconfirmed ones the divider color; both
                    // branches set a color so a recycled holder never keeps the previous row's
                    // color.
                    if (mMessageDetailModels.get(position).getConfirmed()) {
                        ((ClientHolder) holder).mTVClientMsg.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    } else {
                        ((ClientHolder) holder).mTVClientMsg.setTextColor(ContextCompat.getColor(mContext,R.color.emergency_layout_divider_bg));
                        // Rows bind as they scroll into view, so this holds the last bound
                        // unconfirmed message, not necessarily the last one in the list.
                        notConfirmMsgPos = position;
                    }
                }
                break;
            case ROW_TYPE_OPERATOR:
                // Mirrors the client case with the operator's views, black text for confirmed
                // messages and a different paperclip resource.
                if (mMessageDetailModels.get(position).getImageUrl() != null) {
                    imageLoader.displayImage(mMessageDetailModels.get(position).getImageUrl(), ((OperatorHolder) holder).mIVOperUploadImage, mDisplayImageOptions);
                    ((OperatorHolder) holder).mIVOperUploadImage.setVisibility(View.VISIBLE);
                    ((OperatorHolder) holder).mIVOperUploadImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = holder.getAdapterPosition();
                            new ImageViewer.Builder<>(mContext, new String[]{mMessageDetailModels.get(pos).getImageUrl()})
                                    .show();
                        }
                    });
                    ((OperatorHolder) holder).mLLOperatorMsgHolder.setVisibility(View.GONE);
                } else {
                    ((OperatorHolder)holder).mTVOperatorMsg.setText((mMessageDetailModels.get(position).getFileName() != null)
                            ? mMessageDetailModels.get(position).getFileName()
                            : mMessageDetailModels.get(position).getMessage());
                    ((OperatorHolder)holder).mTVOperatorMsg.setCompoundDrawablesWithIntrinsicBounds((mMessageDetailModels.get(position).getFileName() != null)
                            ? R.mipmap.ic_attach_file_black_24dp
                            : 0,0, 0, 0);

                    // Every operator avatar is the letter "O" on colorPrimaryDark; it is set only
                    // in this text branch, not for image rows.
                    TextDrawable drawable = mTextDrawableBuilder.build("O", ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                    ((OperatorHolder) holder).mIVOperatorImg.setImageDrawable(drawable);
                    ((OperatorHolder) holder).mIVOperUploadImage.setVisibility(View.GONE);
                    ((OperatorHolder)holder).mLLOperatorMsgHolder.setVisibility(View.VISIBLE);
                    if (mMessageDetailModels.get(position).getConfirmed()) {
                        ((OperatorHolder) holder).mTVOperatorMsg.setTextColor(ContextCompat.getColor(mContext,R.color.black));
                    } else {
                        ((OperatorHolder) holder).mTVOperatorMsg.setTextColor(ContextCompat.getColor(mContext,R.color.emergency_layout_divider_bg));
                        // Like notConfirmMsgPos, this reflects bind order rather than list order.
                        notConfirmOperatorMsgPos = position;
                    }
                }
                break;
        }

        // Runs for both row types after the switch. With a file URL, a tap on the whole row sends
        // an ACTION_VIEW intent for that URI to whichever app handles it. Without one, passing
        // null removes any listener a recycled row still carries.
        holder.itemView.setOnClickListener((mMessageDetailModels.get(position).getFileUrl() != null) ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current adapter position is used so the opened file follows the row after
                // list changes.
                int pos = holder.getAdapterPosition();
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(mMessageDetailModels.get(pos).getFileUrl())));
            }
        } : null);
    }

    @Override
    public int getItemViewType(int position) {
        // intValue() unboxes the Integer, so a message with a null user id throws
        // NullPointerException here. Example: with profile_id 7, a message from user 7 becomes a
        // client row and one from user 3 an operator row.
        if (mMessageDetailModels.get(position).getUserId().intValue() == mLocalUserId) {
            return ROW_TYPE_CLIENT;
        } else {
            return ROW_TYPE_OPERATOR;
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count reflects the caller's latest changes once
        // the adapter is notified.
        return mMessageDetailModels.size();
    }

    /**
     * ButterKnife.bind in the constructor fills these fields through
     * ChatAdapter$ClientHolder_ViewBinding, so every id must exist in chat_bubble_right.
     */
    public class ClientHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.chat_act_client_upload_img)
        ImageView mIVClientUploadImage;

        @BindView(R.id.bubble_right)
        LinearLayout mLLClientMsgHolder;

        @BindView(R.id.chat_right_msg_holder)
        RelativeLayout mRLViewHolder;

        @BindView(R.id.chat_adap_client_msg_tv)
        TextView mTVClientMsg;

        public ClientHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Filled the same way from chat_bubble_left through ChatAdapter$OperatorHolder_ViewBinding; a
     * missing id fails when the holder is created.
     */
    public class OperatorHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chat_adap_operator_msg_tv)
        TextView mTVOperatorMsg;

        @BindView(R.id.bubble_left)
        LinearLayout mLLOperatorMsgHolder;

        @BindView(R.id.chat_adap_operator_msg_holder_ll)
        LinearLayout mLLOperatorMsgTxtHolder;

        @BindView(R.id.operator_image)
        ImageView mIVOperatorImg;

        @BindView(R.id.chat_act_operator_upload_img)
        ImageView mIVOperUploadImage;

        @BindView(R.id.chat_left_msg_holder)
        LinearLayout mLLViewHolder;

        public OperatorHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
