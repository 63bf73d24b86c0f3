/*
 * Exercises MainActivity after login with TestServer accounts. It covers which start fragment
 * fills content_main for each profile, the one-time dialog for commercial users, the return to
 * login on a bad token, and the drawer with its About and logout entries. Most tests go through
 * start, which logs in, lets LoginActivity start the main screen and waits until the expected
 * fragment sits in content_main. Interactions are followed by idling the main looper so queued
 * clicks, transactions and dialogs take effect before the assertions.
 */
package cz.telravia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.fragment.AboutUsFragment;
import cz.telravia.app.fragment.CommercialRequestFragment;
import cz.telravia.app.fragment.NonCommercialRequestFragment;
import cz.telravia.app.fragment.TichaMainFragment;
import cz.telravia.app.utility.Preferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J4 the main screen by profile, its drawer and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @Test
    public void individualClientGetsTheHomeContactsAndCalendarTabs() {
        MainActivity main = startIndividual();
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        // Tab order is fixed as home, contacts and calendar at positions 0 to 2.
        assertEquals(main.getString(R.string.app_tab_home), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.app_tab_contacts), tabs.getTabAt(1).getText().toString());
        assertEquals(main.getString(R.string.app_tab_calendar), tabs.getTabAt(2).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_forfull).getVisibility());
        assertEquals("", Preferences.getStringValue(Preferences.SAVED_EMAIL)); // kept for commercial users only
    }

    @Test
    public void organisationsGetTheirOwnStartScreenAndCommercialOnesAFirstRunDialog() {
        start("banka@telravia.example", "banka123", CommercialRequestFragment.class);
        // The first commercial start shows an info dialog; confirming it must set
        // PREFERENCES_DIALOG_SHOWN.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Preferences.getBooleanVal(Preferences.PREFERENCES_DIALOG_SHOWN));

        // With the flag set, a second commercial start and a non-commercial start must leave the
        // same dialog as the latest one, so no new dialog was shown.
        start("banka@telravia.example", "banka123", CommercialRequestFragment.class);
        assertSame(info, ShadowDialog.getLatestDialog()); // not shown again

        start("urad@telravia.example", "urad123", NonCommercialRequestFragment.class);
        assertSame(info, ShadowDialog.getLatestDialog());
    }

    @Test
    public void expiredTokenReturnsToLogin() {
        // A token set directly to "expired" must make the main screen finish, start LoginActivity
        // and clear the stored token; the finish is awaited because it follows a server reply.
        Preferences.setString(Preferences.ACCESS_TOKEN, "expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor("login screen", main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Preferences.getStringValue(Preferences.ACCESS_TOKEN).isEmpty());
    }

    @Test
    public void drawerOpensAboutClosesOnBackAndLogsOutAfterConfirming() {
        MainActivity main = startIndividual();
        main.mDrawerLayout.openDrawer(Gravity.START, false);
        // Back with the drawer open closes the drawer instead of leaving the screen.
        main.onBackPressed();
        // The close animation needs time and a draw pass before isDrawerOpen reports false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))); // ends the slide
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.mDrawerLayout.isDrawerOpen(Gravity.START));
        // Closing the drawer leaves the home fragment in place.
        assertTrue(content(main) instanceof TichaMainFragment);

        main.findViewById(R.id.about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof AboutUsFragment);

        main.findViewById(R.id.login_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel must leave the activity running.
        confirm.findViewById(R.id.cancel).performClick();
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the click debounce
        main.findViewById(R.id.login_logout).performClick();
        // Confirming logs out at once: the activity finishes, the token is cleared and
        // LoginActivity is started, with no further idling.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(main.isFinishing());
        assertTrue(Preferences.getStringValue(Preferences.ACCESS_TOKEN).isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A new individual client: the seeded one may have open requests that lead past the tabs. */
    private static MainActivity startIndividual() {
        // nanoTime makes each address distinct, so every call registers a fresh account.
        String email = "main" + System.nanoTime() + "@telravia.example";
        TestServer.newClient(email);
        return start(email, "heslo123", TichaMainFragment.class);
    }

    /** Logs in, opens the main screen as the login screen does and waits for the given start screen. */
    private static MainActivity start(String email, String password, Class<? extends Fragment> screen) {
        TestServer.logIn(email, password);
        // After TestServer.logIn, the login screen forwards to MainActivity on creation. Its
        // started intent is taken and given the e-mail and password extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = shadowOf(login).getNextStartedActivity().putExtra("email", email).putExtra("password", password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The start fragment may be placed after setup returns, so it is awaited by type.
        TestServer.waitFor(screen.getSimpleName(), () -> screen.isInstance(content(main)));
        return main;
    }

    private static Fragment content(MainActivity main) {
        // content_main is the container holding the current screen's fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }
}
