/*
 * Runs the main screen and routes server and push events to dialogs, fragments and other
 * activities. On creation it registers a local broadcast receiver, fetches the current profile
 * with the saved access token, and swaps in a content fragment chosen by the profile's
 * organization. Once the profile arrives it starts the chat service. Launch and new-intent actions
 * ("dismiss", "start_video", "waiting_screen", "request_close") and receiver actions open the
 * close-service dialog, the video-session flow, the waiting screen or the rating dialog. The
 * loaded profile, the last dialog in myAlertDialog and the callback fields set by fragments are
 * the state these paths share.
 */
package cz.telravia.app.activity;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import cz.telravia.app.AppTelraVia;
import cz.telravia.app.R;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.fragment.AboutUsFragment;
import cz.telravia.app.fragment.BaseFragment;
import cz.telravia.app.fragment.CommercialRequestFragment;
import cz.telravia.app.fragment.NewRequestFragment;
import cz.telravia.app.fragment.NonCommercialRequestFragment;
import cz.telravia.app.fragment.RatingDialogFragment;
import cz.telravia.app.fragment.ResultOnMapFragment;
import cz.telravia.app.fragment.TichaMainFragment;
import cz.telravia.app.fragment.WaitingFragment;
import cz.telravia.app.models.model.ContactName;
import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.modelsFromApi.ActualStatusModel;
import cz.telravia.app.models.modelsFromApi.ProfileInMainScreen;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.SendRequestStatus;
import cz.telravia.app.models.modelsFromApi.VideoSessionDetailsModel;
import cz.telravia.app.utility.AudioService;
import cz.telravia.app.utility.ChatService;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;

public class MainActivity extends BaseActivity implements DrawerLayout.DrawerListener {

    /**
     * Request codes that onRequestPermissionsResult uses to move along the phone-state,
     * microphone, camera chain; they only need to be distinct from each other.
     */
    private static final int READ_PHONESTATE_REQUEST_CODE = 1;
    private static final int MIC_PERMISSION_REQUEST_CODE = 2;
    private static final int PERMISSION_REQUEST_VIDEO_CAMERA = 5;

    @BindView(R.id.layout_forfull)
    LinearLayout mForfullLayout;
    @BindView(R.id.nav_view)
    public NavigationView mNavView;
    @BindView(R.id.drawer_layout)
    public DrawerLayout mDrawerLayout;
    @BindView(R.id.myQuoteTxt)
    TextView mLoginStatusText;
    @BindView(R.id.new_request_fab)
    public FloatingActionButton mFBNewRequest;

    public File mDestinationFile;
    public List<ContactName> mContactNamesList = null;
    /**
     * Callback a fragment installs to hear that a request was closed; closeRequest(int) skips it
     * when null.
     */
    public CloseRequest closeRequest;
    public boolean isRequestModified;
    /**
     * Installed by a fragment so the drawer's phone-calls item and navigateTab() can switch it to
     * its requests tab.
     */
    public NavigateToRequestsTab mNavigateToRequestsTab;
    public HashMap<String, List<Place>> mapTypes;
    public String fullName;
    public boolean isContact;
    public RequestCreateModel requestCreateModel;
    public int keepRequestDataModifyId;
    /**
     * Fragment callback run by updateTitleData after fullName changes, so the fragment can reread
     * fullName.
     */
    public UpdateFragmentTitle mUpdateFragmentTitle;
    /**
     * Holds the dialog most recently built by the show* dialog methods; the receiver checks
     * isShowing() so a second video dialog is not stacked, and "video_stop" cancels it.
     */
    public AlertDialog myAlertDialog;
    public boolean clickForEmergency;
    public boolean keepRequestData;
    public boolean keepRequestDataTimeSet;
    public boolean navigateToRequestsTab;
    /**
     * Static so it outlives this instance; set to true just before the video call activity starts,
     * and onStop does not stop the chat service while it is true.
     */
    public static boolean sVideoChatStart = false;
    /**
     * Subscription from the latest fetchUserDetails or getVideoSessionDetails call; a later call
     * overwrites it, so onDestroy disposes only the most recent one.
     */
    private Disposable mDispose;
    /**
     * Set when popping the back stack inside the receiver throws; onStart then retries the pop
     * once the activity is started again.
     */
    private boolean mPopBackStackOnStart;
    private boolean isVideoIncoming;
    private ProfileInMainScreen mProfileInMainScreen;
    private VideoSessionDetailsModel mVideoSessionDetailsModel;
    /**
     * Sent as the status value, with type 2, by postDeleteStatus.
     */
    public static final String REQUEST_REFUSED_CODE = "24";
    /**
     * Id of a closed request whose rating dialog could not be shown because fragment state was
     * already saved; 0 means none is pending and onStart resets it to 0 after showing.
     */
    private int showRequestRatingOnStart;
    /**
     * Optional title for the request-closed dialog; cleared when that dialog's OK is pressed.
     */
    public String deleteRequestName = null;

    /**
     * Builds the screen, registers event handling, starts the profile load and the permission
     * chain, then handles the action of the launching intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the activity appear over the lock screen, so a video or
        // request-closed intent that opens it is visible on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_main);
        ButterKnife.setDebug(true);
        ButterKnife.bind(this);
        mProgressBar = findViewById(R.id.progress);
        mContext = this;

        // The "to_emergency_layout" extra marks a temporary session; onBackPressed logs out
        // instead of going back when this session is on the new-request form.
        if (getIntent() != null)
            isTemporary = getIntent().getBooleanExtra("to_emergency_layout", false);

        // The receiver stays registered until onDestroy, so events also arrive while the activity
        // is stopped; each receiver branch checks visibility or finishing state itself.
        IntentFilter intentFilter = new IntentFilter("my-event");
        intentFilter.addAction("video_start");
        intentFilter.addAction("video_stop");
        intentFilter.addAction("chat_stop");
        intentFilter.addAction("request_close");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
        mDrawerLayout.addDrawerListener(this);

        // A temporary session opens the new-request form at once; if a token exists, the profile
        // response later replaces the content fragment.
        if (isTemporary) {
            clickForEmergency = true;
            replaceFragment(NewRequestFragment.class.getName(), NewRequestFragment.class.getName(), true, null, R.id.content_main);
        }

        // Preferences needs getPrefInstance with a context before its static getters and setters,
        // which is why the call recurs before preference access throughout this class.
        Preferences.getPrefInstance(this);
        // An empty saved token means no logged-in user, so the drawer item offers Login instead of
        // Logout.
        if (!Preferences.getStringValue("access_token").isEmpty()) {
            mLoginStatusText.setText(getString(R.string.Logout));
        } else {
            mLoginStatusText.setText(getString(R.string.Login));
        }
        // On a new instance the profile field has not been assigned yet, so this always takes the
        // fetch branch here.
        if (mProfileInMainScreen == null)
            fetchUserDetails();
        else
            updateScreenTitle();

        // When phone-state permission is already granted, the check itself moves on to microphone
        // and camera; otherwise the request result continues the chain.
        if (!checkPermissionForReadPhoneState())
            requestPermissionForReadPhoneState();

        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("dismiss")) {
            showCloseServiceDialog();
        }

        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("start_video")) {
            showVedioDialog();
        }

        // A missing "request_id" extra reads as 0, which is then used both for the rating dialog
        // and for the status post.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("request_close")) {
            showRequestRating(getIntent().getIntExtra("request_id", 0));
            postDeleteStatus(getIntent().getIntExtra("request_id", 0), this);
        }
    }

    /**
     * Handles actions on an intent delivered to the existing instance, such as the single-top
     * notification intent; "request_close" is not handled here, and "waiting_screen" pushes the
     * waiting fragment using the id (0 if absent) and the hash extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            if ("dismiss".equals(intent.getAction())) {
                showCloseServiceDialog();
            } else if ("start_video".equals(intent.getAction())) {
                showVedioDialog();
            } else if ("waiting_screen".equals(intent.getAction())) {
                replaceFragment(WaitingFragment.newInstance(intent.getIntExtra("request_id", 0), intent.getStringExtra("twilio_hash")), WaitingFragment.class.getName(),
                        WaitingFragment.class.getName(), true, R.id.content_main);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPopBackStackOnStart) {
            // Keeps the first back stack entry: with 3 entries, count is 2 and two pops leave one;
            // with an empty back stack count is -1 and the loop does not run.
            int count = getSupportFragmentManager().getBackStackEntryCount() - 1;
            for (int i = 0; i < count; i++) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            mPopBackStackOnStart = false;
        }

        // Does nothing until the profile has loaded; when it has, the chat service gets a start
        // command on every onStart.
        startSocketService();

        // The receiver defers the rating here because a dialog fragment cannot be committed after
        // the fragment manager has saved its state.
        if (showRequestRatingOnStart > 0) {
            showRequestRating(showRequestRatingOnStart);
            showRequestRatingOnStart = 0;
        }
    }

    /**
     * Stops the chat service only for a commercial organization user on the commercial request
     * screen with no video chat started; in every other case the service keeps running after the
     * activity stops.
     */
    @Override
    protected void onStop() {
        if (ChatService.serviceIntent != null && mProfileInMainScreen != null && mProfileInMainScreen.getOrganization() != null && mProfileInMainScreen.getOrganization().isCommercial() &&
                mCurrentFragment != null && mCurrentFragment instanceof CommercialRequestFragment && !sVideoChatStart) {
            stopService(ChatService.serviceIntent);
        }
        super.onStop();
    }

    /**
     * Saves the profile id and chat room hash to preferences, refreshes the title and starts the
     * chat service with the profile as a parcelable extra; the intent is kept in the static
     * ChatService.serviceIntent so other paths can stop the same service.
     */
    private void startSocketService() {
        if (mProfileInMainScreen != null && mProfileInMainScreen.getUser() != null) {
            Preferences.getPrefInstance(getApplicationContext());
            Preferences.setInt("profile_id", mProfileInMainScreen.getUser().getId());
            Preferences.setString("chat_room_hash", mProfileInMainScreen.getChatHash());
            updateScreenTitle();
            ChatService.serviceIntent = new Intent(this, ChatService.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("profile_login", mProfileInMainScreen);
            ChatService.serviceIntent.putExtras(bundle);
            startService(ChatService.serviceIntent);
        }
    }

    /**
     * Non-cancelable, so the user must choose; OK stops the chat service and ends the whole task,
     * using finishAndRemoveTask on API 21 and up and finishAffinity below it.
     */
    private void showCloseServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.close_service_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopService(ChatService.serviceIntent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finishAffinity();
                        }
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        myAlertDialog = builder.create();
        myAlertDialog.show();
    }

    /**
     * Checks microphone, then camera; on the first missing one it shows a toast naming that
     * permission and returns false so the caller does not start the video call.
     */
    private boolean checkVideoPermission() {
        if (!checkPermissionForMicrophone()) {
            startActivity(new Intent(this, MainActivity.class));
            Toast.makeText(this, getString(R.string.allow_microphone_permission_msg), Toast.LENGTH_LONG).show();
            return false;
        } else if (!checkPermissionForVideoCamera()) {
            startActivity(new Intent(this, MainActivity.class));
            Toast.makeText(this, getString(R.string.allow_camera_permission_msg), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Used for users without an organization: turns the sign-language flag on and marks the
     * preferences dialog as shown.
     */
    private void showDialogPref() {
        setPreferencesRadios(true, false);
    }

    /**
     * Picks the message by the profile's request kind 0, 1 or 2; any other kind leaves the dialog
     * without a message, and the shown flag is written only from the OK button.
     */
    private void showDialogCommercialInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (getUserProfileRequestKind()) {
            case 0:
                builder.setMessage("Spouštíte aplikaci DEAFCOM, která Vám pomůže komunikovat s neslyšícími a nedoslýchavými klienty. Na následující obrazovce zvolte jednu z možností: Online tlumočení - je určeno pro neslyšící klienty, kteří ovládají český znakový jazyk. Online přepis - je určen pro klienty nedoslýchavé nebo ohluchlé, kteří dobře ovládají psanou formu českého jazyka a vyhovuje jim písemná komunikace. Poté budete spojeni s tlumočníkem nebo přepisovatelem. Službu můžete využívat v pracovní dny od 9 do 17 hodin.");
                break;
            case 1:
                builder.setMessage("Spouštíte aplikaci DEAFCOM, která Vám pomůže komunikovat s neslyšícími.");
                break;
            case 2:
                builder.setMessage("Spouštíte aplikaci DEAFCOM, která Vám pomůže komunikovat s neslyšícími. Na následující obrazovce se můžete jedním kliknutím na tlačítko Online tlumočení spojit s tlumočníkem do znakového jazyka, který Vám zajistí plynulou komunikaci s Vaším neslyšícím klientem. Službu můžete využívat v pracovní dny od 9 do 17 hodin.");
                break;
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Preferences.getPrefInstance(MainActivity.this);
                Preferences.setBooleanVal("preferences_dialog_shown", true);
            }
        });
        myAlertDialog = builder.create();
        myAlertDialog.show();
    }

    /**
     * If the map result screen is on top it handles the switch itself; otherwise the new-request
     * form is pushed onto the back stack.
     */
    public void moveToRequest() {
        if (getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof ResultOnMapFragment) {
            ((ResultOnMapFragment) getSupportFragmentManager().findFragmentById(R.id.content_main)).replaceNewReq();
        } else {
            replaceFragment(NewRequestFragment.newInstance(null), NewRequestFragment.class.getName(),
                    TichaMainFragment.class.getName(), true, R.id.content_main);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Hides the soft keyboard so it does not stay over the opened drawer.
        hideKeyboard();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Each item closes the drawer; for login_logout a saved token leads to a logout confirmation,
     * and no token goes straight to the login screen.
     */
    @OnClick({R.id.phone_calls, R.id.login_logout, R.id.about})
    void navItemClick(View v) {
        switch (v.getId()) {
            case R.id.about:
                mDrawerLayout.closeDrawer(Gravity.START);
                replaceFragment(AboutUsFragment.newInstance(null), AboutUsFragment.class.getName(),
                        TichaMainFragment.class.getName(), true, R.id.content_main);
                break;
            case R.id.phone_calls:
                mDrawerLayout.closeDrawer(Gravity.START);
                navigateTab();
                break;
            case R.id.login_logout:
                Preferences.getPrefInstance(MainActivity.this);
                if (!Preferences.getStringValue("access_token").isEmpty()) {
                    showAlertToLogout();
                } else {
                    logoutAndGoToLogin();
                }

                mDrawerLayout.closeDrawer(Gravity.START);
                break;
        }
    }

    /**
     * Forwards to whichever fragment registered the callback; does nothing when none did.
     */
    public void navigateTab() {
        if (mNavigateToRequestsTab != null)
            mNavigateToRequestsTab.navigateTab();
    }

    /**
     * Uses a custom layout with its own ok and cancel views, so their listeners are attached after
     * show(); OK does not dismiss the dialog because logging out finishes the activity.
     */
    private void showAlertToLogout() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_logout, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

        TextView ok = dialogView.findViewById(R.id.ok);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutAndGoToLogin();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Clears every shared preference, including the token and dialog flags, opens the login
     * screen, stops the chat service only if it is running, and finishes this activity.
     */
    public void logoutAndGoToLogin() {
        Preferences.getPrefInstance(MainActivity.this).clearAllSharedPrefernce();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        if (ChatService.serviceIntent != null && isMyServiceRunning(ChatService.class))
            stopService(ChatService.serviceIntent);
        finish();
    }

    /**
     * signLanguage true sets "sign_text" to true; otherwise remove true sets it to false, and both
     * false leave it unchanged. "preferences_dialog_shown" is set in every case; exceptions are
     * printed and swallowed.
     */
    public void setPreferencesRadios(boolean signLanguage, boolean remove) {
        try {
            if (signLanguage) {
                Preferences.getPrefInstance(this);
                Preferences.setBooleanVal("sign_text", true);
            } else if (remove) {
                Preferences.getPrefInstance(this);
                Preferences.setBooleanVal("sign_text", false);
            }
            Preferences.getPrefInstance(this);
            Preferences.setBooleanVal("preferences_dialog_shown", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order: an open drawer closes first; the temporary new-request form logs out; otherwise every
     * fragment and each of its child fragments is asked.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof NewRequestFragment
                && isTemporary) {
            logoutAndGoToLogin();
        } else {
            boolean handledByFragment = false;
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                // A BaseFragment answering false counts as having consumed the back press; every
                // fragment is still asked after one consumes it, and the default back action runs
                // only if none did.
                if (f instanceof BaseFragment)
                    if (!((BaseFragment) f).onBackPressed())
                        handledByFragment = true;
                List<Fragment> childFragments = f.getChildFragmentManager().getFragments();
                for (Fragment fc : childFragments) {
                    if (fc instanceof BaseFragment)
                        if (!((BaseFragment) fc).onBackPressed())
                            handledByFragment = true;
                }
            }
            if (!handledByFragment)
                super.onBackPressed();
        }
    }

    /**
     * With no network the plain main fragment is shown; with network but no token nothing is
     * loaded or shown. The profile call runs on a new thread and delivers on the main thread.
     */
    public void fetchUserDetails() {
        Preferences.getPrefInstance(this);
        String user_token = Preferences.getStringValue("access_token");
        if (Utility.isNetworkAvailable(this)) {
            if (!user_token.isEmpty()) {
                showProgressBar(true, mProgressBar);
                ApiManager.getRxAdapterApiManager().getCurrentProfile("Token " + user_token)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ProfileInMainScreen>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDispose = d;
                            }

                            @Override
                            public void onNext(ProfileInMainScreen profileInMainScreen) {
                                // Commercial organization users get the commercial request screen,
                                // other organization users the non-commercial one, and users
                                // without an organization the plain main screen with the full
                                // layout instead of the new-request button.
                                if (profileInMainScreen.getOrganization() != null) {
                                    if (profileInMainScreen.getOrganization().isCommercial()) {
                                        replaceFragment(CommercialRequestFragment.newInstance(), CommercialRequestFragment.class.getName(),
                                                CommercialRequestFragment.class.getName(), true, R.id.content_main);
                                    } else {
                                        replaceFragment(NonCommercialRequestFragment.class.getName(), NonCommercialRequestFragment.class.getName(),
                                                true, null, R.id.content_main);
                                    }
                                } else {
                                    replaceFragment(TichaMainFragment.class.getName(), TichaMainFragment.class.getName(), true, null, R.id.content_main);
                                    mFBNewRequest.setVisibility(View.GONE);
                                    mForfullLayout.setVisibility(View.VISIBLE);
                                }

                                // A "waiting_screen" launch pushes the waiting fragment on top of
                                // the content fragment chosen above.
                                if ("waiting_screen".equals(getIntent().getAction())) {
                                    replaceFragment(WaitingFragment.newInstance(getIntent().getIntExtra("request_id", 0),
                                            getIntent().getStringExtra("twilio_hash")), WaitingFragment.class.getName(),
                                            WaitingFragment.class.getName(), true, R.id.content_main);
                                }

                                // When the login passed both credential extras, they are saved
                                // only for commercial organization users; anyone else has both
                                // saved values set to empty strings.
                                if (getIntent().getStringExtra("email") != null && getIntent().getStringExtra("password") != null) {
                                    Preferences.setString("saved_email", profileInMainScreen.getOrganization() != null &&
                                            profileInMainScreen.getOrganization().isCommercial() ? getIntent().getStringExtra("email") : "");
                                    Preferences.setString("saved_password", profileInMainScreen.getOrganization() != null &&
                                            profileInMainScreen.getOrganization().isCommercial() ? getIntent().getStringExtra("password") : "");
                                }

                                Preferences.getPrefInstance(MainActivity.this);
                                // The first-run dialog shows once until "preferences_dialog_shown"
                                // is set: the preference setter for users without an organization,
                                // the info dialog for commercial users, and nothing for
                                // non-commercial ones.
                                if (!Preferences.getBooleanVal("preferences_dialog_shown"))
                                    if (profileInMainScreen.getOrganization() == null)
                                        showDialogPref();
                                    else if (profileInMainScreen.getOrganization().isCommercial())
                                        showDialogCommercialInfo();
                                // The profile field is assigned only here, so the service and the
                                // getters see the profile only after this response.
                                mProfileInMainScreen = profileInMainScreen;
                                startSocketService();
                            }

                            @Override
                            public void onError(Throwable e) {
                                showProgressBar(false, mProgressBar);
                                e.printStackTrace();
                                // A 401 means the token was rejected, so the user is logged out;
                                // any other HTTP or network error falls back to the plain main
                                // fragment.
                                if (e instanceof HttpException) {
                                    if (((HttpException) e).code() == 401) {
                                        logoutAndGoToLogin();
                                    } else {
                                        replaceFragment(TichaMainFragment.class.getName(), TichaMainFragment.class.getName(),
                                                true, null, R.id.content_main);
                                    }
                                } else {
                                    replaceFragment(TichaMainFragment.class.getName(), TichaMainFragment.class.getName(),
                                            true, null, R.id.content_main);
                                }
                            }

                            @Override
                            public void onComplete() {
                                showProgressBar(false, mProgressBar);
                            }
                        });
            }
        } else {
            replaceFragment(TichaMainFragment.class.getName(), TichaMainFragment.class.getName(), true, null, R.id.content_main);
        }

    }

    /**
     * Requires a loaded profile; uses the organization name when there is one and the user's name
     * otherwise.
     */
    private void updateScreenTitle() {
        if (mProfileInMainScreen.getOrganization() != null) {
            updateTitleData(mProfileInMainScreen.getOrganization().getName());
        } else {
            updateTitleData(mProfileInMainScreen.getUser().getName());
        }
    }

    /**
     * Fragments read the title from fullName when their callback runs.
     */
    public void updateTitleData(String titleText) {
        fullName = titleText;
        if (mUpdateFragmentTitle != null) {
            mUpdateFragmentTitle.updateTitle();
        }
    }

    /**
     * Unregisters the receiver and disposes the last subscription; a "temp_reg" flag in
     * preferences logs out, which clears all preferences and opens the login screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (mDispose != null && !mDispose.isDisposed())
            mDispose.dispose();
        Preferences.getPrefInstance(getApplicationContext());
        if (Preferences.getBooleanVal("temp_reg"))
            logoutAndGoToLogin();
    }

    @Override
    protected void onResume() {
        // The resume and pause calls keep the visibility flag that the receiver uses to choose
        // between an in-app dialog and a notification.
        super.onResume();
        AppTelraVia.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppTelraVia.activityPaused();
    }

    /**
     * Matches running services by class name; on newer Android versions getRunningServices reports
     * only the app's own services, which covers ChatService.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reacts to "video_start", "video_stop" and "request_close"; "my-event" and "chat_stop" are
     * registered but no branch handles them.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "video_start":
                    // When visible, the video dialog appears only if the activity is not
                    // finishing, no dialog is showing and microphone and camera are granted.
                    if (AppTelraVia.isActivityVisible()) {
                        if (!isFinishing()) {
                            if (myAlertDialog == null || !myAlertDialog.isShowing()) {
                                if (checkVideoPermissions()) {
                                    showVedioDialog();
                                }
                            }
                        }
                    } else {
                        // When hidden, a chat activity on top of the task gets a "dialog"
                        // broadcast to handle the call itself; otherwise a notification carrying
                        // the "start_video" action brings this activity back.
                        if (!((ActivityManager) getApplication().getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName().equalsIgnoreCase(ChatActivity.class.getName())) {
                            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                            notificationIntent.setAction("start_video");
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            showVedioNotification(notificationIntent);
                        } else {
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("dialog"));
                        }
                    }
                    break;
                case "video_stop":
                    // Closes any open dialog and has the video call activity, if registered, show
                    // its call-ended view.
                    if (myAlertDialog != null && myAlertDialog.isShowing()) {
                        myAlertDialog.cancel();
                    }
                    VedioCallActivity stoppedVideoActivity = ((AppTelraVia) context.getApplicationContext()).getmVideoActivity();
                    if (stoppedVideoActivity != null) {
                        stoppedVideoActivity.callEndFragShow();
                    }
                    // When the activity is hidden, "hidevideotxt" is broadcast after 1800 ms.
                    if (!AppTelraVia.isActivityVisible()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("hidevideotxt");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        }, 1800);

                    }
                    break;

                case "request_close":
                    // Stops the audio service first, whichever screen is showing.
                    stopService(AudioService.newIntent(getApplicationContext()));
                    WaitingFragment waitingFragment = null;
                    if (!isFinishing()) {
                        // get top fragment
                        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_main);
                        if (top != null) {
                            try {
                                // Only the waiting screen and the new-request form are unwound,
                                // popping back to the first back stack entry; the waiting fragment
                                // is kept so its request id can be compared below.
                                if (top instanceof WaitingFragment || top instanceof NewRequestFragment) {
                                    if (top instanceof WaitingFragment)
                                        waitingFragment = (WaitingFragment) top;
                                    int count = getSupportFragmentManager().getBackStackEntryCount() - 1;
                                    for (int i = 0; i < count; i++) {
                                        // pop everything above the first back stack entry
                                        getSupportFragmentManager().popBackStackImmediate();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // Popping can throw, for example after the state is saved, so the
                                // unwind is retried in onStart.
                                mPopBackStackOnStart = true;
                            }
                        }
                    }
                    // The video and chat activities each show their call-ended view and are then
                    // unregistered from the application object.
                    VedioCallActivity videoActivity = ((AppTelraVia) context.getApplicationContext()).getmVideoActivity();
                    if (videoActivity != null) {
                        videoActivity.callEndFragShow();
                    }
                    ((AppTelraVia) context.getApplicationContext()).setmVideoActivity(null);

                    ChatActivity chatActivity = ((AppTelraVia) context.getApplicationContext()).getmChatActivity();
                    if (chatActivity != null) {
                        chatActivity.callEndFragShow();
                    }
                    ((AppTelraVia) context.getApplicationContext()).setmChatActivity(null);

                    // The shown id comes from the video activity, then the chat activity, then the
                    // waiting fragment. Example: request 42 closes while a chat on 42 is open, the
                    // ids match and the rating and close dialogs appear; with none of them present
                    // the shown id stays 0 and matches only a missing extra.
                    int closedRequestId = intent.getIntExtra("request_id", 0);
                    int shownRequestId = 0;
                    if (videoActivity != null) {
                        shownRequestId = videoActivity.getRequestId();
                    } else if (chatActivity != null) {
                        shownRequestId = chatActivity.getRequestId();
                    } else if (waitingFragment != null) {
                        shownRequestId = waitingFragment.getRequestId();
                    }
                    if (shownRequestId == closedRequestId) {
                        // With state already saved, the rating waits for onStart; the close dialog
                        // is shown either way.
                        if (getSupportFragmentManager().isStateSaved()) {
                            showRequestRatingOnStart = closedRequestId;
                        } else {
                            showRequestRating(closedRequestId);
                        }

                        showRequestCloseDialog();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Shows the rating dialog fragment for the id, tagged with the fragment's class name.
     */
    private void showRequestRating(int requestId) {
        RatingDialogFragment.newInstance(requestId).show(getSupportFragmentManager(), RatingDialogFragment.class.getName());
    }

    /**
     * PendingIntent request code 0 with FLAG_ONE_SHOT, and notification id 0, so each new call
     * notification replaces the previous one; the accent color is set only on API 21 and up.
     */
    private void showVedioNotification(Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.ticha_linka))
                    .setContentText(getString(R.string.operator_calling))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

        } else {

            notificationBuilder = new NotificationCompat.Builder(this)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.ticha_linka))
                    .setContentText(getString(R.string.operator_calling))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Non-cancelable; for users without a commercial organization, OK first pops the waiting
     * screen and then the new-request form when each is on top, then fetches the session details
     * that start the call.
     */
    private void showVedioDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.video_call_will_start));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mProfileInMainScreen == null || mProfileInMainScreen.getOrganization() == null ||
                                !mProfileInMainScreen.getOrganization().isCommercial()) {
                            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_main);
                            if (f != null && f instanceof WaitingFragment)
                                getSupportFragmentManager().popBackStackImmediate();
                            f = getSupportFragmentManager().findFragmentById(R.id.content_main);
                            if (f != null && f instanceof NewRequestFragment) {
                                getSupportFragmentManager().popBackStackImmediate();
                            }
                        }
                        getVideoSessionDetails();
                        dialog.cancel();
                    }
                });
        myAlertDialog = builder.create();
        myAlertDialog.show();
    }

    /**
     * The title is set only when deleteRequestName is set.
     */
    public void showRequestCloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        if (deleteRequestName != null) {
            builder.setTitle(deleteRequestName);
        }
        builder.setMessage(getString(R.string.request_ended_by_operator));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteRequestName = null;
                        dialog.cancel();
                    }
                });
        myAlertDialog = builder.create();
        myAlertDialog.show();
    }

    /**
     * Posts status type 2 with REQUEST_REFUSED_CODE for the request; no network or no token only
     * shows a toast. Results are delivered on the main thread regardless of where subscribeOn is
     * placed.
     */
    public void postDeleteStatus(int requestId, final Context context) {
        if (Utility.isNetworkAvailable(context)) {
            Preferences.getPrefInstance(context);
            String token = Preferences.getStringValue("access_token");
            if (!token.isEmpty()) {
                mProgressBar.setVisibility(View.VISIBLE);
                SendRequestStatus status = new SendRequestStatus();
                status.setType(2);
                status.setValue(REQUEST_REFUSED_CODE);
                Preferences.getPrefInstance(context);
                ApiManager.getRxAdapterApiManager().postRequestStatus(requestId, "Token " +
                        Preferences.getStringValue("access_token"), status)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer<ActualStatusModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure only the progress bar is hidden and the close
                                // callback runs; no rating dialog or reload broadcast is sent.
                                if (mProgressBar != null) {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                                e.printStackTrace();
                                closeRequest(requestId);
                            }

                            @Override
                            public void onNext(ActualStatusModel resultStatus) {

                            }

                            @Override
                            public void onComplete() {
                                // On success the waiting screen on top closes itself, then the
                                // rating dialog appears and the cancellation is announced; the
                                // response body in onNext is ignored.
                                if (mProgressBar != null)
                                    mProgressBar.setVisibility(View.GONE);
                                Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_main);
                                if (top instanceof WaitingFragment) {
                                    ((WaitingFragment) top).close();
                                }
                                showRequestRating(requestId);
                                requestCancelDone(requestId);
                            }
                        });
            } else {
                Toast.makeText(this, "Please arrange token!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.no_network_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a system-wide "cz.telravia.app.RELOAD" broadcast, not a local one, so receivers
     * outside the local manager can reload, then notifies the close callback and shows a toast.
     */
    public void requestCancelDone(int requestId) {
        Intent intent = new Intent("cz.telravia.app.RELOAD");
        sendBroadcast(intent);
        closeRequest(requestId);
        Toast.makeText(this, getString(R.string.request_has_been_cancelled),
                Toast.LENGTH_LONG).show();
    }

    private void closeRequest(int requestId) {
        if (closeRequest != null)
            closeRequest.closeRequest(requestId);
    }

    /**
     * Returns only whether phone-state is granted; when it is, it also starts the microphone
     * check, which may request permissions as a side effect.
     */
    private boolean checkPermissionForReadPhoneState() {
        if (ContextCompat.checkSelfPermission(this, READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
            if (!checkPermissionForMicrophone()) {
                requestPermissionForMicrophone();
            }
            return true;
        } else {
            return false;
        }
    }

    private void requestPermissionForReadPhoneState() {
        ActivityCompat.requestPermissions(this, new String[]{READ_PHONE_STATE},
                READ_PHONESTATE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each result moves to the next permission whether or not the last one was granted; the
        // length check skips a request that was interrupted and came back with empty arrays. The
        // camera result ends the chain.
        if (requestCode == READ_PHONESTATE_REQUEST_CODE) {
            if (permissions.length > 0 && !checkPermissionForMicrophone()) {
                requestPermissionForMicrophone();
            }
        } else if (requestCode == MIC_PERMISSION_REQUEST_CODE) {
            if (permissions.length > 0 && !checkPermissionForVideoCamera()) {
                requestPermissionForVideoCamera();
            }
        } else if (requestCode == PERMISSION_REQUEST_VIDEO_CAMERA) {
            for (int i = 0; i < permissions.length; i++) {

            }
        }
    }

    /**
     * Needs network, a non-empty "video_client_id" and a token; if any is missing nothing happens.
     * The id is sent as a number to the API and passed on as a string under "request_id".
     */
    public void getVideoSessionDetails() {
        Preferences.getPrefInstance(this);
        String token = Preferences.getStringValue("access_token");
        Preferences.getPrefInstance(this);
        String requestId = Preferences.getStringValue("video_client_id");
        if (Utility.isNetworkAvailable(this) && (requestId != null && requestId.length() > 0) && !token.isEmpty()) {
            ApiManager.getRxAdapterApiManager().getVedioSessionDetails(Integer.parseInt(requestId),
                    "Token " + token)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VideoSessionDetailsModel>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mDispose = d;
                }

                @Override
                public void onNext(VideoSessionDetailsModel videoSessionDetailsModel) {
                    Log.e("on disconnect", "event");
                    mVideoSessionDetailsModel = videoSessionDetailsModel;
                    // The session model is stored even when permissions are missing, but the call
                    // activity starts only when both are granted.
                    if (!checkVideoPermission())
                        return;
                    sVideoChatStart = true;
                    // The flag is set first so onStop does not stop the chat service while the
                    // video call runs.
                    startActivity(new Intent(getApplicationContext(), VedioCallActivity.class)
                            .putExtra("param1", mVideoSessionDetailsModel)
                            .putExtra("param2", false)
                            .putExtra("request_id", requestId));
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, R.string.app_server_error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Callback interfaces that fragments implement and assign to the public fields above; each
     * field is null until a fragment sets it.
     */
    public interface NavigateToRequestsTab {
        void navigateTab();
    }

    public interface UpdateFragmentTitle {
        void updateTitle();
    }

    public interface CloseRequest {
        void closeRequest(int requestId);
    }

    /**
     * True only when a profile has loaded and it has an organization.
     */
    public boolean isOrganizationUser() {
        return mProfileInMainScreen != null && mProfileInMainScreen.getOrganization() != null;
    }

    /**
     * These getters return an empty string before the profile loads.
     */
    public String getUserProfileName() {
        return mProfileInMainScreen != null ? mProfileInMainScreen.getUser().getName() : "";
    }

    public String getUserProfileEmail() {
        return mProfileInMainScreen != null ? mProfileInMainScreen.getUser().getEmail() : "";
    }

    public String getUserProfilePhone() {
        return mProfileInMainScreen != null ? mProfileInMainScreen.getPhone() : "";
    }

    /**
     * Returns null when no profile has loaded or it has no service phone.
     */
    public String getUserProfileServicePhoneNumber() {
        return mProfileInMainScreen != null && mProfileInMainScreen.getServicePhone() != null ?
                mProfileInMainScreen.getServicePhone().getNumber() : null;
    }

    /**
     * Returns 0 before the profile loads, which picks the first message in the commercial info
     * dialog.
     */
    public int getUserProfileRequestKind() {
        return mProfileInMainScreen != null ? mProfileInMainScreen.getRequestKind() : 0;
    }

    /**
     * When the microphone is granted it also requests the camera if that is missing, so a check
     * can trigger a permission prompt.
     */
    private boolean checkPermissionForMicrophone() {
        if (ContextCompat.checkSelfPermission(this, RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED) {
            if (!checkPermissionForVideoCamera()) {
                requestPermissionForVideoCamera();
            }
            return true;
        } else {
            return false;
        }
    }

    private void requestPermissionForMicrophone() {

        ActivityCompat.requestPermissions(this, new String[]{RECORD_AUDIO},
                MIC_PERMISSION_REQUEST_CODE);

    }

    private boolean checkPermissionForVideoCamera() {
        if (ContextCompat.checkSelfPermission(this, CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    private void requestPermissionForVideoCamera() {

        ActivityCompat.requestPermissions(this, new String[]{CAMERA},
                PERMISSION_REQUEST_VIDEO_CAMERA);

    }

    /**
     * Same order and toasts as checkVideoPermission but without starting an activity; used by the
     * receiver before showing the video dialog.
     */
    private boolean checkVideoPermissions() {
        if (!checkPermissionForMicrophone()) {
            Toast.makeText(this, getString(R.string.allow_microphone_permission_msg), Toast.LENGTH_LONG).show();
            return false;
        } else if (!checkPermissionForVideoCamera()) {
            Toast.makeText(this, getString(R.string.allow_camera_permission_msg), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
