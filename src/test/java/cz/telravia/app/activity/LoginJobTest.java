/*
 * Drives the login screen end to end with TestServer. Each test builds LoginActivity from the
 * launcher intent, types credentials and clicks login through type, then checks the started
 * activity, the stored access token or the error shown. Login results arrive after the click, so
 * outcomes are awaited with TestServer.waitFor instead of being asserted at once. Error texts come
 * from snackbars found by walking the window's view tree; snackbar is package-visible so
 * RegistrationJobTest reuses it. Values written to Preferences, such as the access token or saved
 * e-mail, are what later steps and screens read.
 */
package cz.telravia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.utility.Preferences;


import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J1 start and J2 log in, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() {
        // Touches TestServer before any screen is built, because every test here talks to it.
        TestServer.get();
    }

    @Test
    public void storedTokenGoesStraightToTheMainScreen() {
        // With the account already logged in through TestServer, creating the login screen alone
        // must start MainActivity and finish itself, with no typing.
        TestServer.logIn("klient@telravia.example", "klient123");
        LoginActivity login = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theClientWithoutTheDateAdapterAlsoServesTheApi() {
        // Calls the API through ApiManager directly, outside any screen, and requires a non-empty
        // token for the seeded account.
        assertFalse(ApiManager.getApiManager().getAuthToken("klient@telravia.example", "klient123").blockingFirst().getToken().isEmpty());
    }

    @Test
    public void seededAccountLogsInAndOpensTheMainScreen() {
        LoginActivity login = launch();
        type(login, "klient@telravia.example", "klient123");
        Intent main = waitForStart(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The e-mail reaches MainActivity as the "email" extra, and the token is stored in
        // Preferences.
        assertEquals("klient@telravia.example", main.getStringExtra("email"));
        assertFalse(Preferences.getStringValue(Preferences.ACCESS_TOKEN).isEmpty());
    }

    @Test
    public void aNetworkGoneDuringTheNetworkCheckIsSkipped() {
        // Registers two networks on the shadow ConnectivityManager: the first has no NetworkInfo,
        // the second is a connected Wi-Fi. Login must still reach MainActivity with the info-less
        // network present.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.addNetwork(ShadowNetwork.newInstance(0), null);
        cm.addNetwork(ShadowNetwork.newInstance(2), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        LoginActivity login = launch();
        type(login, "klient@telravia.example", "klient123");
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordEachShowTheirMessage() {
        LoginActivity login = launch();
        String email = login.getString(R.string.fill_in_email), pw = login.getString(R.string.fill_in_the_appropriate_passwords);
        // Each case fixes the field the previous one left wrong. An empty e-mail is reported
        // first; then an empty password is reported with the e-mail error cleared.
        type(login, "", "x");
        assertEquals(email, snackbar(login));
        assertEquals(email, ((TextInputLayout) login.findViewById(R.id.mail_til)).getError().toString());

        type(login, "klient@telravia.example", "");
        assertEquals(pw, snackbar(login));
        assertNull(((TextInputLayout) login.findViewById(R.id.mail_til)).getError());
        assertEquals(pw, ((TextInputLayout) login.findViewById(R.id.pass_til)).getError().toString());

        // A wrong password is answered by the server later, so the message is awaited. After it,
        // no activity has started and no token is stored.
        type(login, "klient@telravia.example", "wrong");
        String wrong = login.getString(R.string.app_login_wrong_credentials);
        TestServer.waitFor("wrong password message", () -> wrong.equals(snackbar(login)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(Preferences.getStringValue(Preferences.ACCESS_TOKEN).isEmpty());
    }

    @Test
    public void commercialLoginIsSavedAndPrefilledAfterLogout() {
        LoginActivity login = launch();
        type(login, "banka@telravia.example", "banka123");
        // MainActivity is built from the intent the login screen started, so it gets the same
        // extras a real start would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForStart(login)).setup().get();
        // The commercial account's e-mail is saved asynchronously, hence the wait before logging
        // out.
        TestServer.waitFor("saved e-mail", () -> !Preferences.getStringValue(Preferences.SAVED_EMAIL).isEmpty());
        main.logoutAndGoToLogin();
        // A fresh launch after logout must prefill both fields from the saved login.
        LoginActivity again = launch();
        assertEquals("banka@telravia.example", text(again, R.id.email_edit));
        assertEquals("banka123", text(again, R.id.password_edit));
    }

    private static LoginActivity launch() {
        // Uses the real launcher intent so each test opens the login screen the way the home
        // screen would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cz.telravia.app");
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static void type(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.email_edit)).setText(email);
        ((TextView) login.findViewById(R.id.password_edit)).setText(password);
        // The click queues work on the main looper; idling runs it before the caller inspects the
        // screen.
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent waitForStart(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // intent from the successful poll for the caller.
        Intent[] started = new Intent[1];
        TestServer.waitFor("next screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text of the snackbar shown last on the screen, or null. It is then left to time out: a
     * snackbar queued behind a shown one is held only weakly by Material's SnackbarManager, and a
     * garbage collection before it shows drops it.
     */
    static String snackbar(Activity activity) {
        // The 600 ms idle lets the queued snackbar be added to the window before the tree is
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView last = lastSnackbar(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return last == null ? null : last.getText().toString();
    }

    private static TextView lastSnackbar(View view) {
        // Depth-first walk that keeps the last snackbar_text view in child order, so a later
        // snackbar replaces an earlier one; it returns null when there is none.
        TextView last = view.getId() == R.id.snackbar_text ? (TextView) view : null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = lastSnackbar(((ViewGroup) view).getChildAt(i));
                if (found != null) last = found;
            }
        return last;
    }
}
