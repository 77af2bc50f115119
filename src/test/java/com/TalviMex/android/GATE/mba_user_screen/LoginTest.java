/*
 * Checks the two-step login: MBA_Login1 takes the username and opens MBA_Login2, where the
 * password is entered. passwordStep covers the first step, and each test then reads where the
 * second step leads and what it stored in SharedPrefManager. The cases cover a verified user, an
 * unverified user, a wrong password, empty fields, an unknown username and the splash screen
 * logging in again. Every test starts from Screens.started.
 */
package com.TalviMex.android.GATE.mba_user_screen;

import static com.TalviMex.android.GATE.mba_user_screen.Screens.open;
import static com.TalviMex.android.GATE.mba_user_screen.Screens.shows;
import static com.TalviMex.android.GATE.mba_user_screen.Screens.tap;
import static com.TalviMex.android.GATE.mba_user_screen.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.SplashScreen;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Screens.started();
    }

    private MBA_Login2 passwordStep(String username) throws Exception {
        MBA_Login1 login1 = Robolectric.buildActivity(MBA_Login1.class).setup().get();
        type(login1, R.id.username, username);
        tap(login1, R.id.sign_up);
        Intent next = StandIn.nextStarted(login1);
        assertEquals(MBA_Login2.class.getName(), next.getComponent().getClassName());
        // Fails early when the username step leads anywhere other than MBA_Login2.
        return open(next);
    }

    @Test
    public void aVerifiedUserLogsInAndGetsTheDashboard() throws Exception {
        MBA_Login2 login2 = passwordStep("arjun@example.com");
        type(login2, R.id.password, "arjun123");
        tap(login2, R.id.sign_up);

        Intent next = StandIn.nextStarted(login2);
        assertEquals(NewDashboard.class.getName(), next.getComponent().getClassName());
        // After the dashboard Intent has been taken, nothing else must be waiting, so the login
        // starts one screen only.
        assertNull(shadowOf(login2).getNextStartedActivity());
        assertEquals("501", SharedPrefManager.getPrefVal(login2, "user_id"));
        assertEquals("Arjun Rao", SharedPrefManager.getPrefVal(login2, "name_of_user"));
        // The user's id, name and verification flag are stored from the login reply.
        assertEquals("1", SharedPrefManager.getPrefVal(login2, "mobile_verification"));
    }

    @Test
    public void anUnverifiedUserIsSentToVerifyTheMobile() throws Exception {
        MBA_Login2 login2 = passwordStep("meera@example.com");
        type(login2, R.id.password, "meera123");
        tap(login2, R.id.sign_up);

        Intent next = StandIn.nextStarted(login2);
        // With mobile_verification not set, the login leads to MBA_OTP, and the number to verify
        // is saved first.
        assertEquals(MBA_OTP.class.getName(), next.getComponent().getClassName());
        assertEquals("9988776655", SharedPrefManager.getPrefVal(login2, "mobile_num"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        MBA_Login2 login2 = passwordStep("arjun@example.com");
        type(login2, R.id.password, "wrong-password");
        tap(login2, R.id.sign_up);

        StandIn.settle(1500);
        assertNull(shadowOf(login2).getNextStartedActivity());
        assertTrue(shows(login2, "Invalid username/password"));
        // A refused login leaves user_id empty, and getPrefVal gives "" for it.
        assertEquals("", SharedPrefManager.getPrefVal(login2, "user_id"));
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() throws Exception {
        MBA_Login1 login1 = Robolectric.buildActivity(MBA_Login1.class).setup().get();
        tap(login1, R.id.sign_up);
        // An empty username is refused on the first screen, and an empty password on the second.
        assertTrue(shows(login1, "Please enter valid username/email."));

        MBA_Login2 login2 = passwordStep("arjun@example.com");
        tap(login2, R.id.sign_up);
        assertTrue(shows(login2, "Please enter password"));
    }

    @Test
    public void anUnknownUsernameOffersTheSignUp() throws Exception {
        MBA_Login1 login1 = Robolectric.buildActivity(MBA_Login1.class).setup().get();
        type(login1, R.id.username, "nobody@example.com");
        tap(login1, R.id.sign_up);

        StandIn.settle(1500);
        // An unknown username shows the submoveto dialog, whose sign-up button opens MBA_SignUp.
        Dialog dialog = login1.submoveto;
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.signup_pop_button).performClick();
        assertEquals(MBA_SignUp.class.getName(), StandIn.nextStarted(login1).getComponent().getClassName());
    }

    @Test
    public void theStartLogsInAgainWithTheStoredCredentials() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stored id, username, password and verification flag are what the splash screen logs in
        // with.
        SharedPrefManager.setPrefVal(app, "user_id", "501");
        SharedPrefManager.setPrefVal(app, "user_name", "arjun@example.com");
        SharedPrefManager.setPrefVal(app, "password", "arjun123");
        SharedPrefManager.setPrefVal(app, "mobile_verification", "1");

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = StandIn.nextStarted(splash);
        assertEquals(NewDashboard.class.getName(), next.getComponent().getClassName());
        // Name and mobile number were not stored before, so these values come from the fresh
        // login.
        assertEquals("Arjun Rao", SharedPrefManager.getPrefVal(app, "name_of_user"));
        assertEquals("9876543210", SharedPrefManager.getPrefVal(app, "mobile_num"));
    }
}
