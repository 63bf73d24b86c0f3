/*
 * Checks the launcher entry. The package's launch intent must resolve to LoginActivity, and that
 * activity, built from the intent, must run under AppTelraVia with the login button and e-mail
 * field inflated.
 */
package cz.telravia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import cz.telravia.app.AppTelraVia;
import cz.telravia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensTheLoginScreenUnderTheApplication() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cz.telravia.app");
        // Comparing class names ties the launcher intent to the login screen and to no other
        // activity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(activity.getApplication() instanceof AppTelraVia);
        assertNotNull(activity.findViewById(R.id.login_button));
        assertNotNull(activity.findViewById(R.id.email_edit));
    }
}
