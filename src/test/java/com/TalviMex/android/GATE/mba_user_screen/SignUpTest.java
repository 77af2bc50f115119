/*
 * Drives sign-up from MBA_Login1 through MBA_SignUp to MBA_OTP against the StandInServer, then
 * starts SplashScreen to see the new user go straight to the dashboard. A second test checks that
 * MBA_OTP refuses a wrong code. setUp deep-copies the server's account section and tearDown puts
 * it back, because both tests add users or codes to it. Codes are read from the server's data
 * under the key "verify:" + user id + ":" + the mobile with a +91 prefix.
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

import android.content.Context;
import android.content.Intent;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.SplashScreen;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private StandInServer server;
    private JsonObject account;

    @Before
    public void setUp() throws Exception {
        server = Screens.started();
        // Must come after started() and before any step of the test, so that tearDown restores the
        // account section as it was before this test.
        account = Screens.saved(server);
    }

    @After
    public void tearDown() {
        Screens.restore(server, account);
    }

    @Test
    public void aNewUserSignsUpVerifiesTheMobileAndIsLoggedInAtTheNextStart() throws Exception {
        MBA_Login1 login1 = Robolectric.buildActivity(MBA_Login1.class).setup().get();
        tap(login1, R.id.btn_createaccount);
        // open builds whichever activity the login screen started, with that intent.
        MBA_SignUp signUp = open(shadowOf(login1).getNextStartedActivity());
        type(signUp, R.id.name, "Ravi Kumar");
        type(signUp, R.id.email, "ravi@example.com");
        type(signUp, R.id.mobile, "9000000001");
        type(signUp, R.id.password, "ravi1234");
        tap(signUp, R.id.sign_up);

        Intent next = StandIn.nextStarted(signUp);
        assertEquals(MBA_OTP.class.getName(), next.getComponent().getClassName());
        // The user id comes back from sign-up, and the code key below needs it.
        String userId = SharedPrefManager.getPrefVal(signUp, "user_id");
        assertEquals("ravi@example.com", SharedPrefManager.getPrefVal(signUp, "user_name"));

        MBA_OTP otp = open(next);
        // Resending makes the server issue a code; settle waits for that reply before the code is
        // read.
        tap(otp, R.id.resend_pin);
        StandIn.settle(1000);
        // The typed mobile 9000000001 becomes +919000000001 in the key. No button is tapped, so
        // the test expects typing the code alone to submit it.
        type(otp, R.id.code_ver, Screens.code(server, "verify:" + userId + ":+919000000001"));
        assertEquals(NewDashboard.class.getName(), StandIn.nextStarted(otp).getComponent().getClassName());
        assertEquals("1", SharedPrefManager.getPrefVal(otp, "mobile_verification"));

        // A fresh SplashScreen, built after verification, must go to NewDashboard from the stored
        // prefs alone.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(NewDashboard.class.getName(), StandIn.nextStarted(splash).getComponent().getClassName());
        assertEquals("Ravi Kumar", SharedPrefManager.getPrefVal(splash, "name_of_user"));
        assertEquals(userId, SharedPrefManager.getPrefVal(splash, "user_id"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The prefs are written directly instead of signing up, so MBA_OTP starts for user 502
        // with that mobile.
        SharedPrefManager.setPrefVal(app, "user_id", "502");
        SharedPrefManager.setPrefVal(app, "mobile_num", "9988776655");
        MBA_OTP otp = Robolectric.buildActivity(MBA_OTP.class).setup().get();
        tap(otp, R.id.resend_pin);
        StandIn.settle(1000);
        String code = Screens.code(server, "verify:502:+919988776655");
        // Always types a code that differs from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        type(otp, R.id.code_ver, code.equals("0000") ? "1111" : "0000");

        StandIn.settle(1500);
        assertNull(shadowOf(otp).getNextStartedActivity());
        // shows idles the looper for a second before searching, so a snackbar has time to appear.
        assertTrue(shows(otp, "not correct"));
        assertEquals("", SharedPrefManager.getPrefVal(otp, "mobile_verification"));
    }
}
