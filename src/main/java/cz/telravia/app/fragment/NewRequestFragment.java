/*
 * Builds an interpreting or transcription request from a form shown in a RecyclerView, then
 * creates it on the server or modifies an existing one. Arguments and MainActivity fields set up
 * the form in onCreate, onCreateView and onViewCreated, which choose a request type and start the
 * slot fetch. searchForSlotsFirst and convertDates turn the server's slots into selectable days
 * and times for the date picker and the time spinner. Clicks from NewRequestContactsAdapter arrive
 * in onClick and onBranchChanged, and sending runs setRequestCreateData, then sendRequestDetail or
 * modifyRequest. A draft survives leaving the screen only through MainActivity fields:
 * saveRequestCreateData writes them, onCreateView reads them back, and onDestroy clears them
 * unless keepRequestData is set.
 */
package cz.telravia.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.telravia.app.R;
import cz.telravia.app.activity.ChatActivity;
import cz.telravia.app.activity.IncomingCallOldActivity;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.NewRequestContactsAdapter;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.model.ContactName;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.RequestDataModel;
import cz.telravia.app.models.modelsFromApi.RequestDataUserModel;
import cz.telravia.app.models.modelsFromApi.RequestType;
import cz.telravia.app.models.modelsFromApi.SlotTimings;
import cz.telravia.app.models.modelsFromApi.UserOrganization;
import cz.telravia.app.utility.Constants;
import cz.telravia.app.utility.FileUploadService;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * The fragment is its own listener in four roles: click handler for the adapter's rows,
 * branch-change callback, dismiss listener for the other-settings dialog, and date callback for
 * the reservation date picker.
 */
public class NewRequestFragment extends BaseFragment implements View.OnClickListener, NewRequestContactsAdapter.NewRequestContactsAdapterListener, DialogInterface.OnDismissListener, DatePickerDialog.OnDateSetListener {


    /**
     * Argument keys written by newCommercialInstance and newInfolineInstance and read back in
     * onCreate.
     */
    private static final String BRANCHES = "branches";
    private static final String BRANCH_INDEX = "branch_index";
    private static final String INFOLINE_BRANCH = "infoline_branch";
    /**
     * ButterKnife fills these bound views in onCreateView, so they are null before the view
     * exists.
     */
    @BindView(R.id.recycler_new_request)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar_main)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_progress_bar)
    ProgressBar mToolbarProgressBar;
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    /**
     * Holds the add-contact dialog built in showDialog. Its button listeners dismiss it through
     * this field, so the field must be assigned before the dialog is shown.
     */
    AlertDialog alertDialog;
    /**
     * Passed to OtherSettingsDialogFragment as its attachment action. It ends in getAccessStorage
     * either directly or after a storage permission request.
     */
    View.OnClickListener onAttachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Below API 23 the permission is granted at install, so the document picker opens at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // True when the user has denied the permission before without blocking further
                    // prompts, so an explanation is shown first.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.access_storage_needed);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.setMessage(R.string.please_confirm_access_to_storage);
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Uses the fragment's own requestPermissions so the result returns
                                // to onRequestPermissionsResult below with
                                // PERMISSION_REQUEST_STORAGE. It runs on any dismissal of the
                                // explanation, whether by OK or by back.
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        PERMISSION_REQUEST_STORAGE);
                            }
                        });
                        builder.show();
                    } else {
                        // directly request for required permissions, without explanation
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_STORAGE);
                    }
                } else {
                    // Permission already granted, so the picker opens without asking.
                    getAccessStorage();
                }
            } else {
                getAccessStorage();
            }
        }
    };
    /**
     * Both are set by showDialog after the add-contact dialog is inflated and are read only by
     * that dialog's OK button.
     */
    private EditText mUserName;
    private EditText mUserNumber;
    /**
     * Copied from MainActivity in onCreate. When true, onViewCreated sends an emergency request at
     * once without showing the form, and setRequestCreateData clears it after that send.
     */
    private boolean clickForEmergencyServices;
    private boolean mWithoutReservation;
    /**
     * The time gate for sending: setRequestCreateData refuses a non-infoline request while this is
     * false. It is true after "no reservation", after a time is picked in the spinner, in modify
     * mode and for a branch available now. It becomes false when a date is picked but no time yet,
     * or when the reservation is reset.
     */
    private boolean mTimeSet;

    /**
     * Holds only the most recent subscription, since each API call overwrites it. onStop disposes
     * just this one.
     */
    private Disposable mDispose;
    /**
     * Chooses modifyRequest over sendRequestDetail when sending, sets the "modify" toolbar title,
     * and is stored in the draft as keepRequestDataModifyId.
     */
    private boolean mModifyRequest;
    /**
     * The existing server request passed in the arguments. It supplies the id, kind, type, planned
     * time, contacts and call target used to prefill and resend.
     */
    private RequestCreateResponseModel requestObject;
    /**
     * The single call target. setRequestCreateData wraps it as the only entry of the calls list,
     * and the adapter receives the same object.
     */
    private ContactName mContactNameModel = new ContactName();
    /**
     * Raw slots from the server after the leading flag entry is removed. convertDates reads them.
     */
    private List<SlotTimings> mSlotTimings;
    /**
     * Distinct slot days as local-midnight Dates, in the order the slots arrived. Null until the
     * first conversion runs.
     */
    private List<Date> mSlotDates;
    /**
     * Maps each local-midnight day to the start times of its slots. setRervationTime looks days up
     * by a midnight Date built the same way, so both sides must use the same zone.
     */
    private HashMap<Date, List<Date>> mSlotDateTimes;
    /**
     * Copy of the chosen attachment inside the app's files directory. After a successful create it
     * is handed to FileUploadService with the new request id.
     */
    private File mDestinationFile;
    /**
     * Set to UTC in onCreate and used to parse and compare server times.
     */
    private SimpleDateFormat mSimpleDateFormatSend = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
            Locale.getDefault());
    /**
     * Device time zone. Drafts stored on MainActivity use this format.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
            Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy",
            Locale.getDefault());
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss",
            Locale.getDefault());
    /**
     * Request codes for the document picker and the storage permission. They only have to differ
     * from each other and are matched in onActivityResult and onRequestPermissionsResult.
     */
    private static final int READ_SUCCESSFUL_CODE = 22;
    private static final int PERMISSION_REQUEST_STORAGE = 12;
    /**
     * Computed once in onCreate. When true, call selection switches to typing a number instead of
     * leaving the screen, Up logs the user out, and a finished modification keeps the screen open.
     */
    private boolean isTemporary;
    /**
     * Created once in setAdapter. The slot and request-type callbacks call it, so it must exist
     * before they deliver.
     */
    private NewRequestContactsAdapter newRequestContactsAdapter;
    private CardView mCVImportant, mCVOffice, mCVEmergency, mCVOther;
    private List<UserOrganization> mBranches;
    /**
     * Index into mBranches, taken from the arguments and replaced by onBranchChanged. It picks the
     * organization sent and filters slots in convertDates.
     */
    private int mBranchIndex;
    /**
     * Non-null only while the other-settings dialog is open. onDismiss reads the description from
     * it and then clears it.
     */
    private OtherSettingsDialogFragment mOtherSettingsDialogFragment;
    private LinearLayoutManager mLinearLayoutManager;
    private List<RequestType> mRequestTypes;
    /**
     * Extra contacts shown in the list and sent as the request's contacts. It is created in
     * onViewCreated unless a draft restored it.
     */
    private ArrayList<ContactName> mNameArrayList;
    private String mDescription;
    /**
     * Chosen reservation date and time in the device zone. Null means no planned time, so
     * setRequestCreateData sends plannedFrom as null.
     */
    private Calendar mCalendar;
    /**
     * Zero means no type has been chosen, and setRequestCreateData then refuses to send.
     * COMMERCIAL_TYPE is sent as a null type.
     */
    private int requestIdType;
    /**
     * Id used by modifyRequest's endpoint. It comes from the arguments or from a restored draft.
     */
    private int requestId;
    /**
     * Create response kept from onNext so that onComplete can read its id, planned time and chat
     * and video flags.
     */
    private RequestCreateResponseModel mRequestFromServer;
    private boolean isNotEditable;
    private UserOrganization mInfolineBranch;
    /**
     * Prefills the call target. onCreate copies the name and number into mContactNameModel rather
     * than keeping the parcel.
     */
    public static NewRequestFragment newInstance(ContactName contactName) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("contact_value", contactName);
        NewRequestFragment newRequestFragment = new NewRequestFragment();
        newRequestFragment.setArguments(bundle);
        return newRequestFragment;
    }

    /**
     * Opens the form for a branch list. onViewCreated then uses the commercial type, and slots are
     * filtered by the selected branch's availability.
     */
    public static NewRequestFragment newCommercialInstance(ArrayList<UserOrganization> branches, int branchIndex) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BRANCHES, branches);
        bundle.putInt(BRANCH_INDEX, branchIndex);
        NewRequestFragment newRequestFragment = new NewRequestFragment();
        newRequestFragment.setArguments(bundle);
        return newRequestFragment;
    }

    /**
     * Opens for a single infoline branch. onViewCreated sends a commercial request at once without
     * creating the adapter.
     */
    public static NewRequestFragment newInfolineInstance(UserOrganization infolineBranch) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INFOLINE_BRANCH, infolineBranch);
        NewRequestFragment newRequestFragment = new NewRequestFragment();
        newRequestFragment.setArguments(bundle);
        return newRequestFragment;
    }

    /**
     * True only when the fragment currently in content_main is a NewRequestFragment and the
     * "temp_reg" preference is set. Any other fragment there, or none, gives false.
     */
    private boolean checkIfTemporaryFromBackStack() {
        Fragment currentFragment = null;

        currentFragment = getFragmentManager().findFragmentById(R.id.content_main);
        boolean checker = false;
        if (currentFragment instanceof NewRequestFragment) {
            if (Preferences.getBooleanVal("temp_reg")) {
                checker = true;
            }
        }
        return checker;
    }


    /**
     * Reads the emergency flag and clears it on MainActivity, so only this instance reacts to that
     * tap. The time zones are set here, before any server or draft time is parsed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickForEmergencyServices = ((MainActivity) getActivity()).clickForEmergency;
        ((MainActivity) getActivity()).clickForEmergency = false;
        mSimpleDateFormatSend.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSimpleDateFormat.setTimeZone(TimeZone.getDefault());
        // Every key is optional. A missing branch list or infoline branch gives null, and a
        // missing branch index gives 0.
        if (getArguments() != null) {
            ContactName contactName = getArguments().getParcelable("contact_value");
            if (contactName != null) {
                mContactNameModel.setNumber(contactName.getNumber());
                mContactNameModel.setName(contactName.getName());
            }
            mBranches = getArguments().getParcelableArrayList(BRANCHES);
            mBranchIndex = getArguments().getInt(BRANCH_INDEX);
            mInfolineBranch = getArguments().getParcelable(INFOLINE_BRANCH);
        }
        setHasOptionsMenu(true);
        isTemporary = checkIfTemporaryFromBackStack();
    }

    /**
     * Restores a draft saved by saveRequestCreateData. Resetting keepRequestData makes onDestroy
     * discard the draft unless this instance saves a new one.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_request, container, false);
        unbinder = ButterKnife.bind(this, root);
        ((MainActivity) getActivity()).keepRequestData = false;

        if (((MainActivity) getActivity()).mDestinationFile != null) {
            mDestinationFile = ((MainActivity) getActivity()).mDestinationFile;
        }

        if (((MainActivity) getActivity()).requestCreateModel != null) {
            if (((MainActivity) getActivity()).requestCreateModel.getData() != null) {
                if (((MainActivity) getActivity()).requestCreateModel.getData().getContacts() != null) {
                    // The draft's contact list is the ArrayList this screen stored, so the cast
                    // holds for drafts written here.
                    mNameArrayList = (ArrayList<ContactName>)
                            ((MainActivity) getActivity()).requestCreateModel.getData().getContacts();
                }
            }
        }
        if (((MainActivity) getActivity()).requestCreateModel != null) {
            if (((MainActivity) getActivity()).requestCreateModel.getType() != null) {
                // A restored type starts a slot fetch so that the date picker has days to offer.
                requestIdType = ((MainActivity) getActivity()).requestCreateModel.getType();
                searchForSlotsFirst(requestIdType);
            }
        }

        if (((MainActivity) getActivity()).requestCreateModel != null) {
            if (((MainActivity) getActivity()).requestCreateModel.getPlannedFrom() != null) {
                try {
                    mCalendar = Calendar.getInstance();
                    // Draft times are written with mSimpleDateFormat in the device zone, so they
                    // are parsed with the same format. The saved time flag is restored only when
                    // the time parses.
                    mCalendar.setTime(mSimpleDateFormat.parse(((MainActivity) getActivity()).requestCreateModel.getPlannedFrom()));
                    mTimeSet = ((MainActivity) getActivity()).keepRequestDataTimeSet;
                } catch (ParseException e) {
                    mCalendar = null;
                }
            }
        }
        if (((MainActivity) getActivity()).requestCreateModel != null) {
            if (((MainActivity) getActivity()).requestCreateModel.getData() != null) {
                mDescription = ((MainActivity) getActivity()).requestCreateModel.getData().getTitle();
            } else {
                mDescription = null;
            }
        }
        // A non-zero id means the draft came from modifying a request, because
        // saveRequestCreateData stores 0 for new ones.
        if (((MainActivity) getActivity()).keepRequestDataModifyId != 0) {
            mModifyRequest = true;
            requestId = ((MainActivity) getActivity()).keepRequestDataModifyId;
        }

        return root;
    }

    /**
     * Argument requests arrive in two forms. A history request supplies only its id and type. An
     * upcoming request also supplies its UTC planned time, its description, a read-only flag and,
     * when "modify_requests" is set, modify mode with a slot fetch for its type.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getParcelable("history_list_request") != null) {
                requestObject = bundle.getParcelable("history_list_request");
                if (requestObject != null) {
                    if (requestObject.getType() != null) {
                        requestIdType = requestObject.getType().getId();
                        requestId = requestObject.getId();
                    }
                }
            } else if (bundle.getParcelable("upcoming_list_request") != null) {
                requestObject = bundle.getParcelable("upcoming_list_request");
                if (requestObject != null) {
                    if (requestObject.getType() != null) {
                        requestIdType = requestObject.getType().getId();
                        requestId = requestObject.getId();
                    }
                }

                if (requestObject != null) {
                    if (requestObject.getPlannedFrom() != null) {
                        try {
                            mCalendar = Calendar.getInstance();
                            // Server times are UTC, so they are parsed with the UTC format. The
                            // Calendar then holds the same instant in the device zone.
                            mCalendar.setTime(mSimpleDateFormatSend.parse(requestObject.getPlannedFrom()));
                        } catch (ParseException e) {
                            mCalendar = null;
                        }
                    }
                }
                if (requestObject != null) {
                    isNotEditable = bundle.getBoolean("request_is_readable_only");
                    if (requestObject.getActualData() != null) {
                        mDescription = requestObject.getActualData().getValue().getDescription();
                    } else {
                        mDescription = null;
                    }
                    if (bundle.getBoolean("modify_requests")) {
                        mModifyRequest = true;
                        mTimeSet = true;
                        if (requestObject.getType() != null) {
                            requestIdType = requestObject.getType().getId();
                            searchForSlotsFirst(requestIdType);
                            requestId = requestObject.getId();
                        }
                    }
                }
            }
        }
        // Picks the flow. An emergency sends at once. A branch list uses the commercial type and
        // fetches slots. An infoline branch uses the commercial type and sends at once. Anything
        // else uses NOT_IMPORTANT_TYPE and fetches slots, which replaces any type taken from the
        // argument request above.
        if (clickForEmergencyServices) {
            setRequestCreateData();
        } else {


            if (mBranches != null && mBranches.size() > 0) {
                requestIdType = Constants.COMMERCIAL_TYPE;
                // The slot callbacks reach the adapter. They are delivered on the main thread
                // after this method returns, and by then setAdapter below has created it.
                searchForSlotsFirst(requestIdType);
            } else {
                if (mInfolineBranch != null) {
                    requestIdType = Constants.COMMERCIAL_TYPE;
                    // Infoline gets no adapter below and skips getRequestTypes, whose callback
                    // also uses the adapter, because its type is commercial.
                    setRequestCreateData();
                } else {
                    requestIdType = Constants.NOT_IMPORTANT_TYPE;
                    searchForSlotsFirst(requestIdType);
                }
            }
        }
        setToolbar();
        // Created only when missing, so that a list restored from a draft keeps its entries.
        if (mNameArrayList == null) {
            mNameArrayList = new ArrayList<>();
        }
        if (mRequestTypes == null) {
            mRequestTypes = new ArrayList<>();
        }
        // Contacts of the argument request are added after any draft contacts. Its first call
        // becomes the call target and replaces the object created in the field.
        if (requestObject != null && requestObject.getActualData() != null) {
            if (requestObject.getActualData().getValue().getContacts() != null) {
                mNameArrayList.addAll(requestObject.getActualData().getValue().getContacts());
            }
            if (requestObject.getActualData().getValue().getCalls() != null && requestObject.getActualData().getValue().getCalls().size() > 0) {
                mContactNameModel = requestObject.getActualData().getValue().getCalls().get(0);
            }
        }
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        if (mInfolineBranch == null) {
            setAdapter();
        }
        if (requestIdType != Constants.COMMERCIAL_TYPE) {
            getRequestTypes();
        }

        // Hides MainActivity's new-request button while the form is on screen.
        if (getActivity() instanceof MainActivity) {
            showHideView(((MainActivity) getActivity()).mFBNewRequest, false);
        }

    }

    /**
     * Fetches one request by id into requestObject. Nothing else reacts on success, and errors are
     * dropped.
     */
    private void callRequestDetailsApi(int requestId) {
        if (Utility.isNetworkAvailable(getContext())) {
            if (!token.isEmpty()) {
                ApiManager.getRxAdapterApiManager().getRequest(requestId, "Token " + token)
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer<RequestCreateResponseModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(RequestCreateResponseModel requestCreateResponseModel) {
                                requestObject = requestCreateResponseModel;
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                Utility.showSnackBarAlert(0, getActivity(), getView(), "Please arrange token!");
            }
        } else {
            Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
        }
    }

    /**
     * The title checks modify mode first, then read-only, then new. It must run after
     * onViewCreated has read those flags from the arguments.
     */
    private void setToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            if (mModifyRequest) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.modify_request);

            } else {
                if (isNotEditable) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.request_info);
                } else {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.new_request);
                }

            }
            // Tints the back arrow white before it is set as the Up indicator.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.ic_arrow_back_white_24dp);
            drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
    }

    /**
     * Loads the request types for the form and refreshes the adapter. A 401 logs the user out.
     */
    private void getRequestTypes() {
        if (Utility.isNetworkAvailable(getContext())) {
            if (!token.isEmpty()) {
                showProgressBar(true, mToolbarProgressBar);
                ApiManager.getRxAdapterApiManager()
                        .getRequestTypes("Token " + token, 0)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<RequestType>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDispose = d;
                            }

                            @Override
                            public void onNext(List<RequestType> requestTypes) {
                                // Replaces the contents in place, so the list object that
                                // setAdapter passed to the adapter stays the one the fragment
                                // holds.
                                if (mRequestTypes.size() != 0) {
                                    mRequestTypes.clear();
                                }
                                mRequestTypes.addAll(requestTypes);
                                newRequestContactsAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                showProgressBar(false, mToolbarProgressBar);
                                e.printStackTrace();

                                if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                                    if (getActivity() != null) {
                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).logoutAndGoToLogin();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                                showProgressBar(false, mToolbarProgressBar);
                            }
                        });
            } else {
                Utility.showSnackBarAlert(0, getActivity(), getView(), "Please arrange token for emergency");
            }
        } else {
            Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
        }
    }

    /**
     * Creates the request on the server. Afterwards it starts the attachment upload and, depending
     * on the planned time and the server's chat and video flags, either opens a follow-up screen
     * or closes this one. It reads the access token from Preferences directly.
     */
    private void sendRequestDetail(final RequestCreateModel requestCreateModel) {
        if (Utility.isNetworkAvailable(getContext())) {
            Preferences.getPrefInstance(getContext());
            String accessToken = Preferences.getStringValue("access_token");
            if (!accessToken.isEmpty()) {
                showProgressBar(true, mProgressBar);
                ApiManager.getRxAdapterApiManager().
                        createRequest("Token " + accessToken, "application/json", requestCreateModel)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RequestCreateResponseModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDispose = d;
                            }

                            @Override
                            public void onNext(RequestCreateResponseModel requestCreateResponseModel) {
                                mRequestFromServer = requestCreateResponseModel;
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                // A bad request whose message reads exactly "HTTP 400 BAD REQUEST"
                                // is shown as no slot being available. Any other failure shows the
                                // raw exception message.
                                if ("HTTP 400 BAD REQUEST".equalsIgnoreCase(e.getMessage())) {
                                    Utility.showSnackBarAlert(0, getActivity(), getView(), getString(R.string.no_slots_available_for_plan));
                                } else {
                                    Utility.showSnackBarAlert(0, getActivity(), getView(), e.getMessage());
                                }
                                showProgressBar(false, mProgressBar);

                            }

                            @Override
                            public void onComplete() {

                                // Broadcasts a reload so that other screens can refresh their
                                // request lists, and marks the request as changed on MainActivity.
                                getContext().sendBroadcast(new Intent("cz.telravia.app.RELOAD"));
                                showProgressBar(false, mProgressBar);
                                Toast.makeText(getActivity(), R.string.request_has_been_created, Toast.LENGTH_LONG).show();
                                ((MainActivity) getActivity()).isRequestModified = true;
                                // The upload needs the server id, so it starts only here, after
                                // onNext has stored the response. A copy that failed was deleted
                                // in copyFileStream, so the exists() check skips it.
                                if (mDestinationFile != null) {
                                    if (mDestinationFile.exists() && mDestinationFile.canWrite()) {
                                        Intent intent = new Intent(getActivity(), FileUploadService.class);
                                        intent.putExtra("file_to_upload", mDestinationFile);
                                        intent.putExtra("request_id_file_upload", mRequestFromServer.getId());
                                        getActivity().startService(intent);
                                    }
                                }
                                // A response without a planned time is an immediate request, which
                                // goes to WaitingFragment with its id.
                                if (mRequestFromServer != null && mRequestFromServer.getPlannedFrom() != null) {


                                    // The current time is formatted and parsed again with the same
                                    // UTC format, so both Dates drop milliseconds the same way.
                                    // Example: planned 10:20:00 and now 10:00:30 gives 1,170 s and
                                    // 19 whole minutes, because the integer division truncates.
                                    // Now 09:45:00 gives 35 minutes.
                                    Calendar currentCal = Calendar.getInstance();
                                    String currentDate = mSimpleDateFormatSend.format(currentCal.getTime());
                                    String plannedFrom = mRequestFromServer.getPlannedFrom();


                                    Date date1 = null;
                                    Date date2 = null;
                                    try {
                                        date1 = mSimpleDateFormatSend.parse(currentDate);
                                        date2 = mSimpleDateFormatSend.parse(plannedFrom);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if (date1 != null && date2 != null) {
                                        long difference = date2.getTime() - date1.getTime();
                                        long differenceInMinutes = (difference / 1000) / 60;
                                        // Requests starting within 30 minutes branch on what the
                                        // server enabled. No chat and no video goes back. Chat
                                        // only opens ChatActivity. Chat and video together opens
                                        // IncomingCallOldActivity. Video without chat goes back
                                        // too. A planned time already in the past gives a
                                        // negative difference, so it also counts as within 30
                                        // minutes. Requests 30 or more minutes away set
                                        // navigateToRequestsTab on MainActivity and then go back.
                                        if (differenceInMinutes < 30) {
                                            if (!mRequestFromServer.getHasChat() && !mRequestFromServer.getHasVideo()) {

                                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                                            } else if (mRequestFromServer.getHasChat() && mRequestFromServer.getHasVideo() == false) {

                                                Intent intent = new Intent(getActivity(), ChatActivity.class);
                                                intent.putExtra("request_id_from_server", mRequestFromServer.getId());
                                                startActivity(intent);
                                            } else if (mRequestFromServer.getHasChat() == true || mRequestFromServer.getHasVideo() == true) {
                                                if (mRequestFromServer.getHasChat() == true && mRequestFromServer.getHasVideo() == true) {

                                                    Intent intent = new Intent(getActivity(), IncomingCallOldActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                                                }
                                            }
                                        } else {

                                            ((MainActivity) getActivity()).navigateToRequestsTab = true;
                                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                                        }
                                    } else {
                                        // Reached when either time failed to parse. The request
                                        // was already created, and the screen closes.
                                        Toast.makeText(getActivity(), "Request couldn't be processed!", Toast.LENGTH_SHORT).show();
                                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                                    }
                                } else {

                                    replaceFragment(WaitingFragment.newInstance(mRequestFromServer.getId()), null, R.id.content_main);

                                }
                            }
                        });
            } else {
                Utility.showSnackBarAlert(0, getActivity(), getView(), "Please arrange token from somewhere!");
            }
        } else {
            Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
        }
    }


    /**
     * Clicks on form rows built by the adapter. It attaches related views to the clicked view as
     * tags (li_call_change, li_call_number, number_input_field) so these cases can switch them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // "No reservation" clears the time but sets mTimeSet, so the send gate passes with a
            // null plannedFrom.
            case R.id.nr_no_reservation:
                mCalendar = null;
                mWithoutReservation = true;
                mTimeSet = true;
                newRequestContactsAdapter.setReservationTime(null, true);
                break;
            case R.id.nr_other_settings:
                // The dialog starts with the current attachment name and description. The edited
                // description returns in onDismiss, matched by this dialog's Dialog.
                mOtherSettingsDialogFragment = OtherSettingsDialogFragment.newInstance(isNotEditable, mDestinationFile != null ? mDestinationFile.getName() : null, mDescription);
                mOtherSettingsDialogFragment.setOnAttachmentClickListener(onAttachmentClickListener);
                mOtherSettingsDialogFragment.show(getChildFragmentManager(), OtherSettingsDialogFragment.class.getName());
                break;

            case R.id.nr_reservation:


                // Starts on the chosen day, or on today. Only slot days can be picked. The first
                // entry of mSlotDates becomes the minimum and the last the maximum, so the range
                // follows the order the slots arrived in.
                Calendar calendar = mCalendar == null ? Calendar.getInstance() : mCalendar;
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar);
                datePickerDialog.setTitle(getString(R.string.date));
                if (mSlotDates != null && mSlotDates.size() > 0) {
                    Calendar maxCal = Calendar.getInstance();
                    maxCal.setTime(mSlotDates.get(mSlotDates.size() - 1));
                    Calendar minCal = Calendar.getInstance();
                    minCal.setTime(mSlotDates.get(0));
                    datePickerDialog.setMaxDate(maxCal);
                    datePickerDialog.setMinDate(minCal);
                    Calendar[] dates = new Calendar[mSlotDates.size()];
                    for (int i = 0; i < mSlotDates.size(); i++) {
                        dates[i] = Calendar.getInstance();
                        dates[i].setTime(mSlotDates.get(i));
                    }
                    datePickerDialog.setSelectableDays(dates);
                    datePickerDialog.show(getChildFragmentManager(), "DatePickerDialog");
                } else {
                    // A null list means no slot conversion has run yet, so the user is asked to
                    // choose a type. An empty list means the type has no free slots.
                    Utility.showSnackBarAlert(mSlotDates == null ? R.string.please_select_request_type : R.string.no_slots_available_for_plan, getActivity(), getView(), null);
                }

                break;
            // Resets the reservation and clears mTimeSet, so sending is blocked until a new date
            // and time are chosen.
            case R.id.nr_reservation_change:
                mCalendar = null;
                mWithoutReservation = false;
                mTimeSet = false;
                newRequestContactsAdapter.setReservationTime(null, false);
                break;
            case R.id.nr_tv_send:

                setRequestCreateData();
                break;
            // Temporary users switch to typing a number on this screen. Other users leave the
            // screen with the form saved as a draft.
            case R.id.nr_tv_call_select:
                final LinearLayout linearLayoutCallChange = (LinearLayout) view.getTag(R.id.li_call_change);
                final LinearLayout linearLayoutCallNumber = (LinearLayout) view.getTag(R.id.li_call_number);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).isContact = true;
                }
                if (isTemporary) {
                    linearLayoutCallChange.setVisibility(View.VISIBLE);
                    linearLayoutCallNumber.setVisibility(View.GONE);
                } else {
                    ((MainActivity) getActivity()).keepRequestData = false;
                    ((MainActivity) getActivity()).mDestinationFile = null;
                    ((MainActivity) getActivity()).requestCreateModel = null;
                    // Whatever was reset just above is written again here as a fresh draft with
                    // keepRequestData true, so the next onCreateView of this form restores it.
                    saveRequestCreateData();
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                break;
            // Reverts to the number-entry row and forgets the current call target, so a later send
            // carries no call unless a number is entered.
            case R.id.nr_tv_change:
                final LinearLayout linearLayoutCallChange1 = (LinearLayout) view.getTag(R.id.li_call_change);
                final LinearLayout linearLayoutCallNumber1 = (LinearLayout) view.getTag(R.id.li_call_number);
                linearLayoutCallChange1.setVisibility(View.GONE);
                linearLayoutCallNumber1.setVisibility(View.VISIBLE);
                mContactNameModel.setName(null);
                mContactNameModel.setNumber(null);
                break;
            // An empty field is ignored. A typed number has no contact name, so the name becomes
            // empty, and the draft is saved with the new target.
            case R.id.nr_tv_call:
                final LinearLayout linearLayoutCallChange2 = (LinearLayout) view.getTag(R.id.li_call_change);
                final LinearLayout linearLayoutCallNumber2 = (LinearLayout) view.getTag(R.id.li_call_number);
                EditText editTextNumberInputField = (EditText) view.getTag(R.id.number_input_field);
                if (!editTextNumberInputField.getText().toString().isEmpty()) {
                    mContactNameModel.setName("");
                    mContactNameModel.setNumber(editTextNumberInputField.getText().toString());
                    saveRequestCreateData();
                    newRequestContactsAdapter.notifyDataSetChanged();
                }

                break;
            // Opens the dialog that adds one extra contact to mNameArrayList.
            case R.id.nr_tv_select_contact:
                showDialog();
                break;
        }
    }

    /**
     * Only the other-settings dialog is handled. Any other dismissal leaves the description
     * unchanged.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mOtherSettingsDialogFragment != null) {
            if (dialogInterface == mOtherSettingsDialogFragment.getDialog()) {
                mDescription = mOtherSettingsDialogFragment.getDescription();
                mOtherSettingsDialogFragment = null;
            }
        }

    }

    /**
     * Switching branch drops the chosen time and sorts the loaded slots again by the new branch's
     * availability. A branch available right now (isAvailable(null)) may be sent without a
     * reservation, so mTimeSet starts true for it.
     */
    @Override
    public void onBranchChanged(int position) {
        mCalendar = null;
        mBranchIndex = position;
        newRequestContactsAdapter.setReservationTime(null, true);
        newRequestContactsAdapter.setReservationEnabled(mBranches.get(mBranchIndex).isReservationEnabled());
        newRequestContactsAdapter.setNoReservationEnabled(mBranches.get(mBranchIndex).isAvailable(null));
        mTimeSet = mBranches.get(mBranchIndex).isAvailable(null);
        // The branch index must be updated before this call, because convertDates filters slots
        // with the selected branch's availability.
        convertDates();
    }

    /**
     * Adapter of the time spinner. Each call of showAlertWithSpinner replaces it.
     */
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * Offers the times of the chosen day. mCalendar is truncated to local midnight to find the
     * day's key: for example, a pick at 15:42 looks up 00:00:00.000 of that day, the same key
     * convertDates built. Each time is shown as two-digit "HH:mm", so 9:05 becomes "09:05".
     */
    private void setRervationTime() {
        if (mCalendar == null || mSlotTimings == null) {
            Utility.showSnackBarAlert(R.string.please_fill_in_date, getActivity(), getView(), null);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mCalendar.getTime());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            List<Date> timings = mSlotDateTimes.get(calendar.getTime());
            if (timings != null) {
                List<String> stringList = new ArrayList<>();
                for (Date date : timings) {
                    calendar.setTime(date);
                    stringList.add(String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
                }

                // The list is never empty, because convertDates creates a day's list only when it
                // adds a slot to it.
                showAlertWithSpinner(stringList);
            } else {
                Utility.showSnackBarAlert(R.string.no_slots_available_for_plan, getActivity(), getView(), null);
            }
        }

    }


    /**
     * Shows a dialog with the time spinner. OK writes the chosen hour and minute into mCalendar,
     * which already holds the date from onDateSet, and opens the send gate.
     */
    private void showAlertWithSpinner(List<String> timings) {


        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_time, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialogLayout);

        final Spinner spinner = (Spinner) dialogLayout.findViewById(R.id.time_spinner);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_spinner, timings);
        spinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(0);
        TextView okText = dialogLayout.findViewById(R.id.ok);
        TextView cancelText = dialogLayout.findViewById(R.id.cancel);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // entries are formatted as "HH:mm"
                String spinnerText = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                // Example: "09:30" gives substring(0, 2) = "09", so hour 9, and substring(3, 5) =
                // "30", so minute 30. Seconds and milliseconds still hold the moment the date was
                // picked. setRequestCreateData zeroes the seconds, and the formats carry no
                // milliseconds.
                mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(spinnerText.substring(0, 2)));
                mCalendar.set(Calendar.MINUTE, Integer.parseInt(spinnerText.substring(3, 5)));
                mTimeSet = true;
                newRequestContactsAdapter.setReservationTime(mCalendar.getTime(),false);
                alertDialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


    }

    /**
     * Loads the slots for a request type in the mode chosen by the "sign_text" preference.
     * onComplete converts them into days and times. On an error the earlier slots are kept.
     */
    private void searchForSlotsFirst(int requestIdType) {
        if (Utility.isNetworkAvailable(getContext())) {
            if (!token.isEmpty()) {
                showProgressBar(true, mToolbarProgressBar);
                Preferences.getPrefInstance(getActivity());
                ApiManager.getRxAdapterApiManager()
                        .getSlotStatuses(requestIdType, "Token " + token, Preferences.getBooleanVal("sign_text") ? Constants.INTERPRETING_MODE_FOR_SIGN : Constants.TRANSCRIPT_MODE_FOR_OTHER, 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread()).subscribe(new Observer<List<SlotTimings>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDispose = d;
                    }

                    @Override
                    public void onNext(List<SlotTimings> slotTimings) {
                        // the first entry carries the active event flag, not a slot
                        if (slotTimings.size() > 0 && slotTimings.get(0).getActiveEvent() != null) {
                            // For commercial requests the "no reservation" option follows the
                            // branch's availability in onBranchChanged instead of this flag.
                            if (NewRequestFragment.this.requestIdType != Constants.COMMERCIAL_TYPE) {
                                newRequestContactsAdapter.setNoReservationEnabled(slotTimings.get(0).getActiveEvent());
                            }
                            // The flag entry is removed so that only real slots reach mSlotTimings
                            // and convertDates.
                            slotTimings.remove(0);
                        }
                        mSlotTimings = new ArrayList<>();
                        mSlotTimings.addAll(slotTimings);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showProgressBar(false, mToolbarProgressBar);
                    }

                    @Override
                    public void onComplete() {
                        showProgressBar(false, mToolbarProgressBar);
                        convertDates();
                    }
                });
            } else {
                Utility.showSnackBarAlert(0, getActivity(), getView(), "Please arrange token!");
            }
        } else {
            Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
        }
    }

    /**
     * Groups mSlotTimings into days on a background thread and keeps each slot's exact start time.
     * Example: slots at 09:00 and 09:30 on one day and 10:00 on the next give two days, mapped to
     * [09:00, 09:30] and [10:00]. With no slots loaded, the old day lists stay as they were.
     */
    private void convertDates() {
        showProgressBar(true, mToolbarProgressBar);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e)  {
                try {
                    if (mSlotTimings != null) {
                        mSlotDates = new ArrayList<>();
                        mSlotDateTimes = new HashMap<>();
                        Calendar calendar = Calendar.getInstance();
                        for (SlotTimings slotTimings : mSlotTimings) {
                            // With a branch list, slots whose start the selected branch is not
                            // available at are skipped, so switching branch needs a new
                            // conversion.
                            if (requestIdType == Constants.COMMERCIAL_TYPE && mBranches != null &&
                                    !mBranches.get(mBranchIndex).isAvailable(slotTimings.getFrom()))
                                continue;
                            // One Calendar is reused for every slot. setTime overwrites it each
                            // time, and only the time-of-day fields are cleared.
                            calendar.setTime(slotTimings.getFrom());
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            Date date = calendar.getTime();
                            if (!mSlotDates.contains(date)) {
                                mSlotDates.add(date);
                            }
                            if (!mSlotDateTimes.containsKey(date)) {
                                mSlotDateTimes.put(date, new ArrayList<Date>());
                            }
                            mSlotDateTimes.get(date).add(slotTimings.getFrom());
                        }
                    }
                    e.onNext(true);
                    e.onComplete();
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        showProgressBar(false, mToolbarProgressBar);

                    }
                });
    }

    /**
     * Builds the adapter once from the fragment's state and lists, and hands it the current call
     * number when there is one. When the view is created again, the existing adapter is only
     * attached to the new RecyclerView.
     */
    private void setAdapter() {
        if (newRequestContactsAdapter == null) {
            newRequestContactsAdapter = new NewRequestContactsAdapter(getActivity(),
                    getChildFragmentManager(), this, this, mBranches, mBranchIndex,
                    mNameArrayList, mContactNameModel, mRequestTypes, requestObject, isNotEditable, mModifyRequest, clickForEmergencyServices, isTemporary
                    , getActivity() != null && ((MainActivity) getActivity()).isOrganizationUser());
            if (mContactNameModel != null) {
                if (mContactNameModel.getNumber() != null) {
                    if (mContactNameModel.getNumber().length() > 0) {
                        // setRequestCreateData later compares the adapter's number with the
                        // model's, and a number that differs there replaces the model's.
                        newRequestContactsAdapter.setNumber(mContactNameModel.getNumber());
                    }
                }
            }

            mRecyclerView.setAdapter(newRequestContactsAdapter);
        } else {
            mRecyclerView.setAdapter(newRequestContactsAdapter);
            newRequestContactsAdapter.notifyDataSetChanged();

        }
    }

    /**
     * An empty result array, which is what a cancelled request gives, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getAccessStorage();
                    } else {
                        Utility.showSnackBarAlert(R.string.request_storage_denied, getActivity(), getView(), null);
                    }
                }
            }
        }
    }

    /**
     * Opens the system document picker for any type of file, restricted to local content. The
     * picked Uri comes back to onActivityResult with READ_SUCCESSFUL_CODE.
     */
    private void getAccessStorage() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, READ_SUCCESSFUL_CODE);
    }

    /**
     * Copies the picked document into the app's files directory and remembers it for upload after
     * creation. A Uri with no MIME type is rejected, and any exception while copying is only
     * printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == READ_SUCCESSFUL_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The result data contains a URI for the document or directory that
                // the user selected.
                if (resultData != null && getActivity() != null) {
                    Uri uri = null;
                    if (resultData.getData() != null) {
                        uri = resultData.getData();
                        try {
                            if (getActivity().getContentResolver().getType(uri) == null) {
                                Utility.showSnackBarAlert(R.string.please_upload_a_valid_file, getActivity(), getView(), null);
                            } else {
                                Uri fileUri = resultData.getData();
                                String path = null;
                                Cursor returnCursor = getActivity().getContentResolver().query(fileUri, null, null, null, null);
                                if (returnCursor != null) {
                                    returnCursor.moveToFirst();
                                    path = getActivity().getFilesDir().toString();
                                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    // A provider "filePath" column is preferred when it exists,
                                    // and the display name is used otherwise. File.getName keeps
                                    // only the last path segment.
                                    int fileIndex = returnCursor.getColumnIndex("filePath");
                                    String fileName;
                                    if (fileIndex > -1) {
                                        fileName = new File(returnCursor.getString(fileIndex)).getName();
                                    } else {
                                        fileName = new File(returnCursor.getString(nameIndex)).getName();
                                    }
                                    returnCursor.close();
                                    // A file already there with the same name is overwritten by
                                    // the copy.
                                    File destination = new File(path + "/" + fileName);
                                    // Example: "report.pdf" resolves directly under the files
                                    // directory and passes. A name of ".." resolves to the
                                    // directory above, whose parent is not the files directory, so
                                    // it is rejected.
                                    if (!isInsideFolder(destination, getActivity().getFilesDir())) {
                                        Utility.showSnackBarAlert(R.string.please_upload_a_valid_file, getActivity(), getView(), null);
                                        return;
                                    }
                                    // Shows the chosen name in the other-settings dialog, from
                                    // whose attachment listener the picker was opened.
                                    mOtherSettingsDialogFragment.setFileName(fileName);
                                    mDestinationFile = destination;
                                    copyFileStream(mDestinationFile, uri, getContext());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the file's canonical parent is exactly the folder. A file in a subfolder
     * fails, and ".." segments and symbolic links are resolved before the comparison.
     */
    private boolean isInsideFolder(File file, File folder) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String parentPath = file.getCanonicalFile().getParent();
        return parentPath != null && parentPath.equals(folderPath);
    }

    /**
     * Copies the Uri's content to dest in 1024-byte chunks until read returns no bytes. An error
     * while copying deletes dest and shows a message. An exception from closing a stream in
     * finally goes to the caller.
     */
    private void copyFileStream(File dest, Uri uri, Context context) throws IOException {

        showProgressBar(true, mToolbarProgressBar);

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showProgressBar(false, mToolbarProgressBar);
            // A partly copied file is not left to be uploaded.
            dest.delete();
            Utility.showSnackBarAlert(R.string.please_upload_a_valid_file, getActivity(), getView(), null);
        } finally {
            showProgressBar(false, mToolbarProgressBar);
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }
    }

    /**
     * Builds the create or modify body from the form, validates it and dispatches it. It returns
     * early, with a message, when no type is set, the phone number does not match PHONE_PATTERN,
     * an organization user has no client name, or no time is set.
     */
    private void setRequestCreateData() {
        hideKeyboard(getView());
        RequestCreateModel requestCreateModel = new RequestCreateModel();
        if (requestObject != null) {
            requestCreateModel.setId(requestObject.getId());
        }


        // A resent request keeps its server kind. A new one takes its kind from the "sign_text"
        // preference, as the slot query does.
        if (requestObject != null && requestObject.getKind() != null) {
            requestCreateModel.setKind(requestObject.getKind());
        } else {
            Preferences.getPrefInstance(getActivity());
            requestCreateModel.setKind(Preferences.getBooleanVal("sign_text") ? Constants.INTERPRETING_MODE_FOR_SIGN : Constants.TRANSCRIPT_MODE_FOR_OTHER);
        }
        if (mCalendar == null) {
            requestCreateModel.setPlannedFrom(null);
        } else {
            mCalendar.set(Calendar.SECOND, 0);
            mSimpleDateFormat.format(mCalendar.getTime());

            // Example: a local 10:30 in a zone one hour ahead of UTC is sent as "...T09:30:00".
            final SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Log.e("cal", "setRequestCreateData: " + outputFormat.format(mCalendar.getTime()));

            // the planned time is sent in UTC
            final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String plannedAt = utcFormat.format(mCalendar.getTime());
            Log.e("cal", "setRequestCreateData: " + plannedAt);

            requestCreateModel.setPlannedFrom(plannedAt);
        }

        // Emergency requests skip every check and carry only the type and empty data. The flag is
        // cleared so that a later send from the same screen is not an emergency.
        if (clickForEmergencyServices) {
            requestCreateModel.setType(Constants.EMERGENCY_TYPE);
            RequestDataModel requestDataModel = new RequestDataModel();
            requestCreateModel.setData(requestDataModel);
            sendRequestDetail(requestCreateModel);
            clickForEmergencyServices = false;
        } else {
            if (requestIdType == 0) {
                Utility.showSnackBarAlert(0, getActivity(), getView(), getString(R.string.please_select_request_type));
            } else {
                // A commercial request is sent with a null type, and the organization id below
                // identifies its branch.
                requestCreateModel.setType(requestIdType == Constants.COMMERCIAL_TYPE ? null : requestIdType);
                RequestDataModel requestDataModel = new RequestDataModel();
                // A number typed into the adapter that differs from the model replaces it, and the
                // contact name is emptied because it no longer matches.
                if (mContactNameModel != null && newRequestContactsAdapter != null) {
                    if (newRequestContactsAdapter.getNumber() != null) {
                        if (!newRequestContactsAdapter.getNumber().equals(mContactNameModel.getNumber())) {
                            mContactNameModel.setName("");
                            mContactNameModel.setNumber(newRequestContactsAdapter.getNumber());
                        }
                    }

                }
                if (mContactNameModel != null) {
                    if (mContactNameModel.getNumber() != null) {
                        // Spaces are removed, and a number longer than 3 characters without "+"
                        // gets PHONE_PREFIX. For example, "123 456 789" becomes PHONE_PREFIX +
                        // "123456789", while "112" stays as it is. Only this normalized form is
                        // checked, and mContactNameModel keeps the number as typed. An empty
                        // number passes the check.
                        String number = mContactNameModel.getNumber().replaceAll(" ", "");
                        number = number.length() > 3 && !number.startsWith("+") ? Constants.PHONE_PREFIX + number : number;
                        if (!number.isEmpty() && !Pattern.matches(Constants.PHONE_PATTERN, number)) {
                            Utility.showSnackBarAlert(0, getActivity(), getView(), getString(R.string.telephone_not_valid));
                            return;
                        }
                    }
                }
                // The selected branch, or else the infoline branch, supplies the organization id.
                // A personal request sends null.
                UserOrganization userOrganization = mBranches != null && mBranches.size() > 0 ? mBranches.get(mBranchIndex)
                        : mInfolineBranch;
                if (requestIdType != Constants.EMERGENCY_TYPE) {
                    ArrayList<ContactName> contactsList = new ArrayList<>();
                    contactsList.add(mContactNameModel);
                    requestDataModel.setCalls(contactsList);
                }
                requestDataModel.setContacts(mNameArrayList);
                requestDataModel.setDescription(mDescription);
                requestDataModel.setTitle(requestCreateModel.getKind() == Constants.INTERPRETING_MODE_FOR_SIGN ? getString(R.string
                        .interpretation) : getString(R.string.transcription));
                requestDataModel.setOrganizationId(userOrganization != null ? userOrganization.getId() : null);
                // Infoline is sent as true or left null, never as false.
                requestDataModel.setInfoline(mInfolineBranch != null ? true : null);
                // Organization users must name the client with a name and surname that are not
                // blank. The birthday is optional and sent as yyyy-MM-dd.
                if (getActivity() != null && ((MainActivity) getActivity()).isOrganizationUser()) {
                    if (newRequestContactsAdapter == null || newRequestContactsAdapter.getUserName() == null ||
                            newRequestContactsAdapter.getUserName().trim().length() == 0 ||
                            newRequestContactsAdapter.getUserSurname() == null ||
                            newRequestContactsAdapter.getUserSurname().trim().length() == 0) {
                        Utility.showSnackBarAlert(0, getActivity(), getView(), getString(R.string.please_fill_client_name));
                        return;
                    }
                    RequestDataUserModel userModel = new RequestDataUserModel();
                    userModel.setName(newRequestContactsAdapter != null ? newRequestContactsAdapter.getUserName() : null);
                    userModel.setSurname(newRequestContactsAdapter != null ? newRequestContactsAdapter.getUserSurname() : null);
                    if (newRequestContactsAdapter != null && newRequestContactsAdapter.getUserBirthday() != null) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        userModel.setBirthday(simpleDateFormat.format(newRequestContactsAdapter.getUserBirthday()));
                    }
                    requestDataModel.setUser(userModel);
                }
                requestCreateModel.setData(requestDataModel);

                // A call target without a number becomes an empty calls list, so no blank call is
                // sent.
                if (requestCreateModel.getData().getCalls().size() > 0) {
                    if (requestCreateModel.getData().getCalls().get(0).getNumber() == null || requestCreateModel.getData().getCalls().get(0).getNumber().isEmpty()) {
                        requestCreateModel.getData().setCalls(new ArrayList<ContactName>());
                    }
                }
                // The time gate: infoline requests pass without a time, and the others need
                // mTimeSet. A typed, non-emergency request also needs a non-empty title.
                // Commercial requests have a null type, so they skip the title check.
                if (mInfolineBranch != null || mTimeSet) {
                    if (requestCreateModel.getType() != null && requestCreateModel.getType() != Constants.EMERGENCY_TYPE) {
                        if (requestCreateModel.getData().getTitle() == null || (requestCreateModel.getData().getTitle() != null && requestCreateModel.getData().getTitle().isEmpty())) {
                            Utility.showSnackBarAlert(0, getActivity(), getView(), getString(R.string.please_fill_title));
                        } else {
                            if (mModifyRequest && requestIdType != 0) {
                                modifyRequest(requestCreateModel);
                            } else {
                                sendRequestDetail(requestCreateModel);
                            }
                        }
                    } else {
                        if (mModifyRequest && requestIdType != 0) {
                            modifyRequest(requestCreateModel);
                        } else {

                            sendRequestDetail(requestCreateModel);
                        }
                    }
                } else {
                    Utility.showSnackBarAlert(0, getActivity(), getView(), getString(R.string.please_select_date_time));
                }
            }
        }
    }


    /**
     * Sends the edited request to requestId's endpoint. The response body is ignored. On success
     * temporary users stay on the screen and others leave it. With an empty token nothing happens
     * and no message is shown.
     */
    private void modifyRequest(RequestCreateModel requestCreateModel) {
        if (Utility.isNetworkAvailable(getContext())) {
            Preferences.getPrefInstance(getContext());
            String accessToken = Preferences.getStringValue("access_token");
            if (!accessToken.isEmpty()) {
                showProgressBar(true, mProgressBar);
                ApiManager.getRxAdapterApiManager().
                        modifyRequest(requestId, "application/json", requestCreateModel, "Token " + accessToken)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RequestCreateResponseModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDispose = d;
                            }

                            @Override
                            public void onNext(RequestCreateResponseModel requestCreateResponseModel) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                showProgressBar(false, mProgressBar);
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onComplete() {
                                showProgressBar(false, mProgressBar);
                                Toast.makeText(getActivity(), R.string.request_has_been_modified, Toast.LENGTH_LONG).show();
                                if(!isTemporary){
                                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                                }
                            }
                        });
            }
        } else {
            Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
        }
    }

    /**
     * Clears the emergency flag again, restores window touches and disposes the subscription
     * stored last in mDispose.
     */
    @SuppressLint("NewApi")
    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).clickForEmergency = false;
        enableWindowTouch();
        if (mDispose != null && !mDispose.isDisposed()) {
            mDispose.dispose();
        }
    }

    /**
     * Saves nothing. Form state survives only through the MainActivity draft fields written by
     * saveRequestCreateData.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    /**
     * @param view       the view associated with this listener
     * @param year       the year that was set
     * @param monthOfYear the month that was set (0-11) for compatibility
     *                   with {@link java.util.Calendar}.
     * @param dayOfMonth the day of the month that was set
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // Starts from the current moment and replaces only the date. Calendar recomputes fields
        // lazily, so setting the month before the day does not roll a day 31 into the next month.
        // The send gate stays closed until a time is picked in the spinner.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        mTimeSet = false;
        setRervationTime();
    }

    /**
     * Builds the add-contact dialog. OK adds a contact only when both the name and the number are
     * filled in.
     */
    private void showDialog() {
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_request_contact, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mUserName.getText().length() > 0 && mUserNumber.getText().length() > 0) {
                    ContactName contactName = new ContactName();
                    contactName.setName(mUserName.getText().toString());
                    contactName.setNumber(mUserNumber.getText().toString());
                    mNameArrayList.add(contactName);
                    newRequestContactsAdapter.notifyDataSetChanged();
                    alertDialog.dismiss();
                } else {
                    alertDialog.setCancelable(false);
                    Utility.showSnackBarAlert(0, getContext(), getView(), getString(R.string.please_fill_in_information));
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // The field is assigned before show(), because both button listeners dismiss through
        // alertDialog.
        alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {

            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.mahogany_rounded_corners);
        }
        alertDialog.show();
        mUserName = (EditText) dialogLayout.findViewById(R.id.dialog_et_user);
        mUserNumber = (EditText) dialogLayout.findViewById(R.id.dialog_et_number);
        // AlertDialog creates its buttons only in show(), so they are fetched and coloured
        // afterwards.
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the activity's search action while this form is shown.
        if (menu.findItem(R.id.search) != null) {
            menu.findItem(R.id.search).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {


            // Temporary users are logged out by Up instead of going back.
            if (isTemporary) {
                ((MainActivity) getActivity()).logoutAndGoToLogin();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Discards the attachment and the draft model unless saveRequestCreateData set keepRequestData
     * since the last onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!((MainActivity) getActivity()).keepRequestData) {
            ((MainActivity) getActivity()).mDestinationFile = null;
            ((MainActivity) getActivity()).requestCreateModel = null;
        }

    }

    /**
     * Writes the draft to MainActivity: modify id, time flag, attachment, kind, planned time,
     * type, contacts and description. Calls are stored as null, so the call target is not kept.
     * Unlike setRequestCreateData, a commercial type is stored as its number, not as null.
     */
    private void saveRequestCreateData() {
        ((MainActivity) getActivity()).keepRequestData = true;
        ((MainActivity) getActivity()).keepRequestDataModifyId = mModifyRequest ? requestId : 0;
        ((MainActivity) getActivity()).keepRequestDataTimeSet = mTimeSet;
        ((MainActivity) getActivity()).mDestinationFile = mDestinationFile;
        ((MainActivity) getActivity()).requestCreateModel = new RequestCreateModel();


        if (requestObject != null && requestObject.getKind() != null) {
            ((MainActivity) getActivity()).requestCreateModel.setKind(requestObject.getKind());
        } else {
            Preferences.getPrefInstance(getActivity());
            ((MainActivity) getActivity()).requestCreateModel.setKind(Preferences.getBooleanVal("sign_text") ? Constants.INTERPRETING_MODE_FOR_SIGN : Constants.TRANSCRIPT_MODE_FOR_OTHER);
        }

        if (requestIdType != Constants.EMERGENCY_TYPE) {
            // A time is stored only when the date/time row is shown and a time is set. Otherwise a
            // modified request keeps its server plannedFrom, in the device time zone as well, and a
            // new one, or a draft restored without the server request, stores none.
            if (newRequestContactsAdapter.mVisibleDateTime && mTimeSet) {
                if (mCalendar != null) {
                    // Seconds are zeroed so that the draft time is a whole minute. It is written
                    // in the device-zone format that onCreateView parses.
                    mCalendar.set(Calendar.SECOND, 0);

                    String currentDateTime = mSimpleDateFormat.format(mCalendar.getTime());

                    Date dateObject;

                    try {
                        dateObject = mSimpleDateFormat.parse(currentDateTime);
                        ((MainActivity) getActivity()).requestCreateModel.setPlannedFrom(mSimpleDateFormat.format(dateObject));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    ((MainActivity) getActivity()).requestCreateModel.setPlannedFrom(null);
                }
            } else {
                if (mModifyRequest && requestObject != null) {
                    ((MainActivity) getActivity()).requestCreateModel.setPlannedFrom(toDraftTime(requestObject.getPlannedFrom()));
                } else {
                    ((MainActivity) getActivity()).requestCreateModel.setPlannedFrom(null);
                }
            }
        } else {
            if (mModifyRequest && requestObject != null) {
                ((MainActivity) getActivity()).requestCreateModel.setPlannedFrom(toDraftTime(requestObject.getPlannedFrom()));
            } else {
                ((MainActivity) getActivity()).requestCreateModel.setPlannedFrom(null);
            }
        }

        // An emergency draft keeps only the type and empty data.
        if (clickForEmergencyServices) {
            ((MainActivity) getActivity()).requestCreateModel.setType(Constants.EMERGENCY_TYPE);
            RequestDataModel requestDataModel = new RequestDataModel();
            ((MainActivity) getActivity()).requestCreateModel.setData(requestDataModel);
        } else {
            // With no type chosen, neither type nor data is stored, so onCreateView restores no
            // contacts and starts no slot fetch.
            if (requestIdType != 0) {
                ((MainActivity) getActivity()).requestCreateModel.setType(requestIdType);
                RequestDataModel requestDataModel = new RequestDataModel();
                requestDataModel.setCalls(null);
                requestDataModel.setContacts(mNameArrayList);
                requestDataModel.setDescription(mDescription);
                ((MainActivity) getActivity()).requestCreateModel.setData(requestDataModel);

            }
        }

    }

    /**
     * Gives a UTC time from the server in the device time zone that drafts use, e.g.
     * "2024-05-06T08:00:00" becomes "2024-05-06T10:00:00" in Prague in summer. No time, or one
     * that does not parse, gives null.
     */
    private String toDraftTime(String serverTime) {
        try {
            return serverTime == null ? null : mSimpleDateFormat.format(mSimpleDateFormatSend.parse(serverTime));
        } catch (ParseException e) {
            return null;
        }
    }

}
