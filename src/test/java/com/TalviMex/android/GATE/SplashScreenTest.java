/*
 * Drives the launch screen under Robolectric against the local server from StandIn.server(),
 * checking where the app goes next and what it saves on the way. Each test builds SplashScreen,
 * lets the main looper and background requests run through StandIn, then reads the started intent
 * and the shared preferences. The server's app version_code decides the path: at 37 the screen
 * moves straight on, while at 38 it stops on an update dialog first. StandIn keeps one server for
 * the whole JVM, so any change to its data outlives the test unless it is undone.
 */
package com.TalviMex.android.GATE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.TalviMex.android.GATE.classes.Sliders;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // StandIn.server() starts the server only on first use and sets the gate.server property
        // to its base URL on every call, so every test here shares one server and one data object.
        server = StandIn.server();
    }

    @After
    public void tearDown() {
        // Puts version_code back to 37 after each test; the update-dialog test raises it to 38 on
        // the shared server, and without this reset later tests in the JVM would also get the
        // dialog.
        server.data().getAsJsonObject("app").addProperty("version_code", 37);
    }

    @Test
    public void firstStartStoresTheDomainsAndOpensTheIntro() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        // nextStarted advances the main looper in 100 ms steps until the splash starts another
        // activity, so both the delayed hand-off and the network replies get to run; it returns
        // null if nothing starts, which fails on getComponent below.
        Intent next = StandIn.nextStarted(splash);
        assertEquals(Sliders.class.getName(), next.getComponent().getClassName());
        assertEquals(server.baseUrl(), SharedPrefManager.getPrefVal(splash, "domain1"));
        assertEquals(server.baseUrl() + "/wallet", SharedPrefManager.getPrefVal(splash, "wallet_link"));
        assertTrue(SharedPrefManager.getBooleanPrefVal(splash, "login_first_tym"));
    }

    @Test
    public void startAfterTheIntroWithNobodyLoggedInOpensTheLogin() throws Exception {
        // Storing version_key as 37, equal to the server's version_code, is what sends this run
        // past the intro; the first test, with nothing stored, lands on Sliders instead.
        SharedPrefManager.setIntPrefVal(org.robolectric.RuntimeEnvironment.getApplication(), "version_key", 37);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Intent next = StandIn.nextStarted(splash);
        assertEquals(MBA_Login1.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        // One above the 37 that tearDown restores, so the server reports a newer version and the
        // splash must stop on the update dialog.
        server.data().getAsJsonObject("app").addProperty("version_code", 38);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        // settle is used instead of nextStarted because no activity should start yet; it gives the
        // version request about three seconds to return and the dialog time to appear.
        StandIn.settle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // While the dialog is up, domain1 is expected to be unset; the domains are stored only
        // once the user gets past the dialog.
        assertEquals("", SharedPrefManager.getPrefVal(splash, "domain1"));

        // Choosing later dismisses the update and resumes the first-start path, so the intro opens
        // and domain1 is saved.
        dialog.findViewById(R.id.later).performClick();
        Intent next = StandIn.nextStarted(splash);
        assertEquals(Sliders.class.getName(), next.getComponent().getClassName());
        assertEquals(server.baseUrl(), SharedPrefManager.getPrefVal(splash, "domain1"));
    }
}
