/*
 * Runs one incoming audio call. A start intent carries a hash and a token, and the service shows
 * an overlay dialog asking the user to accept or reject. Accepting initializes Twilio, switches
 * the AudioManager to in-call speakerphone with the mic unmuted, and connects a Device with the
 * token, passing the hash as a parameter. When the connection begins, the service goes foreground
 * with an ongoing notification whose hang-up action sends a hangup intent back to this service.
 * Rejecting, a failed init, a disconnect or a hangup all end in stopSelf, and onDestroy then
 * undoes every step that was taken.
 */
package cz.telravia.app.utility;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.twilio.client.Connection;
import com.twilio.client.ConnectionListener;
import com.twilio.client.Device;
import com.twilio.client.DeviceListener;
import com.twilio.client.PresenceEvent;
import com.twilio.client.Twilio;

import cz.telravia.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the ConnectionListener in connect() and as the audio focus listener, so
 * connection events and focus changes arrive on this same instance.
 */
public class AudioService extends Service implements ConnectionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Extra keys shared by the newIntent builders and onStartCommand; a key changed on one side
     * and not the other would make onStartCommand read null or false.
     */
    public static final String EXTRA_HASH = "hash";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ICE_SERVERS = "ice_servers";
    public static final String EXTRA_HANGUP = "hangup";

    private AlertDialog mPopupDialog;
    private Notification mNotification;
    private AudioManager mAudioManager;
    private Connection mConnection;

    private String mHash;
    private String mToken;
    private String mIceServers;

    /**
     * Mic mute state captured in connect() just before unmuting, so onDestroy can put it back as
     * it was.
     */
    private boolean mWasMicMuted;

    private Device mDevice;

    public AudioService() {
    }

    /**
     * Intent with no extras, used to name this service in stopService.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, AudioService.class);
    }

    public static Intent newIntent(Context context, String hash, String token, String iceServers) {
        return new Intent(context, AudioService.class)
                .putExtra(EXTRA_HASH, hash)
                .putExtra(EXTRA_TOKEN, token)
                .putExtra(EXTRA_ICE_SERVERS, iceServers);
    }

    /**
     * Built for the notification's hang-up action; with hangup true, onStartCommand stops the
     * service instead of showing the dialog.
     */
    public static Intent newIntent(Context context, boolean hangup) {
        return new Intent(context, AudioService.class)
                .putExtra(EXTRA_HANGUP, hangup);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The hangup check comes first so a hang-up tap never opens a new accept dialog; stopSelf
        // leads to onDestroy, which does the cleanup.
        if (intent.getBooleanExtra(EXTRA_HANGUP, false)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // The extras are stored after the dialog is created, which is enough because accept() runs
        // only from a later button click, after this method has returned.
        showPopup();

        mHash = intent.getStringExtra(EXTRA_HASH);
        mToken = intent.getStringExtra(EXTRA_TOKEN);
        mIceServers = intent.getStringExtra(EXTRA_ICE_SERVERS);

        // Not sticky, so the system does not restart the service with a null intent, which the
        // first line of this method would dereference.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The dialog can still be open when the call ends before the user answers, for example on
        // audio_stop or a hangup.
        if (mPopupDialog != null && mPopupDialog.isShowing())
            mPopupDialog.dismiss();

        // mDevice exists only after accept() has led to connect().
        if (mDevice != null) {
            mDevice.disconnectAll();
            mDevice.release();
        }

        Twilio.shutdown();

        // mAudioManager is set only in connect(), so audio settings are restored only when they
        // were actually changed.
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setMicrophoneMute(mWasMicMuted);
            mAudioManager.abandonAudioFocus(this);
        }
        super.onDestroy();
    }

    @Override
    public void onConnecting(Connection connection) {
        // Foreground starts here rather than in onStartCommand, so the ongoing notification
        // appears only once a connection is under way.
        mConnection = connection;
        // The action's PendingIntent targets this service with hangup true; FLAG_ONE_SHOT lets it
        // fire only once.
        mNotification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.ticha_linka))
                .setContentText(getString(R.string.audio_call_ongoing))
                .setSmallIcon(R.drawable.ic_call_white_24dp)
                .addAction(0, getString(R.string.audio_call_hangup),
                        PendingIntent.getService(getApplicationContext(), 0, AudioService.newIntent(getApplicationContext(), true), PendingIntent.FLAG_ONE_SHOT))
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true)
                .build();
        startForeground(Constants.NOTIFICATION_SERVICE_AUDIO, mNotification);
    }

    @Override
    public void onConnected(Connection connection) {

    }

    @Override
    public void onDisconnected(Connection connection) {
        // A normal remote disconnect ends the service, and onDestroy releases the device and the
        // audio state.
        stopSelf();
    }

    @Override
    public void onDisconnected(Connection connection, int errorCode, String errorMessage) {
        System.out.println("TEST - error - " + errorMessage);
        // The error variant also ends the service; the message is only printed.
        stopSelf();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }


    private void showPopup() {
        mPopupDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ticha_linka)
                .setMessage(R.string.audio_call_start)
                .setPositiveButton(R.string.audio_call_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accept();
                    }
                })
                .setNegativeButton(R.string.audio_call_reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopSelf();
                    }
                })
                .create();
        // TYPE_TOAST gives the dialog a window type that can be shown from a Service context,
        // which has no activity window to attach to.
        mPopupDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        mPopupDialog.show();
    }

    /**
     * Twilio initializes asynchronously; connect() runs only on success, and an init error stops
     * the service.
     */
    private void accept() {
        Twilio.initialize(this.getApplicationContext(), new Twilio.InitListener() {
            @Override
            public void onInitialized() {
                connect();
            }

            @Override
            public void onError(Exception e) {
                stopSelf();
            }
        });
    }

    private void connect() {
        // Audio is set up before the device is created: in-call mode, speakerphone, then the mic,
        // whose prior state is saved before unmuting.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        mAudioManager.setSpeakerphoneOn(true);

        mWasMicMuted = mAudioManager.isMicrophoneMute();
        mAudioManager.setMicrophoneMute(false);

        // Transient focus asks other audio to pause for the call; it is released by
        // abandonAudioFocus in onDestroy.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Presence is declined and the listening callbacks do nothing; only the connection events
        // delivered to this service drive its state.
        mDevice = Twilio.createDevice(mToken, new DeviceListener() {
            @Override
            public void onStartListening(Device device) {
            }

            @Override
            public void onStopListening(Device device) {
            }

            @Override
            public void onStopListening(Device device, int errorCode, String errorMessage) {
            }

            @Override
            public boolean receivePresenceEvents(Device device) {
                return false;
            }

            @Override
            public void onPresenceChanged(Device device, PresenceEvent presenceEvent) {
            }
        });
        // The hash goes to the call server as the "hash" connect parameter, and this service is
        // the listener that receives onConnecting and the disconnect callbacks.
        Map<String, String> params = new HashMap<>();
        params.put("hash", mHash);
        mDevice.connect(params, this);
    }
}
