/*
 * Checks the exam alert screens. ListEalerts shows categories in an expandable list, a paper under
 * a category lists its alerts, and picking an alert starts ExamAlerts with that alert's id, which
 * renders the alert as HTML in a WebView. Each test logs in through NotificationsTest.logIn and
 * opens ListEalerts with the extras the dashboard sends. The offline test first opens everything
 * online, then clears the active network and opens the same screens again, so their content can
 * only come from replies cached during the first pass.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamAlertsTest {

    @Before
    public void setUp() throws Exception {
        NotificationsTest.logIn(RuntimeEnvironment.getApplication(), StandIn.server());
    }

    /** ListEalerts as the dashboard's exam alert tile and the drawer's item start it. */
    private static ListEalerts openFromTheDashboard() throws Exception {
        // These extras choose the category the screen loads. Each call builds a fresh activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListEalerts.class)
                .putExtra("cat_id", "100386").putExtra("cat_name", "GATE").putExtra("all_cat_flag", false);
        ListEalerts screen = Robolectric.buildActivity(ListEalerts.class, intent).setup().get();
        StandIn.settle(1500);
        return screen;
    }

    /** Opens the first paper under the first group of the expandable list. */
    private static ListView openFirstPaper(ListEalerts screen) throws Exception {
        ExpandableListView groups = screen.findViewById(R.id.examalertscats);
        // Group 0 has to be expanded first. With it open, flat position 1 is its first child,
        // because flat position 0 is the group header itself.
        groups.expandGroup(0);
        groups.performItemClick(null, 1, 0);
        StandIn.settle(1500);
        return screen.findViewById(R.id.list);
    }

    private static String shownHtml(ExamAlerts alert) {
        // Reads the HTML last passed to loadDataWithBaseURL, which is how the alert body reaches
        // the WebView.
        return shadowOf((WebView) alert.findViewById(R.id.jobalert)).getLastLoadDataWithBaseURL().data;
    }

    private static ExamAlerts open(Intent intent) throws Exception {
        ExamAlerts alert = Robolectric.buildActivity(ExamAlerts.class, intent).setup().get();
        StandIn.settle(1500);
        return alert;
    }

    @Test
    public void theCategoriesLeadToAPapersAlertsAndAnAlertsPage() throws Exception {
        ListEalerts screen = openFromTheDashboard();
        ExpandableListView groups = screen.findViewById(R.id.examalertscats);
        assertEquals(View.VISIBLE, groups.getVisibility());
        // The seeded reply has two groups, and the papers group comes first.
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("GATE papers", groups.getExpandableListAdapter().getGroup(0));

        ListView alerts = openFirstPaper(screen);
        assertEquals(View.VISIBLE, alerts.getVisibility());
        assertEquals(2, alerts.getAdapter().getCount());
        assertEquals("GATE 2027: exam schedule announced", alerts.getAdapter().getItem(0));

        alerts.performItemClick(null, 0, 0);
        Intent next = StandIn.nextStarted(screen);
        assertEquals(ExamAlerts.class.getName(), next.getComponent().getClassName());
        // rid is the id of the alert at row 0, taken from the alerts reply.
        assertEquals("7002", next.getStringExtra("rid"));
        assertTrue(shownHtml(open(next)).contains("Computer Science paper is on 7 February 2027"));
    }

    @Test
    public void offlineTheListsAndTheAlertShowWhatVolleyCached() throws Exception {
        ListEalerts online = openFromTheDashboard();
        openFirstPaper(online).performItemClick(null, 0, 0);
        Intent alertIntent = StandIn.nextStarted(online);
        open(alertIntent);

        Context app = RuntimeEnvironment.getApplication();
        // With a null active network, the screens opened after this line see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ListEalerts offline = openFromTheDashboard();
        Dialog loader = ShadowDialog.getLatestDialog();
        // No loading dialog may be left showing offline. The check also passes when no dialog was
        // shown at all.
        assertFalse(loader != null && loader.isShowing());
        assertEquals(2, ((ExpandableListView) offline.findViewById(R.id.examalertscats)).getExpandableListAdapter().getGroupCount());
        assertEquals("GATE 2027: exam schedule announced", openFirstPaper(offline).getAdapter().getItem(0));
        // The intent from the online pass is reused, so the offline screen asks for exactly the
        // alert that was loaded before.
        assertTrue(shownHtml(open(alertIntent)).contains("Computer Science paper is on 7 February 2027"));
    }
}
