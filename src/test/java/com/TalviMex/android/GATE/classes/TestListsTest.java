/*
 * Drives the product's test lists through their real screens for user 502 against the
 * StandInServer and the local database. The setup writes one submission on the server and a
 * test_json row plus one saved answer locally, and each test reads which action every row offers
 * from that mix. The tests open the screen from the same Intent that productIntent builds, wait
 * with StandIn.settle until the list is filled, and then read or tap row buttons through action. A
 * tap is checked through the Intent that StandIn.nextStarted reports, so nothing beyond the list
 * screen is opened.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.challengezone.Choose_Opponents;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.model.ProductListHandler;
import com.TalviMex.android.GATE.testplatform.SignedIn;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.testplatform.TestPlatform;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The lists of a product's tests (TestsNew's Tests tab, and Tests in the challenge flow) for user 502,
 * whose plan does not open the paid test 9103. On the device 9101 was left half done; on the server
 * 502 has taken 9102.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TestListsTest {

    /**
     * Runs before each test, so every test starts with 502 signed in and both the server record
     * and the local rows in place; the 1600dp-high qualifier on the class lets all three rows be
     * laid out without measuring the list by hand.
     */
    @Before
    public void signIn() throws Exception {
        // SignedIn.as returns the server whose data the next lines change, so the submission must
        // be added after the sign-in and not before.
        StandInServer server = SignedIn.as("502");
        JsonObject taken = new JsonObject();
        taken.addProperty("ttaken_id", "70900");
        taken.addProperty("user_id", "502");
        taken.addProperty("test_id", "9102");
        // This submission of 9102 by 502 is what makes row 1 offer Analysis in the tests below.
        server.data().getAsJsonObject("tests").getAsJsonArray("submissions").add(taken);
        DBHelper db = CommonUtilities.getDBObject(RuntimeEnvironment.getApplication());
        // A test_json row for 9101 together with the resume_test answer below is what the list
        // reads as an unfinished test, giving row 0 its Resume action.
        db.insertTestJson("502", "100386", "9101", "{}", 0, 1, "GATE Mock Test 1", 4, "30:00", 1800L, 1, 0);
        ContentValues answer = new ContentValues();
        answer.put("user_id", "502");
        answer.put("test_id", "9101");
        answer.put("question_id", "910101");
        answer.put("language", "english");
        answer.put("answer_given", "2");
        db.insertContentVals("resume_test", answer);
    }

    @Test
    public void aProductShowsItsTabsAndEachTestsAction() throws Exception {
        // setup() takes the activity through create, start and resume, and the rows are only read
        // after settle so the list has been filled.
        TestsNew product = Robolectric.buildActivity(TestsNew.class, productIntent(TestsNew.class, false)).setup().get();
        StandIn.settle(1500);

        TabLayout tabs = product.findViewById(R.id.tabs);
        assertEquals("Tests", tabs.getTabAt(0).getText().toString());
        assertEquals("PDF", tabs.getTabAt(1).getText().toString());
        assertEquals("Videos", tabs.getTabAt(2).getText().toString());
        RecyclerView tests = product.findViewById(R.id.recyclerView);
        // Rows follow the test order 9101, 9102, 9103, so each index maps to one of the three
        // seeded states.
        assertEquals("Resume", action(tests, 0).getText().toString());
        assertEquals("Analysis", action(tests, 1).getText().toString());
        assertEquals("Unlock", action(tests, 2).getText().toString());

        action(tests, 0).performClick();

        // The Resume button must lead to TestPlatform with the btn extra set to the label, which
        // is how the platform is told to resume rather than start.
        Intent resume = StandIn.nextStarted(product);
        assertEquals(TestPlatform.class.getName(), resume.getComponent().getClassName());
        assertEquals("Resume", resume.getStringExtra("btn"));
    }

    @Test
    public void loadingATestFromItsRowStoresItUnderItsOwnId() throws Exception {
        // Signing in again as 501 replaces 502, so the seeded submission and the half-done 9101 no
        // longer belong to the current user.
        SignedIn.as("501");
        TestsNew product = Robolectric.buildActivity(TestsNew.class, productIntent(TestsNew.class, false)).setup().get();
        StandIn.settle(1500);
        RecyclerView tests = product.findViewById(R.id.recyclerView);

        // Row 1 is 9102; its action_btn2_linear container is clicked rather than the label, and a
        // dialog then needs its positive button before anything starts.
        tests.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action_btn2_linear).performClick();
        StandIn.settle(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();

        Intent info = StandIn.nextStarted(product);
        assertEquals(TestInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("9102", info.getStringExtra("test_id"));
        // Exactly one row for 9102 under 501 must exist, so a test stored under another test id or
        // inserted twice would fail this count.
        assertEquals(1, CommonUtilities.getDBObject(product).getFullCount("test_json", "test_id = '9102' AND user_id = '501'"));
    }

    @Test
    public void theChallengeListOffersAChallengeOnAnUntakenTest() throws Exception {
        // The same product Intent with ischallenge true opens Tests instead of TestsNew, and the
        // title becomes Challenge Zone.
        Tests list = Robolectric.buildActivity(Tests.class, productIntent(Tests.class, true)).setup().get();
        StandIn.settle(1500);

        RecyclerView tests = list.findViewById(R.id.testlists);
        assertEquals("Challenge Zone", list.getTitle().toString());
        // In the challenge list the half-done 9101 offers Challenge in place of Resume, while the
        // taken and the locked rows keep Analysis and Unlock.
        assertEquals("Challenge", action(tests, 0).getText().toString());
        assertEquals("Analysis", action(tests, 1).getText().toString());
        assertEquals("Unlock", action(tests, 2).getText().toString());

        action(tests, 0).performClick();

        Intent challenge = StandIn.nextStarted(list);
        assertEquals(Choose_Opponents.class.getName(), challenge.getComponent().getClassName());
        // The Intent to Choose_Opponents must carry the id of the tapped row, 9101.
        assertEquals("9101", challenge.getStringExtra("test_id"));
    }

    // ---- helpers ----

    /** What ExamLevelsSubCatFragment puts when a product of GATE's exam level is picked. */
    private static Intent productIntent(Class<?> screen, boolean challenge) {
        // Counts of 3 tests, 1 PDF and 1 video match the three rows and the PDF and Videos tabs
        // that the first test expects.
        ProductListHandler product = new ProductListHandler();
        product.setProductId("5001");
        product.setProductName("GATE CSE Test Series");
        product.setTest_count(3);
        product.setPdf_count(1);
        product.setVideo_count(1);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("test_name", "GATE CSE Test Series")
                .putExtra("product_id", "5001").putExtra("ischallenge", challenge).putExtra("category_id", "100386")
                .putExtra("exam_level_id", "301").putExtra("sub_cat_id", "3101").putExtra("data", product);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so a row below
     * the screen would end in a NullPointerException here.
     */
    private static TextView action(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.action_btn2);
    }
}
