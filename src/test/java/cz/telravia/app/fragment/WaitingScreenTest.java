/*
 * Tests the waiting screen of an open request and the rating dialog under Robolectric against a
 * test server, using HomeTabTest's helpers to create requests, start the main activity, read a
 * request as the server stored it and find the top fragment. Each test makes its own client and
 * request. Covered flows: queue and operator texts, switching operator through a chooser dialog,
 * cancelling into a rating, a failed or unsent switch, leaving while answers are pending, a rating
 * that omits an untouched bar and survives a send without a connection, and closing the screen on
 * a call_completed broadcast with the call's hash. Global state changed by a test (the failing
 * pattern, RxJava plugins, the default ProxySelector) is restored in finally.
 */
package cz.telravia.app.fragment;

import static cz.telravia.app.fragment.HomeTabTest.click;
import static cz.telravia.app.fragment.HomeTabTest.create;
import static cz.telravia.app.TestServer.newClient;
import static cz.telravia.app.fragment.HomeTabTest.start;
import static cz.telravia.app.fragment.HomeTabTest.stored;
import static cz.telravia.app.fragment.HomeTabTest.top;
import static cz.telravia.app.fragment.HomeTabTest.waitingFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.activity.IncomingCallActivity;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.RequestQueue;

import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WaitingScreenTest {

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Rates in the dialog the activity shows for the request and sends it. */
    private static void rate(MainActivity activity, float interpreting, float connection) {
        // The dialog must already be shown under its class name as tag; idling the main looper
        // lets the dismissal after the send run before the check.
        RatingDialogFragment rating = (RatingDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RatingDialogFragment.class.getName());
        ((RatingBar) rating.getDialog().findViewById(R.id.rating_interpreting_quality)).setRating(interpreting);
        ((RatingBar) rating.getDialog().findViewById(R.id.rating_connection_quality)).setRating(connection);
        rating.getDialog().findViewById(R.id.button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rating.isAdded());
    }

    @Test
    public void waitingScreenShowsTheQueueChangesTheOperatorAndCancelsToTheRating() {
        String token = newClient();
        int id = create(token, 4, 903, 0);
        MainActivity activity = start().get();
        TestServer.waitFor("waiting screen", () -> waitingFor(activity, id)
                && activity.findViewById(R.id.operator_text).getVisibility() == View.VISIBLE);
        // Queue data comes from the API; the expected text divides the time estimate by 60 with
        // integer division, so an estimate of 150 becomes 2.
        RequestQueue queue = ApiManager.getRxAdapterApiManager().getRequestQueue(id, "Token " + token).blockingFirst();
        assertEquals(activity.getString(R.string.please_wait_sequence, queue.getPlacement(), queue.getTimeEstimation() / 60),
                text(activity.getWindow().getDecorView(), R.id.placement_text));
        assertEquals(activity.getString(R.string.please_wait_operator, "Tereza Malá"),
                text(activity.getWindow().getDecorView(), R.id.operator_text));

        pick(activity, "Lucie Horáková");
        // The change counts as done only when both the server's stored operator and the screen's
        // label have changed; the chooser dialog must be closed by then.
        TestServer.waitFor("operator changed", () -> stored(id).get("operator").getAsInt() == 901
                && text(activity.getWindow().getDecorView(), R.id.operator_text).endsWith("Lucie Horáková"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(activity, R.id.cancel_request_button);
        TestServer.waitFor("cancelled", () -> activity.getString(R.string.request_has_been_cancelled)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling from the waiting screen stores status value "24" and returns to the main
        // fragment, where the rating dialog for this request is waiting.
        assertEquals("24", stored(id).getAsJsonObject("actual_status").get("value").getAsString());
        assertTrue(top(activity) instanceof TichaMainFragment);

        rate(activity, 4, 2);
        TestServer.waitFor("rating stored", () -> stored(id).has("rating"));
        // Both bars were set, so the stored rating holds both fields.
        assertEquals(JsonParser.parseString("{\"interpreting_quality\":4,\"connection_quality\":2}"), stored(id).get("rating"));
    }

    /** Picks the operator of that name in the chooser of the waiting screen; returns the row. */
    private static View pick(MainActivity activity, String name) {
        click(activity, R.id.operators_button);
        // The chooser's list is the first child of the dialog's custom panel.
        RecyclerView operators = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        View row = null;
        // The last row with a matching name wins; if none matches, row stays null and performClick
        // throws NullPointerException.
        for (int i = 0; i < operators.getChildCount(); i++)
            if (text(operators.getChildAt(i), R.id.text_name).equals(name)) row = operators.getChildAt(i);
        row.performClick();
        return row;
    }

    @Test
    public void aFailedOrUnsentOperatorChangeShowsTheOperatorAgain() {
        String token = newClient();
        int id = create(token, 4, 903, 0);
        MainActivity activity = start().get();
        TestServer.waitFor("waiting screen", () -> waitingFor(activity, id)
                && activity.findViewById(R.id.operator_text).getVisibility() == View.VISIBLE);
        View progress = activity.findViewById(R.id.operator_progress), image = activity.findViewById(R.id.operator_image);
        // The pattern matches only the request's own URL, so the operator update fails while the
        // other calls the screen makes still pass.
        TestServer.get().failing = Pattern.compile("/api/requests/" + id + "/$");
        try {
            pick(activity, "Lucie Horáková");
            TestServer.waitFor("failed change shown", () -> progress.getVisibility() == View.GONE && image.getVisibility() == View.VISIBLE
                    && activity.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        } finally {
            TestServer.get().failing = null;
        }
        // The failed change must leave the operator stored at creation.
        assertEquals(903, stored(id).get("operator").getAsInt());

        // With no network the change is not sent; the checks right after pick, with no wait, show
        // the screen restores the operator image at once.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        pick(activity, "Lucie Horáková");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void changesStillRunningWhenTheScreenIsLeftReachNoView() {
        String token = newClient();
        int id = create(token, 4, 903, 0);
        MainActivity activity = start().get();
        TestServer.waitFor("waiting screen", () -> waitingFor(activity, id)
                && activity.findViewById(R.id.operators_button).getVisibility() == View.VISIBLE);
        // The second click on the returned row sends the change again, and popping the back stack
        // leaves the screen while both answers are still pending.
        TestServer.leaveWithAnswersRunning(() -> {
            pick(activity, "Lucie Horáková").performClick(); // a double tap sends the change twice
            activity.getSupportFragmentManager().popBackStackImmediate();
        });
    }

    @Test
    public void ratingLeavesOutAnUntouchedBarAndSurvivesAFailedSend() throws IOException {
        String token = newClient();
        int id = create(token, 4, null, 0);
        MainActivity activity = start().get();
        RatingDialogFragment.newInstance(id).show(activity.getSupportFragmentManager(), RatingDialogFragment.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        // A bar left at 0 is not sent, so the stored rating holds only the interpreting field.
        rate(activity, 3, 0);
        TestServer.waitFor("rating stored", () -> stored(id).has("rating"));
        assertEquals(JsonParser.parseString("{\"interpreting_quality\":3}"), stored(id).get("rating"));

        // No connection: the send runs at once and its failure comes back on the main looper.
        int closedPort;
        // Binds a free port and closes it at once, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector system = ProxySelector.getDefault();
        Throwable[] unhandled = new Throwable[1];
        // New-thread work runs on the calling thread, and errors reaching RxJava's global handler
        // are recorded instead of thrown.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setErrorHandler(e -> unhandled[0] = e);
        // Routes every URI through an HTTP proxy at the closed port, so the rating send fails to
        // connect.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            RatingDialogFragment.newInstance(id).show(activity.getSupportFragmentManager(), RatingDialogFragment.class.getName());
            shadowOf(Looper.getMainLooper()).idle();
            rate(activity, 1, 1);
        } finally {
            ProxySelector.setDefault(system);
            RxJavaPlugins.reset();
        }
        // Null means the failed send was handled by its own subscriber rather than reaching the
        // global handler.
        assertNull(unhandled[0]);
        // The rating stored by the first send is unchanged by the failed one.
        assertEquals(3, stored(id).getAsJsonObject("rating").get("interpreting_quality").getAsInt());
    }

    @Test
    public void completedCallWithItsHashClosesTheWaitingScreen() {
        String token = newClient();
        ActivityController<MainActivity> main = start();
        MainActivity activity = main.get();
        TestServer.waitFor("main screen", () -> top(activity) instanceof TichaMainFragment);
        int id = create(token, 4, null, 0);
        // The JSON starts after the first four characters of the reply; its call hash is what the
        // broadcasts below must match.
        String hash = JsonParser.parseString(TestServer.operator("call_in?request=" + id + "&from=%2B420777000111").substring(4))
                .getAsJsonObject().get("twilio_hash").getAsString();

        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class,
                IncomingCallActivity.newIntent(activity, "+420777000111", hash)).setup().get();
        incoming.findViewById(R.id.incoming_call_accept).performClick();
        // Accepting starts the next activity; its intent is handed to the running main activity,
        // which then shows the waiting screen.
        main.newIntent(shadowOf(incoming).getNextStartedActivity());
        TestServer.waitFor("waiting screen", () -> top(activity) instanceof WaitingFragment);

        // A broadcast carrying a different hash must leave the waiting screen open.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("call_completed").putExtra("twilio_hash", "other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof WaitingFragment);
        // The stand-in finishes the request and pushes call_completed, which ChatService hands on so.
        TestServer.operator("call_completed?request=" + id);
        // The matching hash closes the screen back to the main fragment, and a cancelled toast is
        // shown.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("call_completed").putExtra("twilio_hash", hash));
        TestServer.waitFor("waiting screen closed", () -> top(activity) instanceof TichaMainFragment);
        assertEquals(activity.getString(R.string.request_has_been_cancelled), ShadowToast.getTextOfLatestToast());
    }
}
