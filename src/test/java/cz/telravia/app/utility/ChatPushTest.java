/*
 * Runs the app under Robolectric against TestServer and checks that operator-side events reach the
 * right screens, services and local broadcasts. Most tests first call loggedInMain, which
 * registers a receiver for the watched broadcasts, builds MainActivity and then ChatService from
 * the start intent that MainActivity queued. Each event is triggered through `operator`, and its
 * effect is polled with TestServer.waitFor. Helpers read Robolectric's queues of started
 * activities and of started and stopped services, and reading consumes them, so an intent skipped
 * by one check is gone for later ones. The broadcasts list holds every watched broadcast until the
 * test ends.
 */
package cz.telravia.app.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.activity.ChatActivity;
import cz.telravia.app.activity.IncomingCallActivity;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.activity.VedioCallActivity;
import cz.telravia.app.fragment.CancelCallFragment;
import cz.telravia.app.fragment.RatingDialogFragment;
import cz.telravia.app.models.modelsFromApi.MessageDetailModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;



import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18 push events of the /notification socket and J15 chat (ChatActivity on the /chat socket). */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Wrapped with Collections.synchronizedList because the receiver adds to it while waitFor
     * lambdas read it, and `received` also locks it, since streaming over such a list needs the
     * list's own lock.
     */
    private final List<Intent> broadcasts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by loggedInMain.
     */
    private ActivityController<MainActivity> main;
    /**
     * Stays null in tests that skip loggedInMain, and tearDown checks for that.
     */
    private ServiceController<ChatService> service;
    private String token;
    /**
     * Only actions added to the filter in loggedInMain arrive here, and each intent is kept in
     * arrival order.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @After
    public void tearDown() {
        // This runs even when the receiver was never registered, because LocalBroadcastManager
        // just returns for an unknown receiver.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        if (service != null) service.destroy();
    }

    @Test
    public void operatorEventsReachTheirScreens() {
        loggedInMain();
        int id = TestServer.takenRequest(token);

        TestServer.onTop(MainActivity.class);
        operator("chat?request=" + id);
        // With MainActivity on top, a chat event opens ChatActivity carrying the request id and a
        // room id.
        Intent chat = nextActivity(ChatActivity.class);
        assertEquals(id, chat.getIntExtra("request_id", 0));
        assertNotNull(chat.getStringExtra("room_id"));

        operator("video_start?request=" + id);
        TestServer.waitFor("video dialog", () -> main.get().myAlertDialog != null && main.get().myAlertDialog.isShowing());
        operator("video_stop?request=" + id);
        TestServer.waitFor("video dialog closed", () -> !main.get().myAlertDialog.isShowing());

        operator("audio_start?request=" + id);
        // peekNextStartedService leaves the intent in the queue, so every poll sees the same head
        // until an AudioService start shows up.
        TestServer.waitFor("audio service", () -> isService(shadowOf(app).peekNextStartedService(), AudioService.class));
        operator("audio_stop?request=" + id);
        TestServer.waitFor("audio stop", () -> stopped(AudioService.class));

        // %2B is the URL encoding of "+", so the caller number reaches the app as +420777123456.
        operator("call_in?request=" + id + "&from=%2B420777123456");
        Intent call = nextActivity(IncomingCallActivity.class);
        assertNotNull(call.getStringExtra("twilio_hash"));

        operator("file?request=" + id + "&name=a.txt");
        TestServer.waitFor("file_upload", () -> received("file_upload") != null);
        assertEquals(id, received("file_upload").getIntExtra("request_id", 0));
        operator("call_completed?request=" + id);
        TestServer.waitFor("call_completed", () -> received("call_completed") != null);
        // The call_completed broadcast has to carry the same twilio_hash as the incoming-call
        // screen it closes.
        assertEquals(call.getStringExtra("twilio_hash"), received("call_completed").getStringExtra("twilio_hash"));

        // the foreground notification's "close" action asks, then stops the service and closes the app
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // The first action of ChatService's foreground notification is "close"; its saved intent
        // is handed to MainActivity as a new intent.
        main.newIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        assertEquals(app.getString(R.string.close_service_msg), message(main.get().myAlertDialog));
        main.get().myAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the work posted by the click, so the service stop and the
        // finish happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stopped(ChatService.class));
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void chatShowsHistoryAndLiveMessagesAndFiles() {
        loggedInMain();
        int id = TestServer.takenRequest(token);
        TestServer.onTop(MainActivity.class);
        operator("chat?request=" + id);
        Intent chatStart = nextActivity(ChatActivity.class);
        // With MainActivity still on top, a message also opens ChatActivity, with the message as a
        // parcelable extra.
        operator("message?request=" + id + "&text=Dobry%20den");
        Intent onMessage = nextActivity(ChatActivity.class);
        assertEquals("Dobry den", ((MessageDetailModel) onMessage.getParcelableExtra("message")).getMessage());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatStart).setup().get();
        TestServer.onTop(ChatActivity.class);
        RecyclerView list = chat.findViewById(R.id.chat_recycler);
        TestServer.waitFor("history", () -> row(list, R.id.chat_adap_operator_msg_tv, "Dobry den") != null);
        ((EditText) chat.findViewById(R.id.chat_message_edit)).setText("Potrebuji tlumocit");
        chat.findViewById(R.id.chat_send_button).performClick();
        // The own row only passes once its text colour is white, not just once the row appears.
        TestServer.waitFor("own message confirmed", () -> row(list, R.id.chat_adap_client_msg_tv, "Potrebuji tlumocit") != null
                && ((TextView) row(list, R.id.chat_adap_client_msg_tv, "Potrebuji tlumocit").findViewById(R.id.chat_adap_client_msg_tv))
                .getCurrentTextColor() == app.getColor(R.color.white));
        operator("message?request=" + id + "&text=Hned");
        TestServer.waitFor("live message", () -> row(list, R.id.chat_adap_operator_msg_tv, "Hned") != null);
        // The three rows are the history message, the sent message and the live message.
        assertEquals(3, list.getAdapter().getItemCount());

        operator("file?request=" + id + "&name=smlouva.pdf");
        operator("file?request=" + id + "&name=foto.png");
        // A PDF shows as a text row with the file name, and a PNG as an image row, matched by the
        // image view alone with no text.
        TestServer.waitFor("file rows", () -> row(list, R.id.chat_adap_operator_msg_tv, "smlouva.pdf") != null
                && row(list, R.id.chat_act_operator_upload_img, null) != null);
        assertEquals(5, list.getAdapter().getItemCount());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        row(list, R.id.chat_adap_operator_msg_tv, "smlouva.pdf").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().startsWith(ApiManager.FILES_URL_DEV));
        row(list, R.id.chat_act_operator_upload_img, null).findViewById(R.id.chat_act_operator_upload_img).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The image opens a plain Dialog, not an AlertDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void chatOfARequestAttachesStartsVideoAndClosesWithRating() {
        loggedInMain();
        int id = TestServer.takenRequest(token);
        TestServer.onTop(MainActivity.class);
        operator("chat?request=" + id);
        // Built straight from a chat_start intent with only the request id.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("request_id", id).setAction("chat_start")).setup().get();
        // Moves MainActivity into the background so ChatActivity handles the following events.
        main.pause().stop();
        TestServer.onTop(ChatActivity.class);
        TestServer.waitFor("history", () -> received("get_messages_history") != null && chat.findViewById(R.id.chat_attach_button).isShown());

        chat.findViewById(R.id.chat_attach_button).performClick();
        // The attach click starts a picker for a result, and that intent is needed to deliver the
        // result.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://documents/zprava.txt");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("text".getBytes()));
        // The cursor returns "zprava.txt" for any column, so the display-name lookup yields that
        // name.
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return "zprava.txt";
            }

            @Override
            public void close() {
            }
        });
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent upload = shadowOf(app).getNextStartedService();
        assertTrue(isService(upload, FileUploadService.class));
        // Robolectric records but does not run a started service, so the upload service is built
        // and run from its recorded intent.
        Robolectric.buildService(FileUploadService.class, upload).create().startCommand(0, 2);
        RecyclerView list = chat.findViewById(R.id.chat_recycler);
        TestServer.waitFor("uploaded file row", () -> row(list, R.id.chat_adap_client_msg_tv, "zprava.txt") != null);

        operator("video_start?request=" + id);
        TestServer.waitFor("video will start", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent video = nextActivity(VedioCallActivity.class);
        // VedioCallActivity gets the request id as a String, while ChatActivity gets it as an int.
        assertEquals(String.valueOf(id), video.getStringExtra("request_id"));
        assertTrue(chat.findViewById(R.id.chat_video_text).isShown());
        operator("video_stop?request=" + id);
        TestServer.waitFor("video_stop", () -> received("video_stop") != null);
        // The video label stays visible after video_stop until posted work up to 1800 ms later
        // hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertFalse(chat.findViewById(R.id.chat_video_text).isShown());

        operator("close?request=" + id);
        TestServer.waitFor("chat ends", () -> chat.getSupportFragmentManager().findFragmentById(R.id.chat_end_container) instanceof CancelCallFragment);
        // The chat finishes only after the CancelCallFragment has been shown for up to 1500 ms of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(chat.isFinishing());
        assertEquals(app.getString(R.string.request_ended_by_operator), message(main.get().myAlertDialog));
        main.start();
        shadowOf(Looper.getMainLooper()).idle();
        // The rating dialog is added only once MainActivity starts again.
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag(RatingDialogFragment.class.getName()));
    }

    @Test
    public void aFileOfNoKnownTypeIsUploaded() throws Exception {
        // No MainActivity or ChatService is needed here; the upload service runs alone with a
        // client token.
        token = TestServer.newClient();
        int id = TestServer.takenRequest(token);
        File file = new File(app.getFilesDir(), "zprava.zpr");
        Files.write(file.toPath(), "text".getBytes());
        Robolectric.buildService(FileUploadService.class, new Intent(app, FileUploadService.class)
                .putExtra(Constants.FILE_TO_UPLOAD, file).putExtra(Constants.REQUEST_ID_FOR_FILE, id)).create().startCommand(0, 1);
        TestServer.waitFor("uploaded", () -> app.getString(R.string.file_uploaded_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The server's file list is read through the API with a "Token " authorization header, and
        // the unknown .zpr extension keeps its name.
        assertEquals("zprava.zpr", ApiManager.getRxAdapterApiManager().getFiles(id, "Token " + token).blockingFirst().get(0).getName());
    }

    @Test
    public void chatStartAndMessagesFollowTheScreenOnTop() {
        loggedInMain();
        int id = TestServer.takenRequest(token);
        // the sockets close with the screen and come back with it
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ChatService.socket);
        TestServer.newPushConnection();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestServer.pushJoined();
        TestServer.onTop(ChatActivity.class);
        operator("chat?request=" + id);
        // When ChatActivity is already on top, a chat event reopens it with
        // FLAG_ACTIVITY_CLEAR_TOP rather than stacking a new one.
        assertTrue((nextActivity(ChatActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        TestServer.onTop(VedioCallActivity.class);
        operator("chat?request=" + id);
        // Over the video screen the chat is opened with with_video set.
        assertTrue(nextActivity(ChatActivity.class).getBooleanExtra("with_video", false));
        TestServer.onTop(ChatActivity.class);
        operator("message?request=" + id + "&text=Ahoj");
        TestServer.waitFor("message broadcast", () -> received("message") != null);
        // With ChatActivity on top, a message arrives only as a local broadcast and starts no
        // activity.
        assertNull(started(ChatActivity.class));
    }

    @Test
    public void chatStartAndMessagesOpenTheChatWithNoScreenOfTheAppOpen() {
        // No screen is marked as on top in this test, unlike the others.
        loggedInMain();
        int id = TestServer.takenRequest(token);
        operator("chat?request=" + id);
        assertEquals(id, nextActivity(ChatActivity.class).getIntExtra("request_id", 0));
        operator("message?request=" + id + "&text=Ahoj");
        assertEquals("Ahoj", ((MessageDetailModel) nextActivity(ChatActivity.class).getParcelableExtra("message")).getMessage());
    }

    private void loggedInMain() {
        token = TestServer.newClient();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Only these five actions are recorded; received cannot see any other broadcast.
        IntentFilter filter = new IntentFilter("file_upload");
        filter.addAction("call_completed");
        filter.addAction("get_messages_history");
        filter.addAction("message");
        filter.addAction("video_stop");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the intent out; other services started before
        // ChatService are drained and lost.
        TestServer.waitFor("ChatService started", () -> isService(started[0] = shadowOf(app).getNextStartedService(), ChatService.class));
        service = Robolectric.buildService(ChatService.class, started[0]).create().startCommand(0, 1);
        TestServer.pushJoined();
    }

    private static void operator(String action) {
        // The action doubles as the failure message, so a non-200 answer names the event.
        assertTrue(action, TestServer.operator(action).startsWith("200"));
    }

    private Intent nextActivity(Class<?> activity) {
        Intent[] started = new Intent[1];
        // Intents of other activity classes met while waiting are consumed by `started`.
        TestServer.waitFor(activity.getSimpleName(), () -> (started[0] = started(activity)) != null);
        return started[0];
    }

    /** The next started activity of that class, skipping others; null when none was started. */
    private Intent started(Class<?> activity) {
        // Reading the queue consumes it, so non-matching intents are dropped for good.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) return i;
        return null;
    }

    private Intent received(String action) {
        synchronized (broadcasts) {
            // Returns the first matching broadcast, not the latest; a repeated action keeps
            // returning the earliest one.
            return broadcasts.stream().filter(i -> action.equals(i.getAction())).findFirst().orElse(null);
        }
    }

    /** The row of the list whose view of that id is shown (with that text, unless null). */
    private static View row(RecyclerView list, int viewId, String text) {
        // Measuring and laying out the list at 480 by 4000 pixels makes the RecyclerView bind its
        // rows, and only bound children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(viewId);
            if (view != null && view.getVisibility() == View.VISIBLE
                    && (text == null || text.equals(((TextView) view).getText().toString()))) return list.getChildAt(i);
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        // Gives null for a hidden dialog, so a closed dialog never matches an expected text.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private boolean stopped(Class<?> service) {
        // Drains the stopped-service queue until a match, dropping stops of other services.
        for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService())
            if (isService(i, service)) return true;
        return false;
    }

    private static boolean isService(Intent intent, Class<?> service) {
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName());
    }
}
