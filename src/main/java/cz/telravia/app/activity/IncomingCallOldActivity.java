/*
 * Shows an incoming video call with accept and decline buttons. On accept it fetches the video
 * session details from the API before it opens VedioCallActivity. Camera permission is requested
 * as soon as the screen is created, and a denial closes the screen. Microphone permission is
 * checked only once the session details arrive. The fetched model is kept in a field so the
 * permission callback can pass it on after a late grant, and the Rx subscription is held so
 * onDestroy can cancel it.
 */
package cz.telravia.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.telravia.app.R;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.VideoSessionDetailsModel;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class IncomingCallOldActivity extends AppCompatActivity {
    /**
     * These request codes let onRequestPermissionsResult tell the camera request from the
     * microphone request, so they only need to differ from each other.
     */
    private final static int CAMERA_PERMISSION_REQUEST_CODE = 1;
    private final static int MIC_PERMISSION_REQUEST_CODE = 2;
    /**
     * Holds the subscription of the session-details request until onDestroy disposes it.
     */
    private Disposable mDispose;
    /**
     * Set in onNext and read again in onRequestPermissionsResult when the microphone grant arrives
     * after the response.
     */
    private VideoSessionDetailsModel mVideoSessionDetailsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_old_call);
        ButterKnife.bind(this);
        // The camera prompt appears before any button is pressed, so a denial ends the screen
        // before a call can be accepted.
        checkForCameraPermission();
    }

    /**
     * Both buttons share this handler, and decline only closes the screen without contacting the
     * server.
     */
    @OnClick({R.id.video_accept_fab, R.id.video_decline_fab})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_accept_fab:
                getVideoSessionDetails();
                break;
            case R.id.video_decline_fab:
                finish();
                break;
        }
    }

    /**
     * Nothing happens when there is no network, no stored client id or an empty token, so a tap on
     * accept can pass with no visible result. For example, video_client_id "42" and token "abc"
     * call the API with id 42 and the header "Token abc".
     */
    public void getVideoSessionDetails() {
        Preferences.getPrefInstance(this);
        String accessToken=Preferences.getStringValue("access_token");
        Preferences.getPrefInstance(this);
        String videoClientId=Preferences.getStringValue("video_client_id");
        // The request runs on a new background thread and its results come back on the main
        // thread, which the callbacks need for toasts and starting activities.
        if(Utility.isNetworkAvailable(this)&&videoClientId!=null&&videoClientId.length()>0&&!accessToken.isEmpty())
            ApiManager.getRxAdapterApiManager().getVedioSessionDetails(Integer.parseInt(videoClientId), "Token " + accessToken).subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VideoSessionDetailsModel>() {
                // Keeping the disposable lets onDestroy cancel a pending response, so it cannot
                // open the call screen after the user has left.
                @Override
                public void onSubscribe(Disposable d) {
                    mDispose = d;
                }

                @Override
                public void onNext(VideoSessionDetailsModel videoSessionDetailsModel) {
                    Log.e("on disconnect","event");
                    mVideoSessionDetailsModel=videoSessionDetailsModel;
                    // Without microphone access the call is not opened here; instead the
                    // permission result opens it later, using the stored model.
                    if (!checkPermissionForMicrophone()) {
                        requestPermissionForMicrophone();
                    }else {
                        // These are the same extras as on the permission-result path, so
                        // VedioCallActivity gets identical input whichever way the call starts,
                        // and finish removes this screen from the back stack.
                        Intent intent = new Intent(getApplicationContext(), VedioCallActivity.class);
                        intent.putExtra("param1", mVideoSessionDetailsModel);
                        intent.putExtra("param2", false);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On failure only a server-error toast is shown and the screen stays open, so
                    // accept can be pressed again.
                    e.printStackTrace();
                    Toast.makeText(IncomingCallOldActivity.this, R.string.app_server_error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {
                }
            });
    }

    private boolean checkPermissionForMicrophone() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermissionForMicrophone() {

        // When a rationale should be shown, only a toast appears and no request is made, so the
        // call does not start from this tap.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(this, "Microphone permissions needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MIC_PERMISSION_REQUEST_CODE);
        }
    }

    public void checkForCameraPermission() {

        // Nothing happens if the camera is already granted or if the system asks for a rationale;
        // the prompt is raised only in the remaining case.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST_CODE);


                // CAMERA_PERMISSION_REQUEST_CODE is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request codes other than the two constants pass through the switch untouched.
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Camera permission denied; close the call screen.
                    finish();
                }
                return;
            }
            case MIC_PERMISSION_REQUEST_CODE:
                // Microphone denied: no call is started and this screen stays.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    break;
                Intent intent = new Intent(getApplicationContext(), VedioCallActivity.class);
                intent.putExtra("param1", mVideoSessionDetailsModel);
                intent.putExtra("param2", false);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDispose != null && !mDispose.isDisposed()) mDispose.dispose();
    }
}
