/*
 * Logs in a user through prefs, opens NewDashboard, picks the drawer's last entry ("Logout") and
 * confirms the dialog. It then checks that MBA_Login1 is started, that the stored user id and
 * password are emptied, and that domain1 still holds the server's base URL.
 */
package com.TalviMex.android.GATE.mba_user_screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void theDrawersLogoutReturnsToTheLoginWithTheUserForgotten() throws Exception {
        StandInServer server = Screens.started();
        Context app = RuntimeEnvironment.getApplication();
        // These prefs must be written before buildActivity(...).setup() below, because setup()
        // runs the dashboard's onCreate.
        SharedPrefManager.setPrefVal(app, "user_id", "501");
        SharedPrefManager.setPrefVal(app, "user_name", "arjun@example.com");
        SharedPrefManager.setPrefVal(app, "password", "arjun123");
        SharedPrefManager.setPrefVal(app, "mobile_verification", "1");
        SharedPrefManager.setPrefVal(app, "name_of_user", "Arjun Rao");
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(1000);
        // Each getNextStartedActivity call removes one queued intent, so the empty loop drains
        // them all and nextStarted below sees only what the logout starts.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // what the dashboard opened on its own (its permission request)
        }

        ListView menu = dashboard.findViewById(R.id.lst_menu_items);
        // Logout is the adapter's last item, so with 8 items its position is 7.
        int logout = menu.getAdapter().getCount() - 1;
        assertEquals("Logout", menu.getAdapter().getItem(logout).toString());
        // The id passed is the position itself, and no row view is needed.
        menu.performItemClick(null, logout, logout);
        // Runs the posted main-looper work so the confirm dialog exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();

        Intent next = StandIn.nextStarted(dashboard);
        assertEquals(MBA_Login1.class.getName(), next.getComponent().getClassName());
        assertEquals("", SharedPrefManager.getPrefVal(app, "user_id"));
        assertEquals("", SharedPrefManager.getPrefVal(app, "password"));
        // domain1 surviving shows that logout empties the user's keys, not every pref.
        assertEquals(server.baseUrl(), SharedPrefManager.getPrefVal(app, "domain1"));
    }
}
