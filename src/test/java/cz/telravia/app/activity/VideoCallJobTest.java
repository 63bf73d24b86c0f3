/*
 * Follows an operator-started video call through MainActivity, ChatService and the call screen.
 * setUp creates a new client through TestServer, grants microphone and camera, builds MainActivity
 * and waits for it to start ChatService. Robolectric only records started services, so setUp then
 * runs ChatService by hand. The TestServer calls that follow leave a request id for the tests to
 * target. Each test sends operator events such as video_start, video_stop or close for that id and
 * checks the dialog, notification, broadcast or activity that follows. tearDown destroys the
 * service between tests.
 */
package cz.telravia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.telravia.app.AppTelraVia;
import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.fragment.CancelCallFragment;
import cz.telravia.app.fragment.RatingDialogFragment;
import cz.telravia.app.models.modelsFromApi.VideoSessionDetailsModel;
import cz.telravia.app.utility.ChatService;
import cz.telravia.app.utility.Preferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16: the operator's video call, from the video_start push to the call screen and its end. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallJobTest {
    /**
     * Robolectric application whose shadow holds the started-activity and started-service queues
     * and the granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as a controller so tests can pause, resume, recreate or pass new intents to the main
     * screen.
     */
    private ActivityController<MainActivity> main;
    /**
     * Kept so tearDown can destroy the service started by hand.
     */
    private ServiceController<ChatService> service;
    private String token;
    /**
     * Request id from takenRequest, sent with every operator event.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        token = TestServer.newClient();
        // Marks the first-run dialog as shown so it cannot be mistaken for the video dialog.
        Preferences.setBooleanVal(Preferences.PREFERENCES_DIALOG_SHOWN, true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] started = new Intent[1];
        // The poll consumes started services until it finds ChatService; that intent is kept to
        // start the service with.
        TestServer.waitFor("ChatService started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(ChatService.class.getName()));
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(ChatService.class, started[0]).create().startCommand(0, 1);
        TestServer.pushJoined();
        id = TestServer.takenRequest(token);
        TestServer.onTop(MainActivity.class);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void videoStartDialogOpensTheCallScreenAndVideoStopEndsIt() {
        TestServer.operator("video_start?request=" + id);
        AlertDialog dialog = showingDialog();
        // The title identifies the dialog as the video-start prompt.
        assertEquals(app.getString(R.string.video_call_will_start),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting must start VedioCallActivity for the same request id.
        VedioCallActivity call = callScreen(nextActivity(VedioCallActivity.class));
        assertEquals(id, call.getRequestId());

        // video_stop for the request must end the call screen through the end fragment.
        TestServer.operator("video_stop?request=" + id);
        endsThroughCancelCallFragment(call);
    }

    @Test
    public void inTheBackgroundANotificationLeadsToTheDialogAndTheOldScreenAcceptsOrDeclines() {
        // While paused, the main screen gets a notification whose content intent carries the
        // start_video action.
        main.pause();
        TestServer.operator("video_start?request=" + id);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.waitFor("video notification", () -> shadowOf(nm).getNotification(0) != null);
        // Reads the intent wrapped in the notification's PendingIntent, as a tap would deliver it.
        Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("start_video", tap.getAction());
        // Delivering that intent and resuming must bring up the same start dialog.
        main.newIntent(tap).resume();
        showingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call screen is finished so the second round starts without it.
        callScreen(nextActivity(VedioCallActivity.class)).finish();

        // With ChatActivity on top, the event must arrive as a local "dialog" broadcast, caught by
        // the receiver registered here.
        TestServer.onTop(ChatActivity.class);
        main.pause();
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("dialog"));
        TestServer.operator("video_start?request=" + id);
        TestServer.waitFor("dialog broadcast", () -> !got.isEmpty());

        // IncomingCallOldActivity is built directly: accept starts the call screen and finishes,
        // decline only finishes.
        IncomingCallOldActivity old = Robolectric.buildActivity(IncomingCallOldActivity.class).setup().get();
        old.findViewById(R.id.video_accept_fab).performClick();
        callScreen(nextActivity(VedioCallActivity.class));
        assertTrue(old.isFinishing());
        old = Robolectric.buildActivity(IncomingCallOldActivity.class).setup().get();
        old.findViewById(R.id.video_decline_fab).performClick();
        assertTrue(old.isFinishing());
    }

    @Test
    public void withoutTheMicrophoneAcceptingStartsNoCall() {
        // With RECORD_AUDIO denied, accepting from the dialog must only show the microphone toast.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        main.pause();
        TestServer.operator("video_start?request=" + id);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.waitFor("video notification", () -> shadowOf(nm).getNotification(0) != null);
        main.newIntent(shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent()).resume();
        showingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("permission message", () -> app.getString(R.string.allow_microphone_permission_msg)
                .equals(ShadowToast.getTextOfLatestToast()));

        IncomingCallOldActivity old = Robolectric.buildActivity(IncomingCallOldActivity.class).setup().get();
        old.findViewById(R.id.video_accept_fab).performClick();
        // Accepting from the old screen asks for the permission; the denial is fed back with the
        // same request code.
        TestServer.waitFor("microphone asked", () -> shadowOf(old).getLastRequestedPermission() != null);
        old.onRequestPermissionsResult(shadowOf(old).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        // Drains every started activity and checks that none is the call screen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(app, VedioCallActivity.class), next.getComponent());
        }
    }

    @Test
    public void aRecreatedMainScreenAsksOnceToStartTheVideo() {
        // After recreation, one event must produce exactly one dialog, not one per activity
        // instance.
        main.recreate();
        TestServer.operator("video_start?request=" + id);
        showingDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void requestCloseEndsTheCallScreenAndAsksForARating() {
        TestServer.operator("video_start?request=" + id);
        showingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VedioCallActivity call = callScreen(nextActivity(VedioCallActivity.class));
        TestServer.operator("close?request=" + id);
        endsThroughCancelCallFragment(call);
        // Closing the request also leaves a RatingDialogFragment on the main screen, found by its
        // class-name tag.
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag(RatingDialogFragment.class.getName()));
    }

    /** Opens the call screen as started and checks it shows the session the stand-in holds now. */
    private VedioCallActivity callScreen(Intent intent) {
        // The param1 extra carries the session details handed to the call screen.
        VideoSessionDetailsModel session = intent.getParcelableExtra("param1");
        // Fetches the current session with the client id stored under video_client_id and this
        // client's token, for comparison with what the screen received.
        VideoSessionDetailsModel now = ApiManager.getRxAdapterApiManager().getVedioSessionDetails(
                Integer.parseInt(Preferences.getStringValue("video_client_id")), "Token " + token).blockingFirst();
        assertEquals(now.getSessionToken(), session.getSessionToken());
        VedioCallActivity call = Robolectric.buildActivity(VedioCallActivity.class, intent).setup().get();
        // Session token, connection token and API key shown in text views must match the fetched
        // session.
        assertEquals(now.getSessionToken(), ((TextView) call.findViewById(R.id.video_session_token)).getText().toString());
        assertEquals(now.getConnectionToken(), ((TextView) call.findViewById(R.id.video_connection_token)).getText().toString());
        assertEquals(String.valueOf(now.getApiKey()), ((TextView) call.findViewById(R.id.video_api_key)).getText().toString());
        // The application must hold this call screen as its current video activity.
        assertEquals(call, ((AppTelraVia) app).getmVideoActivity());
        return call;
    }

    private void endsThroughCancelCallFragment(VedioCallActivity call) {
        TestServer.waitFor("call end screen", () -> call.getSupportFragmentManager()
                .findFragmentById(R.id.video_end_container) instanceof CancelCallFragment);
        // The end fragment shows first and the screen finishes after a delay, which the 1.5 s idle
        // covers.
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(call.isFinishing());
    }

    private AlertDialog showingDialog() {
        // Waits until the latest dialog is a showing AlertDialog, so an older or dismissed dialog
        // is not returned.
        TestServer.waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent nextActivity(Class<?> activity) {
        Intent[] started = new Intent[1];
        // Consumes started activities until one matches the class; intents with no component or
        // another class are skipped.
        TestServer.waitFor(activity.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(activity.getName()));
        return started[0];
    }
}
