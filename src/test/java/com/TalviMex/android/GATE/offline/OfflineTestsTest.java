/*
 * Signs in as user 501 with storage permissions granted, builds TestsNew from productIntent and
 * taps the download button of the row at position 1 (test 9102). Results are read back from the
 * local test_json table through DBHelper. The first test saves 9102, then reaches it through the
 * dashboard drawer, MyOfflineTests and TestInfo. The second test fills the table with five kept
 * rows first, so the same tap opens a list of kept tests. Removing one of them deletes only that
 * row. productIntent is also used by NotesAndVideosTest.
 */
package com.TalviMex.android.GATE.offline;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.classes.MyOfflineTests;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.classes.TestsNew;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.model.ProductListHandler;
import com.TalviMex.android.GATE.testplatform.SignedIn;
import com.TalviMex.android.GATE.util.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading a test for offline use from a product's test list, the cap of five kept tests, and taking a kept test
 * from the drawer's "My Offline Tests".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OfflineTestsTest {

    /**
     * The app's database helper; the tests seed rows through it and check counts and values with
     * it.
     */
    private DBHelper db;

    @Before
    public void signIn() throws Exception {
        SignedIn.as("501");
        db = CommonUtilities.getDBObject(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aDownloadedTestIsTakenFromTheDrawersOfflineTests() throws Exception {
        TestsNew product = Robolectric.buildActivity(TestsNew.class, productIntent()).setup().get();
        StandIn.settle(1500);
        RecyclerView tests = product.findViewById(R.id.recyclerView);

        // 9102 is bilingual (lang 2) and has no images: the take/save choice comes at once
        tests.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.download).performClick();
        // Waits for the test's download and the dialog that follows it.
        StandIn.settle(1500);
        Dialog saved = ShadowDialog.getLatestDialog();
        // The negative button is labelled "Save Test", and clicking it keeps the test for later
        // instead of starting it.
        assertEquals("Save Test", ((TextView) saved.findViewById(R.id.dialog_neg_btn)).getText().toString());
        saved.findViewById(R.id.dialog_neg_btn).performClick();
        // The saved row records the test's language as "2", matched on both test id and user id.
        assertEquals("2", db.getValue("test_json", "language", "test_id = '9102' AND user_id = '501'"));

        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        ListView drawer = dashboard.findViewById(R.id.lst_menu_items);
        // My Offline Tests is second from last, just above Logout, so with 8 entries it is
        // position 6.
        int item = drawer.getCount() - 2;
        assertEquals("My Offline Tests", drawer.getAdapter().getItem(item));
        drawer.performItemClick(null, item, item);
        Intent pending = StandIn.nextStarted(dashboard);
        // Built from the intent the drawer started, as the system would.
        MyOfflineTests offline = Robolectric.buildActivity(MyOfflineTests.class, pending).setup().get();
        RecyclerView list = offline.findViewById(R.id.common_list);
        list.measure(0, 0);
        // Layout creates the view holders read below.
        list.layout(0, 0, 1000, 1000);
        // Exactly one kept test, the 9102 saved above.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView start = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.resume_btn);
        assertEquals("Start", start.getText().toString());

        start.performClick();
        // Although English is picked, the test expects the lang extra to be 2, the language stored
        // for the test.
        ShadowDialog.getLatestDialog().findViewById(R.id.english).performClick();

        Intent info = StandIn.nextStarted(offline);
        assertEquals(TestInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("9102", info.getStringExtra("test_id"));
        assertEquals(2, info.getIntExtra("lang", 0));
    }

    @Test
    public void aSixthDownloadAsksWhichKeptTestToRemove() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Five rows for user 501 with ids 8801 to 8805 ("880" + i), which reaches the cap of
            // five.
            db.insertTestJson("501", "100386", "880" + i, "{}", 0, 1, "Kept Test " + i, 4, "30:00", 1800L, 0, 0);
        }
        TestsNew product = Robolectric.buildActivity(TestsNew.class, productIntent()).setup().get();
        StandIn.settle(1500);
        RecyclerView tests = product.findViewById(R.id.recyclerView);

        tests.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.download).performClick();
        StandIn.settle(500);

        ListView kept = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        kept.measure(0, 0);
        kept.layout(0, 0, 1000, 2000);
        assertEquals(5, kept.getCount());
        // Selects the first kept row (8801) before pressing its remove button.
        kept.performItemClick(kept.getChildAt(0), 0, 0);
        kept.getChildAt(0).findViewById(R.id.remove_tests).performClick();
        // 8801 is gone and four rows remain; 9102 is not saved by the removal itself.
        assertEquals(0, db.getFullCount("test_json", "test_id = '8801' AND user_id = '501'"));
        assertEquals(4, db.getFullCount("test_json", "user_id = '501'"));
        assertEquals(0, db.getFullCount("test_json", "test_id = '9102' AND user_id = '501'"));
    }

    /** What ExamLevelsSubCatFragment puts when GATE CSE's product 5001 is picked. */
    static Intent productIntent() {
        // The ProductListHandler travels as the "data" extra with its counts of 3 tests, 1 PDF and
        // 1 video, beside the plain id extras.
        ProductListHandler product = new ProductListHandler();
        product.setProductId("5001");
        product.setProductName("GATE CSE Test Series");
        product.setTest_count(3);
        product.setPdf_count(1);
        product.setVideo_count(1);
        return new Intent(RuntimeEnvironment.getApplication(), TestsNew.class).putExtra("test_name", "GATE CSE Test Series")
                .putExtra("product_id", "5001").putExtra("ischallenge", false).putExtra("category_id", "100386")
                .putExtra("exam_level_id", "301").putExtra("sub_cat_id", "3101").putExtra("data", product);
    }
}
