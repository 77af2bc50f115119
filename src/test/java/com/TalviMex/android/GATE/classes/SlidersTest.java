/*
 * A Robolectric test of the intro sliders reached from the splash screen. On first start
 * SIGNUP_SHOW is "0". Skipping opens MBA_Login1 and leaves version_key stored as an int pref.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.SplashScreen;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidersTest {

    @Test
    public void skippingTheIntroStoresTheVersionAndOpensTheLogin() throws Exception {
        // Sets up the server the splash screen talks to. The returned server is not kept.
        StandIn.server();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent intro = StandIn.nextStarted(splash);
        Sliders sliders = Robolectric.buildActivity(Sliders.class, intro).setup().get();
        StandIn.settle(1000);
        // settle(1000) lets the sliders finish starting before the pref is read.
        assertEquals("0", SharedPrefManager.getPrefVal(sliders, Constants.SIGNUP_SHOW));

        // Skip leads straight to the login without paging through the slides, and version_key is
        // read only after this click.
        sliders.findViewById(R.id.skip).performClick();

        Intent next = StandIn.nextStarted(sliders);
        assertEquals(MBA_Login1.class.getName(), next.getComponent().getClassName());
        assertEquals(37, SharedPrefManager.getIntPrefVal(sliders, "version_key"));
    }
}
