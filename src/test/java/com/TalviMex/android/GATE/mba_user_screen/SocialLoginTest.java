/*
 * Taps the Facebook, Google and Twitter buttons on MBA_Login1 and checks which screen follows and
 * what the prefs hold. The tests steer the identity the social login reports with the
 * standin.user.email and standin.user.name system properties. tearDown clears these properties,
 * because system properties outlive a single test. With no properties set, Facebook creates a new
 * user who goes on to MBA_OTP. With the email of existing account 501, Google and Twitter open
 * NewDashboard. The server's account section is saved and restored because sign-up changes it.
 */
package com.TalviMex.android.GATE.mba_user_screen;

import static com.TalviMex.android.GATE.mba_user_screen.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    private StandInServer server;
    private JsonObject account;
    private MBA_Login1 login1;

    @Before
    public void setUp() throws Exception {
        server = Screens.started();
        account = Screens.saved(server);
        // Built after Screens.started(), so the domain prefs already point at the server when the
        // login screen starts.
        login1 = Robolectric.buildActivity(MBA_Login1.class).setup().get();
    }

    @After
    public void tearDown() {
        Screens.restore(server, account);
        System.clearProperty("standin.user.email");
        System.clearProperty("standin.user.name");
    }

    @Test
    public void facebookSignsUpANewUserWhoThenVerifiesTheMobile() throws Exception {
        tap(login1, R.id.btn_fb);

        Intent next = StandIn.nextStarted(login1);
        assertEquals(MBA_OTP.class.getName(), next.getComponent().getClassName());
        // With no properties set, the new account gets the default email and name the test
        // expects.
        assertEquals("local.user@example.com", SharedPrefManager.getPrefVal(login1, "user_name"));
        assertEquals("Local User", SharedPrefManager.getPrefVal(login1, "name_of_user"));
    }

    @Test
    public void googleSignsInTheAccountOfItsEmailAndOpensTheDashboard() throws Exception {
        System.setProperty("standin.user.email", "arjun@example.com");
        System.setProperty("standin.user.name", "Arjun Rao");
        tap(login1, R.id.button_sign_in);
        // Google sign-in is started for a result; the picker's own intent is handed back as the
        // result data with RESULT_OK, as the account chooser's reply.
        ShadowActivity.IntentForResult picker = shadowOf(login1).getNextStartedActivityForResult();
        shadowOf(login1).receiveResult(picker.intent, Activity.RESULT_OK, picker.intent);

        Intent next = StandIn.nextStarted(login1);
        // an intent for outside the app (no component) may come first when the looper runs late
        while (next != null && next.getComponent() == null) {
            next = StandIn.nextStarted(login1);
        }
        assertEquals(NewDashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("501", SharedPrefManager.getPrefVal(login1, "user_id"));
        // The stored password is the one held by the server for account 501.
        assertEquals("arjun123", SharedPrefManager.getPrefVal(login1, "password"));
    }

    @Test
    public void twitterSignsInToo() throws Exception {
        System.setProperty("standin.user.email", "arjun@example.com");
        // Only the email is set, and it alone is expected to match account 501.
        tap(login1, R.id.button_twitter);

        Intent next = StandIn.nextStarted(login1);
        assertEquals(NewDashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("501", SharedPrefManager.getPrefVal(login1, "user_id"));
    }
}
