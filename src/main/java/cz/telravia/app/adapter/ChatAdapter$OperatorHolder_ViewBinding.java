/*
 * Finds the six views of a left-side operator chat bubble and assigns them to OperatorHolder's
 * fields. These are the text, the outer and inner bubble layouts, the avatar, the uploaded image
 * and the row container. unbind() nulls the same fields again so the holder stops referencing
 * those views.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class ChatAdapter$OperatorHolder_ViewBinding implements Unbinder {
  private ChatAdapter.OperatorHolder target;

  public ChatAdapter$OperatorHolder_ViewBinding(ChatAdapter.OperatorHolder target, View source) {
    this.target = target;

    // Ids and types must match the operator bubble layout; a missing id or a view of another type
    // makes the lookup throw IllegalStateException quoting the field name given here.
    target.mTVOperatorMsg = Utils.findRequiredViewAsType(source, R.id.chat_adap_operator_msg_tv, "field 'mTVOperatorMsg'", TextView.class);
    target.mLLOperatorMsgHolder = Utils.findRequiredViewAsType(source, R.id.bubble_left, "field 'mLLOperatorMsgHolder'", LinearLayout.class);
    target.mLLOperatorMsgTxtHolder = Utils.findRequiredViewAsType(source, R.id.chat_adap_operator_msg_holder_ll, "field 'mLLOperatorMsgTxtHolder'", LinearLayout.class);
    target.mIVOperatorImg = Utils.findRequiredViewAsType(source, R.id.operator_image, "field 'mIVOperatorImg'", ImageView.class);
    target.mIVOperUploadImage = Utils.findRequiredViewAsType(source, R.id.chat_act_operator_upload_img, "field 'mIVOperUploadImage'", ImageView.class);
    target.mLLViewHolder = Utils.findRequiredViewAsType(source, R.id.chat_left_msg_holder, "field 'mLLViewHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChatAdapter.OperatorHolder target = this.target;
    // Calling unbind() a second time throws, because the first call clears target before nulling
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list must mirror the constructor's assignments; a field assigned there but not cleared
    // here would keep its view reference after unbinding.
    target.mTVOperatorMsg = null;
    target.mLLOperatorMsgHolder = null;
    target.mLLOperatorMsgTxtHolder = null;
    target.mIVOperatorImg = null;
    target.mIVOperUploadImage = null;
    target.mLLViewHolder = null;
  }
}
