/*
 * Robolectric tests of the settings screen and the change-password screen it opens, for the user
 * that DashboardUser.logIn signs in. Settings reads and writes the exam alert choice kept on the
 * server. A password change has to reach the server's user record, the prefs and the local
 * database together, or leave all three alone when refused. tearDown restores the server password
 * and clears the static CommonUtilities.dialog, since both outlive a single test.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.TalviMex.android.GATE.DashboardUser;
import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.CommonUtilities;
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
public class SettingsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = DashboardUser.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Tests change the password on the server record, so the known one is written back for the
        // next test's login.
        user().addProperty("password", DashboardUser.PASSWORD);
        // CommonUtilities.dialog is static, so without this reset a dialog from one test would
        // still be found by the next.
        CommonUtilities.dialog = null;
    }

    private JsonObject user() {
        // Looks the user up in the live users array on each call, so it sees the changes the app
        // made through the server.
        return DashboardUser.findUser(server.data().getAsJsonObject("account").getAsJsonArray("users"));
    }

    private static String alertSetting(StandInServer server) {
        // Scans exam_alert_settings for the row whose user_id is DashboardUser.ID and returns its
        // restriction_type. It returns null if that user has no row.
        for (int i = 0; i < server.data().getAsJsonObject("dashboard").getAsJsonArray("exam_alert_settings").size(); i++) {
            JsonObject row = server.data().getAsJsonObject("dashboard").getAsJsonArray("exam_alert_settings").get(i).getAsJsonObject();
            if (row.get("user_id").getAsString().equals(DashboardUser.ID)) {
                return row.get("restriction_type").getAsString();
            }
        }
        return null;
    }

    @Test
    public void settingsFromTheDrawerShowAndChangeTheExamAlertChoice() throws Exception {
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(500);
        ((android.widget.ListView) dashboard.findViewById(R.id.lst_menu_items)).performItemClick(null, 6, 6);
        // Item 6 of the drawer started Settings, and the intent it started is built into the
        // activity.
        Settings settings = Robolectric.buildActivity(Settings.class, StandIn.nextStarted(dashboard)).setup().get();
        StandIn.settle(2000);
        // as_per_cat comes up checked from the restriction stored for this user before any change.
        assertTrue(((RadioButton) settings.findViewById(R.id.as_per_cat)).isChecked());

        settings.findViewById(R.id.stop_all).performClick();
        StandIn.settle(2000);

        // stop_all stores restriction_type "3" on the server while the filter_type pref becomes
        // "2", so the server and the pref use different codes for the same choice.
        assertEquals("3", alertSetting(server));
        assertEquals("2", SharedPrefManager.getPrefVal(settings, "filter_type"));
        // The registered account view shows the signed-in user's email.
        assertEquals(DashboardUser.EMAIL, ((TextView) settings.findViewById(R.id.reg_acc_view)).getText().toString());

        settings.findViewById(R.id.how_it_works).performClick();
        Intent howItWorks = shadowOf(settings).getNextStartedActivity();
        assertEquals(Sliders.class.getName(), howItWorks.getComponent().getClassName());
        assertTrue(howItWorks.getBooleanExtra("enable_back", false));

        settings.findViewById(R.id.about_app).performClick();
        StandIn.settle(100);
        // about_app shows its dialog through the static CommonUtilities.dialog field, which
        // tearDown clears.
        assertTrue(CommonUtilities.dialog.isShowing());
    }

    private ChangePassword openChangePassword() throws Exception {
        // Built without an intent, and settle lets the screen's start-up requests finish before
        // the click.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        StandIn.settle(1000);
        settings.findViewById(R.id.change_pass).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePassword.class, next).setup().get();
    }

    private static void submit(ChangePassword screen, String current, String fresh, String confirm) throws Exception {
        ((EditText) screen.findViewById(R.id.current_pwd)).setText(current);
        ((EditText) screen.findViewById(R.id.new_pwd)).setText(fresh);
        ((EditText) screen.findViewById(R.id.cnfrm_pwd)).setText(confirm);
        screen.findViewById(R.id.submit).performClick();
        // settle(2000) waits for the server's answer and the dialog it brings.
        StandIn.settle(2000);
    }

    @Test
    public void changePasswordChangesTheOneTheServerChecksAtLogin() throws Exception {
        ChangePassword screen = openChangePassword();

        submit(screen, DashboardUser.PASSWORD, "gate2027", "gate2027");

        // The new password must appear in all three places: the server's user record, the password
        // pref and the user_detail table.
        assertEquals("gate2027", user().get("password").getAsString());
        assertEquals("gate2027", SharedPrefManager.getPrefVal(screen, "password"));
        assertEquals("gate2027", CommonUtilities.getDBObject(screen).getValue("user_detail", "password", null));
        assertEquals("Your password has been changed successfully.",
                ((TextView) CommonUtilities.dialog.findViewById(R.id.dialog_message)).getText().toString());
        CommonUtilities.dialog.findViewById(R.id.dialog_pos_btn).performClick();
        // OK on the success dialog finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChangeWithAWrongCurrentPasswordIsRefused() throws Exception {
        ChangePassword screen = openChangePassword();
        submit(screen, "wrong123", "gate2027", "gate2027");
        // A wrong current password leaves the server record unchanged.
        assertEquals(DashboardUser.PASSWORD, user().get("password").getAsString());

        // the password was changed elsewhere: the server refuses the one this device holds
        user().addProperty("password", "elsewhere1");
        // The device now holds a stale password, so this second attempt is refused by the server
        // and not on the device.
        submit(screen, DashboardUser.PASSWORD, "gate2027", "gate2027");

        assertEquals("elsewhere1", user().get("password").getAsString());
        // The pref keeps the old password, the refusal message is shown, and the screen stays
        // open.
        assertEquals(DashboardUser.PASSWORD, SharedPrefManager.getPrefVal(screen, "password"));
        assertEquals("Your current password is incorrect.",
                ((TextView) CommonUtilities.dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertFalse(screen.isFinishing());
    }
}
