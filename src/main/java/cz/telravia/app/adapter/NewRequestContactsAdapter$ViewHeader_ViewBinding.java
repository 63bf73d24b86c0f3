/*
 * Looks up each view of a new-request header row by resource id and stores it in the matching
 * field of a NewRequestContactsAdapter.ViewHeader holder, then clears those fields again on
 * unbind. The constructor does all the lookups in one pass over the row view, so the holder is
 * fully filled before the adapter touches it. One binding object serves one holder, and unbind may
 * run only once per object.
 */
package cz.telravia.app.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class NewRequestContactsAdapter$ViewHeader_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It is set to null by unbind, and that null is how a second unbind call is
   * detected.
   */
  private NewRequestContactsAdapter.ViewHeader target;

  public NewRequestContactsAdapter$ViewHeader_ViewBinding(NewRequestContactsAdapter.ViewHeader target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the row has no view with this id or the view is not of the
    // given class. The quoted field name appears in that error message. Every id listed here must
    // therefore exist in the header layout, and a layout that loses one fails when the holder is
    // created, not later when the view is used.
    target.mBranchLayout = Utils.findRequiredViewAsType(source, R.id.layout_branch, "field 'mBranchLayout'", LinearLayout.class);
    target.mBranchSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_branch, "field 'mBranchSpinner'", Spinner.class);
    target.mLIOrganizationUser = Utils.findRequiredViewAsType(source, R.id.li_organization_user, "field 'mLIOrganizationUser'", LinearLayout.class);
    target.mUserNameEdit = Utils.findRequiredViewAsType(source, R.id.edit_user_name, "field 'mUserNameEdit'", EditText.class);
    target.mUserSurnameEdit = Utils.findRequiredViewAsType(source, R.id.edit_user_surname, "field 'mUserSurnameEdit'", EditText.class);
    target.mUserBirthdayEdit = Utils.findRequiredViewAsType(source, R.id.edit_user_birthday, "field 'mUserBirthdayEdit'", EditText.class);
    target.mLICallNumber = Utils.findRequiredViewAsType(source, R.id.li_call_number, "field 'mLICallNumber'", LinearLayout.class);
    target.mLICallChange = Utils.findRequiredViewAsType(source, R.id.li_call_change, "field 'mLICallChange'", LinearLayout.class);
    target.mTVCall = Utils.findRequiredViewAsType(source, R.id.nr_tv_call, "field 'mTVCall'", TextView.class);
    target.mTVCallSelect = Utils.findRequiredViewAsType(source, R.id.nr_tv_call_select, "field 'mTVCallSelect'", ImageButton.class);
    // This is the number field that the adapter watches to keep its number value current.
    target.mNumberInputField = Utils.findRequiredViewAsType(source, R.id.number_input_field, "field 'mNumberInputField'", EditText.class);
    target.mTVChange = Utils.findRequiredViewAsType(source, R.id.nr_tv_change, "field 'mTVChange'", TextView.class);
    target.mTVChangeLayout = Utils.findRequiredViewAsType(source, R.id.nr_tv_change_layout, "field 'mTVChangeLayout'", CardView.class);
    target.mTVSelectContact = Utils.findRequiredViewAsType(source, R.id.nr_tv_select_contact, "field 'mTVSelectContact'", TextView.class);
    target.mWholeReservationLayout = Utils.findRequiredViewAsType(source, R.id.reservation_layout_whole, "field 'mWholeReservationLayout'", LinearLayout.class);
    target.mTVReservationDisabled = Utils.findRequiredViewAsType(source, R.id.tv_reservation_disabled, "field 'mTVReservationDisabled'", TextView.class);
    target.mReservation = Utils.findRequiredViewAsType(source, R.id.nr_reservation, "field 'mReservation'", Button.class);
    target.mNoReservation = Utils.findRequiredViewAsType(source, R.id.nr_no_reservation, "field 'mNoReservation'", Button.class);
    target.mReservationInfo = Utils.findRequiredViewAsType(source, R.id.nr_reservation_info, "field 'mReservationInfo'", CardView.class);
    target.mTVReservedTitle = Utils.findRequiredViewAsType(source, R.id.tv_reserved_title, "field 'mTVReservedTitle'", TextView.class);
    target.mTVReserved = Utils.findRequiredViewAsType(source, R.id.tv_reserved, "field 'mTVReserved'", TextView.class);
    target.mReservationChange = Utils.findRequiredViewAsType(source, R.id.nr_reservation_change, "field 'mReservationChange'", Button.class);
    target.mOtherSettings = Utils.findRequiredViewAsType(source, R.id.nr_other_settings, "field 'mOtherSettings'", Button.class);
    target.mTVUserName = Utils.findRequiredViewAsType(source, R.id.tv_nr_user_name, "field 'mTVUserName'", TextView.class);
    target.mTVUserNumber = Utils.findRequiredViewAsType(source, R.id.tv_nr_user_number, "field 'mTVUserNumber'", TextView.class);
    target.mLIDateTime = Utils.findRequiredViewAsType(source, R.id.nr_li_date_time, "field 'mLIDateTime'", LinearLayout.class);
    target.mOtherSettingsCardView = Utils.findRequiredViewAsType(source, R.id.cv_other_settings, "field 'mOtherSettingsCardView'", CardView.class);
    // The send button is matched only by its resource id, so the field name and the id need not
    // look alike.
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.nr_tv_send, "field 'btnSend'", Button.class);
  }

  @Override
  public void unbind() {
    NewRequestContactsAdapter.ViewHeader target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer holds the
    // holder even if clearing is cut short.
    this.target = null;

    // After these assignments the holder's view fields are null and must not be read. Any field
    // added to the constructor above needs a matching line here, or unbind will leave that view
    // referenced.
    target.mBranchLayout = null;
    target.mBranchSpinner = null;
    target.mLIOrganizationUser = null;
    target.mUserNameEdit = null;
    target.mUserSurnameEdit = null;
    target.mUserBirthdayEdit = null;
    target.mLICallNumber = null;
    target.mLICallChange = null;
    target.mTVCall = null;
    target.mTVCallSelect = null;
    target.mNumberInputField = null;
    target.mTVChange = null;
    target.mTVChangeLayout = null;
    target.mTVSelectContact = null;
    target.mWholeReservationLayout = null;
    target.mTVReservationDisabled = null;
    target.mReservation = null;
    target.mNoReservation = null;
    target.mReservationInfo = null;
    target.mTVReservedTitle = null;
    target.mTVReserved = null;
    target.mReservationChange = null;
    target.mOtherSettings = null;
    target.mTVUserName = null;
    target.mTVUserNumber = null;
    target.mLIDateTime = null;
    target.mOtherSettingsCardView = null;
    target.btnSend = null;
  }
}
