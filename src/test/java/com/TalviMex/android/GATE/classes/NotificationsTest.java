/*
 * Robolectric tests of the notifications screen against a StandInServer whose notifications data
 * some tests edit in place. setUp deep-copies that data and signs the app in, and tearDown puts
 * the copy back, so one test's changes never reach the next. The helpers open the screen, build
 * rows straight from the adapter, tap a row and confirm its dialog. Each helper waits with
 * StandIn.settle so the screen's requests have answered before the assertions read the list, the
 * dialog or the next started intent.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.model.NotificationHandler;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private StandInServer server;
    private JsonObject seed;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // A deep copy is needed because addMockTests and the removal in
        // aReadNotificationOpensWithoutAskingTheServer change the live JsonArray in place, so a
        // plain reference would carry those changes and restore nothing.
        seed = server.data().getAsJsonObject("notifications").deepCopy();
        logIn(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        // JsonObject.add replaces the member of the same name, so the whole notifications object
        // goes back to its state from before the test.
        server.data().add("notifications", seed);
    }

    /** What a logged-in app holds: the user's prefs, the domains of the start-up reply, the category. */
    static void logIn(Context context, StandInServer server) {
        // Writes every pref the screens read for a signed-in user straight into SharedPrefManager,
        // so no login screen is needed.
        SharedPrefManager.setPrefVal(context, "user_id", "501");
        SharedPrefManager.setPrefVal(context, "user_name", "arjun@example.com");
        SharedPrefManager.setPrefVal(context, "password", "arjun123");
        SharedPrefManager.setPrefVal(context, "mobile_verification", "1");
        SharedPrefManager.setPrefVal(context, "name_of_user", "Arjun");
        SharedPrefManager.setPrefVal(context, "email", "arjun@example.com");
        // 100386 is the value the GK test later expects back as pref_id in extra_data, and the
        // exam alert test expects it restored into this pref.
        SharedPrefManager.setPrefVal(context, "main_cat_id", "100386");
        SharedPrefManager.setPrefVal(context, "main_cat_name", "GATE");
        // i runs from 1 to 4, filling domain1 to domain4 with the server's base URL, so whichever
        // domain pref the app builds a request from, that request reaches the server.
        for (int i = 1; i <= 4; i++) {
            SharedPrefManager.setPrefVal(context, "domain" + i, server.baseUrl());
        }
    }

    /** NotificationsNew started as the dashboard's bell starts it, with its first page loaded. */
    private NotificationsNew openFromTheBell() throws Exception {
        Intent bell = new Intent(RuntimeEnvironment.getApplication(), NotificationsNew.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setup() takes the activity through create, start and resume. The flags copy those of the
        // intent the dashboard's bell sends, and settle(1500) waits for the first page to arrive.
        NotificationsNew screen = Robolectric.buildActivity(NotificationsNew.class, bell).setup().get();
        StandIn.settle(1500);
        return screen;
    }

    private static View row(ListView list, int position) {
        // The row is built without a convertView, so it reflects the item's current read state and
        // not a row the ListView laid out earlier.
        return list.getAdapter().getView(position, null, list);
    }

    private static int style(View row) {
        Typeface face = ((TextView) row.findViewById(R.id.notificationTitle)).getTypeface();
        // A null typeface counts as NORMAL. Otherwise getStyle reports BOLD for a row drawn as
        // unread.
        return face == null ? Typeface.NORMAL : face.getStyle();
    }

    private static void tap(ListView list, int position) throws Exception {
        // The position is passed as both position and id to the list's item click listener, and
        // then settle lets the details request for the item answer.
        list.performItemClick(row(list, position), position, position);
        StandIn.settle(1500);
    }

    private static Intent pressOk(NotificationsNew screen) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the positive button of the newest AlertDialog and returns the activity the screen
        // started as a result.
        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        return StandIn.nextStarted(screen);
    }

    @Test
    public void anUnreadGkNotificationIsMarkedReadAndOpensGkUpdates() throws Exception {
        NotificationsNew screen = openFromTheBell();
        ListView list = screen.findViewById(R.id.common_list);
        // The seeded data holds six notifications, fewer than the ten that
        // theNextPageLoadsAtTheEndOfTheList shows fit on one page.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("GK updates", ((TextView) row(list, 0).findViewById(R.id.notificationTitle)).getText().toString());
        assertEquals(Typeface.BOLD, style(row(list, 0)));

        tap(list, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GK updates", ((TextView) dialog.findViewById(R.id.dialog_title_text)).getText().toString());
        // Row 0 is rebuilt after the tap and its style has dropped from BOLD to NORMAL, so the
        // item was marked read by the time its dialog was showing.
        assertEquals(Typeface.NORMAL, style(row(list, 0)));

        Intent next = pressOk(screen);
        assertEquals(GkUpdates.class.getName(), next.getComponent().getClassName());
        // GkUpdates gets type 14 and came_from_notifications 1, and the pref_id inside extra_data
        // matches the main_cat_id pref set in logIn.
        assertEquals(14, next.getIntExtra("type", -1));
        assertEquals(1, next.getIntExtra("came_from_notifications", 0));
        assertEquals("100386", new JSONObject(next.getStringExtra("extra_data")).getString("pref_id"));
    }

    @Test
    public void readingANotificationLowersTheDashboardCounter() throws Exception {
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(2000);
        TextView counter = dashboard.findViewById(R.id.notification_counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        // The counter starts at 2, the number of unread notifications in the seed.
        assertEquals("2", counter.getText().toString());

        dashboard.findViewById(R.id.notification_layer).performClick();
        Intent bell = StandIn.nextStarted(dashboard);
        NotificationsNew screen = Robolectric.buildActivity(NotificationsNew.class, bell).setup().get();
        StandIn.settle(1500);
        tap((ListView) screen.findViewById(R.id.common_list), 1);
        // The negative button only closes the dialog and opens nothing, so only the act of reading
        // can lower the count.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_neg_btn).performClick();
        screen.onBackPressed();

        // Going back from the screen starts a dashboard instead of only finishing. That intent is
        // built into a fresh NewDashboard, whose counter now reads 1.
        Intent back = StandIn.nextStarted(screen);
        NewDashboard again = Robolectric.buildActivity(NewDashboard.class, back).setup().get();
        StandIn.settle(2000);
        assertEquals("1", ((TextView) again.findViewById(R.id.notification_counter)).getText().toString());
    }

    @Test
    public void aReadNotificationOpensWithoutAskingTheServer() throws Exception {
        NotificationsNew screen = openFromTheBell();
        ListView list = screen.findViewById(R.id.common_list);
        // Gone from the server: a request for it would fail, so the dialog comes from the list's own copy.
        server.data().getAsJsonObject("notifications").getAsJsonArray("notifications").remove(2);

        // Row 2 is already read, so its dialog is built from the list's own item with no request,
        // and OK still leads to Feedback.
        tap(list, 2);
        Intent next = pressOk(screen);
        assertEquals(Feedback.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anExamAlertNotificationOpensTheAlertInItsCategory() throws Exception {
        // With main_cat_id cleared, ExamAlerts must set the category from the notification itself,
        // and the asserts below read 100386 and GATE back from the prefs.
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "main_cat_id", "");
        NotificationsNew screen = openFromTheBell();
        tap((ListView) screen.findViewById(R.id.common_list), 1);
        Intent next = pressOk(screen);
        assertEquals(ExamAlerts.class.getName(), next.getComponent().getClassName());

        ExamAlerts alert = Robolectric.buildActivity(ExamAlerts.class, next).setup().get();
        StandIn.settle(1500);
        assertEquals("100386", SharedPrefManager.getPrefVal(alert, "main_cat_id"));
        assertEquals("GATE", SharedPrefManager.getPrefVal(alert, "main_cat_name"));
        // getLastLoadDataWithBaseURL holds the HTML that the alert's WebView was last given.
        String html = shadowOf((android.webkit.WebView) alert.findViewById(R.id.jobalert)).getLastLoadDataWithBaseURL().data;
        assertNotNull(html);
        assertEquals(true, html.contains("registration opens"));
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheList() throws Exception {
        // 8 copies plus the 6 seeded rows make 14. The first page shows 10 of them, and the rest
        // come with the next page.
        addMockTests(8);
        NotificationsNew screen = openFromTheBell();
        ListView list = screen.findViewById(R.id.common_list);
        assertEquals(10, list.getAdapter().getCount());

        // Selecting index 9, the last loaded row, brings the next page: 10 + 4 = 14.
        list.setSelection(9);
        StandIn.settle(1500);
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("Mock test 2 is live", ((TextView) row(list, 10).findViewById(R.id.notificationTitle)).getText().toString());
    }

    @Test
    public void offlineAtTheEndTheNoNetworkImageFetchesTheMissingPageOnce() throws Exception {
        // 18 copies plus 6 seeded rows make 24, which load as pages of 10, 10 and 4. The second
        // page is fetched here while still online.
        addMockTests(18);
        NotificationsNew screen = openFromTheBell();
        ListView list = screen.findViewById(R.id.common_list);
        list.setSelection(9);
        StandIn.settle(1500);
        assertEquals(20, list.getAdapter().getCount());

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, reaching row 19 makes the load of the third page fail, and the
        // screen shows the no_network view.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.setSelection(19);
        StandIn.settle(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_network).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // Once the network is back, tapping no_network fetches the missing page. A count of 24
        // rows with 24 distinct ids shows it was added exactly once and no row came in twice.
        screen.findViewById(R.id.no_network).performClick();
        StandIn.settle(1500);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((NotificationHandler) list.getAdapter().getItem(i)).getNotification_id());
        }
        assertEquals(24, list.getAdapter().getCount());
        assertEquals(24, ids.size());
    }

    private void addMockTests(int count) {
        JsonArray stored = server.data().getAsJsonObject("notifications").getAsJsonArray("notifications");
        for (int i = 0; i < count; i++) {
            // Each copy clones element 3 of the stored array and gets id "95" + i, that is 950 to
            // 959 and then 9510 and up, so the copies never share an id.
            JsonObject n = stored.get(3).getAsJsonObject().deepCopy();
            n.addProperty("notification_id", "95" + i);
            n.addProperty("title", "Mock test " + i + " is live");
            n.addProperty("curDate", "2026-11-2" + i + " 09:00:00");
            stored.add(n);
        }
    }
}
