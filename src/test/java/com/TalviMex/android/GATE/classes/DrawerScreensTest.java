/*
 * Drives three screens reached from the dashboard's drawer (feedback, contact us and refer a
 * friend) and checks what each one sends to the StandInServer and what it shows afterwards. setUp
 * logs in through DashboardUser, grants storage reading and builds NewDashboard, so each test can
 * click a drawer row with open and build the screen from the intent that click started. Submitted
 * forms are checked by reading the newest row the server stored in its dashboard section through
 * last. tearDown clears the static CommonUtilities.dialog between tests.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalviMex.android.GATE.DashboardUser;
import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The drawer's feedback, contact us and refer a friend screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Kept from logIn so tests can read what the server stored and build the expected links from
     * its base URL.
     */
    private StandInServer server;
    private NewDashboard dashboard;

    @Before
    public void setUp() throws Exception {
        server = DashboardUser.logIn();
        // The grant is made before NewDashboard is built, so its start-up runs with the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(500);
    }

    @After
    public void tearDown() {
        // CommonUtilities.dialog is static and outlives the activity, so clearing it keeps one
        // test's confirmation dialog from being found by a later test.
        CommonUtilities.dialog = null;
    }

    /**
     * Clicks drawer row position with a null view, passing the position as the id too, and returns
     * the intent that click started. The tests use fixed positions, so reordering the drawer's
     * items changes which screen each test opens.
     */
    private android.content.Intent open(int position) throws Exception {
        ((ListView) dashboard.findViewById(R.id.lst_menu_items)).performItemClick(null, position, position);
        return StandIn.nextStarted(dashboard);
    }

    /**
     * Returns the last element of dashboard.rows in the server's data, which is the newest stored
     * row. An empty array gives index -1, and get then throws.
     */
    private JsonObject last(String rows) {
        JsonArray list = server.data().getAsJsonObject("dashboard").getAsJsonArray(rows);
        return list.get(list.size() - 1).getAsJsonObject();
    }

    @Test
    public void feedbackIsStoredAndTheScreenClosesOnOk() throws Exception {
        // Row 4 of the drawer is the feedback screen.
        Feedback feedback = Robolectric.buildActivity(Feedback.class, open(4)).setup().get();
        ((EditText) feedback.findViewById(R.id.cfe_subject)).setText("Timer");
        ((EditText) feedback.findViewById(R.id.cfe_description)).setText("The timer font is small.");
        feedback.findViewById(R.id.submitFeedback).performClick();
        StandIn.settle(2000);

        // Besides the typed subject, the stored row must carry DashboardUser.ID from the login,
        // which the form never asks for.
        assertEquals("Timer", last("feedback").get("subject").getAsString());
        assertEquals(DashboardUser.ID, last("feedback").get("user_id").getAsString());
        // The screen finishes only after the positive button of its confirmation dialog is
        // pressed, so isFinishing is checked after that click.
        CommonUtilities.dialog.findViewById(R.id.dialog_pos_btn).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void contactUsSendsTheRequestAndHidesTheForm() throws Exception {
        ContactUs contact = Robolectric.buildActivity(ContactUs.class, open(5)).setup().get();
        // Name and number come prefilled from the logged-in user, and the test submits them
        // without typing anything.
        assertEquals("Arjun Rao", ((EditText) contact.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("9876543210", ((EditText) contact.findViewById(R.id.contact_number)).getText().toString());
        contact.findViewById(R.id.submit_btn).performClick();
        StandIn.settle(2000);

        assertEquals("9876543210", last("contact_requests").get("contact_number").getAsString());
        assertEquals(DashboardUser.EMAIL, last("contact_requests").get("email").getAsString());
        // After the send succeeds, the message is shown and the submit button is gone.
        assertEquals(View.VISIBLE, contact.findViewById(R.id.msg).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.submit_btn).getVisibility());
    }

    @Test
    public void referAFriendShowsTheProgressAndCopiesTheInvite() throws Exception {
        // Row 2 opens refer a friend. The settle that follows comes before the days text is read,
        // because that text depends on the server's reply.
        ReferToFriend refer = Robolectric.buildActivity(ReferToFriend.class, open(2)).setup().get();
        StandIn.settle(2000);

        // The leading space is part of the text the screen sets, so the comparison keeps it.
        assertEquals(" 6 Days", ((TextView) refer.findViewById(R.id.days)).getText().toString());
        GridView apps = refer.findViewById(R.id.apps_grid);
        // The copy action is the last entry of the apps grid, whatever number of share apps come
        // before it. With five entries it is position 4.
        int copy = apps.getAdapter().getCount() - 1;
        apps.performItemClick(null, copy, copy);

        ClipboardManager clipboard = (ClipboardManager) refer.getSystemService(Context.CLIPBOARD_SERVICE);
        String invite = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(invite.contains("GATE501"));
        // The signup link must start with the server's base URL and carry the user's referral code
        // as refer_code.
        assertTrue(invite.contains(server.baseUrl() + "/signup?refer_code=GATE501"));
    }
}
