/*
 * Robolectric tests of MainActivity's home tab, run against TestServer. Static helpers log in,
 * create requests through the app's API and read them back from the server's operator listing.
 * Each test gets a fresh client, starts the activity with the phone, microphone and camera
 * permissions granted and waits for the outgoing-info text before acting. The tests cover an
 * immediate request opening the waiting screen, fetching and sharing the service number along with
 * the places sheet and reservation button, and tearing the activity down while answers are
 * pending. They also cover the unavailable and offline states and reopening screens for open
 * requests at startup.
 */
package cz.telravia.app.fragment;

import static cz.telravia.app.TestServer.newClient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.activity.ChatActivity;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.Profile;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.RequestDataModel;
import cz.telravia.app.models.modelsFromApi.User;
import cz.telravia.app.utility.Preferences;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /** Logs in afresh: the app keeps its preferences in a static field that outlives a test. */
    static String logIn(String email, String password) {
        Preferences.getPrefInstance(RuntimeEnvironment.getApplication()).clearAllSharedPrefernce();
        return TestServer.logIn(email, password);
    }

    /** Creates a request through the app's API: immediate when hoursAhead is 0. */
    static int create(String token, int type, Integer operator, int hoursAhead) {
        // Kind is always 2 and data is an empty RequestDataModel; only type, operator and the
        // planned start vary, and a null operator is passed through as null.
        RequestCreateModel model = new RequestCreateModel();
        model.setType(type);
        model.setKind(2);
        model.setOperator(operator);
        model.setData(new RequestDataModel());
        // The planned start is now plus hoursAhead, cut down to the whole hour and moved 10
        // minutes past it, then written in UTC with no zone suffix. Example: at 14:37 UTC with
        // hoursAhead 3 this gives 17:37, then 17:00, then "T17:10:00". With hoursAhead 0 or below,
        // no planned start is set.
        if (hoursAhead > 0) model.setPlannedFrom(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC)
                .format(Instant.now().plus(hoursAhead, ChronoUnit.HOURS).truncatedTo(ChronoUnit.HOURS).plus(10, ChronoUnit.MINUTES)));
        // blockingFirst waits for the first emitted response, so create returns only after the
        // server has answered with the new request's id.
        return ApiManager.getRxAdapterApiManager().createRequest("Token " + token, "application/json", model)
                .blockingFirst().getId();
    }

    static JsonObject stored(int id) {
        // The first four characters of the operator reply are dropped and the rest is parsed as a
        // JSON array of requests; the object whose id matches is returned.
        for (JsonElement r : JsonParser.parseString(TestServer.operator("requests").substring(4)).getAsJsonArray())
            if (r.getAsJsonObject().get("id").getAsInt() == id) return r.getAsJsonObject();
        // No match fails the test with an AssertionError instead of returning null.
        throw new AssertionError("no request " + id);
    }

    static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    static boolean waitingFor(MainActivity activity, int id) {
        // Used as a wait condition: true only while the visible fragment is a WaitingFragment for
        // exactly this request id.
        return top(activity) instanceof WaitingFragment && ((WaitingFragment) top(activity)).getRequestId() == id;
    }

    /** Starts the main screen with the phone, microphone and camera permissions it asks for granted. */
    static ActivityController<MainActivity> start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // setup() drives create, start and resume, so the home tab begins loading at once; the
        // controller is returned so a test can move the lifecycle further.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static MainActivity startHome() {
        MainActivity activity = start().get();
        // The view can be null until the tab's layout is attached, so null is checked before
        // visibility.
        TestServer.waitFor("home tab", () -> activity.findViewById(R.id.text_outgoing_info) != null
                && activity.findViewById(R.id.text_outgoing_info).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Clicks as a user does: ButterKnife lets the next click through only after the main looper ran. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void immediateRequestFromTheHomeTabOpensTheWaitingScreen() {
        String token = newClient();
        MainActivity activity = startHome();
        // The expected text comes from the same type 4 queue estimation, fetched directly through
        // the API, divided by 60 and rounded. For example, an estimation of 150 gives
        // Math.round(2.5f) = 3.
        int estimation = ApiManager.getRxAdapterApiManager().getRequestTypeQueue("Token " + token, 4)
                .blockingFirst().getTimeEstimation();
        assertEquals(activity.getString(R.string.home_interpretation_in, Math.round(estimation / 60f)),
                text(activity, R.id.text_outgoing_info));

        click(activity, R.id.button_request_new);
        TestServer.waitFor("waiting screen", () -> top(activity) instanceof WaitingFragment);
        // The server request is looked up by the id the waiting screen shows, tying the button
        // press to a stored request of type 4 and kind 2.
        JsonObject request = stored(((WaitingFragment) top(activity)).getRequestId());
        assertEquals(4, request.getAsJsonObject("type").get("id").getAsInt());
        assertEquals(2, request.get("kind").getAsInt());
        assertEquals("21", request.getAsJsonObject("actual_status").get("value").getAsString());
        assertEquals(activity.getString(R.string.request_has_been_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceNumberIsFetchedAndSharedPlacesAndReservationOpen() {
        newClient();
        MainActivity activity = startHome();
        // The number stays hidden until requested; afterwards it shows and the request button is
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.text_number).getVisibility());
        click(activity, R.id.button_number_request);
        TestServer.waitFor("service number", () -> activity.findViewById(R.id.text_number).getVisibility() == View.VISIBLE);
        String number = text(activity, R.id.text_number);
        assertTrue(number, number.startsWith("+420 800"));
        assertEquals(View.GONE, activity.findViewById(R.id.button_number_request).getVisibility());

        click(activity, R.id.text_number);
        // Tapping the number starts a share chooser; the number travels as EXTRA_TEXT of the
        // wrapped intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(number, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.button_places);
        // One second of looper time lets the bottom sheet settle into its expanded state before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(activity.findViewById(R.id.layout_places)).getState());
        assertTrue(activity.findViewById(R.id.layout_services).isShown());
        // Back must hide the places sheet; the state is read again after another second of looper
        // time.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(activity.findViewById(R.id.layout_places)).getState());

        click(activity, R.id.button_reservation);
        // Reservation must switch the pager to its third page, index 2.
        TestServer.waitFor("calendar tab", () -> ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem() == 2);
    }

    @Test
    public void answersStillRunningWhenTheMainScreenGoesReachNoView() {
        newClient();
        ActivityController<MainActivity> main = start();
        TestServer.waitFor("home tab", () -> main.get().findViewById(R.id.text_outgoing_info) != null
                && main.get().findViewById(R.id.text_outgoing_info).getVisibility() == View.VISIBLE);
        // Inside the block a number request is started and the activity is then paused, stopped,
        // restarted, stopped and destroyed without waiting, so the reply can come after the views
        // are gone.
        TestServer.leaveWithAnswersRunning(() -> {
            main.get().findViewById(R.id.button_number_request).performClick();
            main.pause().stop().restart().stop().destroy(); // the tab reloads when it comes back, then goes
        });
    }

    @Test
    public void queueEstimateSaysUnavailableWithoutOperatorsAndOfflineWithoutNetwork() {
        newClient();
        try {
            // Operators 901 to 903 are set offline before the activity starts, so the first
            // estimate the tab shows already sees no one online.
            for (int op = 901; op <= 903; op++) TestServer.operator("online?operator=" + op + "&value=false");
            MainActivity activity = startHome();
            assertEquals(activity.getString(R.string.home_interpretation_availability), text(activity, R.id.text_outgoing_info));
            assertFalse(activity.findViewById(R.id.button_request_new).isEnabled());
        } finally {
            // Runs whether or not the asserts above pass, putting operators 901 and 902 back
            // online.
            TestServer.operator("online?operator=901&value=true");
            TestServer.operator("online?operator=902&value=true");
        }
        // Clearing all networks in the shadow ConnectivityManager makes the next activity start
        // without a connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .clearAllNetworks();
        MainActivity offline = startHome();
        assertEquals(offline.getString(R.string.home_offline), text(offline, R.id.text_outgoing_info));
        assertFalse(offline.findViewById(R.id.button_request_new).isEnabled());
        // Offline, a click on the number button must leave it visible and its progress indicator
        // hidden.
        click(offline, R.id.button_number_request);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.button_number_request).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.progress_number_request).getVisibility());
    }

    @Test
    public void openRequestsReopenTheirScreenOnTheNextStart() {
        String token = newClient();
        // Three requests are created: an immediate one taken by an operator, one planned 3 hours
        // ahead for operator 901 with a chat opened, and one planned 5 hours ahead with nothing
        // else.
        int taken = create(token, 4, null, 0);
        TestServer.operator("take?request=" + taken);
        int withChat = create(token, 4, 901, 3);
        TestServer.operator("chat?request=" + withChat);
        create(token, 4, 901, 5);

        MainActivity activity = start().get();
        // At startup the taken request must bring up its own waiting screen.
        TestServer.waitFor("waiting screen of the taken request", () -> waitingFor(activity, taken));
        List<Intent> chats = new ArrayList<>();
        // Started activities are drained one by one from the shadow's queue and only ChatActivity
        // intents are kept; exactly one is expected, for the request with a chat, so the 5-hour
        // request opens none.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ChatActivity.class.getName())) chats.add(i);
        assertEquals(1, chats.size());
        assertEquals("chat_start", chats.get(0).getAction());
        assertEquals(withChat, chats.get(0).getIntExtra("request_id", 0));
    }
}
