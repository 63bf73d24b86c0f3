/*
 * Tests the operator's voice call, run by AudioService, and an incoming phone call shown by
 * IncomingCallActivity, both against TestServer. setUp builds a logged-in MainActivity, then
 * builds and starts ChatService from its queued intent, then takes a request whose id the tests
 * use. Each audio call is started by an operator event, after which the test builds the
 * AudioService itself from the queued intent. The AudioManager mode, speakerphone and microphone
 * state are compared before and after a call. Incoming calls are addressed to the client by its
 * email, and each one refreshes incomingId.
 */
package cz.telravia.app.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;


import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.activity.IncomingCallActivity;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.fragment.WaitingFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J17: the operator's voice call through AudioService, and an incoming interpreted phone call. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read before and after calls to check the audio routing that AudioService sets and restores.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private ActivityController<MainActivity> main;
    private ServiceController<ChatService> service;
    /**
     * nanoTime gives each run its own client, since call_in addresses the client by this email.
     */
    private final String email = "voice" + System.nanoTime() + "@telravia.example";
    private String token;
    private int id;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        token = TestServer.newClient(email);
        // Set before MainActivity is built, so that activity starts with the flag already stored.
        Preferences.setBooleanVal(Preferences.PREFERENCES_DIALOG_SHOWN, true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The service has to be built from MainActivity's start intent before the push join and
        // request setup.
        Intent chat = nextStarted(ChatService.class, true);
        service = Robolectric.buildService(ChatService.class, chat).create().startCommand(0, 1);
        TestServer.pushJoined();
        id = TestServer.takenRequest(token);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void acceptedCallGoesOngoingAndHangUpRestoresTheAudio() {
        // Muting first shows that hanging up restores the earlier mute state, not a default one.
        audio.setMicrophoneMute(true);
        ServiceController<AudioService> call = audioStart();
        accept(call);
        Notification ongoing = shadowOf(call.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.audio_call_ongoing), shadowOf(ongoing).getContentText().toString());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.audio_call_hangup), ongoing.actions[0].title.toString());

        Intent hangUp = shadowOf(ongoing.actions[0].actionIntent).getSavedIntent();
        // The hang-up action's intent is delivered as a second start command, and the service
        // stops itself in response.
        call.withIntent(hangUp).startCommand(0, 2);
        assertTrue(shadowOf(call.get()).isStoppedBySelf());
        call.destroy();
        assertRestored(true);
    }

    @Test
    public void rejectEndsBeforeConnectingAndAudioStopEndsAnOngoingCall() {
        ServiceController<AudioService> call = audioStart();
        // Rejecting the confirmation popup ends the call before any foreground notification is
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(call.get()).isStoppedBySelf());
        call.destroy();
        assertNull(shadowOf(call.get()).getLastForegroundNotification());

        audio.setMicrophoneMute(false);
        call = audioStart();
        accept(call);
        TestServer.operator("audio_stop?request=" + id);
        // With false this waits on the stopped-service queue, so it returns once audio_stop has
        // stopped AudioService.
        nextStarted(AudioService.class, false);
        call.destroy();
        assertRestored(false);
    }

    @Test
    public void incomingCallAcceptOpensTheWaitingScreenAndRejectDeletesTheCall() {
        IncomingCallActivity incoming = incomingCall();
        assertEquals("+420777123456", ((TextView) incoming.findViewById(R.id.incoming_call_address)).getText().toString());
        String hash = incoming.getIntent().getStringExtra("twilio_hash");
        incoming.findViewById(R.id.incoming_call_accept).performClick();
        assertTrue(incoming.isFinishing());
        // Accepting the call hands over to MainActivity with action waiting_screen and the same
        // twilio hash.
        Intent waiting = nextStartedActivity(MainActivity.class);
        assertEquals("waiting_screen", waiting.getAction());
        assertEquals(hash, waiting.getStringExtra("twilio_hash"));
        main.newIntent(waiting);
        TestServer.waitFor("waiting screen", () -> main.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_main) instanceof WaitingFragment);

        IncomingCallActivity rejected = incomingCall();
        rejected.findViewById(R.id.incoming_call_reject).performClick();
        TestServer.waitFor("rejected", rejected::isFinishing);
        // substring(4) drops the status prefix, "200" plus one character, so only the JSON array
        // of requests is parsed.
        for (JsonElement r : JsonParser.parseString(TestServer.operator("requests").substring(4)).getAsJsonArray())
            if (r.getAsJsonObject().get("id").getAsInt() == incomingId)
                assertEquals("24", r.getAsJsonObject().getAsJsonObject("actual_status").get("value").getAsString());

        // call_completed sent while the call screen is open has to close it.
        IncomingCallActivity completed = incomingCall();
        TestServer.operator("call_completed?request=" + incomingId);
        TestServer.waitFor("completed call closes", completed::isFinishing);
    }

    /**
     * Set by each incomingCall, so it always names the latest incoming call.
     */
    private int incomingId;

    private IncomingCallActivity incomingCall() {
        String answer = TestServer.operator("call_in?client=" + email + "&from=%2B420777123456");
        // The greedy (?s).* skips to the last "id": followed by digits anywhere in the answer,
        // across line breaks, and keeps those digits.
        incomingId = Integer.parseInt(answer.replaceAll("(?s).*\"id\":(\\d+).*", "$1"));
        return Robolectric.buildActivity(IncomingCallActivity.class, nextStartedActivity(IncomingCallActivity.class)).setup().get();
    }

    private ServiceController<AudioService> audioStart() {
        TestServer.operator("audio_start?request=" + id);
        Intent start = nextStarted(AudioService.class, true);
        // The start intent needs a non-empty hash, and the popup asking to start the call has to
        // show right after the start command.
        assertFalse(start.getStringExtra(AudioService.EXTRA_HASH).isEmpty());
        ServiceController<AudioService> call = Robolectric.buildService(AudioService.class, start).create().startCommand(0, 1);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals(app.getString(R.string.audio_call_start), shadowOf(popup).getMessage().toString());
        return call;
    }

    private void accept(ServiceController<AudioService> call) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("ongoing call", () -> shadowOf(call.get()).getLastForegroundNotification() != null);
        // Accepting routes audio for a call: speakerphone on, microphone unmuted, MODE_IN_CALL.
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(audio.isMicrophoneMute());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
    }

    private void assertRestored(boolean micMuted) {
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(micMuted, audio.isMicrophoneMute());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }


    private Intent nextStarted(Class<?> service, boolean started) {
        Intent[] next = new Intent[1];
        // Queue entries of other services read while waiting are dropped.
        TestServer.waitFor(service.getSimpleName(), () -> (next[0] = started ? shadowOf(app).getNextStartedService()
                : shadowOf(app).getNextStoppedService()) != null && next[0].getComponent().getClassName().equals(service.getName()));
        return next[0];
    }

    private Intent nextStartedActivity(Class<?> activity) {
        Intent[] next = new Intent[1];
        // Activities of other classes read while waiting are consumed and lost.
        TestServer.waitFor(activity.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(activity.getName()));
        return next[0];
    }
}
