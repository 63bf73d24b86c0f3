/*
 * Checks registration. RegistrationActivity is opened from the sign-up link on the login screen,
 * filled and submitted through fill, and judged by the next started activity, the stored token,
 * and field or snackbar errors. fill sets every field and both checkboxes each time, then clicks
 * register and idles the main looper, so each case stands on its own on the same screen. Server
 * outcomes, such as a taken e-mail, are awaited with TestServer.waitFor.
 */
package cz.telravia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.utility.Preferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3 register a new client, opened from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @Test
    public void newClientIsRegisteredAndLoggedIn() {
        RegistrationActivity reg = open();
        // nanoTime keeps the address unused, so registration can succeed on every run.
        String email = "novy" + System.nanoTime() + "@o2.telravia.example";
        fill(reg, "Nový Klient", email, "tajne123", "tajne123", true, true);
        Intent[] main = new Intent[1];
        TestServer.waitFor("main screen", () -> (main[0] = shadowOf(reg).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertFalse(Preferences.getStringValue(Preferences.ACCESS_TOKEN).isEmpty());
        // A non-empty result from TestServer.logIn with the new password shows the account was
        // really created.
        assertTrue(TestServer.logIn(email, "tajne123").length() > 0);
    }

    @Test
    public void uncheckedTermsInvalidEmailMismatchedPasswordsAndATakenEmailEachShowTheirMessage() {
        RegistrationActivity reg = open();
        // The address has no @, so email_til must show the invalid-e-mail error.
        fill(reg, "Jan", "jan.telravia.example", "a1", "a1", true, true);
        assertEquals(reg.getString(R.string.fill_in_a_valid_email),
                ((TextInputLayout) reg.findViewById(R.id.email_til)).getError().toString());
        // Leaving either checkbox unchecked gives the same terms snackbar.
        fill(reg, "Jan", "jan@telravia.example", "a1", "a1", true, false);
        assertEquals(reg.getString(R.string.please_accept_terms_and_conditions), LoginJobTest.snackbar(reg));
        fill(reg, "Jan", "jan@telravia.example", "a1", "a1", false, true);
        assertEquals(reg.getString(R.string.please_accept_terms_and_conditions), LoginJobTest.snackbar(reg));

        // Mismatched passwords give the generic fill-in-all snackbar while both password layouts
        // carry the mismatch error.
        fill(reg, "Jan", "jan@telravia.example", "a1", "a2", true, true);
        String pw = reg.getString(R.string.fill_in_the_appropriate_passwords);
        assertEquals(reg.getString(R.string.please_fill_in_all), LoginJobTest.snackbar(reg));
        assertEquals(pw, ((TextInputLayout) reg.findViewById(R.id.password_til)).getError().toString());
        assertEquals(pw, ((TextInputLayout) reg.findViewById(R.id.confirm_password_til)).getError().toString());

        // With valid input the password errors clear. The already registered seeded e-mail must
        // bring the server's taken-e-mail message as a snackbar and start no screen.
        fill(reg, "Jan", "klient@telravia.example", "a1", "a1", true, true);
        assertNull(((TextInputLayout) reg.findViewById(R.id.password_til)).getError());
        TestServer.waitFor("taken e-mail message", () -> "Uživatel s tímto e-mailem již existuje.".equals(LoginJobTest.snackbar(reg)));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void doneOnTheConfirmFieldScrollsToTheButtons() {
        RegistrationActivity reg = open();
        TextView confirm = reg.findViewById(R.id.confirm_password);
        // Done on the last field must scroll form_scroll down; 250 ms of idling lets the scroll
        // run.
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(reg.findViewById(R.id.form_scroll).getScrollY() > 0);
    }

    private static RegistrationActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Using the intent the sign-up link started opens the registration screen the way the app
        // does.
        login.findViewById(R.id.sign_up_text).performClick();
        return Robolectric.buildActivity(RegistrationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static void fill(RegistrationActivity reg, String name, String email, String pw, String confirm,
                             boolean terms, boolean gdpr) {
        ((TextView) reg.findViewById(R.id.name_edit)).setText(name);
        ((TextView) reg.findViewById(R.id.email_edit)).setText(email);
        ((TextView) reg.findViewById(R.id.password_edit)).setText(pw);
        ((TextView) reg.findViewById(R.id.confirm_password)).setText(confirm);
        ((CheckBox) reg.findViewById(R.id.terms_check)).setChecked(terms);
        ((CheckBox) reg.findViewById(R.id.terms_gdpr_check)).setChecked(gdpr);
        // Idling runs the validation and any snackbar before the caller checks.
        reg.findViewById(R.id.register_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
