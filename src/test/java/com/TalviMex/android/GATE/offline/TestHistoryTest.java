/*
 * Logs in as user 501 and checks the dashboard's test history screen in two tests. The first goes
 * from the dashboard to TestHistory and expects two rows. It taps "take similar" on the second row
 * and looks up the new test's name in the server's data by the test_id extra. It then calls the
 * adapter's reply handler with handle 0 and expects a WebLink page instead. The second test opens
 * the filter from the menu and picks a date range with pickDate. It hands the filter's result back
 * through pause, receiveResult and resume, and expects a single row. row and datePicker do the
 * layout and view search the assertions need.
 */
package com.TalviMex.android.GATE.offline;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.DashboardUser;
import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.adapters.TestHistoryAdapter;
import com.TalviMex.android.GATE.classes.TestHistory;
import com.TalviMex.android.GATE.classes.TestHistoryFilter;
import com.TalviMex.android.GATE.classes.WebLink;
import com.TalviMex.android.GATE.testplatform.SignedIn;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard's test history for Arjun (user 501: Linear Algebra Test 1 on 2026-12-01, GATE Mock Test 1 on
 * 2026-12-08), its filter, and a similar test made from a taken one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TestHistoryTest {

    /**
     * Kept from SignedIn.as for the server data and base URL used in the assertions.
     */
    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        DashboardUser.logIn();
        server = SignedIn.as("501");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aHistoryRowTakesASimilarTest() throws Exception {
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(2000);
        dashboard.findViewById(R.id.test_history).performClick();
        Intent opened = StandIn.nextStarted(dashboard);
        TestHistory history = Robolectric.buildActivity(TestHistory.class, opened).setup().get();
        StandIn.settle(1500);
        RecyclerView list = history.findViewById(R.id.test_history_list);
        // Two rows, one per test the user has taken.
        assertEquals(2, list.getAdapter().getItemCount());

        // The row at position 1 is expected to be the mock test, whose similar test is asked for.
        View mock = row(list, 1);
        assertEquals("GATE Mock Test 1", ((TextView) mock.findViewById(R.id.test_name)).getText().toString());
        mock.findViewById(R.id.take_similar).performClick();

        Intent info = StandIn.nextStarted(history);
        assertEquals(TestInfo.class.getName(), info.getComponent().getClassName());
        String name = null;
        // Scans every test in the server's data for the id in the intent; name stays null if none
        // matches, and the assertion below then fails.
        for (JsonElement test : server.data().getAsJsonObject("tests").getAsJsonArray("tests")) {
            if (test.getAsJsonObject().get("id").getAsString().equals(info.getStringExtra("test_id"))) {
                name = test.getAsJsonObject().get("name").getAsString();
            }
        }
        assertEquals("Similar to GATE Mock Test 1", name);

        // a server that answers handle 0 to that tap (the test is taken on the web) opens the row's own page
        ((TestHistoryAdapter) list.getAdapter()).getWebResponse("{\"success\":1,\"handle\":0}", CommonUtilities.SERVICE_TYPE.GEN_SIMILAR);
        // The reply is handed to the adapter directly, so no network round trip is needed for this
        // case.
        Intent page = StandIn.nextStarted(history);
        assertEquals(WebLink.class.getName(), page.getComponent().getClassName());
        assertEquals("GATE Mock Test 1", page.getStringExtra("header_text"));
        // The link is the failure message, so a mismatch shows it.
        assertTrue(page.getStringExtra("link"), page.getStringExtra("link").startsWith(server.baseUrl()));
    }

    @Test
    public void theFilterKeepsTheTestsTakenBetweenItsDates() throws Exception {
        // The controller is kept so the activity can be paused and resumed around the returned
        // result.
        ActivityController<TestHistory> controller = Robolectric.buildActivity(TestHistory.class).setup();
        TestHistory history = controller.get();
        StandIn.settle(1500);
        shadowOf(history).clickMenuItem(R.id.action_filter);
        Intent filterIntent = StandIn.nextStarted(history);
        TestHistoryFilter filter = Robolectric.buildActivity(TestHistoryFilter.class, filterIntent).setup().get();

        // Months are passed 1-based; pickDate subtracts one because DatePicker months are 0-based,
        // so 12 becomes 11.
        pickDate(filter, R.id.from_date, 2026, 12, 5);
        pickDate(filter, R.id.to_date, 2026, 12, 10);
        filter.findViewById(R.id.apply).performClick();
        // The filter must finish with RESULT_OK, or the history would have nothing to apply.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        controller.pause();
        // Pausing, delivering the result and then resuming follows the order the system uses when
        // the filter screen closes.
        shadowOf(history).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        controller.resume();
        StandIn.settle(1500);

        RecyclerView list = history.findViewById(R.id.test_history_list);
        // Only one taken test falls between the chosen dates.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("GATE Mock Test 1", ((TextView) row(list, 0).findViewById(R.id.test_name)).getText().toString());
    }

    /**
     * Measures and lays the list out at 1000 by 2000 so view holders exist, then returns the item
     * view at position.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks the date field, takes the latest dialog as an AlertDialog and sets its DatePicker to
     * the given date. It then presses the positive button and idles the looper so the chosen date
     * reaches the field.
     */
    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        datePicker(dialog.getWindow().getDecorView()).updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree that returns the first DatePicker found, or null when
     * there is none.
     */
    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
