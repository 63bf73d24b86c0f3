/*
 * Drives a RecyclerView for a new-request screen. Position 0 is one header row holding the request
 * form, and each later position shows one contact from nameArrayList, so row p reads element p-1.
 * The header's constructor copies its reservation views into adapter fields, and
 * setReservationEnabled, setNoReservationEnabled and setReservationTime work on those copies, so
 * they need a header to have been created first. Binding the header fills values from the hosting
 * MainActivity's requestCreateModel or, when that is null, from mResponseModel. Typed input flows
 * back through watchers into number, userName, userSurname, userBirthday and mBranchIndex, and
 * clicks on most header controls go to the single onClickListener passed in.
 */
package cz.telravia.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.models.model.ContactName;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.RequestType;
import cz.telravia.app.models.modelsFromApi.UserOrganization;
import cz.telravia.app.utility.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NewRequestContactsAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 always maps to TYPE_HEADER and every other position to TYPE_ITEM; see
     * getItemViewType.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Also cast to MainActivity while binding, so it must be that activity.
     */
    private Context mContext;
    private FragmentManager mFragmentManager;

    private String userName;
    private String userSurname;
    private Date userBirthday;

    /**
     * Both formatters use the same pattern. The UTC one, whose zone is set in the constructor,
     * parses plannedFrom from mResponseModel, and the local one parses it from the activity's
     * requestCreateModel. A time part of 10:00:00 therefore reads as 12:00 local time on a UTC+2
     * device when it comes from the response, but as 10:00 when it comes from the request model.
     */
    private SimpleDateFormat mSimpleDateFormatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private SimpleDateFormat mSimpleDateFormatLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    /**
     * Assigned in the ViewHeader constructor and toggled in onBindViewHolder; it stays null until
     * a header holder exists.
     */
    public RelativeLayout mRLAddContact;
    /**
     * This and the following view fields point at the views of the most recently created header,
     * copied in by its constructor.
     */
    private LinearLayout mLIDateTime;
    /**
     * Mirrors whether mReservationInfo is visible; setReservationTime and the header constructor
     * keep it in step.
     */
    public boolean mVisibleDateTime = false;
    private LinearLayout mWholeReservationLayout;
    private TextView mTVReservationDisabled;
    private Button mReservation, mNoReservation;
    private Button mReservationChange;
    private CardView mReservationInfo;
    private TextView mTVReservedTitle, mTVReserved;
    private CardView mOtherSettingsCardView;
    private Spinner mBranchSpinner;

    /**
     * When true, every contact row is bound in the open, swiped state; openCloseRows flips it.
     */
    boolean rowstate = false;
    /**
     * Last text of the number field. It stays null until the field's watcher first fires, which
     * also happens when binding sets the text from a model.
     */
    private String number;
    public boolean clickForEmergency;
    /**
     * Enable flags for the two reservation buttons. The reservation-disabled note shows only when
     * both are false.
     */
    private boolean mReservationEnabled = true;
    private boolean mNoReservationEnabled = true;
    /**
     * Three states set by setReservationTime: true for a chosen date, false for no reservation,
     * null when neither has been chosen.
     */
    private Boolean mReservationStatus;
    private List<UserOrganization> mBranches;
    /**
     * Spinner position of the chosen branch. The spinner listener updates it, and setupBranches
     * reselects it on each header bind.
     */
    private int mBranchIndex;
    /**
     * Same list instance the caller passed in, so deleting a row here also removes it from the
     * caller's list.
     */
    ArrayList<ContactName> nameArrayList;
    /**
     * Contact shown in the header row; this is separate from the per-row local of the same name in
     * onBindViewHolder.
     */
    ContactName contactNameModel;
    private RequestCreateResponseModel mResponseModel;
    private boolean mIsNotEditable;
    private boolean mModifyRequest;
    private boolean isTemporary;
    private boolean isOrganizationUser;
    private NewRequestContactsAdapterListener mNewRequestContactsAdapterListener;

    View.OnClickListener onClickListener;

    /**
     * Only stores data and flags. No view is touched here, because the header views exist only
     * after onCreateViewHolder.
     */
    public NewRequestContactsAdapter(Context context, FragmentManager fragmentManager, View.OnClickListener onClickListener,
                                     NewRequestContactsAdapterListener newRequestContactsAdapterListener,
                                     List<UserOrganization> branches, int branchIndex,
                                     ArrayList<ContactName> nameArrayList,
                                     ContactName contactNameModel,
                                     List<RequestType> requestTypes,
                                     RequestCreateResponseModel responseModel,
                                     boolean isNotEditable, boolean modifyRequest, boolean clickForEmergency,
                                     boolean isTemporary, boolean isOrganizationUser) {
        this.mContext = context;
        // Only the UTC formatter gets a time zone; the local one keeps the device default.
        this.mSimpleDateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.mFragmentManager = fragmentManager;
        this.onClickListener = onClickListener;
        this.mNewRequestContactsAdapterListener = newRequestContactsAdapterListener;
        this.mBranches = branches;
        this.mBranchIndex = branchIndex;
        this.nameArrayList = nameArrayList;
        this.contactNameModel = contactNameModel;
        this.mResponseModel = responseModel;
        this.mIsNotEditable = isNotEditable;
        this.mModifyRequest = modifyRequest;
        this.clickForEmergency = clickForEmergency;
        this.isTemporary = isTemporary;
        this.isOrganizationUser = isOrganizationUser;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // Header and item rows use different layouts, and the holder class chosen here is what
        // onBindViewHolder tests with instanceof.
        if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(mContext).inflate(R.layout.row_new_request_contact_head, parent, false);
            return new ViewHeader(v);
        } else if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(mContext).inflate(R.layout.row_new_request_contact, parent, false);
            return new ViewItem(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof NewRequestContactsAdapter.ViewHeader) {

            // A contact with a name and a non-empty number swaps the number entry for the
            // chosen-contact display. A contact with only a number just fills the number text and
            // leaves the layouts as they are.
            if (contactNameModel != null && contactNameModel.getName() != null && contactNameModel.getNumber() != null
                    && !contactNameModel.getNumber().isEmpty()) {
                ((ViewHeader) holder).mTVUserName.setText(contactNameModel.getName());
                ((ViewHeader) holder).mTVUserNumber.setText(contactNameModel.getNumber());
                ((ViewHeader) holder).mLICallChange.setVisibility(View.VISIBLE);
                ((ViewHeader) holder).mLICallNumber.setVisibility(View.GONE);
            } else if (contactNameModel != null && contactNameModel.getName() == null && contactNameModel.getNumber() != null) {
                ((ViewHeader) holder).mTVUserNumber.setText(contactNameModel.getNumber());
            }

            // The activity's request model, when present, takes priority over mResponseModel.
            if (((MainActivity) mContext).requestCreateModel != null) {

                Date plannedFromDate = null;
                if (((MainActivity) mContext).requestCreateModel.getPlannedFrom() != null && !((MainActivity) mContext).requestCreateModel.getPlannedFrom().isEmpty()) {
                    try {
                        plannedFromDate = mSimpleDateFormatLocal.parse(((MainActivity) mContext).requestCreateModel.getPlannedFrom());
                    } catch (ParseException e) {
                    }
                }
                // When there is no parsable planned time, the activity's keepRequestDataTimeSet
                // flag decides the display: true shows no reservation, false shows the date-time
                // layout again.
                setReservationTime(plannedFromDate, plannedFromDate == null && ((MainActivity) mContext).keepRequestDataTimeSet);

                // Only the first call entry's number is shown. Setting the text also fires the
                // number watcher, so getNumber returns this value.
                if (((MainActivity) mContext).requestCreateModel.getData() != null
                        && ((MainActivity) mContext).requestCreateModel.getData().getCalls() != null && ((MainActivity) mContext).requestCreateModel.getData().getCalls().size() != 0
                        && ((MainActivity) mContext).requestCreateModel.getData().getCalls().get(0) != null && ((MainActivity) mContext).requestCreateModel.getData().getCalls().get(0).getNumber() != null) {
                    ((ViewHeader) holder).mNumberInputField.setText(((MainActivity) mContext).requestCreateModel.getData().getCalls().get(0).getNumber());
                }

                // The add-contact layout shows only when the model already holds at least one
                // contact.
                if (((MainActivity) mContext).requestCreateModel.getData() != null
                        && ((MainActivity) mContext).requestCreateModel.getData().getContacts() != null && ((MainActivity) mContext).requestCreateModel.getData().getContacts().size() > 0) {
                    mRLAddContact.setVisibility(View.VISIBLE);
                } else {
                    mRLAddContact.setVisibility(View.GONE);
                }

                if (((MainActivity) mContext).requestCreateModel.getData() != null && ((MainActivity) mContext).requestCreateModel.getData().getTitle() != null) {
                }

                // Relabels the send button when an existing request is being modified.
                if(mModifyRequest){
                    ((ViewHeader) holder).btnSend.setText(R.string.modify);
                }

            } else if (mResponseModel != null) {

                Date plannedFromDate = null;
                if (mResponseModel.getPlannedFrom() != null && !mResponseModel.getPlannedFrom().isEmpty()) {
                    try {
                        plannedFromDate = mSimpleDateFormatUtc.parse(mResponseModel.getPlannedFrom());
                    } catch (ParseException e) {
                    }
                }
                // Unlike the request-model branch, a missing or unparsable plannedFrom here always
                // shows no reservation.
                setReservationTime(plannedFromDate, plannedFromDate == null);

                // Same first-call rule as above, read from the response's actual data.
                if (mResponseModel.getActualData() != null && mResponseModel.getActualData().getValue() != null
                        && mResponseModel.getActualData().getValue().getCalls() != null && mResponseModel.getActualData().getValue().getCalls().size() != 0
                        && mResponseModel.getActualData().getValue().getCalls().get(0) != null && mResponseModel.getActualData().getValue().getCalls().get(0).getNumber() != null) {
                    ((ViewHeader) holder).mNumberInputField.setText(mResponseModel.getActualData().getValue().getCalls().get(0).getNumber());
                }

                if (mResponseModel.getActualData() != null && mResponseModel.getActualData().getValue() != null
                        && mResponseModel.getActualData().getValue().getContacts() != null && mResponseModel.getActualData().getValue().getContacts().size() > 0) {
                    mRLAddContact.setVisibility(View.VISIBLE);
                } else {
                    mRLAddContact.setVisibility(View.GONE);
                }

                if (mResponseModel.getActualData() != null && mResponseModel.getActualData().getValue() != null && mResponseModel.getActualData().getValue().getTitle() != null) {
                }
            }

            // Stored on the adapter so that setupBranches, which takes no holder, can fill it.
            mBranchSpinner = ((ViewHeader) holder).mBranchSpinner;
            setupBranches();
            setupUserOrganization((ViewHeader) holder);
        } else if (holder instanceof NewRequestContactsAdapter.ViewItem) {
            // Item rows start after the header, so position 1 shows nameArrayList element 0.
            final ContactName contactNameModel = nameArrayList.get(position - 1);

            ((ViewItem) holder).mTVName.setText(contactNameModel.getName());
            ((ViewItem) holder).mTVNumber.setText(contactNameModel.getNumber());
            ((ViewItem) holder).swipe_layout.setShowMode(SwipeLayout.ShowMode.LayDown);
            ((ViewItem) holder).swipe_layout.addDrag(SwipeLayout.DragEdge.Right, ((ViewItem) holder).swipe_layout.findViewById(R.id.delete));

            // open or close all rows depending on the toggle state
            if (rowstate) {
                ((ViewItem) holder).swipe_layout.open();
            } else {
                ((ViewItem) holder).swipe_layout.close();
            }

            // Hands the row to the swipe library's item manager, which finds the SwipeLayout
            // through getSwipeLayoutResourceId.
            mItemManger.bindView(holder.itemView, position);

            ((ViewItem) holder).swipe_layout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            ((ViewItem) holder).delete_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. The full notifyDataSetChanged then
                    // rebinds every row, so the remaining rows get fresh positions in their
                    // listeners.
                    nameArrayList.remove(position - 1);
                    notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Both branches give the contact count plus one: 0 contacts give 1 (the header only), and
        // 3 contacts give 4.
        return nameArrayList.size() != 0 ? nameArrayList.size() + 1 : 1;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id.
        return R.id.swipe_layout;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    public class ViewBottom extends RecyclerView.ViewHolder {

        public ViewBottom(final View itemView) {
            super(itemView);
        }
    }

    /**
     * userName, userSurname and userBirthday are filled only by the watchers and the date picker
     * in setupUserOrganization. Each stays null until the user edits that field.
     */
    public String getUserName() {
        return userName;
    }

    public String getUserSurname() {
        return userSurname;
    }

    public Date getUserBirthday() {
        return userBirthday;
    }

    /**
     * Holder for the single header row. Its constructor sets the header's fixed state once per
     * inflation, while onBindViewHolder refills the values that come from the models.
     */
    public class ViewHeader extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_branch)
        LinearLayout mBranchLayout;
        @BindView(R.id.spinner_branch)
        Spinner mBranchSpinner;
        @BindView(R.id.li_organization_user)
        LinearLayout mLIOrganizationUser;
        @BindView(R.id.edit_user_name)
        EditText mUserNameEdit;
        @BindView(R.id.edit_user_surname)
        EditText mUserSurnameEdit;
        @BindView(R.id.edit_user_birthday)
        EditText mUserBirthdayEdit;
        @BindView(R.id.li_call_number)
        LinearLayout mLICallNumber;
        @BindView(R.id.li_call_change)
        LinearLayout mLICallChange;
        @BindView(R.id.nr_tv_call)
        TextView mTVCall;
        @BindView(R.id.nr_tv_call_select)
        ImageButton mTVCallSelect;
        @BindView(R.id.number_input_field)
        EditText mNumberInputField;
        @BindView(R.id.nr_tv_change)
        TextView mTVChange;
        @BindView(R.id.nr_tv_change_layout)
        CardView mTVChangeLayout;
        @BindView(R.id.nr_tv_select_contact)
        TextView mTVSelectContact;
        @BindView(R.id.reservation_layout_whole)
        LinearLayout mWholeReservationLayout;
        @BindView(R.id.tv_reservation_disabled)
        TextView mTVReservationDisabled;
        @BindView(R.id.nr_reservation)
        Button mReservation;
        @BindView(R.id.nr_no_reservation)
        Button mNoReservation;
        @BindView(R.id.nr_reservation_info)
        CardView mReservationInfo;
        @BindView(R.id.tv_reserved_title)
        TextView mTVReservedTitle;
        @BindView(R.id.tv_reserved)
        TextView mTVReserved;
        @BindView(R.id.nr_reservation_change)
        Button mReservationChange;
        @BindView(R.id.nr_other_settings)
        Button mOtherSettings;
        @BindView(R.id.tv_nr_user_name)
        TextView mTVUserName;
        @BindView(R.id.tv_nr_user_number)
        TextView mTVUserNumber;
        @BindView(R.id.nr_li_date_time)
        LinearLayout mLIDateTime;
        @BindView(R.id.cv_other_settings)
        CardView mOtherSettingsCardView;
        @BindView(R.id.nr_tv_send)
        Button btnSend;

        public ViewHeader(final View itemView) {
            super(itemView);
            // ButterKnife.bind fills the @BindView fields above through the matching _ViewBinding
            // class. The copies and listeners below rely on that having run.
            ButterKnife.bind(this, itemView);

            // expose the header views to the adapter
            mRLAddContact = itemView.findViewById(R.id.nr_rl_head_add_contact);
            // These copies let the adapter's reservation methods reach the header views without
            // holding the holder; each newly created header replaces them.
            NewRequestContactsAdapter.this.mTVReservationDisabled = this.mTVReservationDisabled;
            NewRequestContactsAdapter.this.mLIDateTime = this.mLIDateTime;
            NewRequestContactsAdapter.this.mReservation = this.mReservation;
            NewRequestContactsAdapter.this.mNoReservation = this.mNoReservation;
            NewRequestContactsAdapter.this.mReservationInfo = this.mReservationInfo;
            NewRequestContactsAdapter.this.mTVReservedTitle = this.mTVReservedTitle;
            NewRequestContactsAdapter.this.mTVReserved = this.mTVReserved;
            NewRequestContactsAdapter.this.mReservationChange = this.mReservationChange;
            NewRequestContactsAdapter.this.mWholeReservationLayout = this.mWholeReservationLayout;
            NewRequestContactsAdapter.this.mOtherSettingsCardView = this.mOtherSettingsCardView;

            // The branch picker shows only when at least one branch was supplied.
            mBranchLayout.setVisibility(mBranches != null && mBranches.size() > 0 ? View.VISIBLE : View.GONE);

            // Read-only mode disables number entry and contact picking, and hides the change link,
            // the add-contact layout and the send button.
            if (mIsNotEditable) {
                mNumberInputField.setFocusable(false);
                mTVCall.setEnabled(false);
                mTVCallSelect.setEnabled(false);
                mTVSelectContact.setEnabled(false);
                mTVChangeLayout.setVisibility(View.GONE);
                mRLAddContact.setVisibility(View.GONE);
                btnSend.setVisibility(View.GONE);
            }

            if (clickForEmergency) {
                mLIDateTime.setVisibility(View.GONE);
                mLICallNumber.setVisibility(View.GONE);
            }

            // Emergency requests hide the whole reservation block, and any other known type shows
            // it.
            if (((MainActivity) mContext).requestCreateModel != null && ((MainActivity) mContext).requestCreateModel.getType() != null) {
                mWholeReservationLayout.setVisibility(((MainActivity) mContext).requestCreateModel.getType() == Constants.EMERGENCY_TYPE ? View.GONE : View.VISIBLE);
            }

            // Temporary requests hide the date-time, reservation and call-number layouts, but the
            // call-number and date-time lines further down can show two of them again.
            if (isTemporary) {
                mLIDateTime.setVisibility(View.GONE);
                mWholeReservationLayout.setVisibility(View.GONE);
                mLICallNumber.setVisibility(View.GONE);
            }

            // The tags let the shared onClickListener reach related views from the clicked one.
            // The change link and the call text both carry the call-change and call-number
            // layouts, and the call text also carries the number field.
            mTVChange.setOnClickListener(onClickListener);
            mTVChange.setTag(R.id.li_call_change, mLICallChange);
            mTVChange.setTag(R.id.li_call_number, mLICallNumber);

            this.mTVCall.setOnClickListener(onClickListener);
            this.mTVCall.setTag(R.id.li_call_change, mLICallChange);
            this.mTVCall.setTag(R.id.li_call_number, mLICallNumber);
            this.mTVCall.setTag(R.id.number_input_field, mNumberInputField);

            this.mTVCallSelect.setOnClickListener(onClickListener);

            this.mTVSelectContact.setOnClickListener(onClickListener);

            this.mReservation.setOnClickListener(onClickListener);
            // Both reservation buttons store themselves under the same tag key, nr_reservation, so
            // a handler reading that key gets the clicked button back.
            this.mReservation.setTag(R.id.nr_reservation, mReservation);

            this.mNoReservation.setOnClickListener(onClickListener);
            this.mNoReservation.setTag(R.id.nr_reservation, mNoReservation);

            this.mReservationChange.setOnClickListener(onClickListener);
            this.mReservationChange.setTag(R.id.nr_reservation_change, mReservationChange);

            this.mOtherSettings.setOnClickListener(onClickListener);

            this.btnSend.setOnClickListener(onClickListener);

            // These run after the emergency and temporary checks, so they decide the final
            // visibility of these two layouts. With branches, and for emergency requests, both are
            // hidden.
            mLICallNumber.setVisibility(mBranches != null && mBranches.size() > 0 || clickForEmergency ? View.GONE : View.VISIBLE);
            mLIDateTime.setVisibility(mBranches != null && mBranches.size() > 0 || clickForEmergency ? View.GONE : View.VISIBLE);
            // setReservationTime runs after the line above and sets mLIDateTime again. With
            // branches, an enabled no-reservation button gives no reservation and keeps the
            // date-time layout hidden, while a disabled one shows that layout.
            if (mBranches != null && mBranches.size() > 0) {
                setReservationTime(null, mNoReservation.isEnabled());
            }

            mBranchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the choice so the next header bind reselects it, then reports the
                    // position to the listener, which must not be null.
                    mBranchIndex = position;
                    mNewRequestContactsAdapterListener.onBranchChanged(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mNumberInputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Keeps number in step with every edit, including text that onBindViewHolder
                    // sets from a model.
                    setNumber(s.toString());

                }
            });

            if (clickForEmergency) {
                mRLAddContact.setVisibility(View.GONE);
                mOtherSettingsCardView.setVisibility(View.GONE);
            }

            // Runs after the emergency block, so read-only mode shows the other-settings card even
            // for emergencies.
            if (mIsNotEditable) {
                mOtherSettingsCardView.setVisibility(View.VISIBLE);
            }

            // Syncs the flag with the visibility left by the steps above, because
            // setReservationTime may not have run.
            mVisibleDateTime = mReservationInfo.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Holder for one contact row that can be swiped to reveal a delete area.
     */
    public class ViewItem extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_nc_name)
        TextView mTVName;
        @BindView(R.id.tv_nc_contact_number)
        TextView mTVNumber;
        @BindView(R.id.swipe_layout)
        SwipeLayout swipe_layout;
        @BindView(R.id.delete)
        LinearLayout delete_row;

        public ViewItem(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Flips rowstate and rebinds every row, so all contact rows open together or all close
     * together.
     */
    public void openCloseRows() {
        rowstate = !rowstate;
        notifyDataSetChanged();
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Needs a created header, because it uses the adapter's copies of the header views. Turning
     * reservations off while no reservation is still allowed switches the form to no reservation
     * and hides the change button.
     */
    public void setReservationEnabled(boolean reservationEnabled) {
        mReservationEnabled = reservationEnabled;
        mReservation.setEnabled(reservationEnabled);
        mReservation.setAlpha(reservationEnabled ? 1f : 0.5f);
        mTVReservationDisabled.setVisibility(!reservationEnabled && !mNoReservationEnabled ? View.VISIBLE : View.GONE);

        if (!reservationEnabled && mNoReservationEnabled) {
            setReservationTime(null, true);
        }
        mReservationChange.setVisibility(!reservationEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * If no reservation becomes unavailable while it is the current choice (status false), the
     * form returns to the unselected state: status null and the date-time layout shown. With both
     * buttons off, the disabled note appears.
     */
    public void setNoReservationEnabled(boolean noReservationEnabled) {
        mNoReservationEnabled = noReservationEnabled;
        mNoReservation.setEnabled(noReservationEnabled);
        mNoReservation.setAlpha(noReservationEnabled ? 1f : 0.5f);
        mTVReservationDisabled.setVisibility(!noReservationEnabled && !mReservationEnabled ? View.VISIBLE : View.GONE);

        if (!noReservationEnabled && mReservationStatus != null && !mReservationStatus) {
            setReservationTime(null, false);
        }
    }

    /**
     * Chooses one of three displays. A date shows the reservation card with its title and the date
     * and time in the device's formats. No date with noReservation shows the card with the
     * no-reservation text and no title. No date without noReservation hides the card, shows the
     * date-time layout and clears the status.
     */
    public void setReservationTime(Date date, boolean noReservation) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);

        mLIDateTime.setVisibility(date == null && !noReservation ? View.VISIBLE : View.GONE);
        mReservationInfo.setVisibility(date == null && !noReservation ? View.GONE : View.VISIBLE);
        mVisibleDateTime = mReservationInfo.getVisibility() == View.VISIBLE;

        mTVReservedTitle.setVisibility(date != null ? View.VISIBLE : View.GONE);

        if (date != null) {
            mReservationStatus = true;
            mTVReserved.setText(dateFormat.format(date) + " " + timeFormat.format(date));
        } else if (noReservation) {
            mReservationStatus = false;
            mTVReserved.setText(R.string.no_reservation);
        } else {
            mReservationStatus = null;
        }
    }

    /**
     * Does nothing when there are no branches or before a header has set mBranchSpinner. Names are
     * added in mBranches order, so a spinner position is also an index into mBranches.
     */
    private void setupBranches() {
        if (mBranches != null && mBranches.size() != 0 && mBranchSpinner != null) {
            ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.spinner_item, android.R.id.text1);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for (UserOrganization branch : mBranches) {
                adapter.add(branch.getName());
            }
            mBranchSpinner.setAdapter(adapter);
            // Restores the last chosen branch, so mBranchIndex must lie within the list.
            mBranchSpinner.setSelection(mBranchIndex);
        }
    }

    /**
     * Runs on each header bind. The name and surname watchers copy text into the adapter, and the
     * birthday field opens a date picker instead of taking typed input.
     */
    private void setupUserOrganization(final ViewHeader holder) {
        holder.mLIOrganizationUser.setVisibility(isOrganizationUser ? View.VISIBLE : View.GONE);
        holder.mUserNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                userName = s.toString();
            }
        });
        holder.mUserSurnameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                userSurname = s.toString();
            }
        });
        // Not focusable, so the field takes no typed input and the click listener below is the
        // only way to set the date.
        holder.mUserBirthdayEdit.setFocusable(false);
        holder.mUserBirthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens thirty years before today. The same Calendar, still holding the
                // current time of day, then receives the chosen day.
                final Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -30);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                        // The picker's month goes as is into Calendar.set, which counts January as
                        // 0.
                        calendar.set(year, month, dayOfMonth);
                        userBirthday = calendar.getTime();
                        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
                        // Shown in the device's short date format, while userBirthday keeps the
                        // full Date.
                        holder.mUserBirthdayEdit.setText(dateFormat.format(userBirthday));
                    }
                }, calendar);
                // The dialog is hosted through the FragmentManager given to the constructor.
                datePickerDialog.show(mFragmentManager, "DatePickerDialog");
            }
        });
        // Returning true consumes the long press, so the field's own long-press handling does not
        // run.
        holder.mUserBirthdayEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }


    /**
     * Callback for branch choices. onBranchChanged gets the spinner position, which is an index
     * into the branch list given to the constructor.
     */
    public interface NewRequestContactsAdapterListener {

        void onBranchChanged(int position);
    }
}
