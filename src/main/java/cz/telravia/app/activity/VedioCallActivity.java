package cz.telravia.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.telravia.app.AppTelraVia;
import cz.telravia.app.R;
import cz.telravia.app.fragment.CancelCallFragment;
import cz.telravia.app.models.modelsFromApi.VideoSessionDetailsModel;
import cz.telravia.app.utility.Preferences;

/**
 * The video call screen for the session it is given ("param1"). No video SDK is part of the app,
 * so it shows the session details and an end button. While open it is the application's video
 * activity, which the video_stop and request_close pushes end through callEndFragShow.
 */
public class VedioCallActivity extends AppCompatActivity {

    private int mRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_call);
        VideoSessionDetailsModel session = getIntent().getParcelableExtra("param1");
        // MainActivity passes the request id as a string; other callers leave it to the id that
        // the video_start push stored.
        String requestId = getIntent().getStringExtra("request_id");
        if (requestId == null) {
            Preferences.getPrefInstance(this);
            requestId = Preferences.getStringValue("video_client_id");
        }
        mRequestId = requestId.isEmpty() ? 0 : Integer.parseInt(requestId);
        if (session != null) {
            ((TextView) findViewById(R.id.video_session_token)).setText(session.getSessionToken());
            ((TextView) findViewById(R.id.video_connection_token)).setText(session.getConnectionToken());
            ((TextView) findViewById(R.id.video_api_key)).setText(String.valueOf(session.getApiKey()));
        }
        findViewById(R.id.video_end_button).setOnClickListener(v -> finish());
        ((AppTelraVia) getApplication()).setmVideoActivity(this);
    }

    /**
     * Shows the call-ended screen, which closes this activity.
     */
    public void callEndFragShow() {
        if (!isFinishing())
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.video_end_container, new CancelCallFragment())
                    .commitAllowingStateLoss();
    }

    public int getRequestId() {
        return mRequestId;
    }

    @Override
    protected void onDestroy() {
        AppTelraVia app = (AppTelraVia) getApplication();
        if (app.getmVideoActivity() == this)
            app.setmVideoActivity(null);
        super.onDestroy();
    }
}
