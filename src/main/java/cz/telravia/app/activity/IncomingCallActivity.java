/*
 * Shows an incoming call identified by a hash and lets the user accept or reject it. Accepting
 * sends the hash to MainActivity as a waiting_screen intent. Rejecting disables both buttons and
 * closes after the server's delete call answers. A local call_completed broadcast with the same
 * hash closes the screen earlier. The receiver and any pending delete are released in onDestroy.
 */
package cz.telravia.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.telravia.app.R;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.utility.Preferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * An incoming interpreted phone call (push call_incoming). Accept opens the waiting screen for the
 * call in MainActivity; reject deletes the call on the server. A call_completed push for this call
 * closes the screen.
 */
public class IncomingCallActivity extends AppCompatActivity {

    /**
     * Extra keys that newIntent writes and onCreate reads. The hash key is also used in the accept
     * intent and in the call_completed broadcast.
     */
    private static final String TWILIO_ADDRESS = "twilio_address";
    private static final String TWILIO_HASH = "twilio_hash";

    private String mHash;
    private Disposable mDispose;

    public static Intent newIntent(Context context, String twilioAddress, String twilioHash) {
        return new Intent(context, IncomingCallActivity.class)
                .putExtra(TWILIO_ADDRESS, twilioAddress)
                .putExtra(TWILIO_HASH, twilioHash);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        mHash = getIntent().getStringExtra(TWILIO_HASH);
        ((TextView) findViewById(R.id.incoming_call_address)).setText(getIntent().getStringExtra(TWILIO_ADDRESS));
        findViewById(R.id.incoming_call_accept).setOnClickListener(v -> accept());
        findViewById(R.id.incoming_call_reject).setOnClickListener(v -> reject());
        LocalBroadcastManager.getInstance(this).registerReceiver(mCompletedReceiver, new IntentFilter("call_completed"));
    }

    private void accept() {
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, closes the screens above it,
        // and delivers this intent to it rather than creating a new one.
        startActivity(new Intent(this, MainActivity.class)
                .setAction("waiting_screen")
                .putExtra(TWILIO_HASH, mHash)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    private void reject() {
        // Both buttons are disabled so the delete cannot be sent twice and accept cannot run while
        // it is pending.
        findViewById(R.id.incoming_call_accept).setEnabled(false);
        findViewById(R.id.incoming_call_reject).setEnabled(false);
        Preferences.getPrefInstance(this);
        mDispose = ApiManager.getRxAdapterApiManager().deleteTwilio(mHash, "Token " + Preferences.getStringValue("access_token"))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Any response closes the screen; a non-2xx status shows the server-error
                    // toast first.
                    if (!response.isSuccessful())
                        Toast.makeText(this, R.string.app_server_error, Toast.LENGTH_SHORT).show();
                    finish();
                }, error -> {
                    error.printStackTrace();
                    Toast.makeText(this, R.string.app_server_error, Toast.LENGTH_SHORT).show();
                    finish();
                });
    }

    private final BroadcastReceiver mCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the broadcast carrying this call's hash closes the screen; with a null hash
            // nothing matches.
            if (mHash != null && mHash.equals(intent.getStringExtra(TWILIO_HASH)))
                finish();
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCompletedReceiver);
        // A delete still pending is disposed, so its callback does not run after the screen is
        // destroyed.
        if (mDispose != null && !mDispose.isDisposed())
            mDispose.dispose();
        super.onDestroy();
    }
}
