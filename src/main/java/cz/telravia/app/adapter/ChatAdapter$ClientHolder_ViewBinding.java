/*
 * Looks up the four views of a right-side client chat bubble by resource id, casts each to its
 * declared type and stores it in the matching ClientHolder field; unbind() later clears those
 * fields.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class ChatAdapter$ClientHolder_ViewBinding implements Unbinder {
  private ChatAdapter.ClientHolder target;

  public ChatAdapter$ClientHolder_ViewBinding(ChatAdapter.ClientHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is missing from
    // the layout or the view has another type, so layout and field declarations must change
    // together.
    target.mTVClientMsg = Utils.findRequiredViewAsType(source, R.id.chat_adap_client_msg_tv, "field 'mTVClientMsg'", TextView.class);
    target.mLLClientMsgHolder = Utils.findRequiredViewAsType(source, R.id.bubble_right, "field 'mLLClientMsgHolder'", LinearLayout.class);
    target.mRLViewHolder = Utils.findRequiredViewAsType(source, R.id.chat_right_msg_holder, "field 'mRLViewHolder'", RelativeLayout.class);
    target.mIVClientUploadImage = Utils.findRequiredViewAsType(source, R.id.chat_act_client_upload_img, "field 'mIVClientUploadImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChatAdapter.ClientHolder target = this.target;
    // unbind() works once: the target reference is dropped before the fields are cleared, so a
    // second call fails this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVClientMsg = null;
    target.mLLClientMsgHolder = null;
    target.mRLViewHolder = null;
    target.mIVClientUploadImage = null;
  }
}
