/*
 * Robolectric tests of the ways an immediate request starts: the emergency menu item with its
 * confirm dialog, the start screens' cards for office and bank accounts, and the main screen
 * opening straight on its requests tab. Each test logs an account in through the TestServer
 * helpers imported from HomeTabTest, builds MainActivity, waits until the expected fragment is on
 * top of the content area, and then clicks views or menu items. Created requests are read back
 * from the server by waitForNewRequest. The assertions therefore check what the app sent to the
 * server, not only what the screen shows.
 */
package cz.telravia.app.fragment;

import static cz.telravia.app.fragment.HomeTabTest.click;
import static cz.telravia.app.fragment.HomeTabTest.logIn;
import static cz.telravia.app.TestServer.newClient;
import static cz.telravia.app.fragment.HomeTabTest.start;
import static cz.telravia.app.fragment.HomeTabTest.stored;
import static cz.telravia.app.fragment.HomeTabTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.utility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Emergency requests (J9) and the organisations' start screens (J10). */
@RunWith(RobolectricTestRunner.class)
public class ImmediateRequestScreensTest {

    /**
     * Blocks until a WaitingFragment is on top, then looks the request up by the id that fragment
     * holds; the cast below relies on that wait having passed.
     */
    private static JsonObject waitForNewRequest(MainActivity activity) {
        TestServer.waitFor("waiting screen", () -> top(activity) instanceof WaitingFragment);
        return stored(((WaitingFragment) top(activity)).getRequestId());
    }

    @Test
    public void emergencyFromTheMenuIsCreatedAsTypeOneOnlyAfterConfirming() {
        // The token is kept so the server can be asked directly for this client's upcoming
        // requests below.
        String token = newClient();
        MainActivity activity = start().get();
        TestServer.waitFor("main screen", () -> top(activity) instanceof TichaMainFragment);
        shadowOf(activity).clickMenuItem(R.id.emergency);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains the main looper so any work queued by the dismissed dialog runs before the checks
        // that nothing happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof TichaMainFragment);
        // A fresh client from newClient has no requests, so an empty upcoming list shows that
        // declining created none.
        assertTrue(ApiManager.getRxAdapterApiManager().upcomingRequests("Token " + token).blockingFirst().isEmpty());

        shadowOf(activity).clickMenuItem(R.id.emergency);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the positive button creates the request, and its type id must be 1.
        assertEquals(1, waitForNewRequest(activity).getAsJsonObject("type").get("id").getAsInt());
    }

    @Test
    public void emergencyWithoutATokenStopsItsProgress() {
        newClient();
        MainActivity activity = start().get();
        TestServer.waitFor("main screen", () -> top(activity) instanceof TichaMainFragment);
        // With an empty token stored, confirming must still leave the emergency progress view GONE
        // once the looper is drained.
        Preferences.setString(Preferences.ACCESS_TOKEN, "");
        shadowOf(activity).clickMenuItem(R.id.emergency);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_request_emergency).getVisibility());
    }

    @Test
    public void mainScreenShownFirstWithTheRequestsTabAskedForOpensIt() {
        newClient();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().navigateToRequestsTab = true; // as a request sent for later leaves it
        // The flag was set on the controller's activity before setup() runs its lifecycle, so the
        // flag is already in place when the screen is first built.
        MainActivity activity = controller.setup().get();
        TestServer.waitFor("main screen", () -> top(activity) instanceof TichaMainFragment);
        // Pager page 2 is the tab the flag asks for, and the search item stays hidden there.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.search).isVisible());
    }

    @Test
    public void nonCommercialCardsOpenTheFormOrCreateAnEmergencyRequest() {
        // An office account lands on NonCommercialRequestFragment, while the bank account in the
        // later tests lands on CommercialRequestFragment.
        logIn("urad@telravia.example", "urad123");
        MainActivity activity = start().get();
        TestServer.waitFor("start screen", () -> top(activity) instanceof NonCommercialRequestFragment);
        click(activity, R.id.card_interpretation);
        assertTrue(top(activity) instanceof NewRequestFragment);
        // Both cards open the same NewRequestFragment: interpretation stores sign_text as true and
        // transcription stores it as false.
        assertTrue(Preferences.getBooleanVal("sign_text"));
        // Pops the form so the next card is clicked from the start screen again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(activity, R.id.card_transcription);
        assertTrue(top(activity) instanceof NewRequestFragment);
        assertFalse(Preferences.getBooleanVal("sign_text"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        click(activity, R.id.card_emergency);
        JsonObject request = waitForNewRequest(activity);
        assertEquals(1, request.getAsJsonObject("type").get("id").getAsInt());
        // client_email ties the request to the account that is logged in.
        assertEquals("urad@telravia.example", request.get("client_email").getAsString());
        // Cancelling from the waiting screen must bring back the start screen.
        click(activity, R.id.cancel_request_button);
        TestServer.waitFor("start screen again", () -> top(activity) instanceof NonCommercialRequestFragment);
    }

    @Test
    public void commercialCardsCreateRequestsOfTheirKindAndWait() {
        logIn("banka@telravia.example", "banka123");
        MainActivity activity = start().get();
        TestServer.waitFor("start screen", () -> top(activity) instanceof CommercialRequestFragment);
        // Each row holds the card view id, the expected request kind, and the string resource of
        // the title the request must carry: interpretation is kind 2 and transcription is kind 1.
        int[][] cards = {{R.id.card_interpretation, 2, R.string.immediate_interpretation},
                {R.id.card_transcription, 1, R.string.immediate_transcription}};
        for (int[] card : cards) {
            click(activity, card[0]);
            JsonObject request = waitForNewRequest(activity);
            assertEquals(card[1], request.get("kind").getAsInt());
            assertEquals(activity.getString(card[2]),
                    request.getAsJsonObject("actual_data").getAsJsonObject("value").get("title").getAsString());
            // Cancels between rounds so the second card starts from the start screen and
            // waitForNewRequest sees a new WaitingFragment.
            click(activity, R.id.cancel_request_button);
            TestServer.waitFor("start screen again", () -> top(activity) instanceof CommercialRequestFragment);
        }
    }

    @Test
    public void commercialRequestLeftWhileSendingLeavesNoSpinnerOnReturn() {
        logIn("banka@telravia.example", "banka123");
        ActivityController<MainActivity> controller = start();
        TestServer.waitFor("start screen", () -> top(controller.get()) instanceof CommercialRequestFragment);
        // The click is not followed by any wait, so the send is still under way when the lifecycle
        // cycles.
        controller.get().findViewById(R.id.card_transcription).performClick();
        // Pausing, stopping, starting and resuming mimics leaving the app and coming back; the
        // progress layout must then end GONE.
        controller.pause().stop().start().resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.layout_progress).getVisibility());
    }
}
